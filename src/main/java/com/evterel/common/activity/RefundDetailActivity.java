/*
 * Shows a refund fee breakdown for one order of either the BANCHE or PINCHE type, both passed in
 * the launching Intent as type and orderId extras. The list supports refresh only; each refresh
 * calls getData, which chooses the endpoint by type, puts the returned detail list into the
 * adapter, and stops the refresh indicator whether the request succeeds or fails.
 */
package com.evterel.common.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.RefundDetailAdapter;
import com.evterel.common.entity.RefundDetail;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RefundDetailActivity extends RxBaseActivity {

    private CusToolbar refundDetailTb;

    private SwipeRecyclerView refundDetailRv;

    private RefundDetailAdapter adapter;

    /**
     * Must equal BANCHE or PINCHE; the default 0 matches neither, so no request is made.
     */
    private int type;

    /**
     * Defaults to 0 when the extra is missing and is sent to the server as is.
     */
    private long orderId;

    //班车
    public static int BANCHE = 100000;

    //拼车
    public static int PINCHE = 100001;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initToolBar() {
        refundDetailTb = findViewById(R.id.refund_detail_tb);
        refundDetailTb.setTitle("费用明细");
        refundDetailTb.setLeftBack(v -> finish());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        refundDetailRv = findViewById(R.id.refund_detail_rv);

        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("orderId", 0);

        setRv();
    }

    private void setRv() {
        refundDetailRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The only caller of getData in this class, so each refresh reloads the whole
                // breakdown.
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The breakdown arrives in one response, so paging is off and onLoadMore stays empty.
        refundDetailRv.setLoadMoreEnable(false);

        refundDetailRv.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RefundDetailAdapter(this);
        refundDetailRv.setAdapter(adapter);

        // Called after the adapter is attached, so the list is in place when results arrive.
        refundDetailRv.setRefreshing(true);
    }

    private void getData() {
        Observable observable = null;
        // Any type other than these two leaves observable null, and the request below is skipped.
        if (type == PINCHE) {
            observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getPincheRefundDetail(orderId);
        } else if (type == BANCHE) {
            observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getBancheRefundDetail(orderId);
        }

        if (observable != null) {
            mRxManager.add(observable
                    .filter(new HttpResultFunc<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MySubscriber(
                            this,
                            false, false, new HaveErrSubscriberListener<RefundDetail>() {
                        @Override
                        public void onNext(RefundDetail refundDetail) {
                            // Both onNext and onError call complete so the refresh indicator stops
                            // either way.
                            refundDetailRv.complete();
                            // Replaces the adapter contents with the returned list rather than
                            // appending.
                            adapter.setData(refundDetail.getDataList());
                        }

                        @Override
                        public void onError(int errCode) {
                            refundDetailRv.complete();
                        }
                    })));
        }
    }
}
