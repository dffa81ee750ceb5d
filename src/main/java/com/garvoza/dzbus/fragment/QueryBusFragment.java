/*
 * Lists the bus runs between two stops on one day, paged from the server, with runs that can no
 * longer be booked moved to the end. The query values arrive through setArguments before the view
 * is built, because finishCreateView passes the stop names to the adapter and the click handler
 * copies the query into the chosen run. Pull-to-refresh resets page to 1 and load-more increments
 * it; both call loadData. The result goes to onSuc, which merges the page into listData, splits
 * and sorts it, and decides whether more pages exist. Failures and empty lists switch to the
 * noTicket view, whose click retries.
 */
package com.garvoza.dzbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.Config;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.adapter.QueryBusAdapter;
import com.garvoza.dzbus.entity.QueryBusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QueryBusFragment extends RxLazyFragment {
    SwipeRecyclerView swipeRecyclerView;
    TextView noTicket;

    QueryBusAdapter adapter;
    /**
     * One-based page number; reset by refresh, raised by load-more, and read by onSuc to decide
     * whether to clear the list and whether more pages remain.
     */
    private int page = 1;
    /**
     * One request asks for up to 100 runs; the load-more check below uses the same page size.
     */
    private int size = 100;
    private int startSequence;
    String day;
    private long startId;
    private long endId;
    private String startName;
    private String endName;
    private String startAddress;
    private String endAddress;
    /**
     * Accumulates every page loaded since the last refresh; onSuc rebuilds its order after each
     * page.
     */
    private List<QueryLineListBean> listData;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Without arguments every query field keeps its default of null or 0.
        if (args != null) {
            day = args.getString("day");
            startId = args.getLong("startId");
            endId = args.getLong("endId");
            startName = args.getString("startName");
            endName = args.getString("endName");
            startAddress = args.getString("startAddress");
            endAddress = args.getString("endAddress");
            // Defaults to 1 when the arguments omit it.
            startSequence = args.getInt("startSequence", 1);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_query_bus;
    }

    @Override
    public void finishCreateView(Bundle state) {
        swipeRecyclerView = $(R.id.swipe_recycler_view);
        noTicket = $(R.id.no_ticket);

        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                ++page;
                loadData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(layoutManager);
        // Load-more starts off and is turned on only by onSuc when the total says more runs exist.
        swipeRecyclerView.setLoadMoreEnable(false);

        adapter = new QueryBusAdapter(getContext(), startName, endName);
        adapter.setListener(bean -> {
            // Each clicked run gets the query's stop ids, names and addresses written into it
            // before it is passed on, so the next screen receives one self-contained object.
            bean.startId = startId;
            bean.endId = endId;
            bean.startStationName = startName;
            bean.endStationName = endName;
            bean.startAddress = startAddress;
            bean.endAddress = endAddress;
            Intent intent = new Intent();
            intent.putExtra("queryLineListBean", bean);
            // Model 2 runs always go to seat selection with type "country"; other runs open the
            // confirm screen only when restrict is 1 or seats remain, so with restrict 0 and 0
            // seats the click does nothing.
            if (bean.model == 2) {
                intent.setClass(getContext(), SeatSelectActivity.class);
                intent.putExtra("type", "country");
                startActivity(intent);
            } else {
                if (bean.restrict == 1 || bean.seats > 0) {
                    intent.setClass(getContext(), DZBusConfirmOrderActivity.class);
                    startActivity(intent);
                }
            }
        });
        swipeRecyclerView.setAdapter(adapter);
        listData = new ArrayList<>();
    }

    @Override
    protected void lazyLoad() {
        // Only puts the list into its refreshing state; the request itself is made by loadData.
        swipeRecyclerView.setRefreshing(true);
    }

    @Override
    protected void loadData() {

        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBanciInfo(startId, endId, day, startSequence, page, size)
                .filter(new HttpResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<QueryBusBean>(getContext(), false, false,
                new HaveErrSubscriberListener<QueryBusBean>() {
                    @Override
                    public void onNext(QueryBusBean queryBusBean) {
                        onSuc(queryBusBean);
                    }

                    @Override
                    public void onError(int code) {
                        showErr();
                    }
                })));
    }

    private void onSuc(QueryBusBean queryBusBean) {
        // Stops the refresh or load-more indicator first, whatever the response holds.
        swipeRecyclerView.complete();
        // A first page replaces the accumulated rows; later pages append to them.
        if (page == 1) {
            listData.clear();
        }
        if (queryBusBean != null && queryBusBean.data != null) {
            listData.addAll(queryBusBean.data);
        }

        List<QueryLineListBean> listSoldOut = new ArrayList<>();

        long shijianchuo = System.currentTimeMillis();
        for (QueryLineListBean queryLineListBean : listData) {
            // A run is unbookable once now reaches time plus (waitTime - stopSaleMinute) minutes,
            // or when status is 10, or when restrict is not 1 and no seats are left; e.g. time
            // 1000000, waitTime 30, stopSaleMinute 10 gives a cutoff of (1000000 + 1200) * 1000 =
            // 1001200000 ms.
            if (shijianchuo >= ((queryLineListBean.time + (queryLineListBean.waitTime - queryLineListBean.stopSaleMinute) * 60) * 1000L)
                    || queryLineListBean.status == 10 || (queryLineListBean.restrict != 1 && queryLineListBean.seats == 0)) {
                listSoldOut.add(queryLineListBean);
            }
        }
        // The whole accumulated list is re-split on every page, so runs that became unbookable
        // since an earlier page also move down.
        listData.removeAll(listSoldOut);

        // Bookable runs are ordered by ascending time, then the unbookable ones, also by ascending
        // time, are appended after them.
        Collections.sort(listData, (o1, o2) -> {
            if (o1.time > o2.time) {
                return 1;
            } else if (o1.time < o2.time) {
                return -1;
            } else {
                return 0;
            }
        });

        Collections.sort(listSoldOut, (o1, o2) -> {
            if (o1.time > o2.time) {
                return 1;
            } else if (o1.time < o2.time) {
                return -1;
            } else {
                return 0;
            }
        });

        listData.addAll(listSoldOut);

        if (queryBusBean != null) {
            // More pages are assumed while total is greater than page * size; a null response turns
            // load-more off.
            if (queryBusBean.total > page * size) {
                // For example with total 250, page 2 gives 250 > 200 and keeps load-more on, while
                // page 3 gives 250 > 300, which is false, and turns it off.
                swipeRecyclerView.setLoadMoreEnable(true);
            } else {
                swipeRecyclerView.setLoadMoreEnable(false);
            }
        } else {
            swipeRecyclerView.setLoadMoreEnable(false);
        }
        adapter.setData(listData);

        // Empty only when no rows were loaded at all, because unbookable runs are kept at the end
        // rather than dropped.
        if (listData.size() == 0) {
            showErr();
        } else {
            hideErr();
        }
    }

    /**
     * Also used for request errors; the noTicket view then acts as a retry button that shows the
     * list again and restarts refreshing.
     */
    private void showErr() {
        swipeRecyclerView.complete();
        noTicket.setVisibility(View.VISIBLE);
        swipeRecyclerView.setVisibility(View.GONE);
        noTicket.setOnClickListener(v -> {
            hideErr();
            swipeRecyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        swipeRecyclerView.setVisibility(View.VISIBLE);
        noTicket.setVisibility(View.GONE);
    }
}
