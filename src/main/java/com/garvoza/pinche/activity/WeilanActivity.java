/*
 * Lets the user pick a pickup point (flag 0) or a drop-off point (flag 1) on an AMap map, limited
 * to service fences drawn as polygons. In free mode (no "data" extra), each time the camera stops,
 * the map center is reverse-geocoded. The result supplies a city code, and fences are fetched for
 * that city whenever it changes. Confirm is enabled only while the center lies inside a fence. In
 * fixed mode, a QueryLineListBean is passed in, gestures are disabled, and the map shows the
 * route's start or end address. Confirm returns a Station and the flag through setResult.
 */
package com.garvoza.pinche.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.ProgressDismissListener;
import com.evterel.component.network.ProgressHandler;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.pinche.MyClickSpan;
import com.garvoza.pinche.MyLinkMovementMethod;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.WeilanInfo;
import com.garvoza.pinche.entity.WeilanResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 微蓝上下车地址选择
 */
public class WeilanActivity extends RxBaseActivity implements ProgressDismissListener {

    MapView mapView;
    AMap aMap;
    TextView textSearch;
    Button confirm;
    ImageView icRefresh;
    private GeocodeSearch mGeocodeSearch;
    /**
     * 随手指移动的活动 0 上车，1 下车
     */
    private int CHOSE_FLAG = 0;
    /**
     * Current selected point: set by toCenter and by each camera stop in free mode, and read by
     * the fence check and by confirm; it stays null until the first toCenter.
     */
    private LatLng centerLatLng = null;
    /**
     * Request code used when launching PlaceActivity for a text search.
     */
    public static final int REQUEST_CODE = 18;
    private TextView textDsc;
    /**
     * When false, the next reverse-geocode result keeps the title already chosen from search
     * rather than overwriting it, then sets this back to true.
     */
    private boolean isResultTextEmpty = true;
    private String cityCode;
    private ProgressHandler progressHandler;
    private QueryLineListBean banciInfo;
    private LinearLayout bottomControl;
    /**
     * Keyed by the fence id from the server result, so a hit in checkIsIn gives the id directly.
     */
    private LongSparseArray<Polygon> polygonMap; //围栏集合
    private Long startStationId; //起点站
    /**
     * Updated only when the center falls inside a fence, so it keeps the last hit while confirm is
     * disabled.
     */
    private long selectedId; //选中的 上下车 点id
    /**
     * Last fence list from the server, used on confirm to look up the station name by selectedId.
     */
    private List<WeilanResult> list;
    /**
     * City code of the last fence request, used so that repeated geocode results for the same city
     * don't refetch.
     */
    private String tempCityCode;

