/*
 * Fetches one page of the passenger's coupons for a service type from the common service.
 * HttpResultFunc3 is used as a filter predicate, so only replies it accepts are emitted. The call
 * is made on the IO scheduler and emissions arrive on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.CouonListBean;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc3;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.contract.CouponContract;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponModel implements CouponContract.Model {
    private Context context;

    public CouponModel(Context context) {
        this.context = context;
    }

    /**
     * A reply that the filter rejects is dropped rather than turned into an error, so the
     * subscriber may complete without receiving any item.
     */
    @Override
    public Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int page, int size, String serviceType) {
        // The service type is passed twice, as serviceType and as serviceTypeEnum.
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .couponList(passengerId, page, size, serviceType, serviceType)
                .filter(new HttpResultFunc3<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
