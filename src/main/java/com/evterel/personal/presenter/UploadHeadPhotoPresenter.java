/*
 * Presenter for updating the passenger's head photo. It fetches an upload token and reloads
 * passenger info through UploadHeadPhotoModel. The reloaded info is saved as JSON under "userInfo"
 * and then shown, the same way as in GetPassengerPresenter.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.UploadHeadPhotoModel;
import com.google.gson.Gson;

public class UploadHeadPhotoPresenter implements UploadPassengerInfoContract.Presenter {

    private Context context;
    private UploadPassengerInfoContract.View view;
    private UploadHeadPhotoModel model;

    public UploadHeadPhotoPresenter(Context context, UploadPassengerInfoContract.View view) {
        this.view = view;
        this.context = context;

        model = new UploadHeadPhotoModel(context);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        // This saves to the same "userInfo" key as GetPassengerPresenter, so whichever result
        // arrives last replaces the stored profile.
        view.getRxManager().add(model.getPassengerInfo(passengerId).subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<PassengerInfoResult>() {
            @Override
            public void onNext(PassengerInfoResult passengerInfoResult) {
                XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();

                view.showPassengerInfo(passengerInfoResult);
            }
        })));
    }

    @Override
    public void getQiNiuToken() {
        // The token is handed to the view, which performs the actual upload. The listener has no
        // error callback, so a failed request does not call getTokenSuccess.
        view.getRxManager().add(model.getQiNiuToken()
                .subscribe(new MySubscriber<QiNiuYunTokenResult>(context, false, false, new NoErrSubscriberListener<QiNiuYunTokenResult>() {
                    @Override
                    public void onNext(QiNiuYunTokenResult qiniuBean) {
                        view.getTokenSuccess(qiniuBean);
                    }
                })));
    }
}
