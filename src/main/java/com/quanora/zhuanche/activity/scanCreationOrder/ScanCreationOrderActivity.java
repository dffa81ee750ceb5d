/*
 * Runs a booking screen for one driver identified by a scanned code: it loads that driver's card,
 * lets the passenger set a pickup (from the map centre or a place picker) and a drop-off, prices
 * the route, and creates the order. Control moves between two modes held in isVerifyOrder. In
 * picking mode, camera stops feed reverse geocoding, which leads to a service-area check and a
 * running-order check. Choosing a drop-off switches to confirm mode, where route planning leads to
 * the presenter's price query and then showBudgetFee. The confirm button runs the platform check,
 * then the driver-status check, then qrCodeCreate, and on success opens the trip screen.
 */
package com.quanora.zhuanche.activity.scanCreationOrder;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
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
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.NearDriver;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CsEditor;
import com.evterel.component.utils.CsSharedPreferences;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.MobileInfoUtil;
import com.evterel.component.utils.SmoothMoveUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.MultiStateView;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvoza.service.main.util.SensorEventHelper;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.activity.FeeDetailActivity;
import com.quanora.zhuanche.adapter.LeftWindowAdapter;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.DriverInfoBean;
import com.evterel.common.entity.MapPositionModel;
import com.quanora.zhuanche.entity.PassengerAppBean;
import com.quanora.zhuanche.entity.TaxiPlace;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.entity.ZhuancheConfig;
import com.quanora.zhuanche.mvp.ZhuancheContract;
import com.quanora.zhuanche.mvp.ZhuanchePresenter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reachable through ARouter under this path; it expects a "driverId" string extra, which every
 * driver request parses with Long.parseLong.
 */
@Route(path = "/zhuanche/ScanCreationOrderActivity")
public class ScanCreationOrderActivity extends RxBaseActivity implements ZhuancheContract.View, LocObserver {


    /**
     * Toolbar whose title switches between the scan-order text in picking mode and the
     * confirm-order text once a drop-off is chosen.
     */
    CusToolbar scanBuyCtl;

    /**
     * The map view must receive lifecycle calls from this activity: onCreate in finishCreateView
     * (before getMap) and onDestroy in onDestroy.
     */
    TextureMapView mapView;
    ImageView refresh_btn;

    /**
     * tv_yes only proceeds when both start_place and end_place show non-empty text, so these
     * labels double as the "has a place been chosen" check.
     */
    TextView start_place, end_place, tv_clean, tv_yes;

    /**
     * ll_driver_info and ll_address are visible in picking mode; ll_xiadan (the order panel) is
     * visible only in confirm mode.
     */
    LinearLayout ll_driver_info, ll_address, ll_xiadan;

    /**
     * Two copies of the driver card, one per mode's panel; getDriverInfo fills both from the same
     * response.
     */
    TextView tv_car_number, tv_car, tv_driver, driver_star;
    TextView tv_car_number2, tv_car2, tv_driver2, driver_star2;

    ImageView driver_photo, driver_photo2;

    /**
     * price_state shows loading while a route and price are pending; getDriverInfo hides it for
     * metered trips and shows tv_dabiao instead.
     */
    MultiStateView price_state;
    TextView total_money, coupon_txt, tv_dabiao;

    RelativeLayout rl_security;

    ZhuanchePresenter presenter;

    AMap aMap;
    /**
     * Set only by the map-loaded listener; addCenterMarker draws nothing until it is true.
     */
    private boolean mapLoadOk = false;
    /**
     * Passenger position marker, created on the first receiveLoc call, moved on later ones, and
     * removed while the order status is 25.
     */
    Marker posMarker;
    private boolean mapInCenter = true;//是否在中央 true为在中央
    /**
     * Orientation helper attached to posMarker; registered in finishCreateView and unregistered in
     * onDestroy.
     */
    SensorEventHelper mSensorHelper;
    /**
     * Latest location, first taken from EmUtil.getLastLoc and then replaced by each receiveLoc;
     * while null, place picking and the locate button do nothing.
     */
    private EmLoc location;

    /**
     * Driver car overlay, created, moved and destroyed only through SmoothMoveUtil.
     */
    private MovingPointOverlay driverMarker;

    private Marker startMarker, endMarker;
    /**
     * Marker pinned to the middle of the map view in picking mode, showing the nearby-driver
     * count.
     */
    Marker centerMarker;

    /**
     * startTaxiPlace is filled either from the camera target plus reverse geocoding or from the
     * place picker; endTaxiPlace is filled only from the picker.
     */
    TaxiPlace startTaxiPlace, endTaxiPlace;
    /**
     * Set only by showOrder and cleared by restoreStatus; a null value means no order is being
     * tracked on this screen.
     */
    ZhuancheOrder zhuancheOrder;

    DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Non-null when the last location lies outside the company's city and district codes, in which
     * case moveToLocation and map load centre on the company point instead of the user.
     */
    private CompanyInfo companyInfo;

    /**
     * Last driver position from showDriveMarker, added to the bounds fitted by
     * addStartAndEndZoomLoc.
     */
    LatLng lastLatlng;

    /**
     * Price result from showBudgetFee; qrCodeCreate refuses to create an order while it is null.
     */
    BudgetBean budgetBean;
    /**
     * 0 means no coupon; replaced by each price result and by the coupon picker's result.
     */
    private long couponId = 0;
    private double couponFee;
    /**
     * Markers for nearby drivers; their count is shown on the centre marker.
     */
    private List<Marker> driverMarkers = new ArrayList<>();

    /**
     * Seconds reported by showLeft, -1 until then; qrCodeCreate turns it into minutes, so -1 / 60
     * = 0 and that is raised to 1.
     */
    int totalTime = -1;

    /**
     * false means picking mode and true means confirm mode; only switchFragment changes it.
     */
    private boolean isVerifyOrder = false;

