/*
 * Fetches order and driver data for the flow screen. Every method builds an API on Config.HOST
 * through ApiManager and calls one endpoint. The order comes from PincheService, and driver info
 * and location come from CommonService. The response is mapped through HttpResultFunc2, the
 * request runs on the io scheduler, and results are delivered on the Android main thread so
 * subscribers can update views directly.
 */
package com.garvoza.pinche.mvp.pinche;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.garvoza.pinche.PincheService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FlowModel implements FlowContract.Model {
    @Override
    public Observable<PincheOrder> getPincheOrder(long orderId) {
        // Nothing is sent until the returned Observable is subscribed.
        return ApiManager.getInstance()
                .createApi(Config.HOST, PincheService.class)
                .getOrderInfo(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        // Each call builds a fresh Observable, so repeated location queries need a new
        // subscription each time.
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
