/*
 * Defines the MVP contract for the bus order flow screen. The Model fetches line detail, the
 * order, driver location and driver info as Rx Observables. The Presenter handles map markers,
 * route planning, zooming, order polling and lifecycle events, while the View shows orders,
 * titles, the cancellation dialog and fragments. FlowActivity implements View and forwards its
 * lifecycle to the Presenter.
 */
package com.garvoza.dzbus.mvp.dzbus;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.rxmvp.RxManager;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;

public interface FlowContract {
    interface Model {
        Observable<LineDetailBean> getLineDetail(final String serviceLineId);

        Observable<BusOrder> getBusOrder(final long orderId);

        /**
         * Location is looked up by driver together with service type and company.
         */
        Observable<DriverLoc> getDriverLoc(final long driverId, final String serviceType, final long companyId);

        Observable<DriverInfo> queryDriver(final long driverId);


    }

    interface View {
        /**
         * FlowActivity returns its own mRxManager here.
         */
        RxManager getRxManager();

        void onCancelOrderSuc();

        void showOrder(BusOrder order);

        void setTitle(BusOrder busOrder);

        void showDialog();

        void switchFragment(Fragment targetFragment);

    }

    interface Presenter {
        void getSites();

        void addStartAndEndMarker();

        /**
         * orderId is the order whose driver is shown.
         */
        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        /**
         * Bearing is a float heading, passed alongside the coordinates so the marker can be
         * rotated.
         */
        void showDriveMarker(double latitude, double longitude, float bearing);

        void zoomMapByOrderStatus();

        void zoomMap(int padding, LatLng latLng);  //缩放地图

        void showDialog();

        void routePlanByRouteSearch(LatLng start, LatLng end );  //规划

        void routePlanByOrderStatus();  //另一种规划方法

        void showPath(DriveRouteResult driveRouteResult);  //画路线

        void shareTravel(); //分享行程

        /**
         * Pairs with queryOrderInTime, which starts the repeated order query for an order id.
         */
        void cancelQueryInTime();

        void queryOrderInTime(long orderId);

        /**
         * FlowActivity calls this right after creating the presenter in initViews.
         */
        void initMap();

        /**
         * Triggered from RunningFragment through the activity's bridge.
         */
        void locRefresh();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

    }
}
