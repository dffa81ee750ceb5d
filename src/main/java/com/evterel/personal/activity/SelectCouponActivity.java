/*
 * Shows the passenger's coupons in a paged list that supports pull-to-refresh. When a service type
 * is given, the user can pick a coupon and its id is returned to the caller. Refresh resets page
 * to 1 and load-more advances it, and both ask CouponListPresenter for that page. The answer
 * arrives in showCouponList, where a page 1 result replaces listData, later pages are appended,
 * status 2 entries are dropped and the response total decides whether load-more stays on. An empty
 * or failed result shows a tappable image that retries.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.entity.CouonListBean;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.CouponsAdapter;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.presenter.CouponListPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered under this path with ARouter, so other modules can open it by path.
 */
@Route(path = "/personal/SelectCouponActivity")
public class SelectCouponActivity extends RxBaseActivity implements CouponContract.View {

    CouponListPresenter presenter;
    /**
     * Optional filter read from the "serviceType" extra, and null when that extra is absent. It
     * goes to the adapter and to every coupon request, and a non-blank value turns on selection
     * mode.
     */
    String serviceType;
    public SwipeRecyclerView recyclerView;

    private CouponsAdapter adapter;
    private ImageView emptyImg;

    /**
     * The page counter starts at 1 and size is the fixed page length, so page 3 covers items 21 to
     * 30.
     */
    private int page = 1;
    private int size = 10;

    private List<CouonListBean> listData = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getStringExtra("serviceType") != null){
            serviceType = getIntent().getStringExtra("serviceType");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView backIv = toolbar.findViewById(R.id.icon_iv);
        backIv.setOnClickListener(view -> {
            finish();
        });
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("优惠券");

        emptyImg = findViewById(R.id.empty_img);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerView);
        presenter = new CouponListPresenter(this, this);
        initAdapter();
    }

    public void initAdapter() {
        adapter = new CouponsAdapter(this, serviceType);
        // Without a service type, no selection listener is set here, so tapping a coupon does not
        // return a result.
        if (StringUtils.isNotBlank(serviceType)){
            adapter.setListener(bean -> {
                Intent intent = new Intent();
                // The caller receives the chosen coupon's id under "couponId" with RESULT_OK.
                intent.putExtra("couponId", bean.id);
                setResult(RESULT_OK, intent);
                finish();
            });
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                setRefresh();
            }

            @Override
            public void onLoadMore() {
                page++;
                setRefresh();
            }
        });
        // The first load starts through the list's refreshing state, the same call the empty image
        // uses to retry.
        recyclerView.setRefreshing(true);
    }

    public void setRefresh() {
        presenter.couponList(EmUtil.getPasId(), serviceType, page, size);
    }

    @Override
    public RxManager getRxManager() {
        // mRxManager is not declared in this class; it is exposed through the CouponContract.View
        // interface.
        return mRxManager;
    }

    @Override
    public void showCouponList(EmResult2<List<CouonListBean>> listEmResult) {
        recyclerView.complete();
        // A null result counts as a failed load, and listData and the adapter are left as they
        // were.
        if (listEmResult == null) {
            // A failed load-more is not counted, so the next one asks for the same page again.
            if (page > 1) {
                page--;
            }
            showErr(0);
            return;
        }

        // Page 1 replaces the list, so a refresh discards earlier pages, while other pages are
        // appended.
        if (page == 1) {
            listData.clear();
        }
        if (listEmResult.getData() != null) {
            Iterator<CouonListBean> iterator = listEmResult.getData().iterator();
            while (iterator.hasNext()) {
                CouonListBean bean = iterator.next();
                // Status 2 entries are removed from the received list itself before it is
                // appended, so they are never shown or selected.
                if (bean.status == 2) {
                    iterator.remove();
                }
            }
            listData.addAll(listEmResult.getData());
        }
        // With total 25 and page 2, 25 > 20 keeps load-more on.
        if (listEmResult.getTotal() > page * size) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setList(listData);
        // A list left empty after filtering shows the empty image even when the load succeeded.
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }
    }

    private void showErr(int type) {
        recyclerView.complete();

        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the image hides it and sets the list refreshing again as a retry.
        emptyImg.setOnClickListener(v -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
