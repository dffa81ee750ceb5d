/*
 * Submits an invoice application by forwarding all thirteen arguments, in the same order, to the
 * personal service's invoiceSave call. It returns an Observable of the reply mapped through
 * HttpResultFunc2. The work runs on the IO scheduler and the result arrives on the Android main
 * thread.
 */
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

public class InvoiceApplicationModel implements InvoiceApplicationContract.Model{
    private Context context;

    public InvoiceApplicationModel(Context context) {
        this.context = context;
    }

    /**
     * Arguments are passed by position, so reordering parameters here or in invoiceSave silently
     * swaps fields such as invoiceRise and email.
     */
    @Override
    public Observable<Object> invoiceApplication(String invoiceRise, String email, int invoiceType, String dutyParagraph, String orderIds, String remark, long passengerId, String passengerRealName, String passengerCardNo, String buyerPhone, String buyerAddress, String buyerBankAccount, String buyerBankName) {
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class).
                invoiceSave(invoiceRise,email,invoiceType,dutyParagraph,orderIds,remark,passengerId,passengerRealName,passengerCardNo,buyerPhone,buyerAddress,buyerBankAccount,buyerBankName)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
