/*
 * Lets the user pick a service area and then switches the app to that area's company. getData
 * chains two backend calls: the region list, then the user's common areas when logged in. It sorts
 * the cities by pinyin, puts a header row for the current location first, and fills the list and
 * the side letter bar. Picking an area, either directly or through AreaSelectActivity, runs
 * getCompany. getCompany turns the callback-based AMap district search into an Rx chain through
 * the shared subscriber field, finds the area's center point, refreshes the token for the new
 * company when logged in, saves the company info, posts a RegionChangeEvent and finishes.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.RegionSelectAdapter;
import com.evterel.common.entity.NewToken;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.common.entity.RegionChangeEvent;
import com.evterel.common.entity.RegionItem;
import com.evterel.common.widget.PinyinComparator;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegionSelectActivity extends RxBaseActivity implements DistrictSearch.OnDistrictSearchListener {

    /**
     * Cities from getRegionList. The field is replaced inside the flatMap of getData, and after
     * sorting the header row is inserted at index 0, so every later position includes the header.
     */
    private List<RegionItem> regionList;
    private LinearLayoutManager manager;
    private SwipeRecyclerView regionSelectRv;
    private RegionSelectAdapter mAdapter;
    private SideBar regionSelectSb;
    private TextView regionSelectTv;
    private PinyinComparator pinyinComparator;
    /**
     * Written by getCompany's OnSubscribe and read by onDistrictSearched. Only the most recent
     * search's subscriber is kept, so the callback always emits into the latest chain.
     */
    private Subscriber<? super DistrictResult> subscriber;
    /**
     * Reset and filled in getCompany's doOnNext and read in its onNext. A null value is turned
     * into an error before onNext can run.
     */
    private LatLonPoint latLonPoint;

    @Override
    public int getLayoutId() {
        return R.layout.activity_region_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result whose "data" extra holds a RegionAreaItem is treated as the chosen area,
        // whatever the request code.
        if (resultCode == RESULT_OK) {
            RegionAreaItem areaDataDTO = (RegionAreaItem) data.getSerializableExtra("data");
            if (areaDataDTO != null) {
                getCompany(areaDataDTO);
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        regionList = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        regionSelectRv = findViewById(R.id.regionSelectRv);
        regionSelectSb = findViewById(R.id.regionSelectSb);
        regionSelectTv = findViewById(R.id.regionSelectTv);

        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        regionSelectRv.setLayoutManager(manager);
        // Pull-to-refresh reloads both lists through getData. Load-more is disabled just below, so
        // onLoadMore stays empty.
        regionSelectRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        regionSelectRv.setLoadMoreEnable(false);

        mAdapter = new RegionSelectAdapter(this);
        // A non-null item is a city row, and its areas are handed to AreaSelectActivity, whose
        // answer returns in onActivityResult. A null item means the clicked view carries the area
        // itself in its tag, and that area is applied at once.
        mAdapter.setOnItemClickListener((view, item) -> {
            if (item != null) {
                Intent intent = new Intent(RegionSelectActivity.this, AreaSelectActivity.class);
                intent.putExtra("region", item.simpleCompanyAreaVoList);
                startActivityForResult(intent, 100);
            } else {
                RegionAreaItem areaDataDTO = (RegionAreaItem) view.getTag();
                if (areaDataDTO != null) {
                    getCompany(areaDataDTO);
                }
            }

        });
        regionSelectRv.setAdapter(mAdapter);
        // Scrolls so the first row of the touched letter's section sits at the top. -1 means no
        // row has that letter, and the touch is ignored.
        regionSelectSb.setOnTouchingLetterChangedListener(s -> {
            int position = mAdapter.getPositionForSection(s);
            if (position != -1) {
                manager.scrollToPositionWithOffset(position, 0);
            }
        });
        regionSelectSb.setTextView(regionSelectTv);
        getData();
    }

    /**
     * The "↑" letter gives the header its own entry in the side bar. Its label joins the city and
     * district of the last known location with "-", and its areas are the common list from the
     * second request.
     */
    private RegionItem addHeader(ArrayList<RegionAreaItem> simpleCompanyAreaVoList) {
        RegionItem item = new RegionItem();
        item.cityFirstPinyin = "↑";
        item.city = EmUtil.getLastLoc().city + "-" + EmUtil.getLastLoc().district;
        item.simpleCompanyAreaVoList = simpleCompanyAreaVoList;
        return item;
    }

    private void getData() {
        // The region request runs first; the common-list request is chained after it only when
        // logged in. When logged out, a locally built result with code 1 and no data goes through
        // the second HttpResultFunc2 instead, so both paths reach the same onNext.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRegionList()
                .map(new HttpResultFunc2<>())
                .flatMap(new Func1<List<RegionItem>, Observable<EmResult2<ArrayList<RegionAreaItem>>>>() {
                    @Override
                    public Observable<EmResult2<ArrayList<RegionAreaItem>>> call(List<RegionItem> regionItems) {
                        // Kept in the field because onNext only receives the common list and still
                        // needs the cities.
                        regionList = regionItems;
                        if (EmUtil.getIsLogin()) {
                            return ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getCommonList(EmUtil.getPasId());
                        } else {
                            EmResult2<ArrayList<RegionAreaItem>> emResult2 = new EmResult2<>();
                            emResult2.setCode(1);
                            return Observable.just(emResult2);
                        }
                    }
                })
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber(this, false, false, new HaveErrSubscriberListener<ArrayList<RegionAreaItem>>() {
            @Override
            public void onNext(ArrayList<RegionAreaItem> arrayList) {
                // With no cities the user gets a message that no region is open yet, and the
                // screen closes.
                if (regionList == null || regionList.size() == 0) {
                    ToastUtil.showMessage(RegionSelectActivity.this, "暂未开通任何区域");
                    onBackPressed();
                } else {
                    // Copies each city's code and name into its areas, because getCompany and the
                    // search keywords read cityCode and city from the area alone.
                    for (RegionItem regionItem : regionList) {
                        for (RegionAreaItem area : regionItem.simpleCompanyAreaVoList) {
                            area.cityCode = regionItem.cityCode;
                            area.city = regionItem.city;
                        }
                    }
                    // Sorting happens before the header is inserted, so the header stays first and
                    // is not placed by the comparator.
                    Collections.sort(regionList, pinyinComparator);

                    regionList.add(0, addHeader(arrayList));

                    mAdapter.setmData(regionList);
                    // Collects each first letter once, in list order. For example ↑, A, A, B
                    // yields "↑,A,B,", and split drops the trailing empty piece, leaving three
                    // letters for the side bar.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < regionList.size(); i++) {
                        RegionItem regionItem = regionList.get(i);
                        if (!sb.toString().contains(regionItem.cityFirstPinyin)) {
                            sb.append(regionItem.cityFirstPinyin);
                            sb.append(",");
                        }
                    }
                    String[] split = sb.toString().split(",");
                    regionSelectSb.reSet(split);
                    regionSelectSb.setVisibility(View.VISIBLE);

                    // Ends the refresh state. The empty branch above leaves the screen instead.
                    regionSelectRv.complete();
                }
            }

            @Override
            public void onError(int code) {
                // Only the refresh state is ended on failure; the list keeps whatever it showed
                // before.
                regionSelectRv.complete();
            }
        })));

    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.regionSelectCtb);
        cusToolbar.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("选择城市");
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        // Any code other than 1000 fails the chain with a retry message, so getCompany's onNext
        // never runs.
        if (districtResult.getAMapException().getErrorCode() == 1000) {
            subscriber.onNext(districtResult);
        } else {
            subscriber.onError(new ApiException("获取信息失败,请重试"));
        }
    }

    /**
     * 获取公司信息
     */
    private void getCompany(final RegionAreaItem regionAreaItem) {
        // Stores this chain's subscriber in the field and starts the asynchronous search. The
        // result comes back through onDistrictSearched, which emits it or fails the chain.
        Observable.create(new Observable.OnSubscribe<DistrictResult>() {
            @Override
            public void call(Subscriber<? super DistrictResult> subscriber) {
                RegionSelectActivity.this.subscriber = subscriber;
                DistrictSearch mDistrictSearch = new DistrictSearch(RegionSelectActivity.this);
                DistrictSearchQuery mDistrictSearchQuery = new DistrictSearchQuery();
                // The search uses the city name, which was copied into the area in getData.
                mDistrictSearchQuery.setKeywords(regionAreaItem.city);// 传入关键字
                mDistrictSearchQuery.setShowBoundary(true);
                mDistrictSearch.setQuery(mDistrictSearchQuery);
                mDistrictSearch.setOnDistrictSearchListener(RegionSelectActivity.this);// 绑定监听器
                mDistrictSearch.searchDistrictAsyn();// 开始搜索
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnNext(new Action1<DistrictResult>() {
            @Override
            public void call(DistrictResult districtResult) {
                latLonPoint = null;
                ArrayList<DistrictItem> list = districtResult.getDistrict();
                // Looks through the sub-districts of every returned district for one whose city
                // code and adcode both match the area. If several match, the last one's center is
                // kept.
                for (DistrictItem districtItem : list) {
                    List<DistrictItem> citys = districtItem.getSubDistrict();
                    for (DistrictItem cityItem : citys) {
                        if (TextUtils.equals(cityItem.getCitycode(), regionAreaItem.cityCode) && TextUtils.equals(cityItem.getAdcode(), regionAreaItem.adCode)) {
                            latLonPoint = cityItem.getCenter();
                        }
                    }
                }
                // On no match the thrown error fails the chain, so neither the flatMap below nor
                // onNext runs.
                if (latLonPoint == null) {
                    throw new ApiException("获取中心点失败,请重试");
                }
            }
        }).flatMap(new Func1<DistrictResult, Observable<NewToken>>() {
            @Override
            public Observable<NewToken> call(DistrictResult districtResult) {
                // When logged in, the stored token is refreshed for the chosen company. When
                // logged out, an empty NewToken goes on without a request.
                if (EmUtil.getIsLogin()) {
                    return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                            .refreshToken(XApp.getMyPreferences().getString("sp_token", ""), regionAreaItem.companyId)
                            .map(new HttpResultFunc2<NewToken>());
                } else {
                    return Observable.just(new NewToken());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubscriber(this, true, false, new NoErrSubscriberListener<NewToken>() {
            @Override
            public void onNext(NewToken token) {
                // The token is written back only when logged in, because the logged-out path
                // carries an empty NewToken.
                if (EmUtil.getIsLogin()) {
                    XApp.getEditor().putString("sp_token", token.token).apply();
                }
                // Everything but modeType comes from the chosen area and the found center point.
                // modeType is carried over from the company info stored now.
                CompanyInfo info = new CompanyInfo();
                info.id = regionAreaItem.companyId;
                info.cityCode = regionAreaItem.cityCode;
                info.adCode = regionAreaItem.adCode;
                info.lat = latLonPoint.getLatitude();
                info.lon = latLonPoint.getLongitude();
                info.city = regionAreaItem.city;
                info.area = regionAreaItem.area;
                info.modeType = EmUtil.getCompanyInfo().modeType;
                // The new company is saved as JSON before the event is posted, and RESULT_OK tells
                // the caller the region changed.
                XApp.getEditor().putString("SP_COMPANY_INFO", new Gson().toJson(info)).apply();

                EventBus.getDefault().post(new RegionChangeEvent(info));
                ToastUtil.showMessage(RegionSelectActivity.this, "服务区域改变成功");
                setResult(RESULT_OK);
                finish();
            }
        }));
    }
}
