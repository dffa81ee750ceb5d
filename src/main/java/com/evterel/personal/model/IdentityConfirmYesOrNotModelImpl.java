/*
 * Supplies the identity-confirmation contract with one request: passenger details by id from the
 * common service, converted through HttpResultFunc2 with map. The request is subscribed on the IO
 * scheduler and its result is observed on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentityConfirmYesOrNotModelImpl implements IdentityConfirmYesOrNotContract.IdentityConfirmModel {
    private Context context;

    public IdentityConfirmYesOrNotModelImpl(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new request, and nothing is cached in this class between calls.
     */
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
}
