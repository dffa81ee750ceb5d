package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceApplicationContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Submits an invoice application for a single order.
 */
public class InvoiceApplicationModel implements InvoiceApplicationContract.Model{
    private Context context;

    public InvoiceApplicationModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Object> invoiceApplication(String title, String taxNo, int type, String address, String phone, String bankName, long orderId, String bankAccount, String transferDesc, String receiver, String receiverPhone, String receiverAddress, String remark) {
        // The arguments are forwarded to invoiceSave in the same order as declared; swapping any
        // two same-typed strings would send them under the wrong fields.
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class).
                invoiceSave(title,taxNo,type,address,phone,bankName,orderId,bankAccount,transferDesc,receiver,receiverPhone,receiverAddress,remark)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
