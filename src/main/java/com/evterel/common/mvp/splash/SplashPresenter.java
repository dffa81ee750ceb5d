/*
 * Drives the splash sequence after consent: an update check, then location, then a company-info
 * request chained to a mode-type request. It ends by saving the company as JSON in preferences and
 * opening the next screen. Fixes can come from the cached last location and from the activity's
 * observer, so the subscription field acts as a latch. Only one request runs at a time, and later
 * fixes are ignored after a success. An error other than the unopened-business code clears the
 * latch, so the next fix retries.
 */
package com.evterel.common.mvp.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;

import com.evterel.common.utils.JumpUtil;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.update.UpdateHelper;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SplashPresenter implements SplashContract.Presenter {

    public static final String GET_COMPANY_SUC = "com.evterel.common.GET_COMPANY_SUC";
    private SplashContract.Model model;

    private SplashContract.View view;

    private Context context;

    /**
     * Non-null while a request is pending or after it succeeds; reset to null only in the general
     * error branch.
     */
    private Subscription subscription;

    /**
     * Filled in doOnNext and read again in onNext, so the mode type lands on the same object
     * before it is saved.
     */
    private CompanyInfo companyInfo;

    public SplashPresenter(Context context, SplashContract.View view) {
        this.view = view;
        this.context = context;
        model = new SplashModel(context);
    }

    @Override
    public void startLoc() {
        EmLoc lastLoc = EmUtil.getLastLoc();
        // Only a cached fix whose poiName differs from "未知" sends a request at once; otherwise a
        // later fix has to supply it.
        if (! lastLoc.poiName.equals("未知")) {
            loadCompany(lastLoc.latitude, lastLoc.longitude, lastLoc.adCode, lastLoc.cityCode);
        }
        XApp.getInstance().startLocService();
    }

    @Override
    public void loadCompany(double latitude, double longitude, String adCode, String cityCode) {
        LogUtil.e("SplashPresenter", "loadCompany " + adCode + "   " + cityCode);
        // Latch check: a fix that arrives while a request is pending, or after one succeeded, is
        // dropped.
        if (subscription != null) {
            return;
        }
        subscription = model.loadCompanyInfo(latitude, longitude, adCode, cityCode)
                .doOnNext(new Action1<CompanyInfo>() {
                    @Override
                    public void call(CompanyInfo companyInfo) {
                        // Coordinates and codes come from this request's own arguments. City and
                        // district are read from the cached last location, which may be a
                        // different fix.
                        companyInfo.lat = latitude;
                        companyInfo.lon = longitude;
                        companyInfo.adCode = adCode;
                        companyInfo.cityCode = cityCode;
                        companyInfo.city = EmUtil.getLastLoc().city;
                        companyInfo.area = EmUtil.getLastLoc().district;
                        LogUtil.e("SplashPresenter", "call " + companyInfo.cityCode + "   " + companyInfo.adCode);
                        SplashPresenter.this.companyInfo = companyInfo;
                    }

                })
                .flatMap(new Func1<CompanyInfo, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(CompanyInfo companyInfo) {
                        // The mode type is fetched only after company info arrives, and an error
                        // in either request goes straight to onError.
                        return model.loadModeType();
                    }
                })
                .subscribe(new MySubscriber<>(context, false,
                        false,
                        new HaveErrSubscriberListener<Integer>() {
                            @Override
                            public void onNext(Integer integer) {
                                // Reads the field because flatMap passes only the mode type down
                                // to this point.
                                SplashPresenter.this.companyInfo.modeType = integer;
                                goHomeActivity(SplashPresenter.this.companyInfo);
                            }

                            @Override
                            public void onError(int code) {
                                if (code == ErrCode.UNOPENED_BUSINESS_ERR.getCode()) {
                                    // An unopened business is not retried; launch continues with
                                    // the default company.
                                    goHomeActivity(null);
                                } else {
                                    // drop the failed request so the next location can retry
                                    if (subscription != null) {
                                        if (!subscription.isUnsubscribed()) {
                                            subscription.unsubscribe();
                                        }
                                        subscription = null;
                                    }
                                }
                            }
                        }));

        view.getRxManager().add(subscription);
    }

    private void goHomeActivity(CompanyInfo companyInfo) {
        if(companyInfo == null){
            // A null company, which comes from the unopened-business case, is replaced by EmUtil's
            // default before saving.
            companyInfo = EmUtil.getDefaultCompany();
        }
        Editor editor = XApp.getEditor();
        editor.putString("SP_COMPANY_INFO", new Gson().toJson(companyInfo)).apply();
        // JumpUtil picks the target class at call time, and the splash then finishes so Back does
        // not return to it.
        Intent intent = new Intent(context, JumpUtil.getJumpClass());
        context.startActivity(intent);
        view.actFinish();
    }

    @Override
    public void checkUpdate() {
        // The helper is not stored. Both its callbacks call startLoc, so location starts whether
        // or not a new version exists.
        new UpdateHelper(context, new UpdateHelper.OnNextListener() {
            @Override
            public void onNext() {
                startLoc();
            }

            @Override
            public void onNoVersion() {
                startLoc();
            }
        });
    }
}
