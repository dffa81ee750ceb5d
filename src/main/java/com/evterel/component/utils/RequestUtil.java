package com.evterel.component.utils;

import com.evterel.component.ApiService;
import com.evterel.component.Config;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.network.ApiManager;

import rx.schedulers.Schedulers;

public class RequestUtil {

    /**
     * Reports the passenger's city after an order; fire and forget, the answer is not used.
     */
    public static void requestCityCount() {
        EmLoc loc = EmUtil.getLastLoc();
        ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .cityCount(loc.cityCode, loc.city, loc.adCode, loc.district, EmUtil.getCompanyId(),
                        loc.latitude, loc.longitude)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, Throwable::printStackTrace);
    }
}
