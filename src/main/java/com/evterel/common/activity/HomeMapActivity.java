/*
 * Drives the home screen: a tab strip built from the business list the presenter supplies picks
 * which of four fragments, created by class name, is shown in the map container. The special-car
 * fragment also receives location and order-status updates. Shaking the phone, or calling oneTaxi,
 * asks the presenter for car businesses, and the answer opens a reused dialog. That dialog either
 * reports no service or counts down twenty seconds before creating an order at the last received
 * location. Order success, failure and cancellation return as presenter callbacks, and orderId
 * with cancelOnCreate carry the dialog's state between them. Sensor listening runs from onResume
 * to onPause, and location and push observers from onStart to onStop.
 */
package com.evterel.common.activity;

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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.evterel.common.R;
import com.evterel.common.adapter.CartypeAdapter;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.MapPositionModel;
import com.evterel.common.entity.ZcBusiness;
import com.evterel.common.mvp.home.HomePresenter;
import com.evterel.common.utils.JumpUtil;
import com.evterel.common.widget.SexInfoDialog;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own accelerometer listener and as the click listener for the dialog's countdown
 * button and exit button.
 */
public class HomeMapActivity extends BaseHomeActivity implements SensorEventListener, View.OnClickListener {
    private TabLayout homeMapTl;
    private HomeInfo homeInfo;
    private List<HomeInfo> homeInfoList;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * The list the tabs were last built from; each new list is compared with it so the tabs are
     * rebuilt only when the content differs.
     */
    private List<HomeInfo> currentList;
    private SensorManager sensorManager;
    private Sensor senAccelerometer;
    /**
     * Readings from the last sample accepted after a gap of more than 100 ms, used as the baseline
     * for the next shake check.
     */
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * Time of the last accepted sample in milliseconds; starting at zero makes the first sample's
     * elapsed time huge and its computed speed near zero.
     */
    private long lastUpdate = 0;
    /**
     * Compared with the scaled speed computed in onSensorChanged, not with a raw acceleration.
     */
    private static final int SHAKE_THRESHOLD = 1000;
    /**
     * Each business fragment field stays null until its class is found and instantiated;
     * currentFragment points at the one shown, and identity checks against these fields decide tab
     * positions and back handling.
     */
    private RxBaseFragment currentFragment, zhuancheFragment, dzBusFragment, PincheFragment, airLineFragment;
    private SexInfoDialog dialog;
    private LinearLayout homeMapDispatch;

    /**
     * One dialog reused for every shake; its content is swapped between the call view and the
     * no-service view before each show.
     */
    private AlertDialog taxiDialog;
    private View shakeTaxiView, noServiceView;
    private CountDownTimer countDownTimer;
    /**
     * Id the server returned for the order this dialog created, or -1 while there is none;
     * closeTaxiDialog sets it back to -1.
     */
    private long orderId = -1;
    /**
     * Set when the dialog is exited while the order request is in flight; the order is cancelled
     * as soon as its id arrives.
     */
    private boolean cancelOnCreate;