    private long businessId;//呼叫id
    private long companyId;//平台id
    private long modelId;//计费id
    private String driverId;
    /**
     * Set to 1 when the driver's child business type is 2, and sent with the price-free order
     * creation.
     */
    int isTaxiNormal = 0;//是否大表计费
    /**
     * Makes the next camera-stop callback skip once, so a place chosen in the picker is not
     * overwritten by reverse geocoding of the map centre.
     */
    boolean fromSelect = false;//是否通过地址选择的
    boolean isLogin = false;
    @Override
    public int getLayoutId() {
        return R.layout.aty_scan_creation_order;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        scanBuyCtl = findViewById(R.id.scan_order);
        // Back in the toolbar simply closes the screen; no order state is kept.
        scanBuyCtl.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanBuyCtl.setTitle("扫码下单");

        // Id of the scanned driver; it is used by the driver-info, driver-status and
        // order-creation requests.
        driverId = getIntent().getStringExtra("driverId");

        mapView = findViewById(R.id.map_view);
        rl_security = findViewById(R.id.rl_security);
        refresh_btn = findViewById(R.id.refresh_btn);
        start_place = findViewById(R.id.start_place);
        end_place = findViewById(R.id.end_place);
        ll_driver_info = findViewById(R.id.ll_driver_info);
        ll_address = findViewById(R.id.ll_address);
        ll_xiadan = findViewById(R.id.ll_xiadan);
        tv_car_number = findViewById(R.id.tv_car_number);
        tv_car = findViewById(R.id.tv_car);
        tv_driver = findViewById(R.id.tv_driver);
        driver_star = findViewById(R.id.driver_star);
        driver_photo = findViewById(R.id.driver_photo);
        tv_car_number2 = findViewById(R.id.tv_car_number2);
        tv_car2 = findViewById(R.id.tv_car2);
        tv_driver2 = findViewById(R.id.tv_driver2);
        driver_star2 = findViewById(R.id.driver_star2);
        driver_photo2 = findViewById(R.id.driver_photo2);
        price_state = findViewById(R.id.price_state);
        total_money = findViewById(R.id.total_money);
        coupon_txt = findViewById(R.id.coupon_txt);
        tv_dabiao = findViewById(R.id.tv_dabiao);
        tv_clean = findViewById(R.id.tv_clean);
        tv_yes = findViewById(R.id.tv_yes);

        // Listeners are wired before finishCreateView, so they exist before the map and presenter
        // start delivering callbacks.
        onClick();

        finishCreateView(savedInstanceState);

        // Loads the driver card immediately; the ids it stores are needed later for pricing and
        // order creation.
        this.getDriverInfo(driverId);
    }
    /**
     * Requests the driver's details by id on the io scheduler and handles them on the main thread;
     * the subscription is added to the RxManager so it is tied to this activity. The stored
     * businessId, companyId and modelId are later passed to presenter.queryPrice and qrCodeCreate.
     */
    public void getDriverInfo(String driverId) {
        Observable<DriverInfoBean> driverInfoBeanObservable = ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .driverInfo(Long.parseLong(driverId))
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        getRxManager().add(driverInfoBeanObservable.subscribe(new MySubscriber<DriverInfoBean>(this, false, false, bean -> {
            businessId = bean.getBusinessId();
            companyId = bean.getCompanyId();
            modelId = bean.getModelId();
            // A child business type of 2 marks a metered trip: the fixed-price view is hidden and
            // the metered label shown, and isTaxiNormal becomes 1 for order creation.
            if(bean.getChildBusinessType() == 2){
                isTaxiNormal = 1;
                tv_dabiao.setVisibility(View.VISIBLE);
                price_state.setVisibility(View.GONE);
            }else{
                isTaxiNormal = 0;
                tv_dabiao.setVisibility(View.GONE);
                price_state.setVisibility(View.VISIBLE);
            }
            tv_car_number.setText(bean.getVehicleNo());
            // The vehicle line joins model and colour with a middle dot, for example model "A" and
            // colour "white" give "A·white".
            tv_car.setText(bean.getModel() + "·" + bean.getVehicleColor());
            tv_driver.setText(bean.getDriverName());
            driver_star.setText(bean.getDriverScore()+"");

            tv_car_number2.setText(bean.getVehicleNo());
            tv_car2.setText(bean.getModel() + "·" + bean.getVehicleColor());
            tv_driver2.setText(bean.getDriverName());
            driver_star2.setText(bean.getDriverScore()+"");

            // The photo is loaded only when a path is present; the same circular, disk-cached
            // options are applied to both card images, with the image server prefix added to the
            // path.
            if (StringUtils.isNotBlank(bean.getHeadPortrait())) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransform())
                        .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(ScanCreationOrderActivity.this)
                        .load(Config.IMG_SERVER + bean.getHeadPortrait())
                        .apply(options)
                        .into(driver_photo);

                Glide.with(ScanCreationOrderActivity.this)
                        .load(Config.IMG_SERVER + bean.getHeadPortrait())
                        .apply(options)
                        .into(driver_photo2);
            }
        })));

    }
    /**
     * Checks whether the platform allows code ordering before continuing; f chooses the next step:
     * 1 (after the service-area check) checks for a running order, and 2 (after the confirm
     * button) checks the driver's status. Only the first list entry is read, and it must have
     * service type "special" and codeOrder 1, otherwise dialog 2 is shown, whose button closes the
     * screen.
     */
    public void getPassengerApp(int f){//获取
        Observable<List<PassengerAppBean>> passengerAppCreateObservable = ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .passengerApp()
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        getRxManager().add(passengerAppCreateObservable.subscribe(new MySubscriber<List<PassengerAppBean>>(this, false, false, list -> {
            if(list.get(0).getServiceType().equals("special") && list.get(0).getCodeOrder() == 1 ){
                if(f == 1){
                    getRunningOrder();
                }else{
                    getDriverStatus();
                }
            }else{
                showDialogs(2,0L);
            }
        })));
    }

    /**
     * Looks for an unfinished "special" order of this passenger; an empty or null list does
     * nothing, otherwise dialog 1 offers to continue with the first order's id.
     */
    public void getRunningOrder() {
        Observable<List<QuanoraBaseOrder>> runningOrderCreateObservable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRunningOrders("special")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        getRxManager().add(runningOrderCreateObservable.subscribe(new MySubscriber<List<QuanoraBaseOrder>>(this, false, false, list -> {
            if(list == null || list.size() == 0){
            }else{
                showDialogs(1,list.get(0).id);
            }
        })));
    }


    @Override
    public void bookOrderCreatSuc(Long orderId) {

    }


    /**
     * Set-up order matters: the presenter is created first because later steps call it,
     * mapView.onCreate must run before getMap, and initFragment and initMap both need aMap.
     */
    public void finishCreateView(Bundle savedInstanceState) {
        presenter = new ZhuanchePresenter(this, this);

        location = EmUtil.getLastLoc();
        CompanyInfo companyInfo = EmUtil.getCompanyInfo();
        // The map starts centred on the user when the company has neither code or when the
        // location's city and district codes both match the company's; otherwise companyInfo is
        // kept. For example, location district A and company district B in the same city gives
        // mapInCenter false.
        if ((TextUtils.isEmpty(companyInfo.cityCode) && TextUtils.isEmpty(companyInfo.adCode))
                || (TextUtils.equals(location.cityCode, companyInfo.cityCode)
                && TextUtils.equals(location.adCode, companyInfo.adCode))) {
            mapInCenter = true;
            this.companyInfo = null;
        } else {
            mapInCenter = false;
            this.companyInfo = EmUtil.getCompanyInfo();
        }

        PassengerInfoResult infoResult = EmUtil.getPassengerInfo();

        // presenter.queryStatus runs only for a known passenger (id not 0) whose sex field is 2.
        if (infoResult.id != 0 && infoResult.sex == 2) {
            presenter.queryStatus();
        }

        // Both places start empty; onResume only runs the service-area check once the start place
        // has both codes.
        startTaxiPlace = new TaxiPlace();
        endTaxiPlace = new TaxiPlace();

        initView();

        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        initFragment();
        initMap();

        //方向传感器
        mSensorHelper = new SensorEventHelper(this);
        // Orientation updates start here and must be stopped in onDestroy.
        mSensorHelper.registerSensorListener();

        // Login state is read once here; the security and coupon paths read EmUtil.getIsLogin
        // again when used.
        isLogin = EmUtil.getIsLogin();

        presenter.zcConfig();//获取专车配置
    }

    /**
     * Starts in picking mode: driver card, address panel and locate button shown, order panel hidden.
     */
    @Override
    public void initView() {
        refresh_btn.setVisibility(View.VISIBLE);
        ll_driver_info.setVisibility(View.VISIBLE);
        ll_address.setVisibility(View.VISIBLE);
        ll_xiadan.setVisibility(View.GONE);
    }

    public void onClick(){
        // The safety dialog needs a logged-in passenger and is built from stored preferences plus
        // the last location; without login the passenger is sent to the login screen instead.
        rl_security.setOnClickListener(view -> {
            String passengerPhone = "";

            if (EmUtil.getIsLogin()) {
                String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");

                passengerPhone = XApp.getMyPreferences().getString("passenger_phone", "");
                MainDialog mainDialog = new MainDialog(this, EmUtil.getPasId(), Config.APP_KEY,
                        aesPassword, token, 0, null, passengerPhone,
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                mainDialog.show();
            }else{
                JumpUtil.jumpToLogin(this);
                return;
            }
        });

        // Clearing companyInfo makes moveToLocation centre on the user. In confirm mode the button
        // refits start and end instead of recentring.
        refresh_btn.setOnClickListener(v -> {
            if (location == null) return;
            mapInCenter = true;
            companyInfo = null;
            if (!isVerifyOrder){
                moveToLocation();
            }else if (isVerifyOrder){
                addStartAndEndZoomLoc(new LatLng(startTaxiPlace.lat,startTaxiPlace.lng),new LatLng(endTaxiPlace.lat,endTaxiPlace.lng));
            }
        });

        start_place.setOnClickListener(v -> toChosePlace(0));

        end_place.setOnClickListener(v -> toChosePlace(1));

        // The fee breakdown needs a price result with feeDetail; without it only a message is
        // shown.
        total_money.setOnClickListener(v -> {
            if (budgetBean != null && budgetBean.feeDetail != null) {
                Intent intent = new Intent(this, FeeDetailActivity.class);
                intent.putExtra("data", budgetBean.feeDetail);
                intent.putExtra("isFinish",false);
                startActivity(intent);
            } else {
                ToastUtil.showMessage(this, "数据发生错误,请稍候再试");
            }
        });
        // The coupon screen is looked up by class name at run time and started for request code
        // 1011, whose result triggers a new price query; if the class is absent only a stack trace
        // is printed.
        coupon_txt.setOnClickListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setClass(this, Class.forName("com.evterel.personal.activity.SelectCouponActivity"));
                intent.putExtra("serviceType", "special");
                startActivityForResult(intent, 1011);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        });

        // Returns from confirm mode to picking mode.
        tv_clean.setOnClickListener(v -> {
            restoreStatus();
        });

        // Runs the platform check with f = 2, which leads to the driver-status check and then
        // order creation.
        tv_yes.setOnClickListener(v1 -> {
            if(!start_place.getText().toString().isEmpty() && !end_place.getText().toString().isEmpty()){//判断是否选择了上下车位置
                getPassengerApp(2);
            }else{
                Toast.makeText(this, "请选择上下车位置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-runs the service-area check whenever the screen returns to the front with a start place
     * that has both codes, for example after the place picker or login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (startTaxiPlace.cityCode != null && startTaxiPlace.adCode != null){
            queryEnclosure();
        }
    }

    //查询围栏
    public void queryEnclosure(){
        Observable<CompanyInfo> companyInfoObservable =  ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .enclosure(startTaxiPlace.cityCode,startTaxiPlace.adCode, startTaxiPlace.lat,startTaxiPlace.lng)
                    .map(new HttpResultFunc2<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        getRxManager().add(companyInfoObservable.subscribe(new MySubscriber<CompanyInfo>(this, false, false, new HaveErrSubscriberListener<CompanyInfo>() {
            @Override
            public void onNext(CompanyInfo companyInfo) {
                getPassengerApp(1);
            }

            @Override
            public void onError(int code) {
                showDialogs(3,0L);
            }
        })));
    }



    //当前司机是否可接单
    public void getDriverStatus(){
        Observable<Integer> driverStatusCreateObservable =  ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .driverStatus(Long.parseLong(driverId))
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        getRxManager().add(driverStatusCreateObservable.subscribe(new MySubscriber<Integer>(this, false, false, status -> {
            // Status 3 creates the order, other values of 3 or more except 45 show dialog 5, and
            // values below 3 or equal to 45 show dialog 4; for example 10 gives dialog 5 and 45
            // gives dialog 4.
            if (status >=3 && status != 45){
                if(status == 3){
                    qrCodeCreate();
                }else{
                    showDialogs(5,0L);
                }
            }else{
                showDialogs(4,0L);
            }
        })));
    }

    /**
     * Builds the two-stop route JSON (pickup sort 0 type 1, drop-off sort 1 type 3) along with
     * device and location details, and creates the order. It relies on budgetBean having been
     * filled by a price query first, and shows a message instead when it has not.
     */
    public void qrCodeCreate(){
        List<MapPositionModel> mList = new ArrayList<>();
        MapPositionModel model = new MapPositionModel();
        model.setLatitude(startTaxiPlace.lat);
        model.setLongitude(startTaxiPlace.lng);
        model.setAddress(startTaxiPlace.address);
        model.setDetailAddress(startTaxiPlace.detailAddr);
        model.setCity(startTaxiPlace.city);
        model.setSort(0);
        model.setType(1);

        MapPositionModel model1 = new MapPositionModel();
        model1.setLatitude(endTaxiPlace.lat);
        model1.setLongitude(endTaxiPlace.lng);
        model1.setAddress(endTaxiPlace.address);
        model1.setDetailAddress(endTaxiPlace.detailAddr);
        model1.setCity(endTaxiPlace.city);
        model1.setSort(1);
        model1.setType(3);

        mList.add(model);
        mList.add(model1);
        // The two stops are sent as one JSON string of the list.
        String mlJson = new Gson().toJson(mList);

        // Passenger id, device identifiers and the last known location are sent with the order.
        long passengerId = EmUtil.getPasId();
        String mac = MacUtils.getMobileMAC(this);
        String imei = MobileInfoUtil.getIMEI(this);
        String imsi = MobileInfoUtil.getIMSI(this);
        String address = EmUtil.getLastLoc().address;
        double longitude = EmUtil.getLastLoc().longitude;
        double latitude = EmUtil.getLastLoc().latitude;

        // The distance sent is the straight line between the two stops, not the route distance,
        // divided by 1000 and rounded to two decimals; for example 1234.5 becomes "1.23" and then
        // 1.23.
        double realDistance = MapUtil.getLineDistance(new LatLng(model.getLatitude(), model.getLongitude()), new LatLng(model1.getLatitude(), model1.getLongitude()));
        // Integer division turns the seconds from showLeft into whole minutes, so 90 gives 1 and
        // anything under 60, including the initial -1, gives 0, which is then raised to 1.
        int duration =totalTime/60;
        DecimalFormat df = new DecimalFormat("0.00");
        double realDistance2 = Double.parseDouble(df.format(realDistance / 1000d));

        if(duration == 0){
            duration = 1;
        }
        // A distance of 0 (same start and end) is raised to 0.01 so the request never carries
        // zero.
        if(realDistance2 <= 0){
            realDistance2 = 0.01;
        }

        // Creation time is sent in whole seconds since the epoch.
        long currentTime = System.currentTimeMillis()/ 1000;
        String passengerName = XApp.getMyPreferences().getString("passenger_name", "");
        String passengerPhone = XApp.getMyPreferences().getString("passenger_phone", "");

        if (budgetBean == null) {
            ToastUtil.showMessage(this, "数据发生错误,请稍候再试");
            return;
        }
        Observable<Long> qrCodeCreateObservable =  ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .qrCodeCreate(Long.parseLong(driverId), currentTime,budgetBean.budgetFee, businessId,"qr_code_driver",companyId,
                        couponId,couponFee,modelId,passengerId,passengerName,mlJson,"special", passengerPhone,
                        mac, imei, imsi, address, longitude, latitude,false,duration, realDistance2,isTaxiNormal)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());

        // On success the trip screen is opened with the new order id and this screen closes.
        getRxManager().add(qrCodeCreateObservable.subscribe(new MySubscriber<Long>(this, true, true, orderId -> {
            ARouter.getInstance().build("/zhuanche/ZhuancheActivity")
                    .withLong("orderId", orderId)
                    .navigation();
            finish();
        })));
    }

    /**
     * Opens the place picker; type 0 (start) uses request code 0 and picker type 1, and any other
     * type uses request code type and picker type 2. Until a location is known it only shows a
     * message.
     */
    public void toChosePlace(int type) {
        if (location == null) {
            Toast.makeText(this, "定位中,请稍后..", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PlaceActivity.class);

        if (type == 0) {
            intent.putExtra("hint", "请选择起点");
            intent.putExtra("type", 1);
        } else {
            intent.putExtra("hint", "请选择终点");
            intent.putExtra("type", 2);
        }
        startActivityForResult(intent, type);
    }

    @Override
    public void onDestroy() {
        // Releases the driver overlay, map view, presenter and sensor listener together when the
        // activity ends.
        super.onDestroy();
        SmoothMoveUtil.destroy(driverMarker);
        mapView.onDestroy();
        presenter.onDestory();
        mSensorHelper.unRegisterSensorListener();
    }

    @Override
    public void actFinish() {

    }

    /**
     * Returns to picking mode: shows the picking panels, removes start and end markers and the
     * driver overlay, clears the drop-off, order and coupon, stops the presenter's timed order
     * query and recentres. The start place is kept. switchFragment(false) then removes the route
     * and redraws the centre marker.
     */
    public void restoreStatus() {
        refresh_btn.setVisibility(View.VISIBLE);
        ll_driver_info.setVisibility(View.VISIBLE);
        ll_address.setVisibility(View.VISIBLE);
        ll_xiadan.setVisibility(View.GONE);

        if (startMarker != null){
            startMarker.remove();
        }
        if (endMarker != null){
            endMarker.remove();
        }

        SmoothMoveUtil.destroy(driverMarker);
        scanBuyCtl.setTitle("扫码下单");
        end_place.setText("");
        endTaxiPlace.address = null;
        zhuancheOrder = null;
        presenter.cancelQueryInTime();
        moveToLocation();
        couponId = 0;
        switchFragment(false);
    }

    /**
     * Stores each location and keeps the passenger marker in place; while the tracked order has
     * status 25 the marker is removed instead.
     */
    @Override
    public void receiveLoc(EmLoc loc) {
        location = loc;
        //订单状态为25时不显示当前位置
        if (zhuancheOrder != null && zhuancheOrder.status == 25) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }
        if (posMarker == null) {
            MarkerOptions options = new MarkerOptions();
            LatLng mdLatLng = new LatLng(loc.latitude, loc.longitude);
            options.position(mdLatLng);
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_quanora_loc)));
            options.setFlat(true);
            posMarker = aMap.addMarker(options);
        } else {
            posMarker.setPosition(new LatLng(loc.latitude, loc.longitude));
        }
        // 设置位移锚点，将图片位移相应偏移量
        posMarker.setAnchor(0.5f, 0.5f);
        mSensorHelper.setMarker(posMarker);
        // The camera follows the user only while the map has not been moved by hand and the screen
        // is in picking mode.
        if (mapInCenter && !isVerifyOrder) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16));
        }
    }


    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * Switches between picking mode (false) and confirm mode (true) and does nothing when the mode
     * is unchanged. Leaving confirm mode removes the route overlay; entering it clears
     * nearby-driver markers. initToolbar then adds the centre marker only in picking mode.
     */
    private void switchFragment(boolean isVerify) {
        if (isVerifyOrder == isVerify) {
            return;
        }
        isVerifyOrder = isVerify;

        if (!isVerifyOrder) {
            if (drivingRouteOverlay != null) {
                drivingRouteOverlay.removeFromMap();
            }
        } else {
            // Passing an empty list removes every driver marker; the centre-marker redraw it may
            // trigger returns early because isVerifyOrder is already true.
            showNearDriver(new ArrayList<>());
        }
        initToolbar();
    }

    /**
     * With no tracked order the screen goes to picking mode; with one, driver markers are cleared
     * and its start and end are shown and fitted.
     */
    @Override
    public void initFragment() {
        if (zhuancheOrder == null) {
            switchFragment(false);
        } else {
            if (driverMarkers.size() != 0) {
                for (Marker marker : driverMarkers){
                    marker.remove();
                }
            }
            LatLng start = new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng());
            LatLng end = new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng());
            addStartAndEndZoomLoc(start, end);
        }
    }

    @Override
    public void initToolbar() {
        if (!isVerifyOrder) {
            addCenterMarker();
        }
    }

    @Override
    public void finishOrRestore() {
        restoreStatus();
    }

    /**
     * Zoom buttons, rotation, tilt and compass are turned off and pinch zoom centres on the map
     * middle, which keeps the pixel-pinned centre marker over the chosen point.
     */
    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(this));

        // Once tiles are loaded, the position marker and centre marker can be drawn; if
        // companyInfo is set the camera moves to the company point.
        aMap.setOnMapLoadedListener(() -> {
            mapLoadOk = true;
            receiveLoc(location);
            addCenterMarker();

            if (companyInfo != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(companyInfo.lat, companyInfo.lon), 16));
            }
        });
        // Lifting a finger marks the map as moved by the user and records the time;
        // addStartAndEndZoomLoc skips auto-fitting for 10 seconds after that.
        aMap.setOnMapTouchListener((event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mapInCenter = false; //如果地图触控了，地图就去了用户看到的地方
                CsEditor.getInstance().putLong("ZC_TOUCH_TIME", System.currentTimeMillis()).apply();
            }
        });
        // Camera-stop handling is registered only when no order is tracked at the time initMap
        // runs.
        if (zhuancheOrder == null) {
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // In picking mode each camera stop takes the map centre as the new start,
                    // reverse-geocodes it and queries nearby drivers; the stop caused by a picker
                    // selection is skipped once through fromSelect.
                    if (!isVerifyOrder) {
                        if (fromSelect) {
                            fromSelect = false;
                            return;
                        }
                        startTaxiPlace.lat = cameraPosition.target.latitude;
                        startTaxiPlace.lng = cameraPosition.target.longitude;

                        presenter.getAddressByLatlng(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng));
                        presenter.queryNearDriver(startTaxiPlace.lat, startTaxiPlace.lng);
                    }
                }
            });
        }
    }

    /**
     * Reverse-geocoding results update the start place only in picking mode, then the service-area
     * check runs with the new codes.
     */
    @Override
    public void getGeoAddress(String address, String detailAddr, String cityCode, String adCode) {
        if (!isVerifyOrder) {
            startTaxiPlace.address = address;
            startTaxiPlace.detailAddr = detailAddr;
            startTaxiPlace.cityCode = cityCode;
            startTaxiPlace.adCode = adCode;
            start_place.setText(address);

            queryEnclosure();
        }
    }

    /**
     * Redraws the centre marker from a fresh layout each time so the driver count stays current.
     * It reads the stored home list only to decide whether the driver block is shown (hidden when
     * the list is empty). Nothing is drawn before the map has loaded or without a location, and in
     * confirm mode it returns after parsing.
     */
    @Override
    public void addCenterMarker() {
        List<HomeInfo> mList = new ArrayList<>();
        String homeListStr = XApp.getMyPreferences().getString("homeList", "");

        if (!TextUtils.isEmpty(homeListStr)) {
            Gson gson = new Gson();
            mList.addAll(gson.fromJson(homeListStr, new TypeToken<List<HomeInfo>>() {
            }.getType()));
        }

        if (mapLoadOk && location != null) {
            if (isVerifyOrder) {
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
            View centerMarkerView = LayoutInflater.from(this).inflate(R.layout.zhuanche_center_marker, null);
            LinearLayout driverLL = centerMarkerView.findViewById(R.id.driver_ll);

            if (mList.size() == 0) {
                driverLL.setVisibility(View.GONE);
            }

            LinearLayout driver_num_con = centerMarkerView.findViewById(R.id.driver_num_con);
            TextView driver_num = centerMarkerView.findViewById(R.id.driver_num);
            View line = centerMarkerView.findViewById(R.id.line);

            driver_num_con.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // The count shown is the number of driver markers currently on the map.
            driver_num.setText(String.valueOf(driverMarkers.size()));

            // Bottom-centre anchor puts the marker's tip on the map centre, and zIndex 1001 keeps
            // it above the other markers.
            centerMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1f)
                    .zIndex(1001)
                    .icon(BitmapDescriptorFactory.fromView(centerMarkerView)));

            int mapWidth = mapView.getWidth();

            // When the view has not been laid out yet its size is 0, so it is measured with
            // unspecified specs to get a usable width and height.
            if (mapWidth == 0) {
                mapView.measure(0, 0);
                mapWidth = mapView.getMeasuredWidth();
            }
            int mapHeight = mapView.getHeight();

            if (mapHeight == 0) {
                mapView.measure(0, 0);
                mapHeight = mapView.getMeasuredHeight();
            }

            // Pinning by screen pixels keeps the marker fixed in the middle while the map pans
            // under it.
            centerMarker.setPositionByPixels(mapWidth / 2, mapHeight / 2);
        }
    }

    @Override
    public void showOrder(ZhuancheOrder order) {
        // Storing the order before initFragment makes it show the order's start and end instead of
        // picking mode.
        zhuancheOrder = order;
        initFragment();
        initToolbar();
    }

    @Override
    public void showCouponSize(int size) {
    }

    /**
     * Replaces start, end and centre markers with start and end icons, reusing one options object
     * for both. The camera fits both points plus the last driver position, with 50 dp left and
     * right, 110 dp top and 220 dp bottom padding, but only when more than 10 seconds (10000 ms)
     * have passed since the last touch; a touch 4 seconds ago leaves the camera alone.
     */
    @Override
    public void addStartAndEndZoomLoc(LatLng start, LatLng end) {
        if (startMarker != null){
            startMarker.remove();
        }
        if (endMarker != null){
            endMarker.remove();
        }
        if (centerMarker != null){
            centerMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        options.position(start);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_taxi_map_qi)));
        options.setFlat(true);
        startMarker = aMap.addMarker(options);

        options.position(end);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_taxi_map_zhong)));
        options.setFlat(true);
        endMarker = aMap.addMarker(options);
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        boundBuilder.include(start).include(end);
        if (lastLatlng != null) {
            boundBuilder.include(lastLatlng);
        }

        if (System.currentTimeMillis() - CsSharedPreferences.getInstance().getLong("ZC_TOUCH_TIME", 0) > 10000) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(boundBuilder.build(),
                    DensityUtil.dp2px(this, 50),
                    DensityUtil.dp2px(this, 50),
                    DensityUtil.dp2px(this, 110),
                    DensityUtil.dp2px(this, 220)));
        }
    }

    /**
     * Route results are used in confirm mode only; in picking mode the old overlay is removed and
     * nothing else happens. The first path is drawn and its step distances and durations are
     * summed to price the trip.
     */
    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        if (!isVerifyOrder) {
            return;
        }

        drivingRouteOverlay = new DrivingRouteOverlay(
                this, aMap, driveRouteResult.getPaths().get(0),
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(), null);
        drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
        drivingRouteOverlay.setNodeIconVisibility(false);//是否显示节点图标
        drivingRouteOverlay.addToMap();

        float time = 0;
        float distance = 0;

        for (DriveStep step : driveRouteResult.getPaths().get(0).getSteps()) {
            distance += step.getDistance();
            time += step.getDuration();
        }

        // A trip shorter than one minute is counted as 60 seconds so the minutes sent are at least
        // 1; for example 45 s gives 1 minute and 150 s gives 2 after truncation.
        if ((long) (time / 60) == 0) {
            time = 60;
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // Distance is divided by 1000 and rounded to two decimals, so 850 becomes 0.85; a zero
        // result is raised to 0.01.
        double realDistance = Double.parseDouble(df.format(distance / 1000f));

        if (realDistance <= 0) {
            realDistance = 0.01;
        }

        if (isVerifyOrder) {
            // The price request uses the ids from the driver card and the current couponId; its
            // answer arrives in showBudgetFee.
            presenter.queryPrice(businessId, companyId, realDistance, modelId, (long) (time / 60), couponId);
        }
    }

    @Override
    public void showPath(int[] ints, AMapNaviPath aMapNaviPath) {
    }

    /**
     * Stores the price and takes couponId and couponFee from the result, replacing any earlier
     * choice. The amount is shown with two decimals between a two-character prefix and a
     * one-character suffix, and only the amount is coloured (from index 2 to the character before
     * the last).
     */
    @Override
    public void showBudgetFee(BudgetBean budgetBean) {
        this.budgetBean = budgetBean;
        price_state.setStatus(MultiStateView.STATUS_CONTENT);

        couponId = budgetBean.couponId;
        this.couponFee = budgetBean.couponFee;
        price_state.setStatus(MultiStateView.STATUS_CONTENT);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        SpannableString spannableString = new SpannableString("预计" + decimalFormat.format(budgetBean.budgetFee) + "元");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorYellow));
        spannableString.setSpan(foregroundColorSpan, 2, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        total_money.setText(spannableString);

        if (this.budgetBean == null) {
            return;
        }
        // Without login the coupon line invites the passenger to log in; with login it shows the
        // discount when the result has a coupon id, or that none applies.
        if (!EmUtil.getIsLogin()) {
            coupon_txt.setClickable(true);
            coupon_txt.setText("登录后查看优惠券");
            coupon_txt.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if (budgetBean.couponId != 0) {
                coupon_txt.setText("已优惠" + decimalFormat.format(budgetBean.couponFee) + "元");
                coupon_txt.setTextColor(ContextCompat.getColor(this, R.color.colorYellow));
            } else {
                coupon_txt.setText("暂无优惠券可用");
                coupon_txt.setTextColor(ContextCompat.getColor(this, R.color.colorSub));
            }
        }
    }

    /**
     * Redraws all nearby-driver markers from the new list. When the count changes, the centre
     * marker is rebuilt so its number matches.
     */
    @Override
    public void showNearDriver(List<NearDriver> drivers) {
        boolean needMove = false;
        if (drivers.size() != driverMarkers.size()) {
            needMove = true;
        }
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        for (NearDriver driver : drivers) {
            MarkerOptions options = new MarkerOptions();
            LatLng mdLatLng = new LatLng(driver.lat, driver.lng);
            options.position(mdLatLng);
            options.draggable(false);
            // Rotation turns the icon against the driver's bearing and adds the camera's bearing,
            // so bearing 90 with camera bearing 0 gives 270.
            options.rotateAngle(360 - driver.bearing + aMap.getCameraPosition().bearing);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_zhuanche_car_pos)));
            options.setFlat(true);
            Marker marker = aMap.addMarker(options);
            driverMarkers.add(marker);
        }

        if (needMove) {
            addCenterMarker();
        }
    }

    @Override
    public void setLocPos(AMapLocation aMapLocation) {

    }

    /**
     * Keeps the remaining time for order creation and builds HTML-styled distance and time texts
     * for the driver marker's info window. Distances of 1000 m or more use one decimal in
     * kilometres (2500 gives "2.5"), shorter ones whole metres. Seconds become whole minutes, then
     * hours and minutes: 3900 s gives 65 minutes, shown as 1 hour 5 minutes.
     */
    @Override
    public void showLeft(int leftDistance, int leftTime) {
        totalTime = leftTime;
        if (leftDistance / 1000 >= 1) {
            DecimalFormat df = new DecimalFormat("#0.0");
            this.leftDis = "距离<font color='red'><b><tt>" + df.format(leftDistance / 1000.0) +
                    "</tt></b></font>千米";
        } else {
            this.leftDis = "距离<font color='red'><b><tt>" + leftDistance +
                    "</tt></b></font>米";
        }

        int passedTime = leftTime / 60;
        int hour = passedTime / 60;
        int minute = passedTime % 60;

        if (hour > 0) {
            this.leftTime = "预计<font color='red'><b><tt>" +
                    hour + "</tt></b></font>时<font color='red'><b><tt>" +
                    minute + "</tt></b></font>分到达";
        } else {
            this.leftTime = "预计<font color='red'><b><tt>" +
                    minute + "</tt></b></font>分到达";
        }

        Marker marker = SmoothMoveUtil.getMarker(driverMarker);

        // The info window is shown only when a driver overlay already exists.
        if (marker != null) {
            marker.setSnippet(leftDis);
            marker.setTitle(this.leftTime);
            marker.showInfoWindow();
        }
    }

    /**
     * Latest texts built by showLeft, used as the driver marker's snippet and title.
     */
    String leftDis;
    String leftTime;

    /**
     * Driver positions are used only for the tracked order's id and only while its status is above
     * 10 and below 30; once the status reaches 30 the driver overlay is destroyed.
     */
    @Override
    public void showDriverLoc(long orderId, double lat, double lng, float bearing, String serviceType) {
        if (zhuancheOrder != null) {
            if (zhuancheOrder.orderId == orderId) {
                if (zhuancheOrder.status <= 10 || zhuancheOrder.status >= 30) {
                } else {
                    showDriveMarker(lat, lng, bearing);
                }
            }
        }
        if (zhuancheOrder != null && zhuancheOrder.status >= 30) {
            SmoothMoveUtil.destroy(driverMarker);
        }
    }

    /**
     * Moves the driver's car marker smoothly and plans the route from it to the pickup (until
     * status 20) or to the destination.
     */
    @Override
    public void showDriveMarker(double lat, double lng, float bearing) {
        LatLng currentPos = new LatLng(lat, lng);
        // The first position creates the overlay; later positions animate it to the new point.
        if (SmoothMoveUtil.isMarkerNeedCreate(driverMarker)) {
            MarkerOptions options = new MarkerOptions();
            options.position(currentPos);
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_zhuanche_car_pos)));
            options.rotateAngle(360 - bearing + aMap.getCameraPosition().bearing);
            options.anchor(0.5f, 0.5f);
            driverMarker = SmoothMoveUtil.createOverlay(aMap, options);
        } else {
            SmoothMoveUtil.moveTo(driverMarker, currentPos);
        }

        LatLng end;
        if (zhuancheOrder.status <= 20) {
            end = new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng());
        } else {
            end = new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng());
        }
        presenter.routePlanByRouteSearch(currentPos, end);
        // Stored so the next camera fit also includes the driver.
        lastLatlng = currentPos;
    }

    /**
     * Centres on the last location when no companyInfo is held, otherwise on the company point,
     * and sets mapInCenter to match, which controls whether receiveLoc keeps following the user.
     */
    private void moveToLocation() {
        if (companyInfo == null) {
            mapInCenter = true;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(EmUtil.getLastLoc().latitude,
                    EmUtil.getLastLoc().longitude), 16));
        } else {
            mapInCenter = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(companyInfo.lat, companyInfo.lon), 16));
        }
    }

    /**
     * Only RESULT_OK results are handled; each branch assumes the picker returns a "poiItem"
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                startTaxiPlace.lat = poiItem.getLatLonPoint().getLatitude();
                startTaxiPlace.lng = poiItem.getLatLonPoint().getLongitude();
                startTaxiPlace.address = poiItem.getTitle();
                startTaxiPlace.city = poiItem.getCityName();
                startTaxiPlace.detailAddr = poiItem.getSnippet();
                // When the chosen place lacks either code, reverse geocoding is requested to fill
                // them; its result is applied only while in picking mode.
                if (poiItem.getCityCode() == null || poiItem.getAdCode() == null) {
                    presenter.getAddressByLatlng(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng));
                }
                startTaxiPlace.cityCode = poiItem.getCityCode();
                startTaxiPlace.adCode = poiItem.getAdCode();
                start_place.setText(startTaxiPlace.address);

                // fromSelect makes the camera move below skip reverse geocoding once, and
                // mapInCenter false stops location updates from pulling the camera back to the
                // user.
                fromSelect = true;
                mapInCenter = false;
                aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng)));
            } else if (requestCode == 1) {
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                endTaxiPlace.lat = poiItem.getLatLonPoint().getLatitude();
                endTaxiPlace.lng = poiItem.getLatLonPoint().getLongitude();
                endTaxiPlace.address = poiItem.getTitle();
                endTaxiPlace.detailAddr = poiItem.getSnippet();
                endTaxiPlace.city = poiItem.getCityName();
                endTaxiPlace.cityCode = poiItem.getCityCode();
                endTaxiPlace.adCode = poiItem.getAdCode();
                end_place.setText(endTaxiPlace.address);

                // A chosen drop-off switches to confirm mode: picking panels are hidden, the order
                // panel shown and the title changed.
                refresh_btn.setVisibility(View.GONE);
                ll_driver_info.setVisibility(View.GONE);
                ll_address.setVisibility(View.GONE);
                ll_xiadan.setVisibility(View.VISIBLE);
                scanBuyCtl.setTitle("确认下单");

                // Pricing starts here; showPath prices the route only while isVerifyOrder is true,
                // which switchFragment(true) sets.
                queryPrice();
                switchFragment(true);
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                mapInCenter = true;

                addStartAndEndZoomLoc(new LatLng(startTaxiPlace.lat,startTaxiPlace.lng),new LatLng(endTaxiPlace.lat,endTaxiPlace.lng));
            } else if (requestCode == 1011) {
                couponId = data.getLongExtra("couponId", 0);
                queryPrice();
            }
        }
    }

    /**
     * Shows loading and plans the start-to-end route; the price follows through showPath,
     * presenter.queryPrice and showBudgetFee.
     */
    public void queryPrice() {
        price_state.setStatus(MultiStateView.STATUS_LOADING);
        LatLng startLatLng = new LatLng(startTaxiPlace.lat, startTaxiPlace.lng);
        LatLng endLatLng = new LatLng(endTaxiPlace.lat, endTaxiPlace.lng);
        presenter.routePlanByRouteSearch(startLatLng, endLatLng);
    }

    @Override
    public void waitScuccsed() {
        // Needs a tracked order, since it reads zhuancheOrder.orderId.
        presenter.queryOrderInTime(zhuancheOrder.orderId);
    }

    @Override
    public void toCancelOrder() {
        restoreStatus();
    }

    @Override
    public void payFail() {

    }

    @Override
    public void paySuc() {

    }

    @Override
    public void showPayDialog(boolean show, Context context) {

    }

    @Override
    public void payWithLakalaToken(String payChannel, String dataJson, double money) {

    }

    @Override
    public void onCancelOrderSuc() {

    }

    @Override
    public void createOrderSuc(ZhuancheOrder order) {

    }

    @Override
    public void showStatus(String status) {

    }

    @Override
    public void orderNotExist() {

    }

    @Override
    public void showPrePay(ZhuancheOrder zhuancheOrder) {

    }

    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinessList) {

    }

    @Override
    public void showZcConfig(ZhuancheConfig data) {

    }
    /**
     * Shows one of five message dialogs chosen by type, which cannot be closed by touching
     * outside. The secondary button always dismisses and closes the screen. The main button opens
     * the running order for type 1, closes the screen for types 2 and 5, reopens the pickup picker
     * for type 3, and only dismisses for type 4.
     */
    public void showDialogs(int type, long orderId){
        View alertLayout = LayoutInflater.from(this)
                .inflate(R.layout.pop_select, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setView(alertLayout);

        TextView tv_msg = alertLayout.findViewById(R.id.tv_msg);
        // These are the dialog's own buttons from the inflated layout, separate from the
        // activity's fields of the same names.
        TextView tv_clean = alertLayout.findViewById(R.id.tv_clean);
        TextView tv_yes = alertLayout.findViewById(R.id.tv_yes);

        if(type == 1){
            tv_msg.setText("您还有订单未完成，是否继续行程？");
            tv_clean.setVisibility(View.VISIBLE);
            tv_clean.setText("取消");
            tv_yes.setText("确定");
        }else if(type == 2){
            tv_msg.setText("抱歉，平台未开通扫码下单功能，暂时无法向您提供此服务。");
            tv_clean.setVisibility(View.GONE);
            tv_yes.setText("确定");
        }else if(type == 3){
            tv_msg.setText("您当前的位置已超出司机服务范围，暂时不可下单。");
            tv_clean.setVisibility(View.VISIBLE);
            tv_clean.setText("返回");
            tv_yes.setText("更改地址");
        }else if(type == 4){
            tv_msg.setText("当前司机处于未听单状态，请提醒司机上线听单。司机听单后才可完成下单。");
            tv_clean.setVisibility(View.GONE);
            tv_yes.setText("确定");
        }else if(type == 5){
            tv_msg.setText("当前司机正在行程中，暂时无法为您下单。");
            tv_clean.setVisibility(View.GONE);
            tv_yes.setText("确定");
        }

        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        tv_clean.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        tv_yes.setOnClickListener(v -> {
            dialog.dismiss();
            if(type == 1){//继续行程

                // Opens the trip screen for the unfinished order id passed in; this screen stays
                // open underneath.
                ARouter.getInstance().build("/zhuanche/ZhuancheActivity")
                        .withLong("orderId", orderId)
                        .navigation();
            }else  if(type == 2 || type == 5){
                finish();
            }else if( type == 3){//更改地址
                toChosePlace(0);
            }
        });
    }
}
