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

/**
 * MVP contract for the ride-hailing flow: the View draws map and order state, the Presenter drives
 * requests, and the Model returns Rx Observables from the backend.
 */
public interface ZhuancheContract {

    interface View {

        void initMap();

        void initToolbar();

        void initFragment();

        void initView();

        RxManager getRxManager();

        /**
         * Called back with each new location fix.
         */
        void setLocPos(AMapLocation aMapLocation);//设置当前定位点的回调

        void showNearDriver(List<NearDriver> nearDriverList);//展示附近车辆

        void showPath(DriveRouteResult driveRouteResult);//画好路线

        void showPath(int[] ids, AMapNaviPath aMapNaviPath);

        void getGeoAddress(String province, String city, String district, String street);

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

        /**
         * Receives the new order id once a booking order has been created.
         */
        void bookOrderCreatSuc(Long aLong);

        void waitScuccsed();

        void showStatus(String body);

        void addCenterMarker();//添加中心点 定位

        void orderNotExist();

        void showPrePay(ZhuancheOrder zhuancheOrder);

        /**
         * Hands a payment token, tag and prepay amount to the view to start payment.
         */
        void payWithLakalaToken(String accessToken, String tag, double prepayAmount);

        void showZcBusType(List<ZcBusiness> businesses);

        void showZcConfig(ZhuancheConfig zhuancheConfig);

        void toCancelOrder();

        void showDriverLoc(long driverId, double lat, double lng, float bearing, String plateNo);
    }


    interface Presenter {
        void getAddressByLatlng(LatLng latLng);//通过经纬度获取详细地址

        void queryNearDriver(double latitude, double longitude);//查询附近车辆

        void routePlanByRouteSearch(LatLng startLatlng, LatLng endLatlng);

        /**
         * Overload that plans a route from the driver's position.
         */
        void routePlanByRouteSearch(Double driveLat, Double driveLng);

        /**
         * bookTime is passed as a long next to the boxed ids; the price depends on the booking
         * time.
         */
        void queryPrice(Long cityId, Long companyId, Double distance, Long carTypeId, Long useTypeId, long bookTime);

        /**
         * startLng is typed long while startLat and endLat are double, so callers must match these
         * exact types. The last argument is the wait time.
         */
        void createOrder(long companyId, Double distance, long startCity, long endCity, long bookTimea,
                         double startLat, long startLng, long carTypeId, String useCarRemark, String pickupAddress, String prepayAmount, boolean isBookOrder, int chooseType, double endLat, int waitTime);

        void queryOrder(long orderId);

        void queryCompany(double latitude, double longitude, String cityCode, String adCode);

        void onDestory();

        void cancelOrder(ZhuancheOrder zhuancheOrder);

        void cancelQueryInTime();

        void queryOrderInTime(long orderId);

        void getRunningOrder(long passengerId, boolean isAlert);

        /**
         * flag and roundFirstWatch are passed through to the driver-location query.
         */
        void getDriverLoc(long orderId, String driverId, long flag, long roundFirstWatch);

        void queryCoupons();

        void payOrder(long orderId, String orderNo, boolean inStationPay, double payAmount);

        void queryStatus();

        void queryDriver(ZhuancheOrder zhuancheOrder);

        void queryZcBusiness(long serviceType);
    }

    interface Model {
        Observable<ZhuancheOrder> getTaxiOrder(long orderId);

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<CompanyInfo> queryCompany(double latitude, double longitude, String cityCode, String adCode);

        Observable<List<QuanoraBaseOrder>> getRunningOrder(String mobile);

        /**
         * Unlike the presenter, the model takes a passengerId and ends with couponId where the
         * presenter passes waitTime.
         */
        Observable<Long> createOrder(long passengerId, Double distance, long startCity,
                                     long endCity, long bookTimea, double startLat,
                                     long startLng, long carTypeId, String useCarRemark,
                                     String pickupAddress, String prepayAmount, boolean isBookOrder,
                                     int chooseType, double endLat, int couponId);

        Observable<BudgetBean> queryPrice(Long cityId, Long companyId, Double distance, Long carTypeId, Long useTypeId, long bookTime);

        /**
         * refreshMapTime is a String here, while the presenter passes a long.
         */
        Observable<DriverLoc> getDriverLoc(long orderId, String refreshMapTime, long flag);

        Observable<Object> cancelOrder(long orderId);


        Observable<Object> payOrder(long aLong, String tag, String accessToken);

        Observable<String> queryStatus();

        Observable<BusinessResult> queryZcBusiness(long serviceType);
    }
}
