/*
 * Runs the ride-hailing screen: a map plus a bottom panel that swaps between child fragments for
 * picking places, confirming an order, waiting for a driver, the running trip and the finished
 * trip. It is the view side of ZhuancheContract; ZhuanchePresenter runs the queries and calls back
 * into methods such as showOrder, showPath, showBudgetFee and createOrderSuc. Those callbacks
 * update the shared zhuancheOrder, the map markers and the current child fragment. Child fragments
 * reach back through an ActFragmentBridge built in initView, and results from the place, coupon,
 * phone and cancel screens come back through onActivityResult by request code. EventBus delivers
 * WeChat pay results and region changes.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.NearDriver;
import com.evterel.common.entity.RegionChangeEvent;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.Config;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CsEditor;
import com.evterel.component.utils.CsSharedPreferences;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.SmoothMoveUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.DistanceBottomSheetDialog;
import com.evterel.component.widget.MsgDialog;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.swwx.paymax.PayResult;
import com.swwx.paymax.PaymaxCallback;
import com.swwx.paymax.PaymaxSDK;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garvoza.service.main.util.SensorEventHelper;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.adapter.LeftWindowAdapter;
import com.quanora.zhuanche.entity.BudgetBean;
import com.evterel.common.entity.MapPositionModel;
import com.quanora.zhuanche.entity.TaxiPlace;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.entity.ZhuancheConfig;
import com.quanora.zhuanche.widget.CustomTimePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZhuancheFragment extends RxBaseFragment implements ZhuancheContract.View, LocObserver {

    private View zhuancheV;

    /**
     * Child fragment shown in the bottom panel. Only switchFragment assigns it, and most map,
     * toolbar and camera logic branches on its type.
     */
    Fragment currentFragment;

    TextureMapView mapView;

    Button prePayConfirm;
    Button cancelOrder;
    RelativeLayout prePayCon;
    TextView prePayMoney;
    ImageView closePrepay;
    FrameLayout fragmentFrame;

    /**
     * Latest passenger location, seeded from EmUtil.getLastLoc and replaced on every receiveLoc.
     * While it is null, toChosePlace shows a toast and returns, and locRefresh does nothing.
     */
    private EmLoc location;
    /**
     * Booking time in epoch milliseconds from the time picker; onActivityResult compares it with
     * System.currentTimeMillis. 0 means no booking time, which is also what restoreStatus resets
     * it to.
     */
    private long startTime;

    private BudgetBean budgetBean;

    /**
     * Coupon amount from the latest budget, sent unchanged with createOrder.
     */
    private double couponFee;

    PlaceFragment placeFragment;

    private RewardDialog rewardDialog;
    /**
     * Set while the reward query in showDialog is in flight, so a second call returns at once
     * instead of sending a duplicate request.
     */
    private boolean isLoading;
    /**
     * Days ahead the booking picker offers; starts at 1 until showZcConfig replaces it with the
     * configured beforehandBookDays.
     */
    private int bookDay = 1;

    /**
     * Order id taken from the arguments, or 0 when none was given; onVisible passes it to
     * getRunningOrder when there is no loaded order.
     */
    long havaOrderId = 0;

    CreateFragment createFragment;

    SendIngFragment sendIngFragment;

    RunningFragment runningFragment;

    /**
     * Becomes true in the map-loaded callback; addCenterMarker does nothing before then.
     */
    private boolean mapLoadOk = false;
    /**
     * When true, receiveLoc keeps the camera on the passenger while PlaceFragment is shown. A
     * touch release on the map, a picked start place or a company area set it to false.
     */
    private boolean mapInCenter = true;
    //司机上一次的位置
    LatLng lastLatlng;

    /**
     * HTML snippets built by showLeft and attached to the driver marker's info window.
     */
    String leftDis;//  剩余距离
    String leftTime;// 剩余时间

    AMap aMap;

    boolean isLogin = false;

    /**
     * Smooth-moving overlay for the assigned driver's car. showDriveMarker creates it on demand,
     * and SmoothMoveUtil.destroy clears it on cancel, on trip end and in restoreStatus.
     */
    private MovingPointOverlay driverMarker;

    /**
     * Markers for nearby drivers from showNearDriver. Its size is the count drawn on the center
     * marker.
     */
    private List<Marker> driverMarkers = new ArrayList<>();

    /**
     * centerMarker is pinned to the middle of the map view while picking places; startMarker and
     * endMarker mark the trip ends; posMarker is the passenger's own location.
     */
    Marker centerMarker;
    private Marker startMarker;
    Marker posMarker;
    private Marker endMarker;

    /**
     * The start place comes from the camera target or a picked POI, and the end place only from a
     * picked POI. Both feed route planning, price queries and createOrderAction.
     */
    TaxiPlace startTaxiPlace, endTaxiPlace;

    ZhuanchePresenter presenter;

    CommonDialog commonDialog;
    private FinishFragment finishFragment;

    /**
     * Read from the arguments. It changes how status 40 is handled in initFragment and makes
     * jumpToEva check a stored list of order ids.
     */
    private boolean isWindow;

    /**
     * Saved by bridge.queryPrice so that showPath can send the price query once the route result
     * arrives.
     */
    private long modelId, companyId, businessId;

    /**
     * Trip minutes sent with createOrder, derived from totalTime.
     */
    private int time;//耗时

    /**
     * Straight-line trip length in km, rounded to two decimals, sent with createOrder.
     */
    private double distance;//距离

    /**
     * Route duration in seconds, written by showLeft. It stays -1 until a route arrives;
     * createOrderAction then gets -1 / 60 = 0 and raises it to 1 minute.
     */
    private int totalTime = -1;//高德规划的耗时

    /**
     * Set when a picked start place moves the camera. The next onCameraChangeFinish clears it and
     * skips reverse geocoding, so the picked POI's address is kept.
     */
    boolean fromSelect = false;

    /**
     * Coupon to apply; 0 means none. The coupon picker result or the latest budget (showBudgetFee)
     * sets it, and restoreStatus clears it.
     */
    private long couponId = 0;

    /**
     * Cancel notice dialog, built once by showCancelDialog and reused.
     */
    private AlertDialog dialog;

    Dialog payDialog;

    TextView payMoneyTv;

    /**
     * Message for the booking-timeout dialog. payCheck sets it before the dialog's initData reads
     * it.
     */
    String content;

    /**
     * A result code of 2000 goes to paySuc; any other code goes to payFail, which only hides the
     * prepay panel.
     */
    PaymaxCallback<PayResult> paymaxCallback = result -> {//支付openSdk回调
        if (result.getCode() == 2000) {
            paySuc();
        } else {
            payFail();
        }
    };

    ZhuancheOrder zhuancheOrder;

    /**
     * When non-null, the map centers on the company's coordinates instead of the passenger. It is
     * null when the passenger's city and area codes match the company's.
     */
    private CompanyInfo companyInfo;

    /**
     * Registered in finishCreateView, unregistered in onDestroy, and attached to posMarker on each
     * receiveLoc.
     */
    SensorEventHelper mSensorHelper;

    /**
     * Callback object shared by all child fragments. initView builds it, so it must exist before
     * initFragment hands it out.
     */
    private ActFragmentBridge bridge;

    /**
     * Route drawn most recently. It is removed before a new one is drawn and when the panel
     * returns to PlaceFragment.
     */
    DrivingRouteOverlay drivingRouteOverlay;

    /**
     * Read by initToolbar, which runs after initFragment and switchFragment have set the order.
     */
    public ZhuancheOrder getZhuancheOrder() {
        return zhuancheOrder;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zhuanche;
    }

    /**
     * The order of steps matters: presenter and location first, then the company-area decision,
     * then the arguments (which may start polling and load a saved order), then views, map and
     * child fragments, whose panel choice depends on that saved order.
     */
    @Override
    public void finishCreateView(Bundle state) {
        EventBus.getDefault().register(this);
        presenter = new ZhuanchePresenter(getContext(), this);
        location = EmUtil.getLastLoc();
        CompanyInfo companyInfo = EmUtil.getCompanyInfo();
        // Center on the passenger when the company has neither a city code nor an area code, or
        // when both codes equal the location's. Example: location city A / area A1, company A / A2
        // keeps the company, so the map opens on the company's coordinates.
        if ((TextUtils.isEmpty(companyInfo.cityCode) && TextUtils.isEmpty(companyInfo.adCode)) ||
                (TextUtils.equals(location.cityCode, companyInfo.cityCode)
                        && TextUtils.equals(location.adCode, companyInfo.adCode))) {
            mapInCenter = true;
            this.companyInfo = null;
        } else {
            mapInCenter = false;
            this.companyInfo = EmUtil.getCompanyInfo();
        }

        if (getArguments() != null) {
            String savedOrder = getArguments().getString("zhuancheOrder");
            isWindow = getArguments().getBoolean("isWindow", false);

            long orderId = getArguments().getLong("orderId", 0);
            // A non-zero orderId starts the presenter's order polling right away, before the views
            // exist.
            if (orderId != 0) {
                havaOrderId = getArguments().getLong("orderId");
                presenter.queryOrderInTime(orderId);
            }

            // Backslashes and newlines are stripped before Gson parses the order text. The
            // notification whose id is the order id narrowed with (int) is then cancelled.
            if (StringUtils.isNotBlank(savedOrder)) {
                savedOrder = savedOrder.replaceAll("\\\\", "");
                savedOrder = savedOrder.replaceAll("\n", "");
                zhuancheOrder = new Gson().fromJson(savedOrder, ZhuancheOrder.class);
                NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel((int) zhuancheOrder.orderId);
                }
            }
        }

        PassengerInfoResult passenger = EmUtil.getPassengerInfo();
        // Only a logged-in passenger (id not 0) whose sex field is 2 triggers queryStatus; its
        // result reaches showStatus.
        if (passenger.id != 0 && passenger.sex == 2) {
            presenter.queryStatus();
        }

        startTaxiPlace = new TaxiPlace();
        endTaxiPlace = new TaxiPlace();
        // initView must run before initMap and initFragment, because it binds mapView and creates
        // the bridge the child fragments receive.
        initView();
        mapView.onCreate(state);
        aMap = mapView.getMap();
        initFragment();
        initMap();
        mSensorHelper = new SensorEventHelper(getContext());
        mSensorHelper.registerSensorListener();

        isLogin = EmUtil.getIsLogin();
        presenter.zcConfig();
    }

    /**
     * Releases in reverse what finishCreateView set up: driver overlay, map view, presenter
     * subscriptions, EventBus registration and the sensor listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SmoothMoveUtil.destroy(driverMarker);
        mapView.onDestroy();

        presenter.onDestory();

        EventBus.getDefault().unregister(this);
        mSensorHelper.unRegisterSensorListener();
    }

    /**
     * Returns the screen to place picking. It removes the trip markers and driver overlay, shows
     * placeFragment, clears the end address, booking time, order and coupon, stops order polling
     * and recenters the camera. startTaxiPlace is kept. With endTaxiPlace.address null,
     * choseBookTime no longer jumps to CreateFragment until a new end is picked.
     */
    public void restoreStatus() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        SmoothMoveUtil.destroy(driverMarker);

        switchFragment(placeFragment);
        placeFragment.setEndAddress("");
        endTaxiPlace.address = null;
        placeFragment.setBookTime("");
        startTime = 0;
        zhuancheOrder = null;
        presenter.cancelQueryInTime();

        moveToLocation();
        couponId = 0;
    }

    /**
     * Inside ZhuancheActivity the activity closes. Elsewhere, CreateFragment steps back to place
     * picking, and any other panel asks a HomeMapActivity host to finish.
     */
    @Override
    public void actFinish() {
        if (checkActivity()) {
            activity.finish();
        } else {
            if (currentFragment == createFragment) {
                restoreStatus();
            } else {
                if (activity != null && activity instanceof HomeMapActivity) {
                    ((HomeMapActivity) activity).finishActivity();
                }
            }
        }
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    /**
     * Can run more than once, for example from showOrder on each order refresh, so each child is
     * created only when null and gets the bridge once. The panel then follows the order state: no
     * order shows PlaceFragment; otherwise start and end markers are framed and the status picks
     * the child.
     */
    @Override
    public void initFragment() {
        if (placeFragment == null) {
            placeFragment = new PlaceFragment();
            Bundle arg = new Bundle();
            // isShowOneCar is copied from this fragment's arguments and defaults to true.
            arg.putBoolean("isShowOneCar", getArguments().getBoolean("isShowOneCar", true));
            placeFragment.setArguments(arg);
            placeFragment.setBridge(bridge);
        }

        if (createFragment == null) {
            createFragment = new CreateFragment();
            createFragment.setBridge(bridge);
        }

        if (sendIngFragment == null) {
            sendIngFragment = new SendIngFragment();
            sendIngFragment.setBridge(bridge);
        }

        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
        }

        if (finishFragment == null) {
            finishFragment = new FinishFragment();
            finishFragment.setBridge(bridge);
        }

        // Every child that shows order details gets the same order object, refreshed on each call.
        if (zhuancheOrder != null) {
            sendIngFragment.setZhuancheOrder(zhuancheOrder);
            runningFragment.setZhuancheOrder(zhuancheOrder);
            runningFragment.SetHideEnd(false);
            finishFragment.setZhuancheOrder(zhuancheOrder);
        }

        //显示哪个跟布局
        if (zhuancheOrder == null) {
            switchFragment(placeFragment);
        } else {
            // Nearby-driver markers are taken off the map once an order exists.
            if (driverMarkers.size() != 0) {
                for (Marker marker : driverMarkers) {
                    marker.remove();
                }
            }
            addStartAndEndZoomLoc(new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng()), new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng()));

            // Below 10 the order waits in SendIngFragment. An unpaid prepayment opens the prepay
            // panel; otherwise the panel and any open pay dialog are closed.
            if (zhuancheOrder.status < 10) {
                switchFragment(sendIngFragment);
                if (zhuancheOrder.prepayment && !zhuancheOrder.paid) {
                    showPrePay(zhuancheOrder);
                } else {
                    prePayCon.setVisibility(View.GONE);
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.dismiss();
                    }
                }

                LatLng start = new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng());
                LatLng end = new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng());
                // Plans a route between the trip ends; the result arrives in showPath, which draws
                // it and updates the distance and time labels.
                presenter.routePlanByRouteSearch(start, end);

            } else if (zhuancheOrder.status == 30) {
                switchFragment(finishFragment);
            } else if (zhuancheOrder.status == 40 && isWindow) {
                restoreStatus();
            } else {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                fragmentFrame.setVisibility(View.VISIBLE);

                // 35 goes to the reward check and then evaluation, 45 goes to cancel handling, and
                // any other status reaching here shows RunningFragment.
                if (zhuancheOrder.status == 35) {
                    showDialog();
                } else if (zhuancheOrder.status == 45) {
                    onCancelOrderSuc();
                } else {
                    switchFragment(runningFragment);
                }
            }
        }
    }

    /**
     * 查询是否有红包
     */
    private void showDialog() {
        // Sends paySave with the stored phone, driver id and name. A result with id above 0 opens
        // the reward dialog, and its dismiss listener continues to jumpToEva. A null result, an id
        // of 0 or less, or an error goes straight to jumpToEva.
        if (isLoading) {
            return;
        }
        isLoading = true;
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .paySave(2, XApp.getMyPreferences().getString("passenger_phone", ""), XApp.getMyPreferences().getLong("driverId", 0), XApp.getMyPreferences().getString("passenger_name", ""))
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber(getContext(), false, false, new HaveErrSubscriberListener<RecordResource>() {
            @Override
            public void onNext(RecordResource result) {
                isLoading = false;
                if (result != null && result.id > 0) {
                    // Opening the dialog is posted to the panel view's queue. The dialog object is
                    // reused and given the new data each time.
                    fragmentFrame.post(() -> {
                        if (rewardDialog == null) {
                            rewardDialog = new RewardDialog(getContext());
                        }
                        rewardDialog.setData(result);
                        rewardDialog.setOnDismissListener(dialog -> jumpToEva());
                        if (!rewardDialog.isShowing()) {
                            rewardDialog.show();
                        }
                    });
                } else {
                    jumpToEva();
                }
            }

            @Override
            public void onError(int code) {
                isLoading = false;
                jumpToEva();
            }
        })));
    }

    /**
     * Returns while the reward dialog is still up; its dismiss listener calls this again
     * afterwards. In window mode the evaluation screen is skipped when the order id is in the
     * stored eva_ids list. Example: eva_ids ["12","34"] and order 34 open nothing. finishOrRestore
     * then runs either way.
     */
    private void jumpToEva() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            return;
        }
        //没有红包，正常流程
        if (isWindow) {
            //SP 存储
            String ids = XApp.getMyPreferences().getString("eva_ids", "");
            List<String> listIds = new ArrayList<>();
            if (!TextUtils.isEmpty(ids)) {
                listIds.addAll(new Gson().fromJson(ids, new TypeToken<ArrayList<String>>() {
                }.getType()));
            }
            if (!listIds.contains(String.valueOf(zhuancheOrder.orderId))) {
                Intent intent = new Intent(getContext(), EvaActivity.class);
                intent.putExtra("orderId", zhuancheOrder.orderId);
                intent.putExtra("driverPhoto", zhuancheOrder.getDriverPhoto());
                intent.putExtra("driverName", zhuancheOrder.driverNickName);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getContext(), EvaActivity.class);
            intent.putExtra("orderId", zhuancheOrder.orderId);
            intent.putExtra("driverPhoto", zhuancheOrder.getDriverPhoto());
            intent.putExtra("driverName", zhuancheOrder.driverNickName);
            startActivity(intent);
        }
        finishOrRestore();
    }

    /**
     * Both helpers act only when hosted in ZhuancheActivity; elsewhere they do nothing.
     */
    private void setActivityText(String text) {
        if (checkActivity()){
            ((ZhuancheActivity)activity).setToolbarText(text);
        }
    }

    private void setShareOnClick(boolean isIn){
        if (checkActivity()){
            ((ZhuancheActivity)activity).setShareOnClickListener(isIn);
        }
    }

    @Override
    public View getClickView() {
        return zhuancheV;
    }

    /**
     * Sets the back action and the title for the current child. Share is enabled first and turned
     * off again for RunningFragment and FinishFragment. SendIngFragment titles depend on booking
     * and unpaid prepayment. Running titles depend on status: 10 differs for booked orders, 15 and
     * 20 share the waiting text, 25 is in trip, and 30, 35 or any other status show trip ended.
     */
    @Override
    public void initToolbar() {
        setShareOnClick(true);
        if (getCurrentFragment() instanceof PlaceFragment) {
            zhuancheV.setOnClickListener(view -> actFinish());
            // The center marker is redrawn here because only PlaceFragment uses it;
            // addCenterMarker returns early for other children.
            addCenterMarker();
        } else if (getCurrentFragment() instanceof CreateFragment) {
            zhuancheV.setOnClickListener(view -> actFinish());
        } else if (getCurrentFragment() instanceof SendIngFragment) {
            zhuancheV.setOnClickListener(view -> actFinish());
            if (getZhuancheOrder().isBookOrder == 1) {
                if (getZhuancheOrder().prepayment && !getZhuancheOrder().paid) {
                    setActivityText("待支付");
                } else {
                    setActivityText("正在寻找车辆");
                }
            } else {
                setActivityText("等待接单");
            }
        } else if (getCurrentFragment() instanceof RunningFragment || getCurrentFragment() instanceof FinishFragment) {
            setShareOnClick(false);
            zhuancheV.setOnClickListener(view -> actFinish());
            if (getZhuancheOrder().status == 10) {
                if (zhuancheOrder.isBookOrder == 1) {
                    setActivityText("行程未开始");
                } else {
                    setActivityText("等待中");
                }
            } else if (getZhuancheOrder().status == 15) {
                setActivityText("等待中");
            } else if (getZhuancheOrder().status == 20) {
                setActivityText("等待中");
            } else if (getZhuancheOrder().status == 25) {
                setActivityText("行程中");
            } else if (getZhuancheOrder().status == 30) {
                setActivityText("行程结束");
            } else if (getZhuancheOrder().status == 35) {
                setActivityText("行程结束");
            } else {
                setActivityText("行程结束");
            }
        }
    }

    /**
     * Inside ZhuancheActivity the activity closes; on any other host the same fragment instance is
     * reset for a new order.
     */
    @Override
    public void finishOrRestore() {
        if (checkActivity()) {
            activity.finish();
        } else {
            restoreStatus();
        }
    }

    public boolean checkActivity() {
        if (activity != null && activity instanceof ZhuancheActivity) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds the layout views and builds the bridge that the child fragments call. Its methods
     * share this fragment's fields, so each child sees the same places, order and coupon.
     */
    @Override
    public void initView() {
        mapView = parentView.findViewById(R.id.map_view);
        fragmentFrame = parentView.findViewById(R.id.bottom_control_fragment);
        zhuancheV = parentView.findViewById(R.id.zhuanche_v);
        prePayConfirm = parentView.findViewById(R.id.pre_confirm_pay);
        prePayCon = parentView.findViewById(R.id.pre_pay_layout);
        prePayMoney = parentView.findViewById(R.id.pre_pay_money);
        closePrepay = parentView.findViewById(R.id.close_prepay);
        cancelOrder = parentView.findViewById(R.id.cancel_pre_pay_order);

        bridge = new ActFragmentBridge() {
            @Override
            public void toChosePlace(int type) {
                // Request code equals type: 0 for the start place, 1 for the end place.
                // PlaceActivity itself is given type 1 or 2. onActivityResult reads the same 0 and
                // 1 codes.
                if (location == null) {
                    Toast.makeText(getContext(), "定位中,请稍后..", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), PlaceActivity.class);
                //位置选择，起点还是终点
                if (type == 0) {
                    intent.putExtra("hint", "请选择起点");
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("hint", "请选择终点");
                    intent.putExtra("type", 2);
                }
                startActivityForResult(intent, type);
            }

            // Clearing companyInfo and setting mapInCenter makes moveToLocation use the
            // passenger's last location. Every other panel frames the trip's start and end
            // instead.
            @Override
            public void locRefresh() {
                //地图回到定位点原点图标消失,重新添加中心图标
                if (location == null) {
                    return;
                }
                mapInCenter = true;
                companyInfo = null;
                if (currentFragment instanceof PlaceFragment) {
                    moveToLocation();
                } else if (currentFragment instanceof CreateFragment) {
                    addStartAndEndZoomLoc(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng), new LatLng(endTaxiPlace.lat, endTaxiPlace.lng));
                } else if (currentFragment instanceof SendIngFragment) {
                    addStartAndEndZoomLoc(new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng()), new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng()));
                } else if (currentFragment instanceof RunningFragment || currentFragment instanceof FinishFragment) {
                    addStartAndEndZoomLoc(new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng()), new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng()));
                }
            }

            @Override
            public void createOrder(long bookTime, Double budgetFee, boolean prepayment, long businessId,
                                    long companyId, long carTypeId, String passengerName, String phone, int isTaxiNormal) {
                // A fix with accuracy above 500 and locationType 6 needs the passenger's
                // confirmation first. Confirming continues with createOrderAction, and declining
                // resets the screen.
                if (EmUtil.getLastLoc().accuracy > 500 && EmUtil.getLastLoc().locationType == 6) {
                    new MsgDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("当前定位准确度较低,请确认您的上下车点位置。")
                            .setPositiveButton("我知道了", () -> {
                                createOrderAction(bookTime, budgetFee, prepayment, businessId, companyId, carTypeId, passengerName, phone, isTaxiNormal);
                            })
                            .setNegativeButton("取消下单", () -> {
                                restoreStatus();
                            })
                            .create()
                            .setCancelable(false)
                            .show();
                } else {
                    createOrderAction(bookTime, budgetFee, prepayment, businessId, companyId, carTypeId, passengerName, phone, isTaxiNormal);
                }

            }

            // A start latitude or longitude of exactly 0 stops here with a toast. The two places
            // are sent as one JSON list, start with sort 0 and type 1, end with sort 1 and type 3.
            private void createOrderAction(long bookTime, Double budgetFee, boolean prepayment, long businessId,
                                           long companyId, long carTypeId, String passengerName, String phone, int isTaxiNormal) {
                if (startTaxiPlace.lat == 0 || startTaxiPlace.lng == 0) {
                    ToastUtil.showMessage(getContext(), "获取起点失败,请重试");
                    return;
                }

                MapPositionModel start = new MapPositionModel();
                start.setLatitude(startTaxiPlace.lat);
                start.setLongitude(startTaxiPlace.lng);
                start.setAddress(startTaxiPlace.address);
                start.setDetailAddress(startTaxiPlace.detailAddr);
                start.setCity(startTaxiPlace.city);
                start.setSort(0);
                start.setType(1);

                MapPositionModel end = new MapPositionModel();
                end.setLatitude(endTaxiPlace.lat);
                end.setLongitude(endTaxiPlace.lng);
                end.setAddress(endTaxiPlace.address);
                end.setDetailAddress(endTaxiPlace.detailAddr);
                end.setCity(endTaxiPlace.city);
                end.setSort(1);
                end.setType(3);

                List<MapPositionModel> list = new ArrayList<>();
                list.add(start);
                list.add(end);

                String jsonAddr = new Gson().toJson(list);

                long paId = EmUtil.getPasId();

                // dis is from the start place to the current fix and decides the warning below.
                // totalDis is the straight-line start-to-end length, not the route length.
                double dis = MapUtil.getLineDistance(new LatLng(start.getLatitude(),
                        start.getLongitude()), new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude));

                double totalDis = MapUtil.getLineDistance(new LatLng(start.getLatitude(),
                        start.getLongitude()), new LatLng(end.getLatitude(), end.getLongitude()));

                //高德规划的耗时换算为分钟
                time = totalTime / 60;
                // Example: totalTime 1500 gives time 25; totalDis 12345.6 becomes 12.35 km. The
                // floors below turn 0 minutes into 1 and any non-positive distance into 0.01.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                distance = Double.parseDouble(decimalFormat.format(totalDis / 1000));

                if (time == 0) {
                    time = 1;
                }
                if (distance <= 0) {
                    distance = 0.01;
                }

                // A start more than 200 units (the getLineDistance unit, which this method divides
                // by 1000 for km) from the current position needs confirmation. "Error" resets the
                // screen, and "confirm" sends the same createOrder request as the direct path.
                if (dis > 200) {
                    //距离较远的话,提示过远
                    View distanceView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_distance, fragmentFrame, false);
                    DistanceBottomSheetDialog bottomSheetDialog = new DistanceBottomSheetDialog(getContext(), distanceView) {
                        @Override
                        public void initLayout(View view) {
                            TextView cancle = view.findViewById(R.id.dialog_distance_error);
                            TextView sure = view.findViewById(R.id.dialog_distance_success);
                            cancle.setOnClickListener(v -> {
                                restoreStatus();
                                dismiss();
                            });
                            sure.setOnClickListener(v -> {
                                //发送创建订单的请求
                                presenter.createOrder(bookTime, budgetFee, businessId, companyId, couponId, couponFee, carTypeId, paId, passengerName,
                                        jsonAddr, phone, prepayment, time, distance, isTaxiNormal);
                                dismiss();
                            });
                        }
                    };
                    bottomSheetDialog.show();

                } else {
                    presenter.createOrder(bookTime, budgetFee, businessId, companyId, couponId, couponFee, carTypeId, paId, passengerName,
                            jsonAddr, phone, prepayment, time, distance, isTaxiNormal);
                }
            }

            // Opens the cancel screen with request code 1014; a RESULT_OK from it is handled in
            // onActivityResult. Without a loaded order nothing happens.
            @Override
            public void cancelOrder() {
                if (zhuancheOrder != null) {
                    Intent intent = new Intent(getContext(), CancelActivity.class);
                    intent.putExtra("orderId", zhuancheOrder.orderId);
                    intent.putExtra("orderType", "special");
                    startActivityForResult(intent, 1014);
                }
            }

            // Does not query the price itself. It stores the ids and plans a route, and showPath
            // sends the price query with the route's length and minutes when CreateFragment is
            // current.
            @Override
            public void queryPrice(Long businessId, Long companyId, Long carTypeId) {
                ZhuancheFragment.this.businessId = businessId;
                ZhuancheFragment.this.companyId = companyId;
                ZhuancheFragment.this.modelId = carTypeId;
                //使用高德做路线规划
                LatLng from = new LatLng(startTaxiPlace.lat, startTaxiPlace.lng);
                LatLng to = new LatLng(endTaxiPlace.lat, endTaxiPlace.lng);
                presenter.routePlanByRouteSearch(from, to);
            }

            @Override
            public void showDialog(Context context) {
                showPayDialog(false, context);
            }

            // The coupon screen is looked up by class name at runtime. If that class is absent,
            // the stack trace is printed and nothing opens. Request code 1011 brings the chosen
            // coupon back.
            @Override
            public void choseCoupon() {
                try {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Class.forName("com.evterel.personal.activity.SelectCouponActivity"));
                    intent.putExtra("serviceType", "special");
                    startActivityForResult(intent, 1011);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void choseBookTime() {
                // The picker offers bookDay days. After a choice, startTime is set, and the panel
                // moves to CreateFragment only when a business is chosen and an end address
                // exists. Otherwise picking the end place later performs that move.
                CustomTimePickerDialog customTimePickerLarge = new CustomTimePickerDialog(getActivity(), bookDay);
                customTimePickerLarge.setTitle("选择预约时间");
                customTimePickerLarge.setOnSelectListener((date, hour, minute) -> {
                    if (currentFragment instanceof PlaceFragment) {
                        ((PlaceFragment) currentFragment).setBookTime(date + " " + hour + " " + minute);
                    }
                    //设置预约
                    startTime = CustomTimePickerDialog.getTime(date, hour, minute);
                    if (placeFragment.getZcBusiness() != null && !TextUtils.isEmpty(endTaxiPlace.address)) {
                        createFragment.setZcBusiness(placeFragment.getZcBusiness());
                        createFragment.setBookTime(startTime);
                        switchFragment(createFragment);
                    }
                });
                customTimePickerLarge.show();
            }

            @Override
            public void waitAcepte() {
                // Asks for reassignment; waitScuccsed then refreshes the order.
                presenter.assignAgain(zhuancheOrder.orderId);
            }
        };

        // The prepay panel's cancel button follows the same route as a cancel from a child
        // fragment.
        cancelOrder.setOnClickListener(view -> bridge.cancelOrder());

    }

    /**
     * Applies fixed UI settings with rotation, tilt, compass and zoom buttons off and pinch zoom
     * anchored at the map center. LeftWindowAdapter draws the info windows.
     */
    @Override
    public void initMap() {
        //删除左右缩放button
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        //隐藏倾斜角度
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        //隐藏罗盘
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(getContext()));

        // Once the map has loaded, the stored location is replayed and the center marker is added,
        // since both were skipped before. A company area then moves the camera there at zoom 16.
        aMap.setOnMapLoadedListener(() -> {
            mapLoadOk = true;
            receiveLoc(location);
            addCenterMarker();
            if (companyInfo != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(companyInfo.lat, companyInfo.lon), 16));
            }
        });

        // A touch release stops camera following and stores the time under ZC_TOUCH_TIME.
        // addStartAndEndZoomLoc reads it back and holds the camera for 10 seconds after a touch.
        aMap.setOnMapTouchListener(motionEvent -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mapInCenter = false;
                CsEditor.getInstance().putLong("ZC_TOUCH_TIME", System.currentTimeMillis()).apply();
            }
        });

        // Installed only when no order is loaded at this point. When the camera stops on
        // PlaceFragment, its target becomes the start place, which is reverse-geocoded and
        // searched for nearby drivers, unless a picked place caused the move.
        if (zhuancheOrder == null) {
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    if (currentFragment instanceof PlaceFragment) {
                        //来自选择点
                        if (fromSelect) {
                            fromSelect = false;
                        } else {
                            startTaxiPlace.lat = cameraPosition.target.latitude;
                            startTaxiPlace.lng = cameraPosition.target.longitude;

                            presenter.getAddressByLatlng(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng));
                            presenter.queryNearDriver(startTaxiPlace.lat, startTaxiPlace.lng);
                        }
                    }
                }
            });
        }
    }

    /**
     * Results that arrive after the panel left PlaceFragment are dropped. cityCode and adCode are
     * not used here.
     */
    @Override
    public void getGeoAddress(String address, String detailAddr, String cityCode, String adCode) {
        if (currentFragment instanceof PlaceFragment) {
            startTaxiPlace.address = address;
            startTaxiPlace.detailAddr = detailAddr;
            ((PlaceFragment) currentFragment).setStartAddress(address);
        }
    }

    /**
     * The stored homeList decides whether the driver row in the marker view shows. The method then
     * returns unless the map has loaded, a location exists and PlaceFragment is current. Trip
     * markers are removed, and the new marker shows the nearby-driver count.
     */
    @Override
    public void addCenterMarker() {
        //读取主页列表
        List<HomeInfo> listDetail = new ArrayList<>();
        String homeListCache = XApp.getMyPreferences().getString("homeList", "");
        if (!TextUtils.isEmpty(homeListCache)) {
            listDetail.addAll(new Gson().fromJson(homeListCache, new TypeToken<List<HomeInfo>>() {
            }.getType()));
        }
        if (!mapLoadOk || location == null) {
            return;
        }
        if (!(currentFragment instanceof PlaceFragment)) {
            return;
        }

        if (centerMarker != null) {
            centerMarker.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        View v = LayoutInflater.from(getContext()).inflate(R.layout.zhuanche_center_marker, null);

        LinearLayout drivers = v.findViewById(R.id.driver_ll);
        if (listDetail.size() == 0) {
            drivers.setVisibility(View.GONE);
        }

        LinearLayout driverNumCon = v.findViewById(R.id.driver_num_con);
        TextView driverNum = v.findViewById(R.id.driver_num);
        View line = v.findViewById(R.id.line);

        driverNumCon.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        driverNum.setText(String.valueOf(driverMarkers.size()));

        centerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).zIndex(1001)
                .icon(BitmapDescriptorFactory.fromView(v)));

        // A map view not yet laid out reports 0, so it is measured with unspecified specs.
        // Example: 800x1200 pins the marker at pixel (400, 600); anchor (0.5, 1) puts its bottom
        // tip there.
        int w = mapView.getWidth();
        if (w == 0) {
            mapView.measure(0, 0);
            w = mapView.getMeasuredWidth();
        }
        int h = mapView.getHeight();
        if (h == 0) {
            mapView.measure(0, 0);
            h = mapView.getMeasuredHeight();
        }
        centerMarker.setPositionByPixels(w / 2, h / 2);
    }

    /**
     * The waiting panel shows first, and an unpaid prepayment then opens the prepay panel over it.
     */
    @Override
    public void createOrderSuc(ZhuancheOrder order) {
        zhuancheOrder = order;
        switchFragment(sendIngFragment);
        if (order.prepayment && !order.paid) {
            showPrePay(order);
        }
    }

    /**
     * Replaces the trip markers and center marker and builds one MarkerOptions for both ends. The
     * bounds include the last driver position when one exists, so the car stays in frame.
     */
    @Override
    public void addStartAndEndZoomLoc(LatLng start, LatLng end) {

        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(start);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_map_qi)));
        markerOptions.setFlat(true);
        startMarker = aMap.addMarker(markerOptions);

        markerOptions.position(end);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_map_zhong)));
        markerOptions.setFlat(true);
        endMarker = aMap.addMarker(markerOptions);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(end);
        if (lastLatlng != null) {
            builder.include(lastLatlng);
        }

        //用户最近10秒内触摸过地图则不移动镜头
        long now = System.currentTimeMillis();
        long touch = CsSharedPreferences.getInstance().getLong("ZC_TOUCH_TIME", 0);

        if (getContext() != null && (now - touch) > 10000) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(getContext(), 50), DensityUtil.dp2px(getContext(), 50),
                    DensityUtil.dp2px(getContext(), 110), DensityUtil.dp2px(getContext(), 220)));
        }
    }

    //处理订单被取消的情况
    @Override
    public void onCancelOrderSuc() {
        //清空画在地图上的司机位置
        SmoothMoveUtil.destroy(driverMarker);

        // cancel_ids keeps each notice to one display per order id. The first time, the id is
        // added and stored and the notice shows. Example: ids ["5"] and order 7 store ["5","7"]
        // and show it; a second cancel for 7 goes straight to finishOrRestore.
        if (zhuancheOrder != null) {
            String ids = XApp.getMyPreferences().getString("cancel_ids", "");
            List<String> listIds = new ArrayList<>();
            if (!TextUtils.isEmpty(ids)) {
                listIds.addAll(new Gson().fromJson(ids, new TypeToken<ArrayList<String>>() {
                }.getType()));
            }
            if (!listIds.contains(String.valueOf(zhuancheOrder.orderId))) {
                listIds.add(String.valueOf(zhuancheOrder.orderId));
                XApp.getEditor().putString("cancel_ids", new Gson().toJson(listIds)).apply();
                showCancelDialog();
            } else {
                finishOrRestore();
            }
        } else {
            finishOrRestore();
        }
    }

    /**
     * Built once and not cancelable by back or outside touch. OK clears lastLatlng so a later
     * bounds fit does not include the old driver, then finishes or resets.
     */
    public void showCancelDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getContext())
                    .setMessage("当前订单已取消")
                    .setPositiveButton("确定", (dialog, which) -> {
                        lastLatlng = null;
                        dialog.dismiss();
                        finishOrRestore();
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * A missing order is handled the same way as a cancelled one.
     */
    @Override
    public void orderNotExist() {
        onCancelOrderSuc();
    }

    /**
     * Shows the budget fee and runs a server check before paying. Closing a booked order leaves
     * the screen; closing any other order hides the panel and resets to place picking.
     */
    @Override
    public void showPrePay(ZhuancheOrder order) {
        prePayCon.setVisibility(View.VISIBLE);
        prePayMoney.setText(order.orderFee.budgetFee + "元");

        prePayConfirm.setOnClickListener(v -> payCheck(order.orderId));

        closePrepay.setOnClickListener(v -> {
            //预约单关闭支付框
            if (order.isBookOrder == 1) {
                actFinish();
            } else {
                prePayCon.setVisibility(View.GONE);
                restoreStatus();
            }
        });
    }

    @Override
    public void showStatus(String status) {
        if (placeFragment != null) {
            placeFragment.setTitleStatus(status);
        }
    }

    @Override
    public void showZcConfig(ZhuancheConfig zhuancheConfig) {
        bookDay = zhuancheConfig.beforehandBookDays;
    }

    @Override
    public void waitScuccsed() {
        // Refresh after a reassignment request succeeds; it reads zhuancheOrder, so an order must
        // be loaded.
        presenter.queryOrderInTime(zhuancheOrder.orderId);
    }

    @Override
    public void bookOrderCreatSuc(Long orderId) {
        ZhuancheOrder order = new ZhuancheOrder();
        order.orderId = orderId;
        order.isBookOrder = 1;
        Intent intent = new Intent(getContext(), ZhuancheActivity.class);
        intent.putExtra("zhuancheOrder", new Gson().toJson(order));
        getContext().startActivity(intent);
        restoreStatus();
    }

    @Override
    public void toCancelOrder() {
        bridge.cancelOrder();
    }

    @Override
    public void payWithLakalaToken(String payChannel, String dataJson, double money) {
        // Only the two channel strings shown are routed; any other channel does nothing. The
        // Alipay path reports back through paymaxCallback.
        if (payChannel.equals("CHANNEL_APP_WECHAT")) {//微信支付
            goWxMiniProgram(dataJson, money);
        } else if (payChannel.equals("CHANNEL_APP_ALI")){//支付宝支付跳转收银台
            PaymaxSDK.payWithAliToken(dataJson, getActivity(), paymaxCallback);
        }

    }

    /**
     * 前往拉卡拉微信小程序
     */
    public void goWxMiniProgram(String dataJson, double money) {
        // dataJson and money are appended to the mini program page path as they are;
        // miniprogramType 0 is passed with the request.
        String appId = Config.WX_APP_ID; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/lakalaPay/lakalaPay?dataJson=" + dataJson + "&money=" + money;                  ////拉启动小程序页面路径
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);

    }

    /**
     * The old route is removed before the PlaceFragment check, so returning to place picking also
     * clears it. Only the first returned path is drawn, without colored segments or node icons.
     */
    @Override
    public void showPath(DriveRouteResult result) {
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }

        if (currentFragment instanceof PlaceFragment) {
            return;
        }

        DrivePath drivePath = result.getPaths()
                .get(0);
        drivingRouteOverlay = new DrivingRouteOverlay(
                getContext(), aMap, drivePath,
                result.getStartPos(),
                result.getTargetPos(), null);

        drivingRouteOverlay.setIsColorfulline(false);
        drivingRouteOverlay.setNodeIconVisibility(false);
        drivingRouteOverlay.addToMap();

        float distanceCount = 0;
        float timeCount = 0;
        // Sums step lengths and durations. Example: steps of 800 m / 90 s and 1500 m / 200 s give
        // 2300 m and 290 s, so 2.3 km and (long)(290 / 60) = 4 minutes go to the price query.
        for (DriveStep driveStep : result.getPaths().get(0).getSteps()) {
            distanceCount += driveStep.getDistance();
            timeCount += driveStep.getDuration();
        }
        // A route under 60 seconds is raised to 60 so that at least 1 minute is sent. In any case
        // showLeft sets totalTime, which createOrderAction later uses.
        if ((long) (timeCount / 60) == 0)
            timeCount = 60;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        double km = Double.parseDouble(decimalFormat.format(distanceCount / 1000));
        if (km <= 0) {
            km = 0.01;
        }
        // The price is queried only while confirming an order; routes drawn during waiting or the
        // trip only update the labels.
        if (currentFragment instanceof CreateFragment) {
            presenter.queryPrice(businessId, companyId, km, modelId, (long) (timeCount / 60), couponId);
        }

        showLeft((int) distanceCount, (int) timeCount);
    }

    @Override
    public void showOrder(ZhuancheOrder order) {
        zhuancheOrder = order;
        initFragment();
        initToolbar();
        if (order.status > 5 && sendIngFragment != null) {
            sendIngFragment.dismissDialog();
        }
    }

    //司机接单后，需要不断的更新司机的位置
    @Override
    public void showDriveMarker(double lat, double lng, float bear) {
        // Creates the car overlay on first use and slides it afterwards. Its angle combines the
        // driver's bearing with the camera bearing. The route goes to the pickup point up to
        // status 20 and to the destination after that. Each call leads through showPath to
        // showLeft, which updates the car's info window.
        LatLng currentPos = new LatLng(lat, lng);
        if (SmoothMoveUtil.isMarkerNeedCreate(driverMarker)) {
            //没有Marker,需要创建Marker
            MarkerOptions options = new MarkerOptions();
            options.position(currentPos);
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
            options.rotateAngle(360 - bear + aMap.getCameraPosition().bearing);
            options.anchor(0.5f, 0.5f);
            driverMarker = SmoothMoveUtil.createOverlay(aMap, options);
        } else {
            SmoothMoveUtil.moveTo(driverMarker, currentPos);
        }

        //如果订单未开始，则路线规划终点为起始点，否则为终点
        LatLng end;
        if (zhuancheOrder.status <= 20) {
            end = new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng());
        } else {
            end = new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng());
        }

        presenter.routePlanByRouteSearch(currentPos, end);
        // Kept so that addStartAndEndZoomLoc includes the car when it frames the trip.
        lastLatlng = currentPos;
    }

    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinesses) {
        if (placeFragment != null) {
            placeFragment.setZcBusinessList(zcBusinesses);
        }
    }

    @Override
    public void showBudgetFee(BudgetBean budgetBean) {
        this.budgetBean = budgetBean;
        couponId = budgetBean.couponId;
        couponFee = budgetBean.couponFee;
        createFragment.setBudgetBean(budgetBean);
    }

    @Override
    public void showPayDialog(boolean isPrePay, Context context) {
        if (payDialog != null && payDialog.isShowing()) {
            if (zhuancheOrder.orderFee != null) {
                payMoneyTv.setText("¥" + (isPrePay ? zhuancheOrder.orderFee.budgetFee : zhuancheOrder.orderFee.shouldPay));
            }
            return;
        }
        payDialog = new Dialog(getContext(), R.style.PayBottomDialog);
        LinearLayout payDialogView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pay_bottom_dialog, null);
        View wechatPay = payDialogView.findViewById(R.id.wechat_pay_tv);
        View alipayPay = payDialogView.findViewById(R.id.alipay_pay_tv);
        View balancePay = payDialogView.findViewById(R.id.yue_pay_tv);

        if (!XApp.getMyPreferences().getBoolean("SP_PAY_WX", true)) {
            wechatPay.setVisibility(View.GONE);
        }
        if (!XApp.getMyPreferences().getBoolean("SP_PAY_ZFB", true)) {
            alipayPay.setVisibility(View.GONE);
        }
        if (!XApp.getMyPreferences().getBoolean("SP_PAY_BALANCE", true)) {
            balancePay.setVisibility(View.GONE);
        }

        wechatPay.setOnClickListener(v -> {
            presenter.payOrder(zhuancheOrder.orderId, "CHANNEL_APP_WECHAT",
                    isPrePay, isPrePay ? zhuancheOrder.orderFee.budgetFee : zhuancheOrder.orderFee.shouldPay);
        });

        alipayPay.setOnClickListener(v -> {
            presenter.payOrder(zhuancheOrder.orderId, "CHANNEL_APP_ALI",
                    isPrePay, isPrePay ? zhuancheOrder.orderFee.budgetFee : zhuancheOrder.orderFee.shouldPay);
        });

        balancePay.setOnClickListener(v -> {
            presenter.payOrder(zhuancheOrder.orderId, "PAY_PASSENGER_BALANCE", isPrePay,
                    isPrePay ? zhuancheOrder.orderFee.budgetFee : zhuancheOrder.orderFee.shouldPay);
        });

        payDialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            payDialog.cancel();
        });

        payMoneyTv = payDialogView.findViewById(R.id.money);
        if (zhuancheOrder.orderFee != null) {
            payMoneyTv.setText("¥" + (isPrePay ? zhuancheOrder.orderFee.budgetFee : zhuancheOrder.orderFee.shouldPay));
        }

        // The dialog sits at the bottom at full screen width, with its height measured from the
        // content.
        payDialog.setContentView(payDialogView);
        //获取Dialog所在的窗体
        Window dialogWindow = payDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        //设置窗口宽度为充满全屏
        lp.width = getResources().getDisplayMetrics().widthPixels;
        //窗口高度为内容高度
        payDialogView.measure(0, 0);
        lp.height = payDialogView.getMeasuredHeight();

        lp.alpha = 9.0f; //透明度
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        payDialog.setCanceledOnTouchOutside(true);

        payDialog.show();
    }

    @Override
    public void paySuc() {
        prePayCon.setVisibility(View.GONE);
        fragmentFrame.setVisibility(View.VISIBLE);
        payDialog.dismiss();
        if (zhuancheOrder.status < 30) {
            switchFragment(sendIngFragment);
        } else {
            presenter.queryOrderInTime(zhuancheOrder.orderId);
        }
    }

    @Override
    public void payFail() {
        prePayCon.setVisibility(View.GONE);
    }

    @Override
    public void showNearDriver(List<NearDriver> list) {
        boolean refresh = list.size() != driverMarkers.size();
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        for (NearDriver nearDriver : list) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(nearDriver.lat, nearDriver.lng));
            markerOptions.draggable(false);
            markerOptions.rotateAngle(360 - nearDriver.bearing + aMap.getCameraPosition().bearing);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
            markerOptions.setFlat(true);
            Marker marker = aMap.addMarker(markerOptions);
            driverMarkers.add(marker);
        }

        if (refresh) {
            addCenterMarker();
        }
    }

    private void switchFragment(Fragment fragment) {
        // Returns when the target is already current; the transaction begun above is then never
        // committed. A child is added once, tagged with its class name, and later only shown and
        // hidden.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment == fragment) {
            return;
        }

        if (!fragment.isAdded()) {
            transaction.add(R.id.bottom_control_fragment, fragment, fragment.getClass().getName());
        }

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        transaction.show(fragment);
        currentFragment = fragment;

        // Returning to place picking removes the route. Any other panel clears nearby drivers, and
        // the resulting addCenterMarker call returns early because the panel is no longer
        // PlaceFragment.
        if (currentFragment instanceof PlaceFragment) {
            if (drivingRouteOverlay != null) {
                drivingRouteOverlay.removeFromMap();
            }
        } else {
            //清空司机图标
            showNearDriver(new ArrayList<>());
        }

        // The title is set before commit but after currentFragment changes, so initToolbar reads
        // the new child.
        initToolbar();
        transaction.commit();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        mapView.onResume();

        presenter.queryZcBusiness(EmUtil.getCompanyId());

        if (zhuancheOrder != null) {
            presenter.queryOrderInTime(zhuancheOrder.orderId);
        } else {
            if (EmUtil.getIsLogin()) {
                boolean isShow = getArguments().getBoolean("isShow");
                presenter.getRunningOrder(havaOrderId, isShow);
            }
        }
        addCenterMarker();

        // A login since the last visit re-queries the price on CreateFragment, since earlier
        // queries ran logged out.
        if (!isLogin && EmUtil.getIsLogin()) {
            if (currentFragment instanceof CreateFragment) {
                createFragment.queryPrice();
            }
        }

        isLogin = EmUtil.getIsLogin();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        mapView.onPause();
        presenter.cancelQueryInTime();
    }

    /**
     * 接收微信支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent wxPayEvent) {
        // WeChat pay results arrive through EventBus on the main thread and follow the same
        // success and failure paths as paymaxCallback.
        if (wxPayEvent.isSuc()) {
            paySuc();
        } else {
            payFail();
        }
    }

    /**
     * A region that matches the current city and area codes clears companyInfo, so the camera goes
     * to the passenger; any other region becomes the company area. The camera moves only on
     * PlaceFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegionChange(RegionChangeEvent event) {
        EmLoc loc = EmUtil.getLastLoc();
        //定位的城市和公司的相同则不显示
        if (TextUtils.equals(loc.cityCode, event.companyInfo.cityCode)
                && TextUtils.equals(loc.adCode, event.companyInfo.adCode)) {
            companyInfo = null;
        } else {
            companyInfo = event.companyInfo;
        }

        if (currentFragment instanceof PlaceFragment) {
            moveToLocation();
        }
    }

    /**
     * Zoom 16 on the company area or on the last location. mapInCenter is set so receiveLoc
     * follows the passenger only in the second case.
     */
    private void moveToLocation() {
        if (companyInfo == null) {
            mapInCenter = true;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude), 16));
        } else {
            mapInCenter = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(companyInfo.lat, companyInfo.lon), 16));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {//startTaxiPlace
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                startTaxiPlace.lat = poiItem.getLatLonPoint().getLatitude();
                startTaxiPlace.lng = poiItem.getLatLonPoint().getLongitude();
                startTaxiPlace.address = poiItem.getTitle();
                startTaxiPlace.city = poiItem.getCityName();
                startTaxiPlace.detailAddr = poiItem.getSnippet();
                placeFragment.setStartAddress(startTaxiPlace.address);
                // fromSelect makes the camera animation below skip reverse geocoding once, so the
                // POI's title stays as the start address.
                fromSelect = true;
                mapInCenter = false;
                aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng)));
            } else if (requestCode == 1) {//endTaxiPlace
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                endTaxiPlace.lat = poiItem.getLatLonPoint().getLatitude();
                endTaxiPlace.lng = poiItem.getLatLonPoint().getLongitude();
                endTaxiPlace.address = poiItem.getTitle();
                endTaxiPlace.detailAddr = poiItem.getSnippet();
                endTaxiPlace.city = poiItem.getCityName();
                placeFragment.setEndAddress(endTaxiPlace.address);
                if (placeFragment.getZcBusiness() != null) {
                    // Booking type 3 needs a chosen time more than 9 minutes ahead. Example: now
                    // 10:00 and startTime 10:05 shows a toast; 10:15 moves on. With no time chosen
                    // (0) the panel stays, and choseBookTime advances later.
                    if (placeFragment.getZcBusiness().childBusinessType == 3) {//预约
                        if (startTime != 0) {
                            if (startTime > System.currentTimeMillis() + 1000 * 60 * 9) {

                                createFragment.setZcBusiness(placeFragment.getZcBusiness());
                                createFragment.setBookTime(startTime);
                                switchFragment(createFragment);
                            } else {
                                ToastUtil.showMessage(getContext(), "预约超时，请重新选择预约时间");
                            }
                        }
                    } else {
                        createFragment.setZcBusiness(placeFragment.getZcBusiness());
                        switchFragment(createFragment);
                    }
                }

                if (centerMarker != null) {
                    centerMarker.remove();
                }

                // The start and end are framed even if the panel stayed on place picking.
                mapInCenter = true;
                addStartAndEndZoomLoc(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng), new LatLng(endTaxiPlace.lat, endTaxiPlace.lng));
            } else if (requestCode == 1011) {//优惠券
                // A new coupon means a new price, so CreateFragment queries again.
                couponId = data.getLongExtra("couponId", 0);
                createFragment.queryPrice();
            } else if (requestCode == 1013) {//telephone
                PhoneUtil.UserPhone userPhone = PhoneUtil.handleResult(getContext(), resultCode, data);
                if (userPhone != null) {
                    createFragment.setUserPhone(userPhone);
                }
            } else if (requestCode == 1014) {
                // After a confirmed cancel, the waiting fragment's handler is stopped and the
                // prepay panel hidden before the screen finishes or resets.
                if (sendIngFragment != null) {
                    sendIngFragment.removeHandler();
                }
                prePayCon.setVisibility(View.GONE);
                finishOrRestore();
            }
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        if (this.zhuancheOrder != null && this.zhuancheOrder.orderId == orderId) {
            this.zhuancheOrder.status = status;
            if (this.zhuancheOrder.status == 1) {
                return;
            }
            if ((this.zhuancheOrder.status > 1 && this.zhuancheOrder.status <= 20) || this.zhuancheOrder.status == 25) {
                presenter.queryOrderInTime(orderId);
            } else if (this.zhuancheOrder.status == 45) {
                onCancelOrderSuc();
            } else if (this.zhuancheOrder.status == 30) {
                //结束订单
                presenter.queryOrderInTime(orderId);
            } else if (this.zhuancheOrder.status == 35) {
                presenter.queryOrderInTime(orderId);
            }
        }
    }

    @Override
    public void receiveLoc(EmLoc location) {
        this.location = location;
        if (zhuancheOrder != null && zhuancheOrder.status == 25) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }

        if (posMarker == null) {
            //没有Marker,需要创建Marker
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(location.latitude, location.longitude));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_quanora_loc)));
            options.setFlat(true);
            posMarker = aMap.addMarker(options);
        } else {
            posMarker.setPosition(new LatLng(location.latitude, location.longitude));
        }

        posMarker.setAnchor(0.5f, 0.5f);
        mSensorHelper.setMarker(posMarker);

        // The camera follows the fix only while picking places and not after a touch, a picked
        // start or a company area turned mapInCenter off.
        if (mapInCenter && currentFragment instanceof PlaceFragment) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.location.latitude, this.location.longitude), 16));
        }

    }

    @Override
    public void showLeft(int remainDis, int eta) {
        totalTime = eta;
        if (remainDis / 1000 >= 1) { // 大于1km
            leftDis = "距离<font color='red'><b><tt>" + new DecimalFormat("#0.0").format(remainDis / 1000d) + "</tt></b></font>千米";
        } else {
            leftDis = "距离<font color='red'><b><tt>" + remainDis + "</tt></b></font>米";
        }

        // Example: 290 s gives 4 minutes and only the minute form; 3900 s gives 65 minutes, shown
        // as 1 hour 5 minutes.
        eta = eta / 60;// 剩余多少分钟
        int eta_h = eta / 60;// 小时
        int eta_m = eta % 60;// 分钟
        if (eta_h > 0) {
            leftTime = "预计<font color='red'><b><tt>" + eta_h + "</tt></b></font>时" + "<font color='red'><b><tt>" + eta_m + "</tt></b></font>" + "分到达";
        } else {
            leftTime = "预计<font color='red'><b><tt>" + eta_m + "</tt></b></font>分到达";
        }

        // The labels attach only when the driver overlay exists; before a driver location arrives
        // they are just stored.
        Marker carMarker = SmoothMoveUtil.getMarker(driverMarker);
        if (carMarker != null) {
            carMarker.setSnippet(leftDis);
            carMarker.setTitle(leftTime);
            carMarker.showInfoWindow();
        }
    }

    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {
    }

    /**
     * Only the loaded order with a status strictly between 10 and 30 moves the car; 10 itself is
     * ignored. From 30 on the overlay is destroyed.
     */
    @Override
    public void showDriverLoc(long orderId, double lat, double lng, float bearing, String serviceType) {
        if (this.zhuancheOrder != null && this.zhuancheOrder.orderId == orderId
                && this.zhuancheOrder.status > 10 && this.zhuancheOrder.status < 30) {
            showDriveMarker(lat, lng, bearing);
        }
        if (this.zhuancheOrder != null && this.zhuancheOrder.status >= 30) {
            SmoothMoveUtil.destroy(driverMarker);
        }
    }

    /**
     * Contract callbacks that have no effect on this screen.
     */
    @Override
    public void setLocPos(AMapLocation aMapLocation) {

    }

    @Override
    public void showCouponSize(int size) {

    }

    @Override
    public void showPath(int[] ints, AMapNaviPath aMapNaviPath) {

    }

    public void payCheck(long orderId) {
        // Checks on the server before a prepayment. Error code BOOKORDER_TIMEOUT opens a dialog
        // whose button cancels through the bridge. Any other code, or a null result, opens the pay
        // dialog in prepay mode.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class).payCheck(orderId)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        getRxManager().add(observable.subscribe(new MySubscriber(getContext(), true, true, (Object result) -> {
            if (result != null) {
                if (((EmResult2) result).getCode() == ErrCode.BOOKORDER_TIMEOUT.getCode()) {
                    // The integer data selects the text: above 0 says under 1 minute is left
                    // before the booked time; 0 or less says that time has already passed.
                    if ((int) ((EmResult2) result).getData() > 0) {
                        content = "距离您用车时间不足1分钟，预约超时，请取消后重新下单";
                    } else {
                        content = "当前时间已超过您所设置的用车时间，预约超时，请取消后重新下单";
                    }
                    commonDialog = new CommonDialog(getContext(), R.layout.dialog_bookorder_timeout) {
                        @Override
                        public void initData(View contentView) {
                            TextView title = contentView.findViewById(R.id.tv_title);
                            TextView contentText = contentView.findViewById(R.id.tv_content);
                            TextView submit = contentView.findViewById(R.id.btn_cancel);

                            title.setText("订单超时");
                            contentText.setText(content);
                            submit.setOnClickListener(v -> {
                                bridge.cancelOrder();
                                dismiss();
                            });
                        }
                    };
                    commonDialog.setCanceledOnTouchOutside(false);
                    commonDialog.show();
                } else {
                    showPayDialog(true, getContext());
                }
            } else {
                showPayDialog(true, getContext());
            }
        })));
    }
}