    /**
     * Uses textSearch, icRefresh, bottomControl and aMap, so it relies on initViews having already
     * assigned them.
     */
    @Override
    public void initToolBar() {
        super.initToolBar();
        CHOSE_FLAG = getIntent().getIntExtra("flag", 0);
        // getLongExtra defaults to 0, and 0 is turned into null so the fence request sends no
        // start station instead of id 0.
        startStationId = getIntent().getLongExtra("startStationId", 0);
        if (startStationId == 0) {
            startStationId = null;
        }
        banciInfo = (QueryLineListBean) getIntent().getSerializableExtra("data");
        CusToolbar toolbar = ((CusToolbar) findViewById(R.id.cus_toolbar));
        toolbar.setLeftBack(v -> finish());


        if (banciInfo == null) {
            toolbar.setTitle(CHOSE_FLAG == 0 ? "选择上车点" : "选择下车点");
        } else {
            // Fixed mode: no search, refresh or bottom controls, and no map gestures. The city
            // comes from the route's start or end, and fences are loaded here because the camera
            // handler does no geocoding in this mode.
            toolbar.setTitle(CHOSE_FLAG == 0 ? "上车地址" : "下车地址");
            textSearch.setGravity(Gravity.CENTER);
            icRefresh.setVisibility(View.GONE);
            bottomControl.setVisibility(View.GONE);
            aMap.getUiSettings().setAllGesturesEnabled(false);
            cityCode = CHOSE_FLAG == 0 ? banciInfo.startCityCode : banciInfo.endCityCode;
            getWeilanInfo();
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_select_place_on_map;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        confirm = findViewById(R.id.confirm_button);
        textSearch = findViewById(R.id.text_search);
        icRefresh = findViewById(R.id.ic_refresh);
        textDsc = findViewById(R.id.text_desc);
        // MapView needs its own onCreate with the saved state before getMap and the other
        // lifecycle calls below are forwarded to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        bottomControl = (LinearLayout) findViewById(R.id.bottom_control);
        // Created before initMap and initGeo, because their listeners read it.
        polygonMap = new LongSparseArray<>();

        initMap();
        initGeo();

        icRefresh.setOnClickListener(v -> {
            toCenter();
        });

        initClick();
    }

    /**
     * Free mode moves to the last known location, and the resulting camera stop starts a geocode
     * and fence check. Fixed mode also fills the address text from the route. The current zoom is
     * kept.
     */
    private void toCenter() {
        if (banciInfo == null) {
            centerLatLng = new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude);
        } else {
            if (CHOSE_FLAG == 0) {
                textSearch.setText(banciInfo.startAddress);
                centerLatLng = new LatLng(banciInfo.startLat, banciInfo.startLng);
            } else {
                textSearch.setText(banciInfo.endAddress);
                centerLatLng = new LatLng(banciInfo.endLat, banciInfo.endLng);
            }
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止旋转
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁止倾斜的手势
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true); //以地图中心缩放


        // Runs once the map has loaded, so the camera target and the projection used by
        // addCenterMarker are valid.
        aMap.setOnMapLoadedListener(() -> {
            toCenter();
            addCenterMarker();

        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Only free mode reacts to a finished move: it stores the new center, asks for its
            // address asynchronously and checks the fences against the center right away.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (banciInfo == null) {
                    centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    getAddressByLatlng(centerLatLng);
                    checkIsIn(centerLatLng);
                }

            }
        });
    }

    /**
     * 检查此点位是否在某一围栏内
     *
     * @param latLng
     */
    private void checkIsIn(LatLng latLng) {
        // With no fences loaded, no point can be confirmed.
        if (polygonMap.size() == 0) {
            confirm.setEnabled(false);
            return;
        }
        boolean isIn = false;
        // The first fence containing the point wins; with overlapping fences, the one at the lower
        // index in the sparse array (the smaller id) is chosen.
        for (int i = 0; i < polygonMap.size(); i++) {
            long key = polygonMap.keyAt(i);

            isIn = polygonMap.get(key).contains(latLng);
            if (isIn) {
                selectedId = key;
                break;
            }
        }
        if (isIn) {
            confirm.setEnabled(true);
        } else {
            confirm.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. When the result is OK, data is used without a null check.
        if (resultCode == RESULT_OK) {
            if (data.getParcelableExtra("poiItem") != null) {
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                textSearch.setText(poiItem.getTitle());
                // The tag holds the city name beside the address text, like the geocode branch
                // does.
                textSearch.setTag(poiItem.getCityName());
                // A non-empty title makes the geocode that follows the camera move keep this
                // title. For example, picking a POI titled "Station A" gives false, moveCamera
                // stops, onRegeocodeSearched skips the text update and sets the flag back to true.
                isResultTextEmpty = TextUtils.isEmpty(poiItem.getTitle());
                LatLonPoint llp = poiItem.getLatLonPoint();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(llp.getLatitude(), llp.getLongitude()), aMap.getCameraPosition().zoom));
            } else {
                ToastUtil.showMessage(this, "获取数据失败，请重试");
            }
        }
    }

    /**
     * The pin is placed at the screen pixel of the camera target, anchored at its bottom centre so
     * its tip marks the point. It stays fixed on screen while the map moves under it.
     */
    private void addCenterMarker() {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        Marker marker = aMap.addMarker(new MarkerOptions()
                .title("")
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pinche_pos)));

        marker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    @Override
    public void onProgressDismiss() {

    }

    private void getWeilanInfo() {
        // The code is recorded before the request is sent, so a failed request is not repeated for
        // the same city until the city changes.
        if (TextUtils.equals(tempCityCode, cityCode)) {
            return;
        }
        tempCityCode = cityCode;

        Observable mObservable = ApiManager.getInstance()
                .createApi(Config.HOST, PincheService.class)
                .getWeilanInfo(cityCode, startStationId)
                .map(new HttpResultFunc2<List<WeilanResult>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Old polygons are removed from the map before the array is cleared, because clearing
        // alone would leave them drawn. The center is then rechecked against the new fences.
        mRxManager.add(mObservable.subscribe(new MySubscriber<List<WeilanResult>>(this, false, false, t -> {

            list = t;
            for (int i = 0; i < polygonMap.size(); i++) {
                polygonMap.valueAt(i).remove();
            }
            polygonMap.clear();

            for (WeilanResult result : t) {
                addFenceAndDraw(result);
            }
            checkIsIn(centerLatLng);
        })));
    }

    private void addFenceAndDraw(WeilanResult result) {
        // Fewer than three vertices cannot form an area, so such a fence is neither drawn nor
        // selectable.
        if (result.coordinate == null || result.coordinate.size() < 3) {
            return;
        }
        List<LatLng> latLngList = new ArrayList<>();
        for (WeilanInfo info : result.coordinate) {
            latLngList.add(new LatLng(info.latitude, info.longitude));
        }
        PolygonOptions polygonOption = new PolygonOptions();
        polygonOption.addAll(latLngList);
        // The stroke is opaque green, and the fill uses the same green at alpha 0x33 (about 20%)
        // so the map stays visible underneath.
        polygonOption.strokeColor(Color.parseColor("#089A55"))
                .fillColor(Color.parseColor("#33089A55")).strokeWidth(5);
        Polygon polygon = aMap.addPolygon(polygonOption);
        polygonMap.put(result.id, polygon);
    }

    /**
     * 初始化反查工具，主要用于根据坐标拿到地址
     */
    private void initGeo() {
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // A failed or empty lookup changes neither the city, the fences nor the text.
                if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    return;
                }
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                // Every result updates the city, and getWeilanInfo only fetches again when the
                // code differs from the last request.
                cityCode  = regeocodeResult.getRegeocodeAddress().getCityCode();
                getWeilanInfo();
                if (isResultTextEmpty) {
                    String addressName = regeocodeAddress.getFormatAddress();   // 街道号之内的地址信息（如 北京市朝阳区阜通东大街6号）
                    // The administrative parts are stripped to leave the street part. For example,
                    // 北京市朝阳区阜通东大街6号, with province and city 北京市 and district 朝阳区, becomes 阜通东大街6号.
                    String keyWord = addressName.replace(regeocodeAddress.getProvince(), "")
                            .replace(regeocodeAddress.getCity(), "")
                            .replace(regeocodeAddress.getDistrict(), "")
                            .replace(regeocodeAddress.getTownship(), "");
                    LogUtil.e("tagTest", "查询经纬度对应详细地址：\n" + addressName + "  ");
                    textSearch.setText(keyWord);
                    textSearch.setTag(regeocodeResult.getRegeocodeAddress().getCity());
                    // Fences may have just been replaced, so the center is checked again.
                    checkIsIn(centerLatLng);
                } else {
                    isResultTextEmpty = true;
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
    }

    /**
     * 通过经纬度获取地址
     *
     * @param latLng
     */
    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within a 500-metre radius, with the point given in AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    private void initClick() {
        SpannableString spannableString = new SpannableString("您可以拖动地图快速选择地址，也可以联系客服");
        // Makes the last four characters (联系客服) a clickable span handled by MyClickSpan.
        spannableString.setSpan(new MyClickSpan(this), spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textDsc.setText(spannableString);
        textDsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.click_id) == null) {
                    LogUtil.e("WeilanActivity", "onClick");
                }
            }
        });
        textDsc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag(R.id.long_click_id) == null) {
                    LogUtil.e("WeilanActivity", "onLongClick");
                }
                return true;
            }
        });
        // A ClickableSpan gets taps only through the movement method set on the TextView.
        textDsc.setMovementMethod(MyLinkMovementMethod.getInstance()); // 必须实现此句

        textSearch.setOnClickListener(v -> {
            // Search is offered only in free mode; in fixed mode the address is set by the route.
            if (banciInfo == null) {
                Intent intent1 = new Intent(WeilanActivity.this, PlaceActivity.class);
                String hintString = CHOSE_FLAG == 0 ? "在哪儿接我" : "送我到哪儿";
                intent1.putExtra("hint", hintString);
                startActivityForResult(intent1, REQUEST_CODE);
            }

        });

        // The station name comes from the fence whose id matches selectedId. If the list was never
        // loaded, the address text is used instead. If the list is loaded but no fence matches,
        // the name stays unset.
        confirm.setOnClickListener(v -> {
            if (TextUtils.isEmpty(textSearch.getText())) {
                ToastUtil.showMessage(this, "请选择详细的上车地址");
            } else {
                Station station = new Station();
                station.id = selectedId;
                if (list!=null) {
                    for (WeilanResult result : list) {
                        if (result.id == selectedId) {
                            station.stationName = result.name;
                            break;
                        }
                    }
                }else {
                    station.stationName = textSearch.getText().toString();
                }
                // Coordinates come from the map center, not from the fence, so the exact chosen
                // point is returned.
                station.longitude = centerLatLng.longitude;
                station.latitude = centerLatLng.latitude;
                station.address = textSearch.getText().toString();
                station.cityCode = cityCode;

                Intent intent1 = new Intent();
                intent1.putExtra("station", station);
                intent1.putExtra("flag", CHOSE_FLAG);
                setResult(Activity.RESULT_OK, intent1);
                finish();
            }

        });
    }

}
