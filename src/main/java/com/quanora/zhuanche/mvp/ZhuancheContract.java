/*
 * Declares the contract for the ride-order screen, split into View, Presenter and Model
 * interfaces. View covers map and screen setup, drawing locations, routes and drivers, and
 * reactions to price, order, payment and business results. Presenter holds the user and lifecycle
 * actions, taking plain values or whole orders. Model is the data layer: each call returns an
 * rx.Observable of a typed result.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.NearDriver;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.entity.ZhuancheConfig;

import java.util.List;

import rx.Observable;

public interface ZhuancheContract {

    /**
     * Methods here act on the screen; the results they take in (BudgetBean, ZhuancheOrder,
     * ZcBusiness lists, driver positions) match the types the Model emits.
     */
    interface View {

        void initMap();

        void initToolbar();

        void initFragment();

        void initView();

        RxManager getRxManager();

        void setLocPos(AMapLocation aMapLocation);//设置当前定位点的回调

        void showNearDriver(List<NearDriver> nearDriverList);//展示附近车辆

        void showPath(DriveRouteResult driveRouteResult);//画好路线

        /**
         * This overload draws from route ids and a navigation path rather than from a route-search
         * result.
         */
        void showPath(int[] ids, AMapNaviPath aMapNaviPath);

        void getGeoAddress(String address, String detailAddr, String cityCode, String adCode);

        void finishOrRestore();

        void onCancelOrderSuc();

        void showBudgetFee(BudgetBean budget);//展示预算费用

        void createOrderSuc(ZhuancheOrder zhuancheOrder);//下单成功的回调

        void showOrder(ZhuancheOrder zhuancheOrder);

        void addStartAndEndZoomLoc(LatLng start, LatLng end);

        void showLeft(int distance, int time);

        void showDriveMarker(double driveLat, double driveLng, float bearing);

        void showPayDialog(boolean isFinish, Context context);

        void paySuc();

        void actFinish();

        void payFail();

        void showCouponSize(int couponsSize);

        void bookOrderCreatSuc(Long aLong);

        void waitScuccsed();

        void showStatus(String body);

        void addCenterMarker();//添加中心点 定位

        void orderNotExist();

        void showPrePay(ZhuancheOrder zhuancheOrder);

        /**
         * Hands the pay channel, the server's pay data as JSON and the amount to the view to start
         * payment.
         */
        void payWithLakalaToken(String payChannel, String dataJson, double money);

        void showZcBusType(List<ZcBusiness> businesses);

        void showZcConfig(ZhuancheConfig zhuancheConfig);

        void toCancelOrder();

        void showDriverLoc(long orderId, double lat, double lng, float bearing, String serviceType);
    }


    interface Presenter {
        void getAddressByLatlng(LatLng latLng);//通过经纬度获取详细地址

        void queryNearDriver(double latitude, double longitude);//查询附近车辆

        void routePlanByRouteSearch(LatLng startLatlng, LatLng endLatlng);

        /**
         * This overload plans from a driver position alone, using boxed Doubles.
         */
        void routePlanByRouteSearch(Double driveLat, Double driveLng);

        /**
         * couponId is passed as a plain long next to the boxed values.
         */
        void queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long time, long couponId);

        /**
         * Takes the model's createOrder arguments in the same order.
         */
        void createOrder(long bookTime, Double budgetFee, long businessId, long companyId, long couponId,
                         double couponFee, long modelId, long passengerId, String passengerName, String orderAddress, String passengerPhone, boolean prepayment, int time, double distance, int isTaxiNormal);

        void queryOrder(long orderId);

        void queryCompany(double latitude, double longitude, String cityCode, String adCode);

        void onDestory();

        void cancelOrder(ZhuancheOrder zhuancheOrder);

        void cancelQueryInTime();

        void queryOrderInTime(long orderId);

        /**
         * Takes an orderId and a finishOrder flag, whereas Model.getRunningOrder takes only a
         * serviceType and emits a list of base orders.
         */
        void getRunningOrder(long orderId, boolean finishOrder);

        /**
         * orderId is handed back with the location to showDriverLoc.
         */
        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        void queryCoupons();

        /**
         * Model.payOrder takes a source string in place of isPrePay and price.
         */
        void payOrder(long orderId, String channel, boolean isPrePay, double price);

        void queryStatus();

        /**
         * Takes the whole order, while Model.queryDriver needs only a driverId.
         */
        void queryDriver(ZhuancheOrder zhuancheOrder);

        void queryZcBusiness(long companyId);
    }

    /**
     * Every method returns an RxJava 1 Observable, so the caller chooses threads and subscription.
     */
    interface Model {
        Observable<ZhuancheOrder> getTaxiOrder(long orderId);

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<CompanyInfo> queryCompany(double latitude, double longitude, String cityCode, String adCode);

        Observable<List<QuanoraBaseOrder>> getRunningOrder(String serviceType);

        Observable<Long> createOrder(long bookTime, Double budgetFee, long businessId,
                                     long companyId, long couponId, double couponFee,
                                     long modelId, long passengerId, String passengerName,
                                     String orderAddress, String passengerPhone, boolean prepayment,
                                     int time, double distance, int isTaxiNormal);

        Observable<BudgetBean> queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long time, long couponId);

        /**
         * Has no orderId, unlike the Presenter's getDriverLoc, which carries it separately.
         */
        Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId);

        /**
         * cancelOrder and payOrder emit plain Object, with no typed result to read.
         */
        Observable<Object> cancelOrder(long orderId);


        Observable<Object> payOrder(long orderId, String channel, String source);

        /**
         * Emits a String; View.showStatus takes a String body.
         */
        Observable<String> queryStatus();

        Observable<BusinessResult> queryZcBusiness(long companyId);
    }
}
