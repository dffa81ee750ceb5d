/*
 * Declares the roles for loading passenger info by id and fetching a QiNiu token, both of which
 * the model returns as rx Observables. The view takes the info, the token result and a separate
 * head-photo upload success signal, and it exposes an RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;

public interface UploadPassengerInfoContract {
    interface Presenter {
        void getPassengerInfo(long id);

        void getQiNiuToken();
    }

    interface Model {

        Observable<PassengerInfoResult> getPassengerInfo(long id);

        Observable<QiNiuYunTokenResult> getQiNiuToken();
    }

    interface View {
        void showPassengerInfo(PassengerInfoResult passengerInfoResult);

        void getTokenSuccess(QiNiuYunTokenResult result);

        void uploadHeadPhotoSuc();

        RxManager getRxManager();
    }
}
