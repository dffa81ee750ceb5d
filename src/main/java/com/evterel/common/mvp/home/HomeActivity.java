/*
 * Home screen with an advertisement carousel and a grid of home entries, which also lets a
 * passenger call a car by shaking the phone. Location updates supply the city, boarding address
 * and coordinates. A shake, or the grid's shake entry, asks the presenter for businesses, and
 * showZcBusType opens a dialog that counts down 20 seconds and then creates an order from the
 * boarding point to itself. Presenter callbacks store the new order id or close the dialog.
 * Accelerometer listening runs from onResume to onPause, and push observation from onStart to
 * onStop.
 */
package com.evterel.common.mvp.home;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.model.LatLng;
import com.evterel.common.R;
import com.evterel.common.activity.BaseHomeActivity;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.adapter.CartypeAdapter;
import com.evterel.common.adapter.HomeAdapter;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.MapPositionModel;
import com.evterel.common.entity.ZcBusiness;
import com.evterel.common.utils.JumpUtil;
import com.evterel.common.widget.BusinessDecoration;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class HomeActivity extends BaseHomeActivity implements OrderChangeObserver, SensorEventListener {

    private SensorManager sensorManager;
    private Sensor senAccelerometer;
    /**
     * Copied from the shake setting in onResume; while false, onSensorChanged ignores shakes.
     */
    private boolean shakeOpen;

    protected HomePresenter presenter;
    private SwipeRecyclerView selectRv;
    private FrameLayout famelayout;
    private ViewPager viewPager;
    private AdvPagerAdapter advPagerAdapter;
    private HomeAdapter adapter;
    private MagicIndicator magicIndicator;
    private LinearLayout homeLl;

    //摇晃叫车精度
    private static final int SHAKE_THRESHOLD = 1000;
    private AlertDialog taxiDialog;
    private View shakeTaxiView;
    private View noServiceView;
    /**
     * Time of the last processed accelerometer sample. Starting at 0 makes the first gap huge, so
     * the first computed speed is near zero.
     */
    private long lastUpdate = 0;
    private float last_x;
    private float last_y;
    private float last_z;
    private TextView text_boarding_point;
    private RecyclerView recyclerview_car;
    /**
     * Business picked in the dialog's grid. It is reset to null each time a list is shown, so the
     * countdown ends with a failure toast if nothing was picked.
     */
    private ZcBusiness currentZcBusiness;
    private CountDownTimer countDownTimer;
    private ProgressBar spinnerImageView;
    /**
     * Points at the exit button of whichever dialog view was set last; closeTaxiDialog and the
     * countdown's onFinish change its text.
     */
    private Button bt_exit;
    private Button ts;
    /**
     * Set only by receiveLoc; while null, the call dialog refuses to open.
     */
    private LatLng boardLatLng;

    /**
     * 当前所在市
     */
    private String city;

    /**
     * 登车点
     */
    private volatile String boardingPoint;

    /**
     * -1 means no order is known. It is set by bookOrderCreateSuc and reset by closeTaxiDialog,
     * and onClick uses it to choose between cancelling through the presenter and just closing.
     */
    private long orderId=-1;

    /**
     * Set when the dialog is exited while the order request is in flight; the order is cancelled
     * as soon as its id arrives.
     */
    private boolean cancelOnCreate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_home;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        LocReceiver.getInstance().addObserver(this);
        presenter = new HomePresenter(this, this, this);

        famelayout = findViewById(R.id.frame_layout);
        homeLl = findViewById(R.id.home_ll);
        selectRv = findViewById(R.id.business_recycler);
        // A single dialog is reused for every case; showTaxiDialog swaps its content view before
        // each show.
        taxiDialog = new AlertDialog.Builder(this).create();
        // Both dialog views are inflated once, with no parent, and kept for the activity's life so
        // their child views can be cached below.
        shakeTaxiView = LayoutInflater.from(this)
                .inflate(R.layout.shake_taxi_call, null);
        noServiceView = LayoutInflater.from(this)
                .inflate(R.layout.shake_no_service, null);
        text_boarding_point = shakeTaxiView.findViewById(R.id.text_boarding_point);
        recyclerview_car = shakeTaxiView.findViewById(R.id.recyclerview_car);
        ts = shakeTaxiView.findViewById(R.id.ts);
        ts.setOnClickListener(this);
        spinnerImageView = shakeTaxiView.findViewById(R.id.spinnerImageView);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        senAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        initViewPager();
        initRecyclerView();
    }

    @Override
    protected void onTimerChange() {
        // Each base-class timer tick is passed to changeViewPager for the carousel.
        changeViewPager(viewPager, advPagerAdapter);
    }

    @Override
    public void setState(int tState) {
        // Before initRecyclerView the adapter is still null; initRecyclerView then applies
        // currentState itself.
        super.setState(tState);
        if (adapter != null) {
            adapter.setSexState(tState);
        }
    }

    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinesses) {
        // A null or empty list opens the no-service dialog (type 1) instead of the car list.
        if (zcBusinesses == null || zcBusinesses.size() == 0) {//当前地区无服务
            showTaxiDialog(1);
        } else {
            // Removes in place, and i-- re-checks the element that shifted into slot i. For child
            // types [3, 3, 1], both 3s are removed and [1] remains. The caller's list is changed.
            for (int i = 0; i < zcBusinesses.size(); i++) {//子业务类型为3的不展示
                if (zcBusinesses.get(i).childBusinessType == 3) {
                    zcBusinesses.remove(i);
                    i--;
                }
            }
            currentZcBusiness = null;
            recyclerview_car.setAdapter(new CartypeAdapter(zcBusinesses, new CartypeAdapter.ZcCallBack() {
                @Override
                public void callbackBusniess(ZcBusiness zcBusiness) {
                    currentZcBusiness = zcBusiness;
                }
            }));
            // Three business cards per row.
            recyclerview_car.setLayoutManager(new GridLayoutManager(this, 3));
            // May still return without showing anything if no location fix has arrived yet.
            showTaxiDialog(0);
        }
    }

    @Override
    public void showNoZc() {
        showTaxiDialog(1);
    }

    @Override
    public void bookOrderCreateSuc(Long orderId) {
        // Kept so the exit button can cancel this order. If the user exited while the request was
        // in flight, the order is cancelled as soon as its id arrives.
        this.orderId=orderId;
        if (cancelOnCreate) {
            cancelOnCreate = false;
            presenter.cancelOrder(orderId);
        }
    }


    @Override
    public void cancelOrder() {
        // Presenter callback after a cancellation; closing also resets orderId to -1.
        closeTaxiDialog();
    }

    @Override
    public void bookOrderCfeateFailed() {
        // The toast asks the user to check whether an order already exists; the dialog is then
        // closed and reset.
        ToastUtil.showMessage(this, "创建订单失败,请查看是否已有订单");
        closeTaxiDialog();
    }

    private void initViewPager() {
        viewPager = new ViewPager(this);

        // The pager is the screen width less a 10dp margin on each side, and its height is two
        // thirds of its width. For a 1080px screen at 3x density, the margin is 30, the width 1020
        // and the height 680.
        int maigin = DensityUtil.dp2px(this, 10);
        float screenWidth = DensityUtil.getScreenWidth(this) - maigin * 2;
        FrameLayout.LayoutParams pagerParams
                = new FrameLayout.LayoutParams((int) screenWidth, (int) (screenWidth / 3 * 2));

        pagerParams.bottomMargin = maigin;
        pagerParams.topMargin = maigin;
        pagerParams.leftMargin = maigin;
        pagerParams.rightMargin = maigin;
        famelayout.addView(viewPager, pagerParams);

        //指示器
        magicIndicator = new MagicIndicator(this);
        FrameLayout.LayoutParams magicParams
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(this, 40));
        // Placed over the bottom centre of the pager inside the same FrameLayout.
        magicParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        famelayout.addView(magicIndicator, magicParams);

        advPagerAdapter = new AdvPagerAdapter(false);
        viewPager.setAdapter(advPagerAdapter);
    }

    @Override
    public void initRecyclerView() {
        // The title area opens region selection.
        findViewById(R.id.home_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jumpToRegionSelect(HomeActivity.this);
            }
        });

        // Pull-to-refresh reloads home info; paging is off, so onLoadMore stays empty.
        selectRv.setLoadMoreEnable(false);
        selectRv.setRefreshEnable(true);
        selectRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                presenter.loadHomeInfo();
            }

            @Override
            public void onLoadMore() {
            }
        });

        GridLayoutManager homeRvManager = new GridLayoutManager(this, 4);
        selectRv.setOverScrollMode(View.OVER_SCROLL_NEVER);//防止滚动回弹

        selectRv.setLayoutManager(homeRvManager);
        // The adapter's shake entry queries businesses just as a physical shake does, but without
        // the shakeOpen and login checks made in onSensorChanged.
        adapter = new HomeAdapter(this, R.layout.home_item, new HomeAdapter.ShakeIcon() {
            @Override
            public void shake() {
                presenter.queryZcBusiness(EmUtil.getCompanyId());
            }
        });
        selectRv.setAdapter(adapter);
        // Applies a state that setState may have received before the adapter existed.
        adapter.setSexState(currentState);
        selectRv.getRecyclerView().addItemDecoration(new BusinessDecoration(this, 4));
    }


    @Override
    public void stopRefresh() {
        selectRv.complete();
    }

    @Override
    public void setHomeInfo(List<HomeInfo> list) {
        // An empty list counts as no service in this region.
        setRegion(list.isEmpty());
        // The data is replaced only when it differs, to avoid needless rebinds.
        if (!adapter.getData().equals(list))
            adapter.setNewData(list);

        //摇一摇开启时加一个 "一键叫车"
        if (EmUtil.isShakeOpen()) {
            HomeInfo shakeModel = new HomeInfo();
            shakeModel.setLabel("一键叫车");
            shakeModel.setValue("一键叫车");
            // Inserted straight into the adapter's data after the comparison. Once added, that
            // data no longer equals the list, so the next call always replaces it.
            adapter.getData().add(0, shakeModel);
        }
    }

    @Override
    public void setBannerList(List<AdvInfo> list) {
        // Only a changed list rebuilds the indicator and restarts the carousel.
        if (!advPagerAdapter.getAdvInfos().equals(list)) {
            advPagerAdapter.setAdvInfos(list);
            // With zero or one image the dots are hidden, but the indicator is still rebuilt with
            // that count.
            if (list.size() <= 1) {//只有一张图或0张 隐藏标识点
                magicIndicator.setVisibility(View.GONE);
            } else {//有多张图
                magicIndicator.setVisibility(View.VISIBLE);
            }
            initIndicator(list.size());//标识点
            lunBo();//开始轮播
        }
    }

    /**
     * 初始化指示器
     */
    public void initIndicator(int count) {

        // One white dot per image, first selected, and bound so that swiping the pager moves the
        // selection.
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setCircleCount(count);
        circleNavigator.setCircleColor(0xffffffff);
        magicIndicator.setNavigator(circleNavigator);
        magicIndicator.onPageSelected(0);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void setRegion(boolean noServiceBiz) {
        CompanyInfo companyInfo = EmUtil.getCompanyInfo();

        // The toolbar shows the company's area, or the district of the last location when the area
        // is empty.
        if (TextUtils.isEmpty(companyInfo.area)) {
            cusToolbar.setTitle(EmUtil.getLastLoc().district);
        } else {
            cusToolbar.setTitle(companyInfo.area);
        }

        // With no service, the placeholder layout replaces the business grid.
        if (noServiceBiz) {
            selectRv.setVisibility(View.GONE);
            homeLl.setVisibility(View.VISIBLE);
        } else {
            selectRv.setVisibility(View.VISIBLE);
            homeLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press finishes the screen.
        if (homeDrawer.isDrawerOpen(Gravity.START)) {
            homeDrawer.closeDrawer(Gravity.START);
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onResume() {
        // The shake setting is read before super.onResume, so the setting takes effect each time
        // the screen returns.
        shakeOpen = EmUtil.isShakeOpen();
        super.onResume();
        selectRv.setRefreshing(true);
        // Normal sensor delay; paired with the unregister in onPause so shakes are not seen in the
        // background.
        sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageReceiver.getInstance().deleteObserver(this);
        // Also stops the base-class timer while the screen is not visible.
        cancelTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocReceiver.getInstance().deleteObserver(this);
        // Cancelling the countdown stops it from creating an order after the screen is gone;
        // dismissing the dialog avoids a leaked window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (taxiDialog != null) {
            taxiDialog.cancel();
            taxiDialog.dismiss();
        }
    }

    @Override
    public void onDialogDismiss(int type) {

    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        // Each fix overwrites the city, address and coordinates that the next order will use.
        city = emLoc.city;
        boardingPoint = emLoc.address;
        boardLatLng = new LatLng(emLoc.latitude, emLoc.longitude);
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        // Any status from 2 to 20, or exactly 25, closes the dialog and opens the zhuanche screen.
        // The order id is not compared with this screen's orderId.
        if ((status <= 20 && status > 1) || status == 25) {
            closeTaxiDialog();
            ARouter.getInstance()
                    .build("/zhuanche/ZhuancheActivity")
                    .withBoolean("isShow", true)
                    .navigation();
        }
    }

    @Override
    public void onDriverLocChange(long orderId, double latitude, double longitude, float bearing, String serviceType) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // No shake can trigger a new query while the dialog is on screen.
        if (taxiDialog != null && taxiDialog.isShowing()) {
            return;
        }
        Sensor mySensor = sensorEvent.sensor;
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            long curTime = System.currentTimeMillis();
            // 每100毫秒检测一次
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                // The change in the sum of the three axes per millisecond, scaled by 10000. For a
                // change of 25 over 200 ms this gives 1250, above the threshold; a change of 3
                // over 200 ms gives 150 and is ignored.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
                if (speed > SHAKE_THRESHOLD) {
                    // These early returns skip updating last_x/y/z, so the next sample is compared
                    // against an older reading.
                    if (!shakeOpen) {
                        return;
                    }
                    if (!EmUtil.getIsLogin()) {
                        // A user who is not logged in is sent to login instead of querying
                        // businesses.
                        JumpUtil.jumpToLogin(HomeActivity.this);
                        return;
                    }
                    presenter.queryZcBusiness(EmUtil.getCompanyId());
                }
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    /**
     * 显示叫车对话框
     */
    private void showTaxiDialog(int type) {
        // Type 0 is the car list with a countdown, type 1 says there is no service here, and type
        // 2 says the order was cancelled. Nothing happens while the screen is finishing or a
        // dialog is already showing.
        if (isFinishing() || taxiDialog.isShowing()) {
            return;
        }
        //有服务权限
        if (type == 0) {
            // An order needs both the address and the coordinates from receiveLoc.
            if (TextUtils.isEmpty(boardingPoint) || boardLatLng == null) {
                ToastUtil.showMessage(this, "未定位到位置,请重试");
                return;
            }
            text_boarding_point.setText(boardingPoint);
            // Any earlier countdown is cancelled first so that two timers cannot both create
            // orders.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Counts down 20 s, updating the label every second, then tries to create the order.
            countDownTimer = new CountDownTimer(20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ts.setText(millisUntilFinished / 1000 + "秒后为您叫车");
                }

                @Override
                public void onFinish() {
                    if (currentZcBusiness == null) {
                        ToastUtil.showMessage(HomeActivity.this, "创建订单失败");
                        closeTaxiDialog();
                        return;
                    }
                    // Cleared so that an exit from an earlier request cannot cancel this new
                    // order.
                    cancelOnCreate = false;
                    spinnerImageView.setVisibility(View.VISIBLE);
                    // onClick compares the label with this exact text to tell that a request is in
                    // flight.
                    ts.setText("正在为您叫车");
                    bt_exit.setText("取消呼叫");
                    //创建订单
                    String passName = XApp.getMyPreferences().getString("passenger_name", "");
                    String passengerPhone = XApp.getMyPreferences().getString("passenger_phone", "");
                    // Appointment time in seconds, i.e. now.
                    long appoitTime = System.currentTimeMillis() / 1000;

                    // Start and end are both the boarding point, told apart only by sort 0/1 and
                    // type 1/3.
                    MapPositionModel start = new MapPositionModel();
                    start.setLatitude(boardLatLng.latitude);
                    start.setLongitude(boardLatLng.longitude);
                    start.setAddress(boardingPoint);
                    start.setDetailAddress(boardingPoint);
                    start.setCity(city);
                    start.setSort(0);
                    start.setType(1);

                    MapPositionModel end = new MapPositionModel();
                    end.setLatitude(boardLatLng.latitude);
                    end.setLongitude(boardLatLng.longitude);
                    end.setAddress(boardingPoint);
                    end.setDetailAddress(boardingPoint);
                    end.setCity(city);
                    end.setSort(1);
                    end.setType(3);


                    List<MapPositionModel> mapPositionModels = new ArrayList<>();
                    mapPositionModels.add(start);
                    mapPositionModels.add(end);

                    // The two points are sent as one JSON array string.
                    String allPosition = new Gson().toJson(mapPositionModels);

                    // Uses the chosen business's id and taxi flag and the modelId of its first
                    // vehicle model.
                    presenter.createOrder(appoitTime
                            ,1.0
                            , currentZcBusiness.getBusinessId()
                            , EmUtil.getCompanyId()
                            , 0
                            , 0
                            , currentZcBusiness.businessVehicleModelVos.get(0).modelId
                            , EmUtil.getPassengerInfo().id
                            , passName
                            , allPosition
                            , passengerPhone
                            , false
                            , 1
                            , 1
                            ,currentZcBusiness.getIsTaxiNormal());
                }
            }.start();
            // Bound after the timer starts; onFinish reads bt_exit only once the dialog is on
            // screen.
            bt_exit = shakeTaxiView.findViewById(R.id.bt_exit);
            bt_exit.setOnClickListener(this);
            taxiDialog.setView(shakeTaxiView);
            //没有服务
        } else if (type == 1) {
            TextView textNoService = noServiceView.findViewById(R.id.text_no_service);
            textNoService.setText("当前地区暂未提供相关服务");
            bt_exit = noServiceView.findViewById(R.id.bt_exit);
            bt_exit.setOnClickListener(this);
            taxiDialog.setView(noServiceView);
            //取消
        } else if (type == 2) {
            // Reuses the no-service view with the cancelled-order text.
            TextView textNoService = noServiceView.findViewById(R.id.text_no_service);
            textNoService.setText("您的订单已取消");
            bt_exit = noServiceView.findViewById(R.id.bt_exit);
            bt_exit.setOnClickListener(this);
            taxiDialog.setView(noServiceView);
        }
        // The dialog cannot be dismissed by back or an outside touch, so it closes only through
        // its buttons or the callbacks.
        taxiDialog.setCanceledOnTouchOutside(false);
        taxiDialog.setCancelable(false);
        taxiDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_exit) {
            // With a known order, cancellation goes through the presenter, and the dialog closes
            // in the cancelOrder callback.
            if (orderId!=-1){
                presenter.cancelOrder(orderId);
            }else {
                // With the request in flight and no id yet, the cancel is deferred until
                // bookOrderCreateSuc receives the id.
                if (ts.getText().toString().equals("正在为您叫车")) {
                    cancelOnCreate = true;
                }
                closeTaxiDialog();
            }
        } else if (v.getId() == R.id.ts) {
            // Tapping the label calls at once: the timer is stopped and onFinish runs now, unless
            // a request is already in flight.
            if (ts.getText().toString().equals("正在为您叫车")) return;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        }
    }

    private void closeTaxiDialog() {
        // Both cancel and dismiss are called so the dialog is hidden whatever its state.
        if (taxiDialog != null) {
            taxiDialog.cancel();
            taxiDialog.dismiss();
        }
        // The countdown label, exit text and spinner are restored so the reused view starts fresh
        // next time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            ts.setText("20秒后为您叫车");
            bt_exit.setText("退出");
            spinnerImageView.setVisibility(View.GONE);
        }
        orderId=-1;
    }
}
