/*
 * Presenter for the cancelled-order list. It fulfils the same MyOrderListContract as
 * MyOrderListPresenter but fetches its pages from MyCancelOrderListModel. This lets one view type
 * show either list depending on which presenter it is given.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.model.MyCancelOrderListModel;

public class MyCancelOrderListPresenter implements MyOrderListContract.Presenter {

    private Context context;
    private MyOrderListContract.View view;
    /**
     * Model used as the source of the cancelled orders.
     */
    private MyCancelOrderListModel mCancelModel;


    public MyCancelOrderListPresenter(Context context, MyOrderListContract.View view) {
        this.view = view;
        this.context = context;

        mCancelModel = new MyCancelOrderListModel(context);
    }

    @Override
    public void getOrderList(Integer page, Integer pageSize) {
        // Each page request is registered with the view's Rx manager. The result goes to
        // showOrderList, the same method used for the regular order list.
        view.getRxManager().add(mCancelModel.getOrderList(page, pageSize).subscribe(new MySubscriber<MyOrderResult>(context, false, true, new HaveErrSubscriberListener<MyOrderResult>() {
            @Override
            public void onNext(MyOrderResult myOrderResult) {
                view.showOrderList(myOrderResult);
            }

            @Override
            public void onError(int errorCode) {
                // Unlike the invoice list, the error code is passed to the view so it can react to
                // each code differently.
                view.showErr(errorCode);
            }
        })));
    }
}
