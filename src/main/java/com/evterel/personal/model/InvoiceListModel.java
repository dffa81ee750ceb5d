/*
 * Loads one page of orders for a given invoiceApplyStatus from the personal service's
 * invoiceOrders endpoint. Only replies that HttpResultFunc accepts are emitted. The request runs
 * on the IO scheduler and delivers on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceListModel implements InvoiceListContract.Model {
    private Context context;

    public InvoiceListModel(Context context) {
        this.context = context;
    }

    /**
     * The boxed page and pageSize values are passed straight through, so a null reaches
     * invoiceOrders unchanged.
     */
    @Override
    public Observable<InvoiceListResult> getInvoiceList(String invoiceApplyStatus, Integer page, Integer pageSize) {
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .invoiceOrders(invoiceApplyStatus, page, pageSize)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
