/*
 * Serves the passenger-info upload contract with two requests. Passenger details by id come from
 * the common service and are mapped through HttpResultFunc2. A QiNiuYun token comes from the
 * personal service and is filtered by HttpResultFunc. Because the conversions differ, a rejected
 * token reply is dropped while the info reply is always mapped. Both run on the IO scheduler and
 * deliver on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadHeadPhotoModel implements UploadPassengerInfoContract.Model {
    private Context context;

    public UploadHeadPhotoModel(Context context) {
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
     * Each call requests a fresh token, and none is kept in this model.
     */
    @Override
    public Observable<QiNiuYunTokenResult> getQiNiuToken() {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .getQiNiuYunToken()
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
