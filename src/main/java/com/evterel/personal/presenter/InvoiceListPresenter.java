/*
 * Presenter for the invoice list. It requests one page filtered by status from InvoiceListModel.
 * The view gets the result on success, or a requestFailed call on any error.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.model.InvoiceListModel;

public class InvoiceListPresenter implements InvoiceListContract.Presenter {

    private Context context;
    private InvoiceListContract.View view;
    private InvoiceListContract.Model model;

    /**
     * Keeps the model behind the contract's Model interface, although it always creates an
     * InvoiceListModel.
     */
    public InvoiceListPresenter(Context context, InvoiceListContract.View view) {

        this.view = view;
        this.context = context;
        model = new InvoiceListModel(context);
    }

    @Override
    public void getInvoiceList(String status, Integer page, Integer pageSize) {
        // Page and page size are boxed Integers and are passed on unchanged, including null.
        view.getRxManager().add(model.getInvoiceList(status, page, pageSize)
                .subscribe(new MySubscriber<InvoiceListResult>(context, false, false, new HaveErrSubscriberListener<InvoiceListResult>() {
                    @Override
                    public void onNext(InvoiceListResult invoiceListResult) {
                        view.showInvoiceList(invoiceListResult);
                    }

                    @Override
                    public void onError(int e) {
                        // The error code is dropped, so the view cannot tell one failure from
                        // another.
                        view.requestFailed();
                    }
                })));
    }
}
