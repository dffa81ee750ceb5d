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

/**
 * Coupon list model; responses that HttpResultFunc3 rejects are filtered out rather than raised as
 * errors.
 */
public class CouponModel implements CouponContract.Model {
    private Context context;

    public CouponModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<EmResult2<List<CouonListBean>>> couponList(long id, int status, int pageNum, String version) {
        // The version string is passed twice, filling two separate parameters of couponList.
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .couponList(id, status, pageNum, version, version)
                .filter(new HttpResultFunc3<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
