package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

/**
 * Contract for submitting an invoice application.
 */
public interface InvoiceApplicationContract {
    interface Presenter {

        /**
         * Takes thirteen arguments in a fixed order; the model method takes the same order.
         */
        void invoiceApplication(String invoiceTitle, String taxNumber, int invoiceType,
                                String bankName, String bankAccount, String companyAddress,
                                long startTime, String companyPhone, String email,
                                String invoiceContent, String recipientName, String recipientPhone,
                                String recipientAddress);
    }

    interface Model {

        /**
         * The reply is typed as Object, so callers get no typed body.
         */
        Observable<Object> invoiceApplication(String invoiceTitle, String taxNumber,
                                              int invoiceType, String bankName,
                                              String bankAccount, String companyAddress,
                                              long startTime, String companyPhone, String email,
                                              String invoiceContent, String recipientName, String recipientPhone,
                                              String recipientAddress);
    }

    interface View {

        /**
         * Called on the view once the application has been submitted.
         */
        void invoiceApplicationSuc();

        RxManager getRxManager();
    }
}
