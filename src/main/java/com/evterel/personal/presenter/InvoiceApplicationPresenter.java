package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.model.InvoiceApplicationModel;

/**
 * Submits an invoice request and notifies the view once the server accepts it.
 */
public class InvoiceApplicationPresenter implements InvoiceApplicationContract.Presenter {

    private Context context;
    private InvoiceApplicationContract.View view;
    private InvoiceApplicationModel model;


    public InvoiceApplicationPresenter(Context context, InvoiceApplicationContract.View view) {
        this.view = view;
        this.context = context;

        model = new InvoiceApplicationModel(context);
    }

    @Override
    public void invoiceApplication(String title, String taxNumber, int invoiceType, String bankName, String bankAccount, String address, long passengerId, String phone, String mailBox, String linkman, String province, String city, String detailedAddress) {

        // Arguments are passed through in the same order the method receives them; reordering any
        // string parameter would silently swap fields.
        view.getRxManager().add(model.invoiceApplication(title, taxNumber, invoiceType, bankName, bankAccount, address,passengerId, phone, mailBox, linkman, province, city, detailedAddress)

                .subscribe(new MySubscriber<Object>(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Called only on success; a failed request leaves the view without any
                        // callback.
                        view.invoiceApplicationSuc();
                    }
                })));


    }
}
