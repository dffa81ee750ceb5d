/*
 * Presenter for the coupon list screen. It asks CouponModel for one page of coupons and hands the
 * result to the view, passing null instead when the request fails. The subscription is registered
 * with the view's Rx manager.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.common.entity.CouonListBean;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.model.CouponModel;

import java.util.List;

/**
 * Holds the context and view given at construction and builds its own CouponModel from that same
 * context.
 */
public class CouponListPresenter implements CouponContract.Presenter {

    private Context context;
    private CouponContract.View view;
    private CouponModel model;

    public CouponListPresenter(Context context, CouponContract.View view) {
        this.view = view;
        this.context = context;
        model = new CouponModel(context);
    }

    @Override
    public void couponList(long passengerId, String serviceType, int page, int size) {

        // The parameters are reordered for the model, which takes page and size before
        // serviceType, so keep this mapping in step if either signature changes.
        view.getRxManager().add(model.couponList(passengerId, page, size, serviceType)
                .subscribe(new MySubscriber<>(context, false, false, new HaveErrSubscriberListener<EmResult2<List<CouonListBean>>>() {

                    // On failure the view gets null rather than an error code, so showCouponList
                    // must accept null and treat it as a failed load.
                    @Override
                    public void onError(int errorCode) {
                        view.showCouponList(null);
                    }

                    @Override
                    public void onNext(EmResult2<List<CouonListBean>> listEmResult) {
                        view.showCouponList(listEmResult);
                    }
                })));
    }
}
