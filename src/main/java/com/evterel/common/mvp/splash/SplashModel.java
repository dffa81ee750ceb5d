/*
 * Builds the two network calls the splash presenter needs, for company info by location and for
 * the mode type. Each call returns an Observable that maps the response through HttpResultFunc2,
 * performs the request on the IO scheduler and delivers results on the Android main thread.
 * Nothing is sent until a caller subscribes.
 */
package com.evterel.common.mvp.splash;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashModel implements SplashContract.Model {

    private Context context;

    public SplashModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<CompanyInfo> loadCompanyInfo(double latitude, double longitude, String adCode, String cityCode) {
        return ApiManager.getInstance().createApi(Config.HOST,
                CommonService.class)
                .getCompanyInfo(adCode, cityCode, latitude, longitude)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Integer> loadModeType() {
        return ApiManager.getInstance().createApi(Config.HOST,
                CommonService.class)
                .getModeType()
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

}
