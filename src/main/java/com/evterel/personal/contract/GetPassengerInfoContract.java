/*
 * Declares the roles for two independent fetches: a passenger's info by id, and the unread message
 * count. The model returns each as an rx Observable, while the view gets the info result whole but
 * the count only as a plain int.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface GetPassengerInfoContract {

    interface Presenter {
        void getPassengerInfo(long id);
        void unreadMsgNum();
    }

    interface Model {
        Observable<PassengerInfoResult> getPassengerInfo(long id);

        Observable<NoticeNumberResult> unreadMsgNum();
    }

    interface View {
        void showPassengerInfo(PassengerInfoResult passengerInfoResult);
        void showMsgNum(int num);

        RxManager getRxManager();
    }
}
