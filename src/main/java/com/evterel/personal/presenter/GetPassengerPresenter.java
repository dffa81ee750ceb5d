/*
 * Presenter for the passenger profile area. It loads passenger info and the unread message count
 * through GetPassengerModel and forwards each to the view. The passenger info is also saved as
 * JSON under the "userInfo" key before the view is told, so other code reading that key sees the
 * latest profile. Both subscriptions use a no-error listener, so failures never reach this view.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.GetPassengerInfoContract;
import com.evterel.personal.model.GetPassengerModel;
import com.google.gson.Gson;

public class GetPassengerPresenter implements GetPassengerInfoContract.Presenter {

    private Context context;
    private GetPassengerInfoContract.View view;
    private GetPassengerModel model;

    public GetPassengerPresenter(Context context, GetPassengerInfoContract.View view) {
        this.view = view;
        this.context = context;
        model = new GetPassengerModel(context);

    }

    @Override
    public void getPassengerInfo(long id) {
        // Each call starts a new request, and its subscription is added to the view's Rx manager.
        view.getRxManager().add(model.getPassengerInfo(id).subscribe(new MySubscriber<>(context, false, true, new NoErrSubscriberListener<PassengerInfoResult>() {
            @Override
            public void onNext(PassengerInfoResult passengerInfoResult) {
                // The whole result object is serialized with Gson and stored under "userInfo"
                // before the view is notified. A change to PassengerInfoResult's fields therefore
                // changes the stored JSON too.
                XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();
                view.showPassengerInfo(passengerInfoResult);
            }
        })));
    }

    @Override
    public void unreadMsgNum() {

        view.getRxManager().add(model.unreadMsgNum().subscribe(new MySubscriber<>(context, false, true, new NoErrSubscriberListener<NoticeNumberResult>() {

            @Override
            public void onNext(NoticeNumberResult noticeNumberResult) {
                // Only the data field of the result is passed on, not the whole response wrapper.
                view.showMsgNum(noticeNumberResult.data);
            }
        })));

    }
}
