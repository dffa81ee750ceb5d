/*
 * Defines the MVP contract for the carpool order flow screen. Model exposes RxJava Observables
 * that fetch an order, a driver's info and a driver's location. Presenter takes lifecycle calls
 * plus map, route, marker and zoom commands. View receives order updates, titles, fragment
 * switches and the cancellation dialog. FlowActivity implements View and FlowModel implements
 * Model.
 */
package com.garvoza.pinche.mvp.pinche;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface FlowContract {

    interface Model {
        Observable<PincheOrder> getPincheOrder(long orderId);

        Observable<DriverInfo> queryDriver(long driverId);

        /**
         * serviceType and companyId are passed to the location endpoint unchanged.
         */
        Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId);
    }

    interface Presenter {

        void initMap();

        void onStart();

        void onStop();

        void onResume();

        void onPause();

        void onDestroy();

        void locRefresh();

        void queryOrderInTime(long orderId);

        void cancelQueryInTime();

        void routePlanByOrderStatus();

        void routePlanByRouteSearch(LatLng start, LatLng end);

        /**
         * orderId is the order whose driver is shown.
         */
        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        void showDriveMarker(double latitude, double longitude, float angle);

        void addStartAndEndMarker();

        void zoomMapByOrderStatus();

        void zoomMap(int flag, LatLng fromLL);

        void shareTravel();

        void showPath(DriveRouteResult driveRouteResult);

        void showDialog();
    }

    interface View {
        void showOrder(PincheOrder orderDetail);

        /**
         * FlowActivity returns the RxManager from its base activity here.
         */
        RxManager getRxManager();

        void onCancelOrderSuc();

        void setTitle(PincheOrder orderDetail);

        /**
         * Implementations are expected to ignore a request for the fragment already showing, as
         * FlowActivity does.
         */
        void switchFragment(Fragment fragment);

        void showDialog();
    }
}
