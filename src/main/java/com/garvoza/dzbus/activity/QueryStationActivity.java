/*
 * Lists the bus lines between two stations for one day, opens the stop list of a chosen line in a
 * bottom sheet, and then starts QueryBusActivity with the chosen boarding and alighting stops.
 * initViews reads the stations, day and optional line id, and setRecyclerView wires the list and
 * pull-to-refresh to getData. When a line id was passed, the first non-empty load opens that
 * line's stops by itself. loadStationData filters and marks the stops, stores them in data, and
 * shows the sheet. The sheet's button comes back through onClick, which indexes into that stored
 * list, so it depends on loadStationData having run.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.common.StationBean;
import com.evterel.common.entity.Station;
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
import com.garvoza.dzbus.adapter.QueryStationAdapter;
import com.garvoza.dzbus.entity.Busline;
import com.garvoza.dzbus.view.BaseFullBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * QueryStationActivity
 * 查询站点列表
 */
public class QueryStationActivity extends RxBaseActivity implements View.OnClickListener {

    private SwipeRecyclerView queryStationSrv;
    private FrameLayout queryStationFl;

    private QueryStationAdapter adapter;

    private Station startStation;
    private Station endStation;
    private String day;
    /**
     * Set to -1 when the intent carries no "id". The -1 value turns off the automatic opening of a
     * line.
     */
    private long lineId;
    /**
     * Set on the first non-empty load even if no line matches, so a pull-to-refresh never reopens
     * the sheet.
     */
    private boolean isLoaded;

    /**
     * The filtered stop list from the most recent loadStationData. The sheet button's position
     * tags index into it.
     */
    private ArrayList<StationBean> data;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.query_station_ct);
        // Needs startStation and endStation, which initViews reads from the intent, to be set
        // before this runs.
        cusToolbar.setTitle(startStation.stationName + "-" + endStation.stationName).setSelect(true);
        cusToolbar.setLeftBack(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_station;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");
        lineId = getIntent().getLongExtra("id", -1);

        queryStationSrv = findViewById(R.id.query_station_srv);
        queryStationFl = findViewById(R.id.query_station_fl);

        setRecyclerView();
    }

    private void setRecyclerView() {
        adapter = new QueryStationAdapter(this, startStation);
        adapter.setOnClickListener(this);
        queryStationSrv.setLayoutManager(new LinearLayoutManager(this));
        queryStationSrv.setAdapter(adapter);
        // Only pull-to-refresh reloads the list; onLoadMore is left empty because there is no
        // paging.
        queryStationSrv.setLoadMoreEnable(false);
        queryStationSrv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Initial load; later loads come only from onRefresh.
        getData();

    }

    private void getData() {
        // Results are observed on the main thread because onNext changes views and the adapter.
        Observable<List<Busline>> observable = ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getBusLine(startStation.cityCode, endStation.cityCode, day)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable
                .subscribe(new MySubscriber<List<Busline>>(this, false, false, new HaveErrSubscriberListener<List<Busline>>() {
                    @Override
                    public void onNext(List<Busline> list) {
                        // Ends the refresh indicator on success, and onError below does the same
                        // on failure, so the spinner never stays up.
                        queryStationSrv.complete();
                        // An empty result only shows the placeholder and leaves the adapter's
                        // earlier rows in place.
                        if (list.isEmpty()) {
                            queryStationFl.setVisibility(View.VISIBLE);
                        } else {
                            queryStationFl.setVisibility(View.GONE);
                            adapter.setData(list);

                            if (lineId != -1 && !isLoaded) {
                                isLoaded = true;
                                for (Busline busline : list) {
                                    if (busline.id == lineId) {
                                        loadStationData(lineId, busline.startStationId, busline.endStationId);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {
                        queryStationSrv.complete();
                    }
                })));
    }

    @Override
    public void onClick(View v) {
        // Toolbar and left icon clicks close the screen. The sheet button opens the bus query. Any
        // other click is taken as a line row.
        if (v.getId() == R.id.query_station_ct) {
            finish();
        } else if (v.getId() == R.id.dialog_query_station_bt) {
            // Positions set on the sheet button that point into data, the list stored by
            // loadStationData.
            int upPosition = (int) v.getTag(R.id.up_position);
            int downPosition = (int) v.getTag(R.id.down_position);
            Intent intent = new Intent(this, QueryBusActivity.class);
            intent.putExtra("day", day);
            // startSequence is sent only for the boarding stop. QueryBusActivity passes its
            // default of 1 when it is absent.
            intent.putExtra("startId", data.get(upPosition).id);
            intent.putExtra("startName", data.get(upPosition).name);
            intent.putExtra("startAddress", data.get(upPosition).address);
            intent.putExtra("startSequence", data.get(upPosition).sequence);
            intent.putExtra("endId", data.get(downPosition).id);
            intent.putExtra("endName", data.get(downPosition).name);
            intent.putExtra("endAddress", data.get(downPosition).address);
            startActivity(intent);
        } else if (v.getId() == R.id.left_icon) {
            //左侧返回按钮
            finish();
        } else {
            // Line rows carry the line id and its start and end station ids as view tags.
            loadStationData((long) v.getTag(R.id.dz_line_id), (long) v.getTag(R.id.dz_start_id), (long) v.getTag(R.id.dz_end_id));
        }
    }

    private void loadStationData(long lineId, long startId, long endId) {

        mRxManager.add(ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getLineDetailByLineId(lineId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, data -> {
                    // An empty stop list opens no sheet.
                    if (data.size() > 0) {
                        Iterator<StationBean> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            StationBean stationBean = iterator.next();
                            // Stops with onOff 0 are dropped. The iterator's remove is used so
                            // that removing during the loop does not break the iteration.
                            if (stationBean.onOff == 0) {
                                iterator.remove();
                            }
                        }

                        // A position stays -1 when no stop matches. The positions are taken after
                        // filtering, so they index the same list that is stored and passed on.
                        int upPosition = -1;
                        int downPosition = -1;
                        for (int i = 0; i < data.size(); i++) {
                            // A stop can be the boarding stop only when its onOff is 1 or 3. If
                            // several stops match, the last one wins.
                            if (data.get(i).id == startId && (data.get(i).onOff == 1 || data.get(i).onOff == 3)) {
                                data.get(i).isTop = true;
                                upPosition = i;
                            }

                            // A stop can be the alighting stop only when its onOff is 2 or 3.
                            if (data.get(i).id == endId && (data.get(i).onOff == 2 || data.get(i).onOff == 3)) {
                                data.get(i).isDown = true;
                                downPosition = i;
                            }
                        }

                        // The lambda parameter hides the field of the same name, so "this." is
                        // needed to store the list for onClick.
                        this.data = data;
                        BaseFullBottomSheetDialogFragment fragment = new BaseFullBottomSheetDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("data", data);
                        bundle.putInt("topIndex", upPosition);
                        bundle.putInt("downIndex", downPosition);
                        fragment.setArguments(bundle);
                        // Clicks in the sheet, including its confirm button, are sent back to this
                        // activity's onClick.
                        fragment.setOnClickListener(this);
                        fragment.show(getSupportFragmentManager(), "tag");
                    }
                })));

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
