/*
 * Wraps each special-car request in one Observable for the presenter. Each method asks ApiManager
 * for a ZhuancheService or CommonService, reads Config.HOST anew on every call, then forwards its
 * arguments with some reordered and some fixed values added. Nothing is kept between calls except
 * the Context. That Context is needed only to read device identifiers when an order is created.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Network access for the special-car flow; every call is unwrapped with HttpResultFunc2, runs on
 * the io scheduler and delivers on the main thread, so the presenter subscribes directly.
 */
public class ZhuancheModel implements ZhuancheContract.Model {

    /**
     * Read only by createOrder, for the MAC, IMEI and IMSI sent with a new order.
     */
    private Context context;

    public ZhuancheModel(Context context) {
        this.context = context;
    }

    /**
     * Built on each call from the current Config.HOST, so a host set later in Config applies to
     * the next request.
     */
    private ZhuancheService zhuancheApi() {
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class);
    }

    /**
     * Same as zhuancheApi, but for the endpoints shared with the other services: driver, company,
     * running orders, cancel and pay.
     */
    private CommonService commonApi() {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class);
    }

    @Override
    public Observable<ZhuancheOrder> getTaxiOrder(long orderId) {
        return zhuancheApi().getTaxiOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return commonApi().getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<CompanyInfo> queryCompany(double latitude, double longitude, String cityCode, String adCode) {
        // adCode goes before cityCode here, the reverse of this method's parameters. Both are
        // strings, so swapping them would still compile but would send the wrong values.
        return commonApi().getCompanyInfo(adCode, cityCode, latitude, longitude)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The argument is the service type whose running orders are asked for ("special").
     */
    @Override
    public Observable<List<QuanoraBaseOrder>> getRunningOrder(String serviceType) {
        // The result is a list of QuanoraBaseOrder, so a caller has to check each element's own
        // type before treating it as a special-car order.
        return commonApi().getRunningOrders(serviceType)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Arguments in the order ZhuanchePresenter passes them: booking time (s), estimate (null for a
     * taxi-meter order), business, company, coupon, coupon fee, model, passenger, name, address
     * JSON, phone, prepayment, minutes, kilometres, taxi-meter flag. Device and last-fix details
     * are added here.
     */
    @Override
    public Observable<Long> createOrder(long bookTime, Double budgetFee, long businessId,
                                        long companyId, long couponId, double couponFee,
                                        long modelId, long passengerId, String passengerName,
                                        String orderAddress, String passengerPhone, boolean prepayment,
                                        int time, double distance, int isTaxiNormal) {
        // Java evaluates all these arguments when createOrder is called, on the caller's thread.
        // That includes the device identifiers and three separate getLastLoc() reads. subscribeOn
        // moves only the request itself to io. The fixed "passenger" and "special" mark who placed
        // the order and its service type.
        return zhuancheApi().createTaxiOrder(bookTime, budgetFee, businessId, "passenger", companyId,
                couponId, couponFee, modelId, passengerId, passengerName, orderAddress, "special",
                passengerPhone, MacUtils.getMobileMAC(context), MobileInfoUtil.getIMEI(context),
                MobileInfoUtil.getIMSI(context), EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().longitude, EmUtil.getLastLoc().latitude, prepayment, time,
                distance, isTaxiNormal)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Arguments: business, company (the budget call has no slot for it), kilometres, model,
     * minutes, coupon; the passenger id is added here.
     */
    @Override
    public Observable<BudgetBean> queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long time, long couponId) {
        // The passenger id is read from EmUtil when queryPrice is called. companyId is accepted
        // but never forwarded.
        return zhuancheApi().queryPrice(businessId, distance, modelId, time, couponId, EmUtil.getPasId())
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        return commonApi().getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> cancelOrder(long orderId) {
        // Every cancel made through this model sends the same fixed reason text, "passenger
        // cancelled the order". The reason a user picks elsewhere is not passed through here.
        return commonApi().cancelOrder(orderId, "乘客取消订单")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * source is "PRE_PAY_MENT" for a prepayment, else empty.
     */
    @Override
    public Observable<Object> payOrder(long orderId, String channel, String source) {
        // The service takes channel before orderId, the reverse of this method's order.
        return commonApi().payOrder(channel, orderId, source)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> queryStatus() {
        // The passenger's current status comes back as a plain string, with no parsing here.
        return zhuancheApi().getPassengerStatus()
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<BusinessResult> queryZcBusiness(long companyId) {
        // Fetches the businesses offered by one company. The place screen's tabs and MoreDialog
        // are built from this list.
        return zhuancheApi().getBusiness(companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
