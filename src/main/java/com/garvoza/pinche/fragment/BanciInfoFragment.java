/*
 * Shows the schedules between two stations on one day. setArguments caches the day and both
 * stations, and lazyLoad and pull-to-refresh both call loadData. loadData requests the schedules,
 * flattens every result's scheduleQueryVos into QueryLineListBean rows filled with the cached
 * station details, appends a footer row and hands the list to BanciInfoAdapter. Tapping a row
 * opens seat selection or order creation depending on the row's model, while the footer's button
 * and the empty-state button both dial the company phone.
 */
package com.garvoza.pinche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.activity.CreateActivity;
import com.garvoza.pinche.adapter.BanciInfoAdapter;
import com.garvoza.pinche.entity.BanciResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BanciInfoFragment extends RxLazyFragment {

    SwipeRecyclerView swipeRecyclerView;
    TextView          noTicket;
    TextView callServer;

    BanciInfoAdapter adapter;

    /**
     * These are set only through setArguments, and loadData reads startStation.id and
     * endStation.id, so arguments carrying both stations must be supplied before the first load.
     */
    String  day;
    Station startStation;
    Station endStation;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // With null args the fields stay unset and keep any values from an earlier call.
        if (args != null) {
            day = args.getString("day");
            startStation = (Station) args.getSerializable("startStation");
            endStation = (Station) args.getSerializable("endStation");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pinche_banci;
    }

    @Override
    public void finishCreateView(Bundle state) {
        swipeRecyclerView = $(R.id.swipe_recycler_view);
        noTicket = $(R.id.no_ticket);
        callServer = $(R.id.tv_call_server);
        // Pull-to-refresh reloads the whole list; load-more is disabled below, so onLoadMore is
        // left empty.
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(layoutManager);
        swipeRecyclerView.setLoadMoreEnable(false);
        adapter = new BanciInfoAdapter(getActivity());
        // One listener serves both the footer and the schedule rows: the footer's call button is
        // told apart by its view id, and any other click treats obj as the tapped row's
        // QueryLineListBean.
        adapter.setListener((view, obj) -> {
            if (view.getId() == R.id.itemPincheBanciInfoFooterTvCallServer) {
                // Dials only when company info exists and its telephone is non-empty; otherwise a
                // toast says the number is empty.
                if (EmUtil.getCompanyInfo() != null&&!TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
                    PhoneUtil.call(getActivity(), EmUtil.getCompanyInfo().telephone);
                }else {
                    ToastUtil.showMessage(getActivity(),"电话号码为空");
                }
            } else {
                Intent intent = new Intent();
                // Model 2 rows go to SeatSelectActivity tagged as carpool; every other model goes
                // to CreateActivity under the banciInfo key.
                if (obj.model == 2) {
                    intent.setClass(getContext(), SeatSelectActivity.class);
                    intent.putExtra("queryLineListBean", obj);
                    intent.putExtra("type", "carpool");
                    startActivity(intent);
                } else {
                    intent.setClass(getContext(), CreateActivity.class);
                    intent.putExtra("banciInfo", obj);
                    startActivity(intent);
                }

            }
        });
        swipeRecyclerView.setAdapter(adapter);
        // Same dialing rule as the footer button, for the empty-state view shown when no schedules
        // come back.
        callServer.setOnClickListener(v->{
            if (EmUtil.getCompanyInfo() != null&&!TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
                PhoneUtil.call(getActivity(), EmUtil.getCompanyInfo().telephone);
            }else {
                ToastUtil.showMessage(getActivity(),"电话号码为空");
            }
        });
    }

    @Override
    protected void lazyLoad() {
        loadData();
    }

    @Override
    protected void loadData() {
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks below can touch views directly.
        Observable ob = ApiManager.getInstance()
                .createApi(Config.HOST, PincheService.class)
                .getBanciInfo(startStation.id, endStation.id, day)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(ob.subscribe(new MySubscriber<>(getActivity(),
                false,
                false,
                new HaveErrSubscriberListener<List<BanciResult>>() {
                    @Override
                    public void onNext(List<BanciResult> banciResultList) {
                        // The refresh indicator is stopped first, for both empty and non-empty
                        // responses.
                        swipeRecyclerView.complete();
                        List<QueryLineListBean> lines = new ArrayList<>();
                        lines.clear();
                        // A null or empty response shows the no-ticket text and the call button,
                        // and the empty list passed at the end clears any rows from an earlier
                        // load.
                        if (banciResultList == null || banciResultList.size() == 0) {
                            noTicket.setVisibility(View.VISIBLE);
                            callServer.setVisibility(View.VISIBLE);
                        } else {
                            // Holds the previous row's lineId so only the first row of each run of
                            // equal line ids gets a title; e.g. line ids 5, 5, 7 give showTitle
                            // true, false, true. Starting at 0 means the first row is titled
                            // unless its own lineId is 0.
                            long lineId = 0;
                            for (BanciResult banciResult : banciResultList) {
                                for (BanciResult.Banci banci : banciResult.scheduleQueryVos) {
                                    QueryLineListBean queryLineListBean = new QueryLineListBean();
                                    queryLineListBean.markingPrice = banci.markingPrice;
                                    queryLineListBean.markingTicket = banci.markingTicket;
                                    queryLineListBean.timeSlotId = banci.timeSlotId;
                                    queryLineListBean.lineId = banci.lineId;
                                    queryLineListBean.lineName = banci.lineName;
                                    queryLineListBean.seats = banci.seats;
                                    queryLineListBean.seatType = banci.type;

                                    banci.model = 1;               //全部按固定班次处理

                                    queryLineListBean.model = banci.model;
                                    if (queryLineListBean.model == 2) {
                                        queryLineListBean.timeSlot = banci.timeSlot;
                                    } else {
                                        // The time slot is split on '-' into start and end, and
                                        // each part is joined to the schedule's day and parsed
                                        // with the yyyy-MM-dd HH:mm pattern; e.g. a slot of
                                        // 08:00-09:30 yields startTime from day plus 08:00 and
                                        // endTime from day plus 09:30.
                                        queryLineListBean.startTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm", banci.day + " " + banci.timeSlot.split("-")[0]);
                                        queryLineListBean.endTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm",
                                                banci.day + " " + banci.timeSlot.split("-")[1]);
                                    }
                                    queryLineListBean.price = banci.ticket;
                                    queryLineListBean.showTitle = lineId != banci.lineId;

                                    // Both cached stations are copied into every row so the next
                                    // screen receives the full start and end details, not just
                                    // ids.
                                    queryLineListBean.startId = startStation.id;
                                    queryLineListBean.startStationName = startStation.stationName;
                                    queryLineListBean.startCityCode = startStation.cityCode;
                                    queryLineListBean.startLat = startStation.latitude;
                                    queryLineListBean.startLng = startStation.longitude;
                                    queryLineListBean.startAddress = startStation.address;
                                    queryLineListBean.endId = endStation.id;
                                    queryLineListBean.endStationName = endStation.stationName;
                                    queryLineListBean.endCityCode = endStation.cityCode;
                                    queryLineListBean.endLat = endStation.latitude;
                                    queryLineListBean.endLng = endStation.longitude;
                                    queryLineListBean.endAddress = endStation.address;

                                    // The real-time fields are copied as they are: stopTime in
                                    // seconds and the maximum number of selectable tickets.
                                    queryLineListBean.stopTime = banci.stopTime;
                                    queryLineListBean.tickets = banci.tickets;
                                    lines.add(queryLineListBean);
                                    lineId = banci.lineId;
                                }
                            }
                            // The footer is added only for non-empty responses and after every
                            // schedule row, so it always sits last in the list.
                            QueryLineListBean footer = new QueryLineListBean();
                            footer.model = -1;   //设置这个值标识为 footer
                            lines.add(footer);
                            // The empty-state views are hidden again in case an earlier load
                            // showed them.
                            noTicket.setVisibility(View.GONE);
                            callServer.setVisibility(View.GONE);
                        }
                        adapter.setBanciInfos(lines);
                    }

                    @Override
                    public void onError(int code) {
                        swipeRecyclerView.complete();
                    }
                })));

    }
}
