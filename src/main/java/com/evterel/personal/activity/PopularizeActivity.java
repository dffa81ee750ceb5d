/*
 * Fills the promotion screen from three independent requests started together in initViews, all
 * keyed by the passenger phone read from preferences. The summary and link responses are mapped
 * through HttpResultFunc2. The list response is filtered with HttpResultFunc and read from its
 * data field. Each request returns on the main thread and writes only its own views, so they may
 * finish in any order. Invited passengers show as plain text rows in an ArrayAdapter that starts
 * empty.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.CommonUtil;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.entity.MyPopularizeBean;
import com.evterel.personal.entity.MyPopularizeListBean;
import com.evterel.personal.entity.MyPopularizeSummaryBean;
import com.evterel.personal.entity.MyPopularizeUrlBean;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的推广: summary, the promotion link and the invited passengers.
 */
@Route(path = "/personal/PopularizeActivity")
public class PopularizeActivity extends RxBaseActivity {

    private TextView numTv;
    private TextView moneyTv;
    private TextView urlTv;
    /**
     * Backed by a modifiable ArrayList so that clear and addAll can replace its contents on each
     * load.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Read once from the "passenger_phone" preference; when the key is absent an empty string is
     * sent as it is.
     */
    private String phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_popularize;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("我的推广");
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());

        numTv = findViewById(R.id.popularize_num_tv);
        moneyTv = findViewById(R.id.popularize_money_tv);
        urlTv = findViewById(R.id.popularize_url_tv);
        ListView listView = findViewById(R.id.popularize_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Set before the three loads because all of them read it.
        phone = XApp.getMyPreferences().getString("passenger_phone", "");
        loadSummary();
        loadUrl();
        loadList();
    }

    /**
     * Builds the service proxy for Config.HOST through ApiManager on every call.
     */
    private PersenalService api() {
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
    }

    private void loadSummary() {
        mRxManager.add(api().loadSummary(phone)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, true, new NoErrSubscriberListener<MyPopularizeSummaryBean>() {
                    @Override
                    public void onNext(MyPopularizeSummaryBean bean) {
                        // A null summary leaves both text views unchanged.
                        if (bean == null) {
                            return;
                        }
                        // The count and the amount are wrapped in fixed labels and units, so 3
                        // passengers shows as 推广人数: 3人.
                        numTv.setText("推广人数: " + bean.passengerNum + "人");
                        moneyTv.setText("累计佣金: " + CommonUtil.d2s(bean.commissionAmount) + "元");
                    }
                })));
    }

    private void loadUrl() {
        mRxManager.add(api().getPromoteUrl(phone)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, true, new NoErrSubscriberListener<MyPopularizeUrlBean>() {
                    @Override
                    public void onNext(MyPopularizeUrlBean bean) {
                        if (bean != null) {
                            urlTv.setText(bean.url);
                        }
                    }
                })));
    }

    private void loadList() {
        // Called once with the fixed arguments 1 and 50; no other call in this screen loads more
        // rows.
        mRxManager.add(api().getPromoteAppList(phone, 1, 50)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, true, new NoErrSubscriberListener<MyPopularizeListBean>() {
                    @Override
                    public void onNext(MyPopularizeListBean result) {
                        // Rows are built first and then swapped in with clear and addAll, so a
                        // null data field empties the list instead of keeping old rows.
                        List<String> rows = new ArrayList<>();
                        if (result.data != null) {
                            for (MyPopularizeBean bean : result.data) {
                                // Each row is the name and phone separated by two spaces.
                                rows.add(bean.passengerName + "  " + bean.passengerPhone);
                            }
                        }
                        adapter.clear();
                        adapter.addAll(rows);
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
