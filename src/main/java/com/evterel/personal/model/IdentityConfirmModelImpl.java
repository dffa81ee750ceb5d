package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.IdentityConfirmContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Real-name check requests; every stream subscribes on io and delivers on the main thread. The passenger info
 * and QiNiuYun token requests are UploadHeadPhotoModel's.
 */
public class IdentityConfirmModelImpl extends UploadHeadPhotoModel implements IdentityConfirmContract.IdentityConfirmModel {

    public IdentityConfirmModelImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<Object> registration(long id, String name, String identity, String facade, String reverse) {
        // The real-name endpoint takes the name and ID number only; the card photos stay local.
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .authentication(name, identity)
                .filter(new HttpResultFunc<>())
                .map(result -> (Object) result)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> isConfirmed() {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .faceState()
                .filter(new HttpResultFunc<>())
                .map(result -> (Object) result.data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
