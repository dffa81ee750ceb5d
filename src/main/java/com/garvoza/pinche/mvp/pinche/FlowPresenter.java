/*
 * Drives a carpool order's tracking map: it polls the order every five seconds, stores the latest
 * copy, and redraws markers, camera and route to match the order's status code. While the order
 * waits for or carries the passenger (status 10 to 25), each poll also fetches the driver's
 * position, moves a smoothly animated car marker, and routes from that position. The route search
 * result fills the distance and time text shown in the car marker's info window. Lifecycle calls
 * decide when polling runs (onResume to onPause), when location and push observers are attached
 * (onStart to onStop), and when the orientation sensor is released (onDestroy).
 */
package com.garvoza.pinche.mvp.pinche;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.projcet.hf.securitycenter.dialog.LineShareDialog;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.SubscriberListener;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.SmoothMoveUtil;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.garvoza.pinche.R;
import com.garvoza.pinche.adapter.LeftWindowAdapter;
import com.garvoza.service.main.util.SensorEventHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlowPresenter implements FlowContract.Presenter, OrderChangeObserver, LocObserver {

    /**
     * The view supplies the Rx subscription manager that every network call is added to, and
     * receives order and dialog updates.
     */
    private FlowContract.View view;
    private Context context;
    private AMap aMap;
    private FlowContract.Model model;

    /**
     * Created on the first location fix and handed to the sensor helper, which can then act on it.
     */
    private Marker posMarker;//我的定位mark
    /**
     * Must be non-null before zoomMap runs, since zoomMap reads its coordinates without a check.
     */
    private EmLoc myLoc;
    private SensorEventHelper mSensorHelper;

    private Marker startMarker;
    private Marker endMarker;
    /**
     * Kept so the previous route can be removed before the next one is drawn; otherwise each poll
     * would stack another route on the map.
     */
    DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Camera modes for zoomMap: 1 is the user's own position, 2 fits the pickup point, 3 fits the
     * destination, 4 fits both ends of the trip.
     */
    private static final int ZOOM_MY_LOC = 1;
    private static final int ZOOM_START = 2;
    private static final int ZOOM_END = 3;
    private static final int ZOOM_START_END = 4;

    /**
     * Replaced wholesale on each successful poll; every status check in this class reads the
     * current copy.
     */
    private PincheOrder pincheOrder;
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Stays null until the first driver position arrives; SmoothMoveUtil decides whether it must
     * be created or can be moved.
     */
    private MovingPointOverlay driverMarker;//司机 车的标记

    /**
     * Start point for routes in statuses 15, 20 and 25, and an extra camera point; null until a
     * driver position has been received.
     */
    LatLng driverLast;//司机最后位置

    /**
     * Both hold HTML fragments, not plain text, built in showPath and set on the car marker's info
     * window.
     */
    String leftDis;//剩余距离
    String leftTime;//剩余时间

    /**
     * Cleared when the user drags the map and set again by locRefresh; while false, polling no
     * longer moves the camera.
     */
    private boolean mapInCenter = true;

    /**
     * Order id used for polling and for matching push messages; zero means not yet taken from
     * pincheOrder.
     */
    private long tempId;//临时orderId

    /**
     * Created on first use so the listener is set once and reused by every later search.
     */
    private RouteSearch routeSearch;

    public FlowPresenter(Context context, FlowContract.View view, AMap aMap, PincheOrder pincheOrder) {
        this.context = context;
        this.view = view;
        this.aMap = aMap;
        this.pincheOrder = pincheOrder;
        // Seeds the user's position so initMap and the first zoom have coordinates before any
        // location update arrives.
        myLoc = EmUtil.getLastLoc();

        mSensorHelper = new SensorEventHelper(context);
        // Paired with the unregister call in onDestroy.
        mSensorHelper.registerSensorListener();
        model = new FlowModel();

    }

    /**
     * 路线规划
     */
    @Override
    public void routePlanByRouteSearch(LatLng start, LatLng end) {
        // Returns with nothing drawn when either end is missing, for example when driverLast is
        // still null in status 15, 20 or 25.
        if (start == null || end == null) {
            return;
        }

        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                    // Only a result code of 1000 is drawn; any other code leaves the last route
                    // and info text on the map.
                    if (i == 1000) {
                        showPath(driveRouteResult);
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }
            });
        }

        LatLonPoint startP = new LatLonPoint(start.latitude, start.longitude);
        LatLonPoint endP = new LatLonPoint(end.latitude, end.longitude);
        //发送查询信息
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startP, endP);
        int driving = 2;

        RouteSearch.DriveRouteQuery drivingQuery = new RouteSearch.DriveRouteQuery(fromAndTo, driving, null, null, "");
        //异步调用路径规划服务
        routeSearch.calculateDriveRouteAsyn(drivingQuery);
    }

    @Override
    public void queryOrderInTime(long id) {
        // Stops any earlier timer so repeated calls, such as several onResume calls, never leave
        // two pollers running.
        cancelQueryInTime();
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread every five seconds, starting at once; the
                // request is added to the view's Rx manager.
                view.getRxManager().add(model.getPincheOrder(id)
                        .subscribe(new MySubscriber<PincheOrder>(
                                context, false, true, new HaveErrSubscriberListener<PincheOrder>() {
                            @Override
                            public void onNext(PincheOrder pOrder) {
                                // The server sends these times in seconds; they are turned into
                                // milliseconds here, and shareTravel divides bookTime by 1000
                                // again.
                                pOrder.bookTime *= 1000L;
                                pOrder.arriveTime *= 1000L;
                                pOrder.finishTime *= 1000L;
                                pOrder.created *= 1000L;
                                pincheOrder = pOrder;

                                view.showOrder(pincheOrder);

                                //规划路线
                                zoomMapByOrderStatus();
                                // Adds the start and end markers only once per presenter, however
                                // many polls arrive.
                                addStartAndEndMarker();//添加起始点marker，如果存在，判断是否重复添加
                                // In statuses 10 to 25 the route waits for a fresh driver position
                                // from getDriverLoc; in any other status the car marker is removed
                                // and the route is drawn at once.
                                if (pincheOrder.status == 10 ||
                                        pincheOrder.status == 15 ||
                                        pincheOrder.status == 20 ||
                                        pincheOrder.status == 25) {
                                    getDriverLoc(pincheOrder.driverId,
                                            pincheOrder.serviceType,
                                            pincheOrder.companyId,
                                            pincheOrder.orderId);

                                } else {
                                    SmoothMoveUtil.destroy(driverMarker);
                                    routePlanByOrderStatus();
                                }
                            }

                            @Override
                            public void onError(int errCode) {
                                // Only the missing-order error is acted on, and it is reported to
                                // the view as a cancelled order; other errors leave the screen as
                                // it was.
                                if (errCode == ErrCode.ORDER_IS_NULL_ERR.getCode()) {
                                    view.onCancelOrderSuc();
                                }
                            }
                        })));
            }
        };
        timer.schedule(timerTask, 0, 5 * 1000);
    }

    @Override
    public void cancelQueryInTime() {
        // Safe to call when nothing is scheduled; both fields are nulled so the next
        // queryOrderInTime starts from a clean state.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 获取当前司机的位置信息
     * 调整到对应的位置
     *
     * @param driverId
     */
    @Override
    public void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        view.getRxManager().add(model.getDriverLoc(driverId, serviceType, companyId)
                .subscribe(new MySubscriber<DriverLoc>(context, false, false, new SubscriberListener<DriverLoc>() {
                    @Override
                    public void onNext(DriverLoc driverLoc) {
                        // A null reply changes nothing; when a position does arrive, the marker
                        // moves before routing so routePlanByOrderStatus can read the new
                        // driverLast.
                        if (driverLoc != null) {
                            showDriveMarker(driverLoc.latitude, driverLoc.longitude, driverLoc.bearing);
                            routePlanByOrderStatus();
                        }
                    }
                })));
    }

    /**
     * 显示司机marker
     *
     * @param lat
     * @param lng
     * @param bearing
     */
    @Override
    public void showDriveMarker(double lat, double lng, float bearing) {
        LatLng latLng = new LatLng(lat, lng);
        // The first call builds the car marker; later calls only slide it to the new point.
        if (SmoothMoveUtil.isMarkerNeedCreate(driverMarker)) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                    context.getResources(),
                    R.mipmap.ic_pinche_car_pos)));
            // The rotation counters the camera's bearing so the car icon points along the driver's
            // heading; with bearing 90 and camera bearing 0 the marker is rotated 270. Rotation is
            // set only when the marker is created.
            float canBear = aMap.getCameraPosition().bearing;
            markerOptions.rotateAngle((360 - bearing) + canBear);
            markerOptions.anchor(0.5f, 0.5f);
            driverMarker = SmoothMoveUtil.createOverlay(aMap, markerOptions);
        } else {
            SmoothMoveUtil.moveTo(driverMarker, latLng);
        }
        // Recorded on every call, whether the marker was created or moved, for later routing and
        // zooming.
        driverLast = latLng;
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);

        // Info windows drawn by this adapter show the distance and time text that showPath sets on
        // the car marker.
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(context));
        // Waits for the map to load so the user's position marker is added to a ready map.
        aMap.setOnMapLoadedListener(() -> {
            //地图加载完再定位
            receiveLoc(myLoc);
        });

        aMap.setOnMapTouchListener(motionEvent -> {
            switch (motionEvent.getAction()) {
                // Only a drag turns off auto-centering; taps and pinches leave it on.
                case MotionEvent.ACTION_MOVE:
                    //移动地图
                    mapInCenter = false;
                    break;
            }
        });

        // Mode 1 centers on the user's own position at zoom 16.
        zoomMap(1, null);
    }

    /**
     * 地图回归居中
     */
    @Override
    public void locRefresh() {
        // Without a known position zoomMap cannot run, so the flag stays as it is too.
        if (myLoc == null) {
            return;
        }
        mapInCenter = true;
        zoomMapByOrderStatus();
    }

    @Override
    public void shareTravel() {
        String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getMyPreferences().getString("sp_token", "");

        SecOrderInfo orderInfo = new SecOrderInfo();
        orderInfo.driverId = pincheOrder.driverId;
        orderInfo.driverName = pincheOrder.driverNickName;
        orderInfo.star = pincheOrder.driverStar;
        orderInfo.brand = pincheOrder.brand;
        orderInfo.model = pincheOrder.model;
        orderInfo.vehicleColor = pincheOrder.vehicleColor;
        orderInfo.vehicleNo = pincheOrder.vehicleNo;
        orderInfo.portraitPath = pincheOrder.driverPhoto;
        orderInfo.photo = pincheOrder.carPhoto;
        orderInfo.driverPhone = pincheOrder.driverPhone;

        // Converts back to seconds, undoing the scaling done after each poll.
        orderInfo.appointTime = pincheOrder.bookTime / 1000;
        orderInfo.appointAddress = pincheOrder.getStartAddr();
        orderInfo.endAddress = pincheOrder.getEndAddr();
        orderInfo.orderNo = pincheOrder.orderNo;
        orderInfo.serviceType = pincheOrder.serviceType;
        orderInfo.status = pincheOrder.status;
        orderInfo.orderId = pincheOrder.orderId;

        MainDialog dialog = new MainDialog(
                context,
                EmUtil.getPasId(),
                Config.APP_KEY,
                aesPassword,
                token,
                (int) pincheOrder.orderId,
                orderInfo,
                XApp.getMyPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude,
                EmUtil.getLastLoc().longitude,
                Config.QQ_APP_ID, Config.WX_APP_ID,
                XApp.getMyPreferences().getString("passenger_name", ""),
                Config.HOST,
                Config.H5_HOST);
        // Only this share dialog is shown on screen.
        LineShareDialog lineShareDialog = new LineShareDialog(context);
        lineShareDialog.show();
    }

    @Override
    public void onStart() {
        // Observers are attached only between onStart and onStop, so location and push events that
        // arrive in the background are not received.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        // Polling stops while the screen is paused and onResume starts it again.
        cancelQueryInTime();
    }

    @Override
    public void onStop() {
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        // Taken from the order given to the constructor on the first resume only; later resumes
        // reuse the same id.
        if (tempId == 0) {
            tempId = pincheOrder.orderId;
        }
        queryOrderInTime(tempId);
    }

    @Override
    public void onDestroy() {
        mSensorHelper.unRegisterSensorListener();
    }

    /**
     * 添加起点和终点的mark
     */
    @Override
    public void addStartAndEndMarker() {

        // Returns early only when both markers already exist.
        if (startMarker != null && endMarker != null) {
            //已存在不再添加
            return;
        }
        LatLng startLatLng = new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng());

        MarkerOptions startMarkerOptions = new MarkerOptions();
        startMarkerOptions.position(startLatLng);
        startMarkerOptions.draggable(false);
        startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                context.getResources(),
                R.mipmap.ic_pinche_map_qi)));
        startMarkerOptions.setFlat(true);
        startMarker = aMap.addMarker(startMarkerOptions);

        // Reuses the start marker's options object. addMarker has already been called for the
        // start marker, so only the position and icon change for the end marker.
        startMarkerOptions.position(new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng()));
        startMarkerOptions.draggable(false);
        startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                context.getResources(),
                R.mipmap.ic_pinche_map_end)));
        startMarkerOptions.setFlat(true);
        endMarker = aMap.addMarker(startMarkerOptions);
    }

    /**
     * 展示规划好的线路
     *
     * @param result
     */
    @Override
    public void showPath(DriveRouteResult result) {
        // Clears the previous route before drawing the new one.
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        drivingRouteOverlay = new DrivingRouteOverlay(
                context,
                aMap,
                result.getPaths().get(0),
                result.getStartPos(),
                result.getTargetPos(),
                null);
        drivingRouteOverlay.setIsColorfulline(false);

        drivingRouteOverlay.setNodeIconVisibility(false);

        drivingRouteOverlay.addToMap();

        float disCount = 0;
        float timeCount = 0;
        // Sums the steps in meters and seconds to get the remaining distance and time.
        for (DriveStep step : result.getPaths().get(0).getSteps()) {
            disCount += step.getDistance();
            timeCount += step.getDuration();
        }

        // At 1000 meters or more the distance is shown in kilometers with one decimal, so 2360
        // meters becomes 2.4; below that the raw float is printed, so 850 meters becomes 850.0.
        if ((int) (disCount / 1000) >= 1) {
            leftDis = "距离<font color='red'>" +
                    "<b><tt>" +
                    new DecimalFormat("#0.0").format(disCount / 1000.0d) +
                    "</tt>" +
                    "</b>" +
                    "</font>" +
                    "千米";
        } else {
            leftDis = "距离<font color='red'>" +
                    "<b><tt>" +
                    disCount +
                    "</tt>" +
                    "</b>" +
                    "</font>" +
                    "米";
        }

        // Seconds become whole minutes and then hours: 4500 seconds is 75 minutes, shown as 1 hour
        // 15 minutes; 50 seconds is shown as 0 minutes.
        int min = (int) (timeCount / 60);
        int hour = min / 60;
        min = min % 60;

        if (hour > 0) {
            leftTime = "预计" +
                    "<font color='red'>" +
                    "<b><tt>" + hour + "</tt>" +
                    "</b>" +
                    "</font>" +
                    "时" +
                    "<font color='red'>" +
                    "<b><tt>" + min + "</tt>" +
                    "</b>" +
                    "</font>" +
                    "分到达";
        } else {
            leftTime = "预计" + "<font color='red'>" +
                    "<b><tt>" + min + "</tt></b>" +
                    "</font>" +
                    "分到达";
        }
        // The text is attached only when a car marker exists. In statuses without a driver, the
        // strings are computed but not shown.
        Marker dMarker = SmoothMoveUtil.getMarker(driverMarker);
        if (dMarker != null) {
            dMarker.setSnippet(leftDis);
            dMarker.setTitle(leftTime);
            dMarker.showInfoWindow();
        }
    }

    /**
     * 地图居中
     *
     * @param type
     */
    @Override
    public void zoomMap(int type, LatLng driverLatLng) {
        // Throws if myLoc is null. initMap relies on the constructor having set it.
        LatLng myLatLng = new LatLng(myLoc.latitude, myLoc.longitude);

        LatLng start = new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng());
        LatLng end = new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng());

        List<LatLng> latLngList = new ArrayList<>();//地图缩放的list

        if (type == ZOOM_MY_LOC) {
            //移动到我的定位上
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16.0f));
        } else if (type == ZOOM_START) {
            latLngList.add(start);
            // The driver's last point is added only when known, so the frame covers just the
            // pickup point before the driver is seen.
            if (driverLatLng != null) {
                latLngList.add(driverLatLng);
            }
            // Padding is 50 dp left and right, 110 dp top and 220 dp bottom.
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(latLngList, myLatLng),
                            DensityUtil.dp2px(context, 50),
                            DensityUtil.dp2px(context, 50),
                            DensityUtil.dp2px(context, 110),
                            DensityUtil.dp2px(context, 220)));
        } else if (type == ZOOM_END) {

            latLngList.add(end);
            if (driverLatLng != null) {
                latLngList.add(driverLatLng);
            }
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(latLngList, myLatLng),
                            DensityUtil.dp2px(context, 50),
                            DensityUtil.dp2px(context, 50),
                            DensityUtil.dp2px(context, 110),
                            DensityUtil.dp2px(context, 220)));

        } else if (type == ZOOM_START_END) {
            // This mode builds its bounds directly from the trip ends and, if known, the driver,
            // without the user's own position.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(start).include(end);
            if (driverLatLng != null) {
                builder.include(driverLatLng);
            }
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                            DensityUtil.dp2px(context, 50),
                            DensityUtil.dp2px(context, 50),
                            DensityUtil.dp2px(context, 110),
                            DensityUtil.dp2px(context, 220)));

        }
    }

    @Override
    public void zoomMapByOrderStatus() {
        // Does nothing after the user has dragged the map, until locRefresh turns auto-centering
        // back on.
        if (!mapInCenter) {
            return;
        }

        // Statuses 1 and 5 have no driver yet, so the frame covers only the trip.
        if (pincheOrder.status == 1 ||//点击左侧列表进来
                pincheOrder.status == 5) {//未指派
            zoomMap(ZOOM_START_END, null);
        } else if (pincheOrder.status == 10) {//已指派
            // Status 10 adds the driver's last point to the full trip frame.
            zoomMap(ZOOM_START_END, driverLast);
        } else if (pincheOrder.status == 15 ||
                pincheOrder.status == 20) {//已接单||已到达

            zoomMap(ZOOM_START, driverLast);//起始点与司机最后的位置

        } else if (pincheOrder.status == 25) {//行程开始

            // Once the trip has started, the frame covers the destination and the driver. Statuses
            // not listed here leave the camera where it is.
            zoomMap(ZOOM_END, driverLast);
        } else if (pincheOrder.status == 30 ||
                pincheOrder.status == 35 ||
                pincheOrder.status == 40 ||
                pincheOrder.status == 45 ||
                pincheOrder.status == 55) {//行程结束 取消
            zoomMap(ZOOM_START_END, null);
        }
    }

    /**
     * Driver position reaches this presenter through polling in queryOrderInTime, not through this
     * callback, whose body is empty.
     */
    @Override
    @Deprecated
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {
    }

    @Override
    public void routePlanByOrderStatus() {
        //规划路线
        if (pincheOrder.status == 1 ||//点击左侧列表进来
                pincheOrder.status == 5 ||//未指派
                pincheOrder.status == 10 ||//已指派
                pincheOrder.status == 30 ||//行程结束
                pincheOrder.status == 35 ||//车主取消
                pincheOrder.status == 40 ||//乘客取消
                pincheOrder.status == 45 ||//后台取消
                pincheOrder.status == 55//司机超时未接单取消
                ) {
            routePlanByRouteSearch(
                    new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng()),
                    new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng()));
        } else if (pincheOrder.status == 15 ||//已接单
                pincheOrder.status == 20) {//已到达
            // Before pickup the route runs from the driver to the pickup point. It is skipped
            // inside routePlanByRouteSearch while driverLast is null.
            routePlanByRouteSearch(driverLast,
                    new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng()));
        } else if (pincheOrder.status == 25) {//开始行程
            // During the trip the route runs from the driver to the destination.
            routePlanByRouteSearch(driverLast,
                    new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng()));
        }
    }

    @Override
    public void showDialog() {
        view.showDialog();
    }

    /**
     * 我的位置
     *
     * @param loc
     */
    @Override
    public void receiveLoc(EmLoc loc) {
        // Always saved first, even when no marker is drawn, so zoomMap and locRefresh use the
        // newest position.
        myLoc = loc;

        // In status 25 the user's own marker is removed and not redrawn, since the car marker
        // shows where the trip is; any other status brings it back on the next update.
        if (pincheOrder != null && pincheOrder.status == 25) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }

        if (posMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(loc.latitude, loc.longitude));
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                    context.getResources(),
                    R.mipmap.ic_quanora_loc)));
            markerOptions.setFlat(true);
            posMarker = aMap.addMarker(markerOptions);
        } else {
            posMarker.setPosition(new LatLng(loc.latitude, loc.longitude));
        }
        // Set on both paths so the icon stays centered on the point whether it was just created or
        // moved.
        posMarker.setAnchor(0.5f, 0.5f);
        mSensorHelper.setMarker(posMarker);
    }

    /**
     * 订单状态变化时提醒
     * 如果订单被取消，显示弹框
     *
     * @param orderId
     * @param newStatus
     */
    @Override
    public void onOrderStatusChange(long orderId, int newStatus, String serviceType) {
        // Only carpool pushes are handled; a status of 45 or 55 for the order being tracked opens
        // the view's dialog, and every other push is ignored.
        if (TextUtils.equals("carpool", serviceType)) {
            if (newStatus == 45 ||
                    newStatus == 55) {
                // Matches against tempId, the id being polled, not against pincheOrder.
                if (orderId == tempId) {
                    showDialog();
                }
            }
        }
    }
}
