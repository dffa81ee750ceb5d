/*
 * Runs the map screen for one bus order. Once started from onResume, a timer fetches the order
 * every five seconds; each response replaces busOrder, refreshes the view, frames the camera,
 * draws the boarding and alighting markers, and either tracks the driver or removes the driver
 * marker. onPause stops the polling, and onStart and onStop attach and detach the location and
 * push observers. State is shared across all these callbacks: myLoc is updated by location pushes,
 * driverLast holds the driver's last position for camera framing, mapInCenter is cleared when the
 * user drags the map, and isDrawFinish ensures station markers are drawn only once. Drive route
 * results feed showPath, which writes the remaining distance and time into the driver marker's
 * info window.
 */
package com.garvoza.dzbus.mvp.dzbus;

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
import com.amap.api.services.core.AMapException;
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
import com.evterel.component.entity.BusOrder;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.SmoothMoveUtil;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.LeftWindowAdapter;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.LineDetailListBean;
import com.garvoza.service.main.util.SensorEventHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the presenter for the order flow screen. It also receives order status pushes, device
 * location updates and marker clicks from the map.
 */
public class FlowPresenter implements FlowContract.Presenter, OrderChangeObserver, LocObserver, AMap.OnMarkerClickListener {

    /**
     * Framing modes passed to zoomMap. ZOOM_MY_LOC centres on the device location. The other modes
     * fit the start point, the end point, or both, plus an optional extra point such as the
     * driver.
     */
    private final static int ZOOM_MY_LOC = 1;
    private final static int ZOOM_START = 2;
    private final static int ZOOM_END = 3;
    private final static int ZOOM_START_END = 4;

    private Context context;
    private FlowContract.View view;
    private FlowContract.Model model;

    private AMap aMap;

    private BusOrder busOrder;
    private EmLoc myLoc;

    /**
     * Marker for the device location. It is created on the first location update and removed while
     * the order status is 10.
     */
    Marker posMarker;
    /**
     * The boarding and alighting markers are created together by addStartAndEndMarker and are
     * never replaced after that.
     */
    Marker startMarker;
    Marker endMarker;

    /**
     * Becomes true after one getSites response has drawn the station markers. Later polls then
     * stop requesting stations.
     */
    private boolean isDrawFinish;

    /**
     * Only one polling timer exists at a time, because queryOrderInTime cancels the previous timer
     * and task before it schedules new ones.
     */
    private Timer timer;
    private TimerTask timerTask;

    private SensorEventHelper mSensorHelper;

    /**
     * Smoothly moving driver marker. It is destroyed in statuses outside 5, 6, 8 and 10.
     * driverLast keeps the last driver position so that zoomMapByOrderStatus can include it in the
     * framing.
     */
    private MovingPointOverlay driverMarker;
    LatLng driverLast;

    /**
     * Starts true, so polling reframes the camera. A drag gesture sets it to false, and locRefresh
     * sets it back to true.
     */
    private boolean mapInCenter = true;

    /**
     * Created lazily on the first routePlanByRouteSearch call, and reused with the same listener
     * afterwards.
     */
    private RouteSearch routeSearch;

    /**
     * Remaining time and distance as HTML-styled strings built in showPath. They are shown as the
     * driver marker's title and snippet.
     */
    String leftTime;//剩余时长
    String leftDis;//剩余距离
    DrivingRouteOverlay drivingRouteOverlay;//路线

    /**
     * Id of the order being polled and matched against pushes. It is taken from the constructor's
     * order on the first onResume and kept after that, even though busOrder is replaced by each
     * poll.
     */
    private long tempId;

    /**
     * Seeds myLoc from the last recorded location, so that initMap and the map-loaded callback can
     * place the own marker before any new fix arrives. The sensor listener registered here is
     * released in onDestroy.
     */
    public FlowPresenter(Context context, FlowContract.View view, AMap aMap, BusOrder busOrder) {
        this.context = context;
        this.view = view;
        this.aMap = aMap;
        this.busOrder = busOrder;
        this.myLoc = EmUtil.getLastLoc();
        aMap.setOnMarkerClickListener(this);

        mSensorHelper = new SensorEventHelper(context);
        mSensorHelper.registerSensorListener();

        model = new FlowModel();
    }

