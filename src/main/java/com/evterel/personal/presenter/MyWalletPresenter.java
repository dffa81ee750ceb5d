/*
 * Presenter for the wallet screen. It fetches the passenger's balance through MyWalletModel and
 * passes the response's data field to the view.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.model.MyWalletModel;

public class MyWalletPresenter implements MyWalletContract.Presenter {

    private Context context;
    private MyWalletContract.View view;
    private MyWalletModel model;

    public MyWalletPresenter(Context context, MyWalletContract.View view) {
        this.view = view;
        this.context = context;

        model = new MyWalletModel(context);
    }

    @Override
    public void getPassengerMoney(long passengerId) {
        // The listener is given as a lambda, so only onNext is supplied.
        view.getRxManager().add(model.getPassengerMoney(passengerId).subscribe(new MySubscriber<>(context, false, true, result -> {
            // Only result.data reaches the view, not the response wrapper.
            view.showPassengerMoney(result.data);
        })));
    }
}
