/*
 * Declares the roles for fetching pages of invoices filtered by a status string. The model returns
 * an rx Observable of InvoiceListResult, and the view either shows that result or gets
 * requestFailed.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.InvoiceListResult;

import rx.Observable;

public interface InvoiceListContract {
    interface Presenter {

        void getInvoiceList(String status, Integer pageNum, Integer pageSize);
    }

    interface Model {
        Observable<InvoiceListResult> getInvoiceList(String status, Integer pageNum, Integer pageSize);
    }

    interface View {

        void showInvoiceList(InvoiceListResult invoiceListResult);

        void requestFailed();

        RxManager getRxManager();
    }
}
