/*
 * Shows a list of bus lines headed by a fixed header row, and each time the fragment becomes
 * visible it refetches the hot lines and, for a logged-in user, checks for an unfinished order.
 * finishCreateView builds the adapter with only the header, so a first row exists before any
 * network data arrives. getAirLine later replaces the list but puts the same header object back at
 * index 0. A station returned through onActivityResult is handed to that same adapter.
 * getRunningOrder stores its dialog in a shared field so that the dialog's own buttons can dismiss
 * it.
 */
package com.garvoza.dzbus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.CommonService;
import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.MsgDialog;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.activity.DzBusActivity;
import com.garvoza.dzbus.adapter.AirportLineAdapter;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DzBusFragment extends RxBaseFragment {

    /**
     * Created once in loadRecyclerData and reused for every later list replacement and station
     * update; it is null only before finishCreateView has run.
     */
    private AirportLineAdapter adapter;
    /**
     * The single header row, created once; the same instance is reinserted at position 0 whenever
     * hot lines arrive, so the first row is always the header.
     */
    private AirportLineBean header;
    private RecyclerView recyAirportLine;
    /**
     * Holds the most recent unfinished-order dialog so both button callbacks can reach and dismiss
     * it.
     */
    private MsgDialog msgDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dz_bus;
    }

    @Override
    public void finishCreateView(Bundle state) {
        recyAirportLine = (RecyclerView) parentView.findViewById(R.id.recy_airport_line);
        recyAirportLine.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyAirportLine.setItemAnimator(new DefaultItemAnimator());
        recyAirportLine.setNestedScrollingEnabled(false);
        // Fills the list with just the header before any request returns.
        loadRecyclerData();

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Unfinished orders are checked only for a logged-in user, while hot lines are requested
        // on every visibility, so the order dialog can appear again each time the fragment becomes
        // visible.
        if (EmUtil.getIsLogin()) {
            getRunningOrder();
        }
        getAirLine();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A successful result without a "station" extra is ignored; otherwise the station goes
            // to the adapter, which is skipped only if the view was never created.
            if (data.getSerializableExtra("station") == null) {
                return;
            }
            Station station = (Station) data.getSerializableExtra("station");
            if (adapter != null) {
                adapter.setStation(station);
            }

        }
    }

    private void loadRecyclerData() {
        List<AirportLineBean> dataList = new ArrayList<>();
        adapter = new AirportLineAdapter(getContext(), this);

        header = new AirportLineBean(AirportLineBean.HEADER);
        dataList.add(header);
        recyAirportLine.setAdapter(adapter);
        adapter.setList(dataList);
    }

    private void getAirLine() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getHotLines()
                .map(new HttpResultFunc2<List<AirportLineBean>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        // An empty or null result leaves the current rows as they are, so the header-only list
        // stays on screen.
        mRxManager.add(observable.subscribe(new MySubscriber<List<AirportLineBean>>(getContext(), false, false, list -> {
            if (list != null && list.size() != 0) {
                // The server list is modified in place, e.g. three lines become four rows with the
                // header at index 0 and the lines at 1 to 3.
                list.add(0, header);
                adapter.setList(list);
            }
        })));
    }

    private void getRunningOrder() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRunningOrders("country")
                .map(new HttpResultFunc2<>());

        mRxManager.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(getContext(), false, false, new NoErrSubscriberListener<List<QuanoraBaseOrder>>() {
                    @Override
                    public void onNext(List<QuanoraBaseOrder> result) {
                        // Scans orders in server order and stops at the first whose orderType is
                        // "custom", so at most one dialog is shown per response.
                        for (int index = 0; index < result.size(); ++index) {
                            QuanoraBaseOrder order = result.get(index);
                            if (TextUtils.equals(order.orderType, "custom")) {
                                msgDialog = new MsgDialog.Builder(getContext())
                                        .setTitle("订单状态")
                                        .setMessage("检测到未完成的订单")
                                        .setPositiveButton("前往", () -> {
                                            // Continues the order in the confirm screen in mode 1
                                            // with that order's id, and closes the host only when
                                            // it is a DzBusActivity.
                                            Intent intent = new Intent(getContext(), DZBusConfirmOrderActivity.class);
                                            intent.putExtra("type", 1);
                                            intent.putExtra("order_id", order.id);
                                            startActivity(intent);
                                            if (activity != null) {
                                                if (activity instanceof DzBusActivity) {
                                                    activity.finish();
                                                }
                                            }
                                            msgDialog.dismiss();
                                        })
                                        .setNegativeButton("取消", () -> {
                                            msgDialog.dismiss();
                                        }).create();
                                // Not cancelable, so the user has to choose one of the two buttons
                                // to close it.
                                msgDialog.setCancelable(false).show();
                                return;
                            }
                        }
                    }
                })));
    }
}
