/*
 * Backs the passenger-info contract with two independent requests to the common service: passenger
 * details by id, mapped through HttpResultFunc2, and the unread message count. Both run on the IO
 * scheduler and deliver on the Android main thread. Neither uses the other's result, so they may
 * be called in any order.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.component.Config;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.contract.GetPassengerInfoContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetPassengerModel implements GetPassengerInfoContract.Model {
    private Context context;

    public GetPassengerModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long id) {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getPassengerInfo(id)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike getPassengerInfo, the count reply is emitted exactly as the service returns it, with
     * no map or filter step.
     */
    @Override
    public Observable<NoticeNumberResult> unreadMsgNum() {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class).unreadMsgNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
