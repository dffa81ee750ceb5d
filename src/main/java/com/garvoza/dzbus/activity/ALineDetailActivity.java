/*
 * Shows the stop-by-stop detail of one schedule and lets a pull refresh it. Intent extras supply
 * the start and end names and ids, the schedule id, and a needCar flag. The schedule detail
 * fetched from BusService is pushed into TimerAdapter. initView must run before initData, because
 * the fetch callback uses the list and adapter that initView creates. Pull-to-refresh repeats the
 * same fetch with the stored scheduleId.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.TimerAdapter;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ALineDetailActivity extends RxBaseActivity {


    private TextView alineDetailStart;
    private TextView alineDetailEnd;
    private SwipeRecyclerView mRecyclerView;
    private TimerAdapter timerAdapter;

    /**
     * Read once from the "id" extra in initData and reused by every refresh. It is null if that
     * extra is missing.
     */
    private String scheduleId;
    /**
     * getLongExtra defaults to 0, so this and endId are zero when the extras are absent.
     */
    private long startId;
    private long endId;
    /**
     * Only when this is true does the adapter receive the current station id and status.
     */
    private boolean needCar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_aline_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initView();

        initData();
    }

    private void initData() {
        String start = getIntent().getStringExtra("start");
        String end = getIntent().getStringExtra("end");
        startId = getIntent().getLongExtra("startId", 0);
        endId = getIntent().getLongExtra("endId", 0);


        alineDetailStart.setText(start);
        alineDetailEnd.setText(end);

        scheduleId = getIntent().getStringExtra("id");
        needCar = getIntent().getBooleanExtra("needCar", false);
        getScheduleData();
    }

    /**
     * Each call, the first one and every refresh, rebinds the same intent ids and replaces the
     * adapter's stations with the fresh response.
     */
    private void getScheduleData() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getScheduleDetail(scheduleId)
                .map(new HttpResultFunc2<LineDetailBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<LineDetailBean>(this,
                false, false, new HaveErrSubscriberListener<LineDetailBean>() {
            @Override
            public void onNext(LineDetailBean objectList) {
                mRecyclerView.setRefreshing(false);
                // bindId, the optional current station, and bindTime all reach the adapter before
                // setData hands over the station list.
                timerAdapter.bindId(startId, endId);
                if (needCar) {
                    // When needCar is false this step is skipped, and no current-station data is
                    // passed on this response.
                    timerAdapter.setCurrentId(objectList.getCurrentStationId(), objectList.getCurrentStationStatus());
                }
                timerAdapter.bindTime(objectList.getFirstHour());
                timerAdapter.setData(objectList.getStations());
            }

            @Override
            public void onError(int code) {
                // An error only stops the spinner; the rows from the last successful load stay on
                // screen.
                mRecyclerView.setRefreshing(false);
            }
        })));
    }

    private void initView() {
        ((CusToolbar) findViewById(R.id.cus_toolbar)).setTitle("线路详情").setLeftBack(v -> finish());

        alineDetailStart = findViewById(R.id.aline_detail_start);
        alineDetailEnd = findViewById(R.id.aline_detail_end);
        mRecyclerView = findViewById(R.id.swipe_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // VERTICAL is already the default orientation of LinearLayoutManager, so this line only
        // makes it explicit.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        timerAdapter = new TimerAdapter(this);
        mRecyclerView.setAdapter(timerAdapter);
        // Load-more is off, so the empty onLoadMore is never needed.
        mRecyclerView.setLoadMoreEnable(false);
        mRecyclerView.setRefreshEnable(true);
        mRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getScheduleData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
