/*
 * Shows a paged list of invoice records, ten per page, with pull-to-refresh and load-more. The
 * list's load listener sets the page number and calls queryData, which requests that page, runs
 * the request on the IO scheduler and delivers the result on the main thread. Each result is
 * merged into recordBeanList and handed to the adapter, and the row count decides whether
 * load-more stays enabled. An image is shown when the list is empty or a request fails, and
 * tapping it starts a new refresh.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.InvoiceRecordListAdapter;
import com.evterel.personal.entity.InvoiceRecordBean;
import com.evterel.personal.entity.InvoiceRecordResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceRecordActivity extends RxBaseActivity {

    private SwipeRecyclerView recyclerView;

    private ImageView emptyImg;
    private TextView toolbarTv;

    /**
     * One-based number of the page last requested; onRefresh resets it to 1, onLoadMore advances
     * it, and onError steps it back after a failed load-more.
     */
    private int page = 1;

    private InvoiceRecordListAdapter adapter;

    /**
     * Records gathered across every page loaded so far; the same list object is passed to the
     * adapter after each response.
     */
    private List<InvoiceRecordBean> recordBeanList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("发票申请");
        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        recordBeanList = new ArrayList<>();
        adapter = new InvoiceRecordListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryData();
            }

            @Override
            public void onLoadMore() {
                page += 1;
                queryData();
            }
        });
        // The first load is started by putting the list into its refreshing state rather than by
        // calling queryData directly.
        recyclerView.setRefreshing(true);
    }

    /**
     * Sends the current value of page with a fixed page size of 10; the subscription is added to
     * mRxManager so it is held alongside the activity's other subscriptions.
     */
    private void queryData() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .invoiceRecord(page, 10)
                .filter(new HttpResultFunc<InvoiceRecordResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, false, false,
                new HaveErrSubscriberListener<InvoiceRecordResult>() {
                    @Override
                    public void onNext(InvoiceRecordResult invoiceRecordResult) {
                        // Stops the refresh or load-more indicator before the data is applied,
                        // whichever of the two started this request.
                        recyclerView.complete();
                        // Only a first-page response clears old rows, so a load-more response is
                        // appended after what is already shown.
                        if (page == 1) {
                            recordBeanList.clear();
                        }
                        // A null data field adds nothing, but the adapter is still updated and the
                        // empty check below still runs.
                        if (invoiceRecordResult.data != null) {
                            recordBeanList.addAll(invoiceRecordResult.data);
                        }
                        adapter.setList(recordBeanList);
                        // The 10 here must match the page size sent in the request; with total 25,
                        // page 2 gives 25 <= 20, false, so load-more stays on, and page 3 gives 25
                        // <= 30, so it is turned off.
                        if (invoiceRecordResult.total <= page * 10) {
                            recyclerView.setLoadMoreEnable(false);
                        } else {
                            recyclerView.setLoadMoreEnable(true);
                        }
                        // Reaching zero rows here means the first page came back empty, which
                        // reuses the error image with code 0.
                        if (recordBeanList.size() == 0) {
                            showErr(0);
                        } else {
                            hideErr();
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        // On failure the page counter is rolled back, so a later load-more
                        // asks for the failed page again.
                        if (page > 1) {
                            page -= 1;
                        }
                        // Even after earlier pages have loaded, a failure shows the error image
                        // over the list.
                        recyclerView.complete();
                        showErr(errCode);
                    }
                }
        )));
    }

    /**
     * Shows the empty/error image; errCode does not change what is displayed.
     */
    private void showErr(int errCode) {
        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the image hides it and restarts the refresh, which goes back to page 1.
        emptyImg.setOnClickListener(view->{
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}
