/*
 * Presenter for submitting an invoice application. It passes the invoice header, email, type, tax
 * number, order IDs, remark and the passenger's and buyer's details to InvoiceApplicationModel. It
 * notifies the view only when the request succeeds.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.model.InvoiceApplicationModel;

public class InvoiceApplicationPresenter implements InvoiceApplicationContract.Presenter {

    private Context context;
    private InvoiceApplicationContract.View view;
    private InvoiceApplicationModel model;


    /**
     * Builds its own InvoiceApplicationModel from the given context.
     */
    public InvoiceApplicationPresenter(Context context, InvoiceApplicationContract.View view) {
        this.view = view;
        this.context = context;

        model = new InvoiceApplicationModel(context);
    }

    @Override
    public void invoiceApplication(String invoiceRise, String email, int invoiceType, String dutyParagraph, String orderIds, String remark, long passengerId, String passengerRealName, String passengerCardNo, String buyerPhone, String buyerAddress, String buyerBankAccount, String buyerBankName) {

        // The thirteen arguments are passed by position and several share the String type, so a
        // reordering in either signature would not be caught by the compiler. Order IDs arrive
        // already joined into a single String.
        view.getRxManager().add(model.invoiceApplication(invoiceRise, email, invoiceType, dutyParagraph, orderIds, remark,passengerId, passengerRealName, passengerCardNo, buyerPhone, buyerAddress, buyerBankAccount, buyerBankName)

                .subscribe(new MySubscriber<Object>(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // There is no error callback, so on failure the view gets no signal from
                        // this presenter.
                        view.invoiceApplicationSuc();
                    }
                })));


    }
}
