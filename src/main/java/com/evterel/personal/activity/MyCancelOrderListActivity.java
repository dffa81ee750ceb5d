/*
 * Shows the passenger's cancelled orders as a paged list, loaded through
 * MyCancelOrderListPresenter, which reports back through showOrderList or showErr. Pull-to-refresh
 * resets page to 1 and load-more advances it; both call setRefresh, which requests the current
 * page. Results pile up in listData, and the totals decide whether load-more stays enabled.
 * Refreshing is started both when the adapter is set up and on every resume, so the list restarts
 * from page 1 whenever the screen comes back to the front.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyCancelOrdersAdapter;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderBean;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.presenter.MyCancelOrderListPresenter;

import java.util.ArrayList;
import java.util.List;

public class MyCancelOrderListActivity extends RxBaseActivity implements MyOrderListContract.View {

    private SwipeRecyclerView recyclerView;
    private MyCancelOrdersAdapter adapter;
    private List<MyOrderBean> listData;
    /**
     * One-based page last requested; showErr steps it back when it is above 1.
     */
    private int page = 1;
    /**
     * Rows per page, used both in the request and in the load-more check.
     */
    private int size = 10;
    private MyCancelOrderListPresenter presenter;

    private ImageView emptyImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        listData = new ArrayList<>();
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        textView.setText("已取消订单");
        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);
        initPresenter();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this follows the refresh already started in initAdapter, so creation
        // triggers two refresh requests.
        recyclerView.setRefreshing(true);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void initAdapter() {
        adapter = new MyCancelOrdersAdapter(this);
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
                page += 1;
                setRefresh();
            }
        });
        recyclerView.setRefreshing(true);
    }

    public void initPresenter() {
        presenter = new MyCancelOrderListPresenter(this, this);
    }

    /**
     * Requests the page now in page for both refresh and load-more; the listener sets page before
     * calling it.
     */
    public void setRefresh() {
        presenter.getOrderList(page, size);
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrderList(MyOrderResult result) {
        recyclerView.complete();
        // Only a first-page response replaces old rows; later pages append.
        if (page == 1) {
            listData.clear();
        }
        // A null result adds nothing; on page 1 the list has already been cleared, so the empty
        // image will show.
        if (result != null && result.data != null) {
            listData.addAll(result.data);
        }
        if (result != null) {
            // With size 10 and total 10, page 1 gives 10 <= 10 and load-more is turned off; with
            // total 11 it stays on for page 2.
            if (result.total <= page * size) {
                recyclerView.setLoadMoreEnable(false);
            } else {
                recyclerView.setLoadMoreEnable(true);
            }
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setList(listData);
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }
    }

    /**
     * Also called by showOrderList with code 0 when no rows remain, so the page rollback runs on
     * that path too.
     */
    @Override
    public void showErr(int errCode) {
        recyclerView.complete();
        if (page > 1) {
            page -= 1;
        }
        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the image hides it and restarts refreshing from page 1.
        emptyImg.setOnClickListener(view->{
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }
}
