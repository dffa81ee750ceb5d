/*
 * Declares only the passenger-info load by id. The model is a BaseModel returning an rx Observable
 * of PassengerInfoResult, and the view displays it and exposes its RxManager through getManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.BaseModel;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface IdentityConfirmYesOrNotContract {

    interface IdentityConfirmPresenter {
        void getPassengerInfo(long id);
    }

    interface IdentityConfirmModel extends BaseModel {
        Observable<PassengerInfoResult> getPassengerInfo(long id);
    }

    interface IdentityConfirmView {
        void showPassengerInfo(PassengerInfoResult passengerInfoResult);

        RxManager getManager();
    }
}