    /**
     * Requests a driving route asynchronously and returns at once. The result arrives in the
     * listener, and nothing is requested when either end is null.
     */
    @Override
    public void routePlanByRouteSearch(LatLng start, LatLng end) {
        if (start == null) {
            return;
        }
        if (end == null) {
            return;
        }
        // Only the drive callback does anything. Bus, walk and ride results are ignored.
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);

            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                    // A failed search is dropped, so any overlay drawn earlier stays on the map.
                    if (i == AMapException.CODE_AMAP_SUCCESS){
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

        // Converts the map's LatLng values to the search service's LatLonPoint type.
        LatLonPoint startPoint = new LatLonPoint(start.latitude, start.longitude);
        LatLonPoint endPoinnt = new LatLonPoint(end.latitude, end.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoinnt);

        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");

        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Starts polling immediately (delay 0) and then repeats every 5000 ms. The request runs from
     * the timer thread, and its subscription is registered with the view's RxManager.
     */
    @Override
    public void queryOrderInTime(final long orderId) {
        cancelQueryInTime();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                view.getRxManager().add(model.getBusOrder(orderId)
                        .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<BusOrder>() {
                            @Override
                            public void onNext(BusOrder order) {
                                // The server sends these times in seconds, and they are scaled to
                                // milliseconds here. For example, a bookTime of 1500 becomes
                                // 1500000. shareTravel divides by 1000 again.
                                order.bookTime *= 1000;
                                order.arriveTime *= 1000;
                                order.finishTime *= 1000;
                                order.created *= 1000;
                                // The order is swapped before the framing and marker calls below,
                                // because those calls read busOrder.
                                busOrder = order;
                                view.showOrder(order);

                                zoomMapByOrderStatus();
                                addStartAndEndMarker();

                                // Stations are fetched until one getSites response has drawn them.
                                // If a request is still in flight, the next 5 s poll starts
                                // another one, and only the first response draws the markers.
                                if (!isDrawFinish) {
                                    getSites();
                                }
                                //这些状态下显示司机位置
                                if (order.status == 5
                                        || order.status == 6
                                        || order.status == 8
                                        || order.status == 10
                                        ) {
                                    // The driver position is fetched once per poll. Each response
                                    // moves the driver marker.
                                    getDriverLoc(order.driverId, order.serviceType, order.companyId, order.orderId);
                                } else {
                                    //dismisssDriverMarker
                                    SmoothMoveUtil.destroy(driverMarker);
                                    routePlanByOrderStatus();
                                }
                            }

                            @Override
                            public void onError(int code) {
                                // Only the "order is null" error ends the flow as a cancellation.
                                // Any other error code leaves polling running.
                                if (code == ErrCode.ORDER_IS_NULL_ERR.getCode()) {
                                    view.onCancelOrderSuc();
                                }
                            }

                        })));
            }
        };
        timer.schedule(timerTask, 0, 5000);
    }

    /**
     * Can be called repeatedly. When nothing is scheduled, it does nothing.
     */
    @Override
    public void cancelQueryInTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        // A null location is skipped, so the driver marker keeps its last position.
        view.getRxManager().add(model.getDriverLoc(driverId, serviceType, companyId)
                .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
                    @Override
                    public void onNext(DriverLoc loc) {
                        if (loc == null) {
                            return;
                        }
                        showDriveMarker(loc.latitude, loc.longitude, loc.bearing);

                        routePlanByOrderStatus();
                    }
                })));
    }

    /**
     * The first call creates the overlay, with a rotation of 360 minus the driver bearing plus the
     * camera bearing. For example, a bearing of 90 with the camera at 0 gives 270. Later calls
     * animate the existing overlay to the new point.
     */
    @Override
    public void showDriveMarker(double latitude, double longitude, float bearing) {
        LatLng latLng = new LatLng(latitude, longitude);
        if (SmoothMoveUtil.isMarkerNeedCreate(driverMarker)) {
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_dzbus_car_pos)));
            options.rotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
            options.anchor(0.5f, 0.5f);

            driverMarker = SmoothMoveUtil.createOverlay(aMap, options);

        } else {
            SmoothMoveUtil.moveTo(driverMarker, latLng);
        }
        // Stored for zoomMapByOrderStatus, which adds it as the extra point for statuses 5, 6, 8
        // and 10.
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

        aMap.setInfoWindowAdapter(new LeftWindowAdapter(context));

        // Once the map has loaded, the stored location is replayed through receiveLoc so that the
        // own-position marker appears.
        aMap.setOnMapLoadedListener(() -> {
            if (myLoc != null) {
                receiveLoc(myLoc);
            }
        });

        // Any drag stops automatic reframing by the poll until locRefresh is called.
        aMap.setOnMapTouchListener(motionEvent -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mapInCenter = false;
            }
        });

        // Uses myLoc from EmUtil.getLastLoc(). Nothing happens if no location has been recorded yet.
        zoomMap(ZOOM_MY_LOC, null);
    }

    @Override
    public void locRefresh() {
        // Without a location nothing happens, and automatic framing stays disabled if it was
        // disabled before.
        if (myLoc == null) {
            return;
        }
        mapInCenter = true;
        zoomMapByOrderStatus();
    }

    /**
     * Fills the share info from the latest polled order, then builds the security dialog with the
     * stored credentials and the last recorded location. After that it shows the line share
     * dialog.
     */
    @Override
    public void shareTravel() {
        String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getMyPreferences().getString("sp_token", "");
        SecOrderInfo info = new SecOrderInfo();
        info.driverId = busOrder.driverId;
        info.driverName = busOrder.driverNickName;
        info.star = busOrder.driverStar;
        info.brand = busOrder.brand;
        info.model = busOrder.model;
        info.vehicleColor = busOrder.vehicleColor;
        info.vehicleNo = busOrder.vehicleNo;
        info.portraitPath = busOrder.driverPhoto;
        info.photo = busOrder.carPhoto;
        info.driverPhone = busOrder.driverPhone;
        // Poll responses store bookTime in milliseconds, so dividing by 1000 gives seconds again.
        info.appointTime = busOrder.bookTime / 1000;
        info.appointAddress = busOrder.getStartAddr();
        info.endAddress = busOrder.getEndAddr();
        info.orderNo = busOrder.orderNo;
        info.serviceType = busOrder.serviceType;
        info.status = busOrder.status;
        info.orderId = busOrder.orderId;
        new MainDialog(context,
                EmUtil.getPasId(),
                Config.APP_KEY,
                aesPassword,
                token,
                (int) busOrder.orderId, info,
                XApp.getMyPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude,
                EmUtil.getLastLoc().longitude,
                Config.QQ_APP_ID,
                Config.WX_APP_ID,
                XApp.getMyPreferences().getString("passenger_name", ""),
                Config.HOST,
                Config.H5_HOST);

        new LineShareDialog(context).show();
    }

    @Override
    public void onStart() {
        // Paired with onStop, so location and push updates arrive only while the screen is
        // started.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        // Polling stops while the screen is paused, and onResume starts it again.
        cancelQueryInTime();
    }


    @Override
    public void onStop() {
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        // A tempId of 0 means the order id has not been captured yet. The id is captured once, and
        // each later resume polls the same order.
        if (tempId == 0) {
            tempId = busOrder.orderId;
        }
        queryOrderInTime(tempId);
    }

    @Override
    public void onDestroy() {
        // Releases the sensor listener registered in the constructor.
        mSensorHelper.unRegisterSensorListener();
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        // Only statuses 30 and 35 for the "country" service type, and only for this order, open the
        // dialog. Every other push is ignored.
        if ((status == 30 || status == 35) && TextUtils.equals(serviceType, "country")) {
            if (orderId == tempId) {
                showDialog();
            }
        }
    }

    @Override
    public void getSites() {
        // Loads the stations of the order's line. A station whose coordinates exactly equal the
        // start or end point is not drawn, because addStartAndEndMarker already marks those
        // points.
        view.getRxManager().add(model.getLineDetail(String.valueOf(busOrder.lineId))
                .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<LineDetailBean>() {
                    @Override
                    public void onNext(LineDetailBean bean) {
                        // A second response can arrive when an earlier poll's request was still in
                        // flight. It returns here, so the stations are not drawn twice.
                        if (isDrawFinish) {
                            return;
                        }
                        for (LineDetailListBean bean1 : bean.getStations()) {
                            // The comparison uses exact double equality. A station at 30.1234,
                            // 120.5678 is skipped only if the order's start or end has exactly
                            // those values.
                            if (bean1.getLatitude() == busOrder.getStartLat()
                                    && bean1.getLongitude() == busOrder.getStartLng()) {
                                bean1.setNeedDraw(false);
                            } else if (bean1.getLatitude() == busOrder.getEndLat()
                                    && bean1.getLongitude() == busOrder.getEndLng()) {
                                bean1.setNeedDraw(false);
                            }
                        }
                        for (LineDetailListBean bean1 : bean.getStations()) {
                            if (!bean1.isNeedDraw()) {
                                continue;
                            }
                            LatLng latLng = new LatLng(bean1.getLatitude(), bean1.getLongitude());
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);
                            options.draggable(false);
                            options.anchor(0.5f, 0.5f);
                            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_station)));
                            options.setFlat(true);
                            Marker marker = aMap.addMarker(options);
                            marker.setInfoWindowEnable(true);
                            marker.setClickable(true);
                            // The String object marks station markers. onMarkerClick opens info
                            // windows only for markers carrying a String, and shows the station
                            // name set as the title.
                            marker.setObject("tag");
                            marker.setTitle(bean1.getName());

                        }
                        // Set only after every marker has been added, so one complete response is
                        // needed before fetching stops.
                        isDrawFinish = true;

                    }
                })));

    }

    @Override
    public void showDialog() {
        view.showDialog();
    }

    @Override
    public void addStartAndEndMarker() {
        // Called on every poll, but returns once both markers exist.
        if (startMarker != null
            && endMarker != null
                ) {
            return;
        }

        //出发点和目的地
        LatLng startLatLng = new LatLng(busOrder.getStartLat(), busOrder.getStartLng());
        MarkerOptions options = new MarkerOptions();
        options.position(startLatLng);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.c_up_station)));
        options.setFlat(true);
        startMarker = aMap.addMarker(options);

        // The same options object is reused for the end marker, with a new position and a new
        // icon.
        options.position(new LatLng(busOrder.getEndLat(), busOrder.getEndLng()));
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.c_down_station)));
        options.setFlat(true);
        endMarker = aMap.addMarker(options);

    }

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        //绘制路线
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        // Only the first path of the result is drawn and measured.
        drivingRouteOverlay = new DrivingRouteOverlay(context, aMap, driveRouteResult.getPaths().get(0), driveRouteResult.getStartPos()
                , driveRouteResult.getTargetPos(), null);
        drivingRouteOverlay.setIsColorfulline(false);
        drivingRouteOverlay.setNodeIconVisibility(false);
        drivingRouteOverlay.addToMap();


        //累计距离和时间
        float dis = 0;
        float time = 0;
        List<DriveStep> driveStepList = driveRouteResult.getPaths().get(0).getSteps();

        // Sums the distance in metres and the duration in seconds over all steps of the first
        // path.
        for (DriveStep step : driveStepList) {
            dis += step.getDistance();
            time += step.getDuration();
        }

        //转换成公里
        int busLineDis = (int) (dis / 1000);
        // Distances of 1000 m or more are shown in kilometres with one decimal place: 2340 gives
        // 2.3. Shorter distances are shown as the raw float in metres: 850 gives 850.0.
        if (busLineDis >= 1) {
            DecimalFormat df_double = new DecimalFormat("#0.0");
            leftDis = "距离<font color='red'><b><tt>" + df_double.format(dis / 1000.0) + "</tt></b></font>千米";
        } else {
            leftDis = "距离<font color='red'><b><tt>" + dis + "</tt></b></font>米";
        }
        //换算成分钟
        float min = time / 60;
        int h = (int) (min / 60);
        int m = (int) (min % 60);

        if (h > 0) {
            leftTime = "预计<font color='red'><b><tt>" + h + "</tt></b></font>时<font color='red'><b><tt>" + m + "</tt></b></font>分到达";
        } else {
            leftTime = "预计<font color='red'><b><tt>" + m + "</tt></b></font>分到达";
        }

        // The text is attached only when a driver overlay exists. Otherwise the computed strings
        // are just stored in the fields.
        Marker marker = SmoothMoveUtil.getMarker(driverMarker);
        if (marker != null) {
            marker.setSnippet(leftDis);
            marker.setTitle(leftTime);
            marker.showInfoWindow();
        }

    }

    @Override
    public void zoomMap(int zoomType, LatLng extra) {

        // Without a known location the own-location zoom is skipped and the other framings leave
        // it out. The local LatLng shadows the field.
        if (this.myLoc == null && zoomType == ZOOM_MY_LOC) {
            return;
        }
        // A null device location is passed to MapUtil.getBounds for the start and end framings.
        LatLng myLoc = this.myLoc == null ? null : new LatLng(this.myLoc.latitude, this.myLoc.longitude);
        LatLng start = new LatLng(busOrder.getStartLat(), busOrder.getStartLng());
        LatLng end = new LatLng(busOrder.getEndLat(), busOrder.getEndLng());
        List<LatLng> latLngs = new ArrayList<>();

        if (zoomType == ZOOM_MY_LOC) {
            // Centres on the device location at zoom level 16.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLoc, 16));
        } else if (zoomType == ZOOM_START) {
            latLngs.add(start);
            if (extra != null) {
                latLngs.add(extra);
            }
            // Fits the point list and the device location, leaving 50 dp of padding at the left
            // and right, 110 dp at the top and 220 dp at the bottom.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(latLngs, myLoc),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));

        } else if (zoomType == ZOOM_END) {
            latLngs.add(end);
            if (extra != null) {
                latLngs.add(extra);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(latLngs, myLoc),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));

        } else if (zoomType == ZOOM_START_END) {
            // This framing builds its bounds directly, so the device location is not included.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(start);
            builder.include(end);
            if (extra != null) {
                builder.include(extra);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));

        }

    }

    @Override
    public void zoomMapByOrderStatus() {
        // While the user has moved the map by hand, polling leaves the camera alone.
        if (!mapInCenter) {
            return;
        }
        // Status 1 and statuses 15 to 35 frame start and end only. Status 5 adds the driver.
        // Statuses 6 and 8 frame the start with the driver, and status 10 frames the end with the
        // driver. Any other status leaves the camera unchanged.
        if (busOrder.status == 1) {
            zoomMap(ZOOM_START_END, null);
        } else if (busOrder.status == 5) {
            zoomMap(ZOOM_START_END, driverLast);
        } else if (busOrder.status == 6 || busOrder.status == 8) {
            zoomMap(ZOOM_START, driverLast);
        } else if (busOrder.status == 10) {
            zoomMap(ZOOM_END, driverLast);
        } else if (busOrder.status == 15
                || busOrder.status == 20
                || busOrder.status == 25
                || busOrder.status == 30
                || busOrder.status == 35) {
            zoomMap(ZOOM_START_END, null);
        }
    }

    /**
     * Called after each driver location update and on each poll outside the driver statuses.
     * Anything added here runs at that frequency.
     */
    @Override
    public void routePlanByOrderStatus() {
        //当前任何状态都不规划路线
    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        // The location is stored before the status check, so later zoomMap calls use the newest
        // position even when no marker is drawn.
        myLoc = emLoc;
        // In status 10 the own-position marker is removed, and it is recreated by the next update
        // that arrives in a different status.
        if (busOrder != null && busOrder.status == 10) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }
        if (posMarker == null) {
            //创建自己的位置图标
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(emLoc.latitude, emLoc.longitude));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_quanora_loc)));
            options.setFlat(true);

            posMarker = aMap.addMarker(options);
        } else {
            posMarker.setPosition(new LatLng(emLoc.latitude, emLoc.longitude));

        }
        // The centre anchor is applied on every update, and the marker is handed to the sensor
        // helper again each time.
        posMarker.setAnchor(0.5f, 0.5f);
        mSensorHelper.setMarker(posMarker);
    }

    @Deprecated
    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {

    }

    /**
     * Returning true consumes every marker click. Only markers carrying a String object open their
     * info window here, while the driver marker's window is opened by showPath.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() != null
                && marker.getObject() instanceof String) {
            marker.showInfoWindow();
        }
        return true;
    }
}
