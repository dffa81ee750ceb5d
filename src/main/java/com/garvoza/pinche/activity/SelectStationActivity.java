/*
 * Lets the user pick a station from the list fetched from the server and returns it to the caller
 * as the "station" extra with RESULT_OK. The fetched list is sorted with PinyinComparator, shown
 * in SortAdapter, and indexed by a side letter bar built from each station's firstLetter. Typing
 * in the search box filters the stored full list; before the first non-empty fetch, typing does
 * nothing. The "flag" extra only chooses the hint text.
 */
package com.garvoza.pinche.activity;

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
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.adapter.PinyinComparator;
import com.garvoza.pinche.adapter.SortAdapter;
import com.garvoza.pinche.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectStationActivity extends RxBaseActivity {
    EditText editStation;
    TextView cancelText;

    SwipeRecyclerView swipeRecyclerView;
    private SortAdapter mAdapter;
    TextView dialog;
    SideBar sideBar;
    PinyinComparator pinyinComparator;
    TextView hint;

    /**
     * The full list from the last non-empty fetch; filtering always starts from it, not from what
     * is shown.
     */
    private List<Station> stations;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_select_city;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        editStation = (EditText) findViewById(R.id.edit_station);
        cancelText = (TextView) findViewById(R.id.cancel);
        swipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipe_recycler_view);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        dialog = (TextView) findViewById(R.id.dialog);
        hint = (TextView) findViewById(R.id.hint);
        // Flag 0 means pick-up, 1 drop-off, 2 departure, and any other value destination; a
        // missing extra counts as 0.
        int flag = getIntent().getIntExtra("flag", 0);
        hint.setText(flag == 0 ? "请选择您的上车点" :
                flag == 1 ? "请选择您的下车点" :
                        flag == 2 ? "请选择您的出发地" : "请选择您的目的地");
        initView();
        initData();
    }

    private void initView() {
        sideBar.setTextView(dialog);
        cancelText.setOnClickListener(view -> {
            finish();

        });
        editStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // The list is filtered again on every edit; clearing the text brings back the full
                // list.
                filterData(text);
            }
        });
        initRecycler();
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(linearLayoutManager);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // complete is called right away, before the new request returns.
                initData();
                swipeRecyclerView.complete();
            }

            @Override
            public void onLoadMore() {

            }
        });
        swipeRecyclerView.setLoadMoreEnable(false);
        mAdapter = new SortAdapter(this);
        mAdapter.setOnItemClickListener((view, station) -> {
            Intent intent = new Intent();
            intent.putExtra("station", station);
            setResult(RESULT_OK, intent);
            finish();
        });
        swipeRecyclerView.setAdapter(mAdapter);


        sideBar.setOnTouchingLetterChangedListener(s -> {
            // Only the first character of the touched entry is looked up; -1 means there is no
            // matching section, and nothing scrolls.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
            }

        });
    }

    private void initData() {
        // The comparator must exist before the fetch, because the success callback sorts with it.
        pinyinComparator = new PinyinComparator();
        getData();

    }

    private void getData() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getStations()
                .map(new HttpResultFunc2<List<Station>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<List<Station>>(this, false, false, stations -> {
            // A null or empty response keeps the previous list and index, and only shows a toast.
            if (stations != null && stations.size() != 0) {
                this.stations = stations;
                // The list is sorted in place, so the stored field and the adapter share the same
                // sorted order.
                Collections.sort(stations, pinyinComparator);
                mAdapter.setmData(stations);
                // Collect the distinct first letters for the side index bar
                StringBuilder stringBuilder = new StringBuilder();
                // Letters are added in their first-seen order in the sorted list. For example,
                // firstLetters A, A, B build "A,B,", and split drops the trailing empty part,
                // giving ["A","B"].
                for (int i = 0; i < stations.size(); i++) {
                    Station station = stations.get(i);
                    String sortLetter = station.firstLetter;
                    if (!stringBuilder.toString().contains(sortLetter)) {
                        stringBuilder.append(sortLetter);
                        stringBuilder.append(",");
                    }
                }

                sideBar.reSet(stringBuilder.toString().split(","));
                sideBar.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showMessage(this, "暂未开通任何上下车点");
            }
        })));
    }

    private void filterData(String filterStr) {
        if (stations == null || stations.size() == 0) {
            return;
        }
        List<Station> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // With empty text, the stored list itself is used and then sorted again in place
            // below.
            filterDateList = stations;
        } else {
            filterDateList.clear();
            for (Station station : stations) {
                String name = station.stationName;
                // A station matches when its name contains the text, or when getFirstSpell of the
                // name starts with the text as typed, lowercased or uppercased. For example, if it
                // yielded "BJ", typing "bj" would match through the lowercased form.
                if (name.contains(filterStr) ||
                        PinyinUtils.getFirstSpell(name).startsWith(filterStr) ||
                        PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr) ||
                        PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
                    filterDateList.add(station);
                }
            }
        }
        // The filtered result is sorted again so that it keeps the letter order the side bar uses.
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateList(filterDateList);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
