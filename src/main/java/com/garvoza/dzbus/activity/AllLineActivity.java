/*
 * Lists the collected lines from getCollectLines in a pull-to-refresh list. Tapping a row sends
 * its collect id to collectUpdate, and the whole list is then reloaded from the server instead of
 * patching the row locally. The toolbar sits transparent over a transparent status bar. Both the
 * toolbar icon and the separate back button close the screen. A pull and a finished update both go
 * through loadRecyData, so the rows always reflect the latest server list.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.AllLineAdapter;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 全部路线
 */
public class AllLineActivity extends RxBaseActivity {

    private SwipeRecyclerView recyAirportLine;
    private Button btnBack;
    private CusToolbar cusToolbar;

    private AllLineAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_line;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        // The status bar is made transparent against this toolbar, and the toolbar background is
        // then set transparent too, with a white title and white back icon.
        AlexStatusBarUtils.setTransparentStatusBar(this, cusToolbar);
        cusToolbar.setTitle(R.string.get_line)
                .setBackGroundColor(android.R.color.transparent)
                .setTitleColor(R.color.white)
                .setLeftIcon(R.mipmap.center_back_white, v -> finish());

        recyAirportLine = findViewById(R.id.recy_airport_line);
        btnBack = findViewById(R.id.btn_back);


        btnBack.setOnClickListener(view -> finish());


        recyAirportLine.setRefreshEnable(true);
        recyAirportLine.setLoadMoreEnable(false);
        recyAirportLine.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AllLineAdapter(this);
        recyAirportLine.setAdapter(adapter);

        recyAirportLine.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadRecyData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The first load starts before the click listener is set. This works because the response
        // is posted to the main thread and arrives only after initViews returns.
        loadRecyData();

        adapter.setOnItemClickListener(id -> {

            dataUpDate(id);
        });
    }

    /**
     * id is the value the adapter reports for the tapped row. It is passed unchanged as
     * lineCollectId, autoboxed to Long.
     */
    private void dataUpDate(long id) {

        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .collectUpdate(id)
                .map(new HttpResultFunc2<List<AirportLineBean>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        // The second argument is true here but false in loadRecyData. The listener overrides only
        // onNext, so this code reloads the list only after a successful update.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true,
                false, new NoErrSubscriberListener<List<AirportLineBean>>() {
            @Override
            public void onNext(List<AirportLineBean> airportLineBeans) {

                // The list returned by the update is ignored; a fresh getCollectLines request
                // supplies the rows instead.
                loadRecyData();
            }
        })));
    }

    private void loadRecyData() {

        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getCollectLines()
                .map(new HttpResultFunc2<List<AirportLineBean>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<List<AirportLineBean>>(this,
                false, false, new HaveErrSubscriberListener<List<AirportLineBean>>() {

            @Override
            public void onNext(List<AirportLineBean> airportLineBeans) {
                // Stopped before the null check, so the spinner ends even when the body is null.
                recyAirportLine.setRefreshing(false);

                // An empty response clears the old rows, so removing the last collected line also
                // removes it from the screen.
                if (airportLineBeans != null) {

                    adapter.setList(airportLineBeans);
                }
            }

            @Override
            public void onError(int code) {
                // A failed load only stops the spinner and keeps the current rows.
                recyAirportLine.setRefreshing(false);
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
