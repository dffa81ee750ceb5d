/*
 * Shows the airline route list in a pull-to-refresh list and fetches it from CommonService when
 * the view is created and on every pull. finishCreateView finds the list view and builds the
 * adapter, then setRecyclerView wires them together and starts the first fetch. getData runs the
 * request on an IO thread and delivers the result on the main thread. Only a non-empty list is
 * handed to the adapter.
 */
package com.garvoza.airline.fragments;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.common.CommonService;
import com.evterel.common.entity.AirLine;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.airline.R;
import com.garvoza.airline.adapter.AirportLineAdapter;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AirLineFragment extends RxBaseFragment {
    private SwipeRecyclerView mainSrv;
    private AirportLineAdapter airportLineAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_air_line;
    }

    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        mainSrv = parentView.findViewById(R.id.main_srv);
        airportLineAdapter = new AirportLineAdapter(getContext());
        // Order matters: setRecyclerView uses both mainSrv and the adapter, so both must be
        // assigned first.
        setRecyclerView();
    }

    private void setRecyclerView() {
        mainSrv.setAdapter(airportLineAdapter);
        mainSrv.setLayoutManager(new LinearLayoutManager(getContext()));
        mainSrv.setRefreshEnable(true);
        // Load-more is disabled, which is why onLoadMore below is left empty.
        mainSrv.setLoadMoreEnable(false);
        mainSrv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        getData();
    }

    private void getData() {
        // HttpResultFunc2 unwraps the response into the bare list. subscribeOn still puts the
        // network call on the IO pool even though it comes after observeOn, because subscribeOn
        // acts upstream wherever it appears in the chain.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getAirLines()
                .map(new HttpResultFunc2<List<AirLine>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<List<AirLine>>(getContext(),
                false, false, new HaveErrSubscriberListener<List<AirLine>>() {

            @Override
            public void onNext(List<AirLine> airportLineBeans) {
                // The spinner is stopped on both success and error, so a refresh never stays
                // spinning.
                mainSrv.setRefreshing(false);

                // A null or empty result leaves the rows already shown in place. A refresh that
                // returns nothing does not blank the list.
                if (airportLineBeans != null && airportLineBeans.size() != 0) {

                    airportLineAdapter.setList(airportLineBeans);
                }
            }

            @Override
            public void onError(int code) {
                mainSrv.setRefreshing(false);
            }
        })));
    }
}
