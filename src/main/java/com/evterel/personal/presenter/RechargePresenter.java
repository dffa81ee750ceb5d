/*
 * Presenter for the recharge screen. It loads the passenger's balance and the recharge
 * configuration through RechargeModel as two independent requests. Each request's result goes to
 * its own view method when it succeeds. Neither call depends on the other, so they may be made in
 * any order.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.model.RechargeModel;

public class RechargePresenter implements RechargeContract.Presenter {

    private Context context;
    private RechargeContract.View view;
    private RechargeModel model;

    public RechargePresenter(Context context, RechargeContract.View view) {
        this.view = view;
        this.context = context;

        model = new RechargeModel(context);
    }

    @Override
    public void getPassengerMoney(long passengerId) {
        // Like MyWalletPresenter, it passes only the data field to the view. Here the listener is
        // an explicit NoErrSubscriberListener.
        view.getRxManager().add(model.getPassengerMoney(passengerId).subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<MyMoneyBeanResult>() {
            @Override
            public void onNext(MyMoneyBeanResult passengerMoney) {
                view.showPassengerMoney(passengerMoney.data);
            }
        })));
    }

    @Override
    public void rechargeConfigure() {
        // The whole RechargeConfig object goes to showPaySet, which is where the view builds its
        // payment options.
        view.getRxManager().add(model.rechargeConfigure().subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<RechargeConfig>() {
            @Override
            public void onNext(RechargeConfig bean) {
                view.showPaySet(bean);
            }
        })));

    }
}
