/*
 * Declares the roles for loading a passenger's wallet by id. The model emits the wrapped
 * MyMoneyBeanResult, but the view takes only a bare MyMoneyBean, so the bean has to be taken out
 * of the result between them.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.MyMoneyBeanResult;

import rx.Observable;

public interface MyWalletContract {
    interface Presenter {

        void getPassengerMoney(long id);
    }

    interface Model {

        Observable<MyMoneyBeanResult> getPassengerMoney(long id);
    }

    interface View {

        void showPassengerMoney(MyMoneyBean myMoneyBean);

        RxManager getRxManager();
    }
}
