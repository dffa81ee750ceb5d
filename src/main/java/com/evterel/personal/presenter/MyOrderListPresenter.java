/*
 * Presenter for the passenger's order list. It pages through MyOrderListModel and passes each page
 * to the view, or forwards the numeric error code when a request fails.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.model.MyOrderListModel;

public class MyOrderListPresenter implements MyOrderListContract.Presenter {

    private Context context;
    private MyOrderListContract.View view;
    private MyOrderListModel model;


    public MyOrderListPresenter(Context context, MyOrderListContract.View view) {
        this.view = view;
        this.context = context;

        // The model is created here from the context.
        model = new MyOrderListModel(context);
    }

    @Override
    public void getOrderList(Integer page, Integer pageSize) {
        // Page and page size go to the model unchanged. Each response is delivered as a whole
        // MyOrderResult.
        view.getRxManager().add(model.getOrderList(page, pageSize).subscribe(new MySubscriber<MyOrderResult>(context, false, true, new HaveErrSubscriberListener<MyOrderResult>() {
            @Override
            public void onNext(MyOrderResult myOrderResult) {
                view.showOrderList(myOrderResult);
            }

            @Override
            public void onError(int errorCode) {
                // The error code reaches the view unchanged through showErr.
                view.showErr(errorCode);
            }
        })));
    }
}
