/*
 * Supplies FlowContract's network streams: line details and the bus order come from BusService,
 * and the driver's location and profile come from CommonService. Each stream is built on
 * ApiManager's API for Config.HOST and mapped through HttpResultFunc2 into its bean type. The
 * model holds no fields, so its methods can be called in any order.
 */
package com.garvoza.dzbus.mvp.dzbus;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests run on the IO scheduler and results come back on the main thread, because the order
 * poll subscribes from a Timer thread and its callbacks touch views.
 */
public class FlowModel implements FlowContract.Model {
    @Override
    public Observable<LineDetailBean> getLineDetail(String serviceLineId) {
        // Each method builds its service through ApiManager on every call; this class caches
        // nothing between calls.
        return ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getLineDetail(serviceLineId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<BusOrder> getBusOrder(long orderId) {
        // orderId is handed to BusService unchanged; this class does no checking or defaulting.
        return ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getBusOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        // All three values go to CommonService unchanged, and this class adds no defaults or
        // checks.
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        // Same chain as getDriverLoc, but the lookup takes only the driver id.
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
