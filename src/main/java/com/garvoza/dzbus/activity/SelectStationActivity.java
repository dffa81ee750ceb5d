/*
 * Lets the user pick a station from a server list and returns it to the caller as the "station"
 * extra with RESULT_OK. The "flag" extra chooses both the hint and the request: 2 loads departure
 * stations, and any other value loads arrival stations for the "cityCode" extra. Each non-empty
 * load is stored in the stations field and sorted with PinyinComparator. That list then drives the
 * adapter rows, the side bar letters and the text filter. filterData only acts after getData has
 * stored a non-empty list, so typing before then changes nothing.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.SortAdapter;
import com.garvoza.dzbus.entity.PinyinComparator;
import com.garvoza.dzbus.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectStationActivity extends RxBaseActivity {

    EditText editStation;
    TextView cancelText;

    SwipeRecyclerView swipeRecyclerView;
    SideBar sideBar;
    TextView dialog;
    TextView hint;
    private SortAdapter mAdapter;
    PinyinComparator pinyinComparator;

    /**
     * Full sorted result of the last non-empty load; filterData always filters from this list,
     * never from the rows on screen, so deleting characters brings rows back.
     */
    private List<Station> stations;

    /**
     * 2 means departure; AirportLineAdapter sends 3 for arrival, and every value other than 2 is
     * treated as arrival by the request.
     */
    private int flag;
    private String name;
    private String cityCode;//市级编码

    @Override
    public int getLayoutId() {
        return R.layout.activity_dzbus_select_city;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        editStation = findViewById(R.id.edit_station);
        cancelText = findViewById(R.id.cancel);
        swipeRecyclerView = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialog = findViewById(R.id.dialog);
        hint = findViewById(R.id.hint);

        flag = getIntent().getIntExtra("flag", 0);
        hint.setText(flag == 2 ? "请选择您的出发城市" : "请选择您的到达城市");
        name = getIntent().getStringExtra("name");
        // With flag 3 and a non-empty name, the hint names the chosen departure instead of the
        // generic arrival prompt.
        if (!TextUtils.isEmpty(name) && flag == 3) {
            hint.setText(name + "可到达的城市");
        }

        // Only the arrival request reads this; the departure request takes no argument.
        cityCode = getIntent().getStringExtra("cityCode");

        initView();
        initData();
    }

    private void initView() {
        sideBar.setTextView(dialog);
        cancelText.setOnClickListener(v -> finish());

        editStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit, on the whole current text.
                String filterStr = s.toString();
                filterData(filterStr);
            }
        });
        initRecycler();
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(layoutManager);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads, and complete() is called right away, so the indicator
                // stops without waiting for the response.
                initData();
                swipeRecyclerView.complete();
            }

            @Override
            public void onLoadMore() {

            }
        });
        swipeRecyclerView.setLoadMoreEnable(false);

        mAdapter = new SortAdapter(this);
        // The clicked row's Station is read from the view tag stored under R.id.item, and
        // returning it ends this screen.
        mAdapter.setOnItemClickListener(v -> {
            Intent intent = new Intent();
            Station station = (Station) v.getTag(R.id.item);
            intent.putExtra("station", station);
            setResult(RESULT_OK, intent);

            finish();
        });
        swipeRecyclerView.setAdapter(mAdapter);
        sideBar.setOnTouchingLetterChangedListener(s -> {
            // Only the first character of the touched letter is looked up; -1 means no row starts
            // with it, and the list stays where it is.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        });
    }

    private void initData() {
        // A fresh comparator is made before every load, refresh included.
        pinyinComparator = new PinyinComparator();
        getData();
    }

    private void getData() {
        // Both branches share one pipeline: HttpResultFunc2 unwraps the response, the call runs on
        // the io scheduler and the callback on the main thread, and adding it to mRxManager ties
        // the subscription to the base activity.
        mRxManager.add((flag == 2
                ? ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getStartStations()
                : ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getEndStations(cityCode))
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new MySubscriber<>(this, false, false, stations -> {
                    // A null or empty result only shows a toast; the previous list, rows and side
                    // bar stay as they were.
                    if (stations == null || stations.size() == 0) {
                        ToastUtil.showMessage(this, "暂无可用城市");
                        return;
                    }
                    this.stations = stations;

                    Collections.sort(stations, pinyinComparator);
                    mAdapter.setmData(stations);


                    // Collects each distinct first letter once, in sorted order, joined by commas;
                    // letters A, A, B build "A,B," and split drops the trailing empty piece,
                    // giving [A, B].
                    StringBuilder abc = new StringBuilder();
                    for (int i = 0; i < stations.size(); i++) {
                        Station station = stations.get(i);
                        if (!abc.toString().contains(station.firstLetter)) {
                            abc.append(station.firstLetter);
                            abc.append(",");
                        }
                    }
                    sideBar.reSet(abc.toString().split(","));
                    sideBar.setVisibility(View.VISIBLE);
                })));
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr) {
        if (stations == null || stations.size() == 0) {
            return;
        }
        List<Station> filterStations = new ArrayList<>();

        // An empty filter restores the full list, and that same list object is then re-sorted in
        // place.
        if (TextUtils.isEmpty(filterStr)) {
            filterStations = stations;
        } else {
            filterStations.clear();
            for (Station station : stations) {
                String name = station.stationName;
                // A station matches if its name contains the text, or if the string
                // PinyinUtils.getFirstSpell returns for the name starts with it as returned,
                // lower-cased or upper-cased; the typed text is never case-changed, so if that
                // string is "BJ", typing "bj" matches through the lower-case test.
                if (name.contains(filterStr) || PinyinUtils.getFirstSpell(name).startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name)
                        .toLowerCase().startsWith(filterStr) || PinyinUtils.getFirstSpell(name)
                        .toUpperCase().startsWith(filterStr)) {
                    filterStations.add(station);
                }
            }
        }

        Collections.sort(filterStations, pinyinComparator);
        mAdapter.updateList(filterStations);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
