package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Real-name check requests; every stream subscribes on io and delivers on the main thread.
 */
public class IdentityConfirmModelImpl implements IdentityConfirmContract.IdentityConfirmModel {
    private Context context;

    public IdentityConfirmModelImpl(Context context) {
        this.context = context;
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
