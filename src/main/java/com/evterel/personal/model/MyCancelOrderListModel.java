/*
 * Implements the order-list contract with cancelled orders: getOrderList requests a page from the
 * personal service's getCancelOrders and filters replies with HttpResultFunc. It shares this
 * contract with MyOrderListModel, so either can be supplied wherever that contract's Model is
 * expected.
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

public class MyCancelOrderListModel implements MyOrderListContract.Model {

    private Context context;

    public MyCancelOrderListModel(Context context) {
        this.context = context;
    }

    /**
     * Replies rejected by the filter are dropped, leaving the subscriber with completion and no
     * item.
     */
    @Override
    public Observable<MyOrderResult> getOrderList(Integer page, Integer pageSize) {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .getCancelOrders(page, pageSize)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
