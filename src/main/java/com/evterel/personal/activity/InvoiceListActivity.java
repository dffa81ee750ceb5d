/*
 * Shows a paged, pull-to-refresh list of orders that can be invoiced and lets the user pick
 * several of them, or all with the select-all checkbox. A running trip count and a total amount
 * are shown for the picked orders. The Next button passes the picked order ids, joined by commas,
 * and their total to the application screen. Item taps and the select-all listener both change
 * chooseSet and the beans' isSelect flags, and they use the isHandle flag so that changes made by
 * code are not handled as user taps. Every refresh clears the selection before the presenter loads
 * data.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.InvoiceAdapter;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListBean;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.presenter.InvoiceListPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvoiceListActivity extends RxBaseActivity implements InvoiceListContract.View {

    private TextView toolbarTv;
    private ImageView emptyImg;

    public SwipeRecyclerView recyclerView;
    public CheckBox inChooseAll;
    private TextView tv_num_money, tour_num;

    private RelativeLayout next_ly;
    TextView tv_next;


    private String typeFlag;

    InvoiceListPresenter presenter;

    private InvoiceAdapter adapter;

    /**
     * Selected beans; being a set, a bean added twice counts once in the count and the total.
     */
    private Set<InvoiceListBean> chooseSet;

    /**
     * page is 1-based and grows with load-more; size is the page size sent to the presenter and
     * used in the load-more check.
     */
    private int page = 1;
    private int size = 10;

    private List<InvoiceListBean> listData = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice_list;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView leftIcon = toolbar.findViewById(R.id.icon_iv);
        leftIcon.setOnClickListener(v -> finish());
        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("发票申请");

        emptyImg = findViewById(R.id.empty_img);
        recyclerView = findViewById(R.id.recyclerView);
        inChooseAll = findViewById(R.id.in_choose_all);
        tv_num_money = findViewById(R.id.tv_num_money);
        tv_next = findViewById(R.id.tv_next);
        tour_num = findViewById(R.id.tour_num);
        next_ly = findViewById(R.id.next_ly);
        typeFlag = getIntent().getStringExtra("type_flag");
        chooseSet = new HashSet<>();

        initPresenter();
        initAdapter();
        initListener();

    }

    /**
     * Reloads and clears the selection each time the screen returns to the foreground, including
     * after coming back from the application screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        setRefresh();

        inChooseAll.setText("全选");
        inChooseAll.setChecked(false);
    }

    public void initListener() {
        inChooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Set around programmatic setChecked calls in the item click handler; the listener
                // then skips one callback and resets the flag itself.
                if (isHandle) {
                    isHandle = false;
                    return;
                }
                // Unchecking clears every loaded bean's flag; getZero then unchecks the box again,
                // which has no further effect because it is already unchecked.
                if (!isChecked) {
                    //改变标志
                    for (int i = 0; i <= listData.size() - 1; i++) {
                        listData.get(i).isSelect = false;
                    }
                    inChooseAll.setText("全选");
                    //取消全选
                    getZero();
                } else {
                    // Rebuilds the selection from every loaded bean and sums realPay; for example
                    // 12.5 and 7.5 give "共¥20.00".
                    chooseSet.clear();
                    double money = 0;
                    for (InvoiceListBean invoiceListBean : listData) {
                        invoiceListBean.isSelect = true;
                        money += invoiceListBean.realPay;
                        tv_num_money.setText("共¥" + CommonUtil.d2s(money, "0.00"));
                        chooseSet.add(invoiceListBean);
                    }
                    inChooseAll.setText("取消全选");
                    tour_num.setText(listData.size() + "个行程");
                }
                adapter.notifyDataSetChanged();


            }
        });


        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next needs at least one picked order.
                if (chooseSet.size() == 0) {
                    ToastUtil.showMessage(InvoiceListActivity.this, "您还没有选择订单");
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (InvoiceListBean bean : chooseSet) {
                    stringBuilder.append(bean.id);
                    stringBuilder.append(",");
                }

                // Removes the trailing comma, so ids 3 and 8 become "3,8"; the id order follows
                // the HashSet, not the list.
                stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());

                Intent intent = new Intent(InvoiceListActivity.this, InvoiceApplicationActivity.class);
                intent.putExtra("orderIds", stringBuilder.toString());
                intent.putExtra("money", getChooseMoney());
                startActivity(intent);
            }
        });

    }

    public void initAdapter() {
        adapter = new InvoiceAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Refresh goes back to page 1; load more moves to the next page before fetching.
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

        recyclerView.setRefreshing(true);

        adapter.setListener(new InvoiceAdapter.OnItemClickListener() {
            @Override
            public void onClick(InvoiceListBean bean) {
                // Toggles one bean. When the picked count reaches the loaded count, the box is
                // checked; any deselection unchecks it. isHandle keeps the listener from redoing
                // the whole selection.
                if (!bean.isSelect()) {
                    bean.setSelect(true);
                    chooseSet.add(bean);

                    if (chooseSet.size() == listData.size()) {
                        isHandle = true;
                        inChooseAll.setChecked(true);
                        isHandle = false;
                        inChooseAll.setText("取消全选");
                    }
                } else {
                    chooseSet.remove(bean);
                    bean.setSelect(false);
                    isHandle = true;
                    inChooseAll.setChecked(false);
                    isHandle = false;
                    inChooseAll.setText("全选");
                }

                tour_num.setText(chooseSet.size() + "个行程");
                tv_num_money.setText("共¥" +
                        CommonUtil.d2s(getChooseMoney(), "0.00"));
            }
        });

    }

    private boolean isHandle;

    /**
     * Sums realPay over the picked beans; an empty selection gives 0.
     */
    private double getChooseMoney() {
        double money = 0;
        for (InvoiceListBean listBean : chooseSet) {
            money += listBean.realPay;
        }
        return money;
    }

    public void initPresenter() {
        presenter = new InvoiceListPresenter(this, this);
    }

    /**
     * Resets the set, the labels and the beans' isSelect flags.
     */
    public void getZero() {
        chooseSet.clear();
        for (InvoiceListBean bean : listData) {
            bean.isSelect = false;
        }
        adapter.notifyDataSetChanged();
        tv_num_money.setText("共¥0.00");
        tour_num.setText("0个行程");
        inChooseAll.setChecked(false);

    }


    public void setRefresh() {
        // Clears the selection before fetching, so the totals never count beans from an older
        // load.
        getZero();
        presenter.getInvoiceList(typeFlag, page, size);
    }


    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showInvoiceList(InvoiceListResult invoiceListResult) {
        recyclerView.complete();
        // Page 1 replaces the list; later pages are appended to it.
        if (page == 1) {
            listData.clear();
        }
        // A total of 0 hides the bottom bar and adds no items.
        if (invoiceListResult.total != 0) {
            next_ly.setVisibility(View.VISIBLE);
            listData.addAll(invoiceListResult.data);
        } else {
            next_ly.setVisibility(View.GONE);
        }
        // Load-more stays on while the total is larger than the pages loaded so far: with a total
        // of 25 and size 10, page 2 allows it (25 > 20) and page 3 does not (25 > 30 is false).
        if (invoiceListResult.total > page * size) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }

        adapter.setList(listData);
        // An empty list shows the empty image; tapping it hides the image and shows the refresh
        // indicator.
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }

    }

    @Override
    public void requestFailed() {
        // On failure the loading state ends and a failed load-more page is not counted; the list
        // and the selection stay as they were.
        recyclerView.complete();
        if (page > 1) {
            page--;
        }
    }


    private void showErr(int errType) {
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(v -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }
}
