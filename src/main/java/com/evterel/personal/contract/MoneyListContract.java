/*
 * Declares the roles for fetching the passenger's money with no arguments. The model emits an
 * untyped Object, and the view's showPassengerMoney receives no data.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface MoneyListContract {
    interface Presenter {

        void getPassengerMoney();
    }

    interface Model {

        Observable<Object> getPassengerMoney();
    }

    interface View {

        void showPassengerMoney();

        RxManager getRxManager();
    }
}
