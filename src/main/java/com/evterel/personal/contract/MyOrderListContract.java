/*
 * Declares the roles for paging through orders. The model returns an rx Observable of
 * MyOrderResult for a page number and size, and the view shows the result or an int error code.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyOrderResult;

import rx.Observable;

public interface MyOrderListContract {
    interface Presenter {

        void getOrderList(Integer pageNum, Integer pageSize);
    }

    interface Model {
        Observable<MyOrderResult> getOrderList(Integer pageNum, Integer pageSize);
    }

    interface View {

        void showOrderList(MyOrderResult myOrderResult);

        void showErr(int errCode);

        RxManager getRxManager();
    }
}
