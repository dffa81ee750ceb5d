/*
 * Implements the order-list contract for the passenger's orders. It requests a page from the
 * personal service's getOrders, drops replies that HttpResultFunc rejects, subscribes on the IO
 * scheduler and observes on the Android main thread. It differs from MyCancelOrderListModel only
 * in the endpoint it calls.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyOrderListModel implements MyOrderListContract.Model {
    private Context context;

    public MyOrderListModel(Context context) {
        this.context = context;
    }

    /**
     * No range check is done here, so page and pageSize reach getOrders exactly as given.
     */
    @Override
    public Observable<MyOrderResult> getOrderList(Integer page, Integer pageSize) {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .getOrders(page, pageSize)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
