/*
 * Declares the presenter, model and view roles for loading a passenger's coupons page by page. The
 * model returns an rx Observable of an EmResult2 wrapping a list of CouonListBean, and the view
 * receives that same wrapped result and exposes an RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.common.entity.CouonListBean;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;

import java.util.List;

import rx.Observable;

public interface CouponContract {
    interface Presenter {

        void couponList(long passengerId, String serviceType, int page, int size);
    }

    interface Model {

        /**
         * Here the service type comes last, while the presenter takes it second.
         */
        Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int page, int size, String serviceType);
    }

    interface View {

        void showCouponList(EmResult2<List<CouonListBean>> couonListResult);

        RxManager getRxManager();
    }
}
