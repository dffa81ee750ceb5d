/*
 * Declares the roles for submitting an invoice application. The presenter and model take the same
 * thirteen values, and the model returns an untyped Observable. The view is told only of success.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface InvoiceApplicationContract {
    interface Presenter {

        /**
         * The thirteen parameters appear in the same order in Model.invoiceApplication. Keep both
         * lists aligned when adding a field, since eleven of them are Strings and a swapped pair
         * still compiles.
         */
        void invoiceApplication(String invoiceRise, String email, int invoiceType,
                                String dutyParagraph, String orderIds, String remark,
                                long passengerId, String passengerRealName, String passengerCardNo,
                                String buyerPhone, String buyerAddress, String buyerBankAccount,
                                String buyerBankName);
    }

    interface Model {

        Observable<Object> invoiceApplication(String invoiceRise, String email,
                                              int invoiceType, String dutyParagraph,
                                              String orderIds, String remark,
                                              long passengerId, String passengerRealName, String passengerCardNo,
                                              String buyerPhone, String buyerAddress, String buyerBankAccount,
                                              String buyerBankName);
    }

    interface View {

        /**
         * No failure callback exists in this view, so success is the only outcome it can be told
         * about.
         */
        void invoiceApplicationSuc();

        RxManager getRxManager();
    }
}
