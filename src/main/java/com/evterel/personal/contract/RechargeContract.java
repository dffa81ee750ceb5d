/*
 * Declares two independent loads for recharging. One is the recharge configuration, shown whole as
 * a RechargeConfig. The other is the passenger's money, fetched as MyMoneyBeanResult but shown as
 * a bare MyMoneyBean, with the same shape as in MyWalletContract.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;

import rx.Observable;

public interface RechargeContract {
    interface Presenter {
        void rechargeConfigure();

        void getPassengerMoney(long passengerId);
    }

    interface Model {
        Observable<RechargeConfig> rechargeConfigure();

        Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId);
    }

    interface View {
        RxManager getRxManager();

        void showPaySet(RechargeConfig rechargeConfig);

        void showPassengerMoney(MyMoneyBean myMoneyBean);
    }
}