    private Button ts;
    private Button bt_exit;
    private ProgressBar spinnerImageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_map;
    }

    /**
     * Also asked by showDialog whether other dialogs are pending.
     */
    protected HomePresenter presenter;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        presenter = new HomePresenter(this, this, this);
        taxiDialog = new AlertDialog.Builder(this).create();
        // Both dialog layouts are inflated once and their child views cached, so the countdown
        // text and spinner keep their state between shows until closeTaxiDialog resets them.
        shakeTaxiView = LayoutInflater.from(this).inflate(R.layout.shake_taxi_call, null);
        noServiceView = LayoutInflater.from(this).inflate(R.layout.shake_no_service, null);
        text_boarding_point = shakeTaxiView.findViewById(R.id.text_boarding_point);
        recyclerview_car = shakeTaxiView.findViewById(R.id.recyclerview_car);
        ts = shakeTaxiView.findViewById(R.id.ts);
        ts.setOnClickListener(this);
        spinnerImageView = shakeTaxiView.findViewById(R.id.spinnerImageView);
        // The default accelerometer is looked up once; the listener is registered only while the
        // activity is resumed.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        homeMapTl = findViewById(R.id.home_map_tl);
        homeInfoList = new ArrayList<>();
        findView();
    }

    @Override
    public void onDialogDismiss(int code) {
        // Another dialog closing can make the gender prompt allowed, so its conditions are checked
        // again.
        showDialog();
    }

    private void findView() {
        homeMapDispatch = findViewById(R.id.home_map_dispatch);
        homeMapDispatch.setClickable(true);
        findViewById(R.id.home_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jumpToRegionSelect(HomeMapActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but each fragment is created only while its field is null, so one
        // whose class failed to load is tried again on the next resume.
        initFragment();
        sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means shakes are ignored while another screen covers this one.
        sensorManager.unregisterListener(this);
        if (currentFragment != null) {
            currentFragment.onInvisible();
        }
    }

    private void initFragment() {
        Bundle bundle = new Bundle();
        // Only the special-car fragment receives this bundle; the others are created without
        // arguments.
        bundle.putBoolean("isWindow", true);
        if (zhuancheFragment == null) {
            zhuancheFragment = newFragment("com.quanora.zhuanche.mvp.ZhuancheFragment");
            if (zhuancheFragment != null) {
                zhuancheFragment.setArguments(bundle);
            }
        }
        if (dzBusFragment == null) {
            dzBusFragment = newFragment("com.garvoza.dzbus.fragment.DzBusFragment");
        }
        if (PincheFragment == null) {
            PincheFragment = newFragment("com.garvoza.pinche.fragment.PinCheWebFragment");
        }
        if (airLineFragment == null) {
            airLineFragment = newFragment("com.garvoza.airline.fragments.AirLineFragment");
        }
    }

    private RxBaseFragment newFragment(String className) {
        try {
            // Needs a public no-argument constructor; each of the three caught failures prints the
            // trace and yields null, which leaves that fragment field empty.
            return (RxBaseFragment) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setHomeInfo(List<HomeInfo> domains) {
        // Stored before the tabs are built because getPosition and showDialog read this list.
        homeInfoList = domains;
        setTabLayout(domains);
        // An empty list means no business is offered here, and setRegion then hides the tabs and
        // forces the special-car fragment.
        if (domains.isEmpty()) {
            setRegion(true);
        } else {
            setRegion(false);
        }
    }

    public void setTabLayout(List<HomeInfo> domains) {
        // List equals compares entry by entry, so a new list with equal entries leaves the
        // existing tabs and selection untouched.
        if (currentList == null || !currentList.equals(domains)) {
            currentList = domains;
            if (homeMapTl != null) {
                // Created once and kept, so rebuilding the tabs never stacks a second listener.
                if (tabSelectedListener == null) {
                    tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Reads from currentList, the list the tabs were built from, so the
                            // position matches the tapped tab.
                            homeInfo = currentList.get(tab.getPosition());
                            changeFragment();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    };
                    homeMapTl.setOnTabSelectedListener(tabSelectedListener);
                }
                homeMapTl.removeAllTabs();
                for (HomeInfo domain : domains) {
                    TabLayout.Tab tab = homeMapTl.newTab().setText(domain.getLabel());
                    // Added unselected so adding does not fire the listener; the single explicit
                    // select below picks the fragment.
                    homeMapTl.addTab(tab, false);
                }
                reflex(homeMapTl);
                if (homeMapTl.getTabCount() > 0) {
                    // On the first build the first tab is chosen; afterwards the tab matching the
                    // shown fragment is reselected. Example: with dzBusFragment shown and a new
                    // list of special, country, carpool, getPosition returns 1 and the second tab
                    // is selected.
                    if (currentFragment == null) {
                        if (homeMapTl.getTabAt(0) != null) {
                            homeMapTl.getTabAt(0).select();
                        }
                    } else {
                        if (homeMapTl.getTabCount() >= getPosition()) {
                            homeMapTl.getTabAt(getPosition()).select();
                        }
                    }
                }
            }
        }
    }

    private int getPosition() {
        // Returns the index of the first entry whose value belongs to the shown fragment, with
        // custom and country both mapping to dzBusFragment; returns 0 when nothing matches.
        for (int i = 0; i < homeInfoList.size(); i++) {
            if (currentFragment == zhuancheFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "special") ||
                    (currentFragment == dzBusFragment && (TextUtils.equals(homeInfoList.get(i).getValue(), "custom")
                            || TextUtils.equals(homeInfoList.get(i).getValue(), "country"))) ||
                    (currentFragment == airLineFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "airline")) ||
                    (currentFragment == PincheFragment && TextUtils.equals(homeInfoList.get(i).getValue(), "carpool"))) {
                return i;
            }
        }
        return 0;
    }

    private RxBaseFragment getFragment() {
        // Maps the selected value to a fragment; an unknown value, or a known one whose fragment
        // failed to load, yields null.
        if (TextUtils.equals(homeInfo.getValue(), "special")) {
            return zhuancheFragment;
        } else if (TextUtils.equals(homeInfo.getValue(), "custom")
                || TextUtils.equals(homeInfo.getValue(), "country")) {
            return dzBusFragment;
        } else if (TextUtils.equals(homeInfo.getValue(), "carpool")) {
            return PincheFragment;
        } else if (TextUtils.equals(homeInfo.getValue(), "airline")) {
            return airLineFragment;
        } else {
            return null;
        }
    }

    private void changeFragment() {
        final RxBaseFragment nextFragment = getFragment();
        // A null fragment only shows a notice toast and leaves the current fragment in place.
        if (nextFragment == null) {
            ToastUtil.showMessage(this, "业务正在重新梳理中,敬请期待...");
            return;
        }
        if (nextFragment == currentFragment) {//切换相同的业务
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment is added to the container only the first time; later switches hide and show
        // it, so its view and state survive tab changes.
        if (!nextFragment.isAdded()) {
            ft.add(R.id.home_map_fl, nextFragment);
        }
        if (currentFragment != null) {
            ft.hide(currentFragment);
            // The outgoing fragment is told it is hidden before the commit, and the incoming one
            // is told it is visible after currentFragment is updated, so these calls bracket each
            // fragment's visible period.
            currentFragment.onInvisible();
        }
        ft.show(nextFragment).commit();
        currentFragment = nextFragment;
        currentFragment.onTryVisible();
        // Switching to the special-car fragment can make the gender prompt due, so it is checked
        // after every switch.
        showDialog();
    }

    private void showDialog() {
        /** 当前为专车页面、状态为1、没有其他弹窗且乘客性别未设置时，显示性别弹窗
         */
        if (currentFragment == zhuancheFragment && homeInfoList != null && !homeInfoList.isEmpty() &&
                currentState == 1 && presenter.getDialogListSize() == 0) {
            // A nonzero passenger id is required, and sex values 0 and 3 count as unset; the
            // dialog is built once and shown only if it is not already showing, so repeated checks
            // never stack it.
            PassengerInfoResult passengerInfo = EmUtil.getPassengerInfo();
            if (passengerInfo.id != 0 && (passengerInfo.sex == 3 || passengerInfo.sex == 0)) {
                if (dialog == null) {
                    dialog = new SexInfoDialog(this, null, true);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        if (homeDrawer.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
            homeDrawer.closeDrawer(Gravity.START | Gravity.LEFT);
            return;
        }
        if (currentFragment == zhuancheFragment) {
            // The special-car fragment handles back through the view it exposes, by simulating a
            // click on it.
            currentFragment.getClickView().performClick();
        } else if (currentFragment == PincheFragment) {
            View webView = PincheFragment.getClickView();
            // For the carpool fragment a WebView steps back in its own history; any other view, or
            // none, finishes the activity.
            if (webView == null || !(webView instanceof WebView)) {
                finishActivity();
            } else {
                ((WebView) webView).goBack();
            }
        } else {
            finishActivity();
        }

    }

    /**
     * 用于为TabLayout设置间距
     *
     * @param tabs TabLayout
     */
    public void reflex(final TabLayout tabs) {
        // Posted so it runs after the tab strip has been laid out and the label widths are known.
        tabs.post(() -> {
            try {
                // 拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabs.getChildAt(0);
                // The first tab gets 16 dp on its left, each tab except the last gets 32 dp on its
                // right, and the last tab gets 16 dp. With three tabs the row reads 16, tab, 32,
                // tab, 32, tab, 16.
                int dp16 = ScreenUtils.dip2px(HomeMapActivity.this, 16);
                int dp32 = dp16 + dp16;
                for (int j = 0; j < mTabStrip.getChildCount(); j++) {
                    View tabView = mTabStrip.getChildAt(j);
                    //拿到tabView的textView属性
                    Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                    // Reads the private textView field by reflection; if a tab view has no such
                    // field, the loop stops at that tab and the remaining tabs keep their default
                    // layout.
                    mTextViewField.setAccessible(true);
                    TextView mTextView = (TextView) mTextViewField.get(tabView);
                    tabView.setPadding(0, 0, 0, 0);
                    //因为想要的效果是等于字体长度设置偏移量，所以用TextView最合适
                    int width = 0;
                    // A label not yet laid out reports width 0, so it is measured with an
                    // unspecified size to get its natural width.
                    width = mTextView.getWidth();
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }
                    //设置tab左右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    // The tab becomes exactly as wide as its text, so the margins alone set the
                    // gap between labels.
                    params.width = width; //根据TextView算完TabText的宽高.
                    if (j == 0) {
                        params.leftMargin = dp16;
                    }
                    if (j == mTabStrip.getChildCount() - 1) {
                        params.rightMargin = dp16;
                    } else {
                        params.rightMargin = dp32;
                    }
                    tabView.setLayoutParams(params);//重新设置
                    tabView.invalidate();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setRegion(boolean noServiceBiz) {
        CompanyInfo info = EmUtil.getCompanyInfo();
        // Falls back to the district of the last known location when the company has no area.
        if (TextUtils.isEmpty(info.area)) {
            cusToolbar.setTitle(EmUtil.getLastLoc().district);
        } else {
            cusToolbar.setTitle(info.area);
        }
        // With no business offered, the tabs are hidden and the dispatch view shown. The
        // special-car fragment is then forced in through a synthetic HomeInfo, or only told to
        // show again if it is already current.
        if (noServiceBiz) {
            homeMapDispatch.setVisibility(View.VISIBLE);
            homeMapTl.setVisibility(View.GONE);
            if (currentFragment == zhuancheFragment) {
                currentFragment.onTryVisible();
            } else {//强制切换到专车
                homeInfo = new HomeInfo();
                homeInfo.setValue("special");
                changeFragment();
            }
        } else {
            homeMapDispatch.setVisibility(View.GONE);
            homeMapTl.setVisibility(View.VISIBLE);
            if (currentFragment != null) {
                currentFragment.onTryVisible();
                showDialog();
            }
        }
    }

    @Override
    public void setBannerList(List<AdvInfo> list) {
        // The list itself is not used here; only lunBo is triggered.
        lunBo();
    }

    @Override
    public void setInfo(PassengerInfoResult info) {
        super.setInfo(info);
        // Passenger info may have just brought a sex value, so the gender prompt is checked again.
        showDialog();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        if (zhuancheFragment != null && zhuancheFragment.isAdded()) {
            // Forwarded only once the special-car fragment is attached; updates that arrive
            // earlier are dropped.
            zhuancheFragment.onOrderStatusChange(orderId, status, serviceType);
        }
    }

    @Override
    public void stopRefresh() {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While the dialog is up, further shakes are ignored, so they cannot query businesses or
        // reopen the dialog.
        if (taxiDialog != null && taxiDialog.isShowing()) {//杜绝重复创建
            return;
        }
        Sensor mySensor = event.sensor;
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long curTime = System.currentTimeMillis();
            // 每100毫秒检测一次
            if ((curTime - lastUpdate) > 100) {
                // Samples no more than 100 ms after the last accepted one are skipped entirely, so
                // the check compares readings further apart.
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                // Speed is the change in the sum of the three axes per millisecond, times 10000. A
                // sum change of 15 over 120 ms gives 15 / 120 * 10000 = 1250, above the threshold;
                // a change of 10 gives about 833 and is ignored.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    // A logged-out user is sent to login, and the baseline readings stay unchanged
                    // for that sample.
                    if (!EmUtil.getIsLogin()) {
                        JumpUtil.jumpToLogin(this);
                        return;
                    }
                    // The answer returns through showZcBusType or showNoZc, which open the dialog.
                    presenter.queryZcBusiness(EmUtil.getCompanyId());
                }
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    private void showTaxiDialog(int type) {
        // The dialog is set up only when the activity is not finishing and the dialog is not
        // already shown.
        if (!isFinishing() && !taxiDialog.isShowing()) {
            if (type == 0) {//展示发单模式的一键叫车

                // Without an address and coordinates from receiveLoc no order can be built, so the
                // user is asked to retry and no dialog opens.
                if (TextUtils.isEmpty(boardingPoint) || boardLatLng == null) {
                    ToastUtil.showMessage(this, "未定位到位置,请重试");
                    return;
                }

                text_boarding_point.setText(boardingPoint);

                // Cancels any earlier countdown so two timers never drive the same button text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // Counts down 20 s in 1 s ticks; the finish step, run at the end or on tapping the
                // countdown button, sends the order request.
                countDownTimer = new CountDownTimer(20000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ts.setText(millisUntilFinished / 1000 + "秒后为您叫车");
                    }

                    @Override
                    public void onFinish() {
                        // A new request starts with no pending cancel; pressing exit after this,
                        // before the id arrives, sets it again.
                        cancelOnCreate = false;
                        spinnerImageView.setVisibility(View.VISIBLE);
                        ts.setText("正在为您叫车");
                        bt_exit.setText("取消呼叫");
                        String passengerName = XApp.getMyPreferences().getString("passenger_name", "");
                        String passengerPhone = XApp.getMyPreferences().getString("passenger_phone", "");
                        // Appointment time is now, in seconds since the epoch.
                        long appointTime = System.currentTimeMillis() / 1000;
                        // Pickup and destination are both the boarding point: the first uses sort
                        // 0 and type 1, the second sort 1 and type 3, and the pair is sent as
                        // JSON.
                        MapPositionModel presetPoint = new MapPositionModel();
                        presetPoint.setLatitude(boardLatLng.latitude);
                        presetPoint.setLongitude(boardLatLng.longitude);
                        presetPoint.setAddress(boardingPoint);
                        presetPoint.setDetailAddress(boardingPoint);
                        presetPoint.setCity(city);
                        presetPoint.setSort(0);
                        presetPoint.setType(1);
                        MapPositionModel targetPoint = new MapPositionModel();
                        targetPoint.setLatitude(boardLatLng.latitude);
                        targetPoint.setLongitude(boardLatLng.longitude);
                        targetPoint.setAddress(boardingPoint);
                        targetPoint.setDetailAddress(boardingPoint);
                        targetPoint.setCity(city);
                        targetPoint.setSort(1);
                        targetPoint.setType(3);
                        List<MapPositionModel> mapPositionModelList = new ArrayList<>();
                        mapPositionModelList.add(presetPoint);
                        mapPositionModelList.add(targetPoint);
                        Gson gson1 = new Gson();
                        String mapLocations = gson1.toJson(mapPositionModelList);
                        // Uses the business last picked in the car grid and its first vehicle
                        // model; success arrives in bookOrderCreateSuc and failure in
                        // bookOrderCfeateFailed.
                        presenter.createOrder(appointTime, 1.0, currentZcBusiness.getBusinessId(), EmUtil.getCompanyId(),
                                0L, 0.00, currentZcBusiness.businessVehicleModelVos.get(0).modelId,
                                EmUtil.getPassengerInfo().id, passengerName, mapLocations, passengerPhone,false, 1, 1.00, currentZcBusiness.getIsTaxiNormal());
                    }
                }.start();

                // Looked up in the view about to be shown, so bt_exit refers to the button in the
                // dialog's current content.
                bt_exit = shakeTaxiView.findViewById(R.id.bt_exit);
                bt_exit.setOnClickListener(this);
                taxiDialog.setView(shakeTaxiView);
            } else if (type == 1) {// 当前城市无车运营
                ((TextView) noServiceView.findViewById(R.id.text_no_service)).setText("当前地区暂未提供相关服务");
                bt_exit = noServiceView.findViewById(R.id.bt_exit);
                bt_exit.setOnClickListener(this);
                taxiDialog.setView(noServiceView);
            } else if (type == 2) {// 订单已取消
                ((TextView) noServiceView.findViewById(R.id.text_no_service)).setText("您的订单已取消");
                bt_exit = noServiceView.findViewById(R.id.bt_exit);
                bt_exit.setOnClickListener(this);
                taxiDialog.setView(noServiceView);
            }
            // Outside taps and the back key cannot close it; it closes through the exit button or
            // a presenter callback.
            taxiDialog.setCanceledOnTouchOutside(false);
            taxiDialog.setCancelable(false);

            taxiDialog.show();
        }
    }

    private void closeTaxiDialog() {
        if (taxiDialog != null) {
            taxiDialog.cancel();
            taxiDialog.dismiss();
        }
        // Resets the countdown views to their starting texts so the next shake begins with a fresh
        // dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            ts.setText("20秒后为您叫车");
            bt_exit.setText("退出");
            spinnerImageView.setVisibility(View.GONE);
        }
        // Clearing the id means a later exit press will not cancel an order that has already been
        // handled.
        orderId = -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_exit) {
            // Once the server has returned an order id, exit cancels that order, and the dialog
            // closes in the cancelOrder callback. Before that, exit closes the dialog, and an
            // order already requested is cancelled once its id arrives.
            if (orderId != -1) {
                presenter.cancelOrder(orderId);
            } else {
                // The in-progress text is the sign that the finish step has already sent the
                // request.
                if (ts.getText().toString().equals("正在为您叫车")) {
                    cancelOnCreate = true;
                }
                closeTaxiDialog();
            }
        } else if (v.getId() == R.id.ts) {
            // Once the request is in progress, this button does nothing.
            if (ts.getText().toString().equals("正在为您叫车")) {
                return;
            }
            // Tapping during the countdown stops the timer and runs its finish step at once, so
            // the order is sent immediately.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        }
    }


    public void oneTaxi() {
        // Same query a shake triggers, for callers that start it directly.
        presenter.queryZcBusiness(EmUtil.getCompanyId());
    }

    private RecyclerView recyclerview_car;
    private ZcBusiness currentZcBusiness;//当前选中的叫车类型
    private TextView text_boarding_point;

    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinesses) {
        if (zcBusinesses == null || zcBusinesses.size() == 0) {
            // A null or empty answer shows the no-service dialog.
            showTaxiDialog(1);
        } else {
            for (int i = 0; i < zcBusinesses.size(); i++) {
                // Entries with child business type 3 are removed in place; stepping i back means
                // the next entry, which slides into the same index, is not skipped. Example: types
                // 3, 3, 1 lose both 3s and keep 1.
                if (zcBusinesses.get(i).childBusinessType == 3) {
                    zcBusinesses.remove(i);
                    i--;
                }
            }
            // If only type 3 entries came back, the no-service dialog is shown.
            if (zcBusinesses.isEmpty()) {
                showTaxiDialog(1);
                return;
            }

            // Picking in the grid updates currentZcBusiness, which the countdown's finish step
            // reads.
            CartypeAdapter cartypeAdapter = new CartypeAdapter(zcBusinesses, new CartypeAdapter.ZcCallBack() {
                @Override
                public void callbackBusniess(ZcBusiness zcb) {
                    currentZcBusiness = zcb;
                }
            });
            recyclerview_car.setAdapter(cartypeAdapter);
            // Three cars per row.
            recyclerview_car.setLayoutManager(new GridLayoutManager(this, 3));
            showTaxiDialog(0);
        }
    }

    @Override
    public void showNoZc() {
        showTaxiDialog(1);
    }

    @Override
    public void bookOrderCreateSuc(Long id) {
        // Stored so a later exit press cancels this order; if exit was already pressed while the
        // request was in flight, the order is cancelled at once.
        this.orderId = id;
        if (cancelOnCreate) {
            cancelOnCreate = false;
            presenter.cancelOrder(id);
        }
    }

    @Override
    public void cancelOrder() {
        // Called after the server confirms the cancel; closing here also clears orderId.
        closeTaxiDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so its finish step cannot send an order after the activity is
            // destroyed.
            countDownTimer.cancel();
        }
    }

    @Override
    public void bookOrderCfeateFailed() {
        // Closes the dialog and resets the countdown views so a new shake can start over.
        ToastUtil.showMessage(this, "创建订单失败,请查看是否已有订单");
        closeTaxiDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location and push updates are received only while the activity is started.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTimer();
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    /**
     * Written by receiveLoc, and read when the dialog opens and when the order is built.
     */
    private volatile String boardingPoint;
    private String city;
    private LatLng boardLatLng;

    @Override
    public void receiveLoc(EmLoc loc) {
        boardingPoint = loc.address;
        // Stored even when no fragment is attached, so the shake dialog uses the latest position.
        boardLatLng = new LatLng(loc.latitude, loc.longitude);

        if (zhuancheFragment != null && zhuancheFragment.isAdded()) {
            zhuancheFragment.receiveLoc(loc);
        }
    }

    @Override
    protected void onTimerChange() {

    }

    @Override
    public void onDriverLocChange(long orderId, double latitude, double longitude, float bearing, String serviceType) {

    }
}
