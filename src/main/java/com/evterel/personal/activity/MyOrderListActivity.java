/*
 * Lists the user's orders 10 per page behind a header row, with a toolbar button that opens
 * InvoiceActivity. Paging requests go through MyOrderListPresenter. This activity acts as its
 * contract View, and the results come back through showOrderList, while errors and empty results
 * come back through showErr. The page field is shared by the load listener and these callbacks. It
 * is reset on refresh, advanced on load-more, and stepped back in showErr.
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
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyOrdersAdapter;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderHeaderBean;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.interfaces.IType;
import com.evterel.personal.presenter.MyOrderListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
@Route(path = "/personal/MyOrderListActivity")
public class MyOrderListActivity extends RxBaseActivity implements MyOrderListContract.View {
    private SwipeRecyclerView recyclerView;
    private int page = 1;//刷新控制参数：每页10条
    private int size = 10;
    private MyOrdersAdapter adapter;
    /**
     * Mixes one MyOrderHeaderBean at index 0 with the order items, which is why an empty result
     * has size 1, not 0.
     */
    private List<IType> listData = new ArrayList<>();
    private ImageView emptyImg;
    private MyOrderListPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView rightText = toolbar.findViewById(R.id.toolbar_right_text);
        rightText.setText("开具发票");
        rightText.setVisibility(View.VISIBLE);
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("我的订单");

        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        //开具发票
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyOrderListActivity.this, InvoiceActivity.class));
            }
        });

        // The presenter is created before the adapter's load listener is attached, because that
        // listener calls setRefresh, which uses the presenter.
        initPresenter();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
//        设置刷新状态
        recyclerView.setRefreshing(true);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new MyOrdersAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                setRefresh();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request; showErr steps it back if the load-more fails.
                page++;
                setRefresh();
            }
        });
    }

    public void initPresenter() {
        // The activity is passed for both arguments. It also provides getRxManager to the
        // presenter as part of the contract.
        presenter = new MyOrderListPresenter(this, this);
    }

    public void setRefresh() {
        // Reads the current page and size at call time, so callers must set page first.
        presenter.getOrderList(page, size);
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrderList(MyOrderResult myOrderResult) {
//        添加数据
        recyclerView.complete();
        // Re-adding the header after clearing keeps it first on every refresh.
        if (page == 1) {
            listData.clear();
            listData.add(new MyOrderHeaderBean());
        }

        // With null data on page 1, the list holds only the header and the empty image is shown.
        if (myOrderResult.data != null) {
            listData.addAll(myOrderResult.data);
        }
        // With total 15, page 2 gives 20 >= 15 and load-more is disabled.
        if (myOrderResult.total > page * size) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setList(listData);
//        是否有数据（有数据情况listData里面一直有标题）
        if (listData.size() == 1) {
            showErr(0);
        } else {
            hideErr();
        }
    }

    /**
     * 显示空页面
     */
    @Override
    public void showErr(int code) {
        // Used for both request errors and empty results. When showOrderList calls it, page is 1
        // and is left unchanged.
        recyclerView.complete();
        if (page > 1) {
            page--;
        }
        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the empty image hides it and puts the list back into the refreshing state.
        emptyImg.setOnClickListener(view -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    /**
     * 隐藏空页面
     */
    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
