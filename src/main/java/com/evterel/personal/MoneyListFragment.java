/*
 * Shows a paged, pull-to-refresh list of account money flows of one amount type, loading ten
 * records per request. lazyLoad and the SwipeRecyclerView refresh and load-more callbacks all go
 * through queryData. queryData reads the shared page counter, fetches that page on an IO thread
 * and handles the result on the main thread. A page-1 response replaces the stored rows, later
 * pages append to them, and the server total decides whether load-more stays enabled. An empty
 * list or a failed request shows a tappable image that puts the list back into its refreshing
 * state.
 */
package com.evterel.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evterel.component.Config;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.adapter.MyMoneyListAdapter;
import com.evterel.personal.entity.MoneyListBean;
import com.evterel.personal.entity.MoneyListResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Paged list of account money flows.
 * Use the {@link MoneyListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoneyListFragment extends RxLazyFragment {

    /**
     * Argument key under which newInstance stores the amount type and onCreate reads it back.
     */
    private static final String TYPE = "param1";

    /**
     * Amount type sent as amountType on every query; it stays null when the fragment has no
     * arguments.
     */
    private String mType;

    /**
     * Rows gathered over all pages loaded since the last page-1 response; the whole list goes to
     * the adapter after each response.
     */
    private List<MoneyListBean> moneyListBeanList;
    private MyMoneyListAdapter adapter;
    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;

    /**
     * Page to request next, starting at 1; refresh resets it, load-more raises it, and a failed
     * later page lowers it again.
     */
    private int page = 1;

    public MoneyListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type amount type passed to the flow query
     * @return A new instance of fragment MoneyListFragment
     */
    public static MoneyListFragment newInstance(String type) {
        // The type travels in the arguments Bundle rather than a field, so Android can restore it
        // when it recreates the fragment.
        MoneyListFragment fragment = new MoneyListFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(TYPE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_money_list;
    }

    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        // Views come from the inflated layout; queryData's callbacks use recyclerView and
        // emptyImg, so these fields must be set before a load returns.
        recyclerView = getView().findViewById(R.id.recyclerView);
        emptyImg = getView().findViewById(R.id.empty_img);

        moneyListBeanList = new ArrayList<>();
        adapter = new MyMoneyListAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, so the response clears the old rows instead of
                // appending to them.
                page = 1;
                queryData();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request is sent. A failed load-more rolls it back,
                // so the next load-more asks for that page again.
                page++;
                queryData();
            }
        });
    }

    private void queryData() {
        // Requests 10 rows of the current page, with the id from EmUtil.getPasId() sent as
        // passengerId; only results passing HttpResultFunc reach onNext, and they arrive on the
        // main thread, where the views are touched.
        Observable<MoneyListResult> moneyListResultObservable = ApiManager.getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .flowingList(EmUtil.getPasId(), page, 10, mType)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(moneyListResultObservable.subscribe(new MySubscriber(getContext(), false, false, new HaveErrSubscriberListener<MoneyListResult>() {
            @Override
            public void onNext(MoneyListResult moneyListResult) {
                recyclerView.complete();
                // The list is cleared here, on a page-1 response, and not before the request, so
                // old rows stay visible until the new first page arrives and stay in place if a
                // refresh fails.
                if (page == 1) {
                    moneyListBeanList.clear();
                }
                // A null data field counts as no rows: the list is left as it is, but the adapter,
                // paging state and empty check still run.
                if (moneyListResult.data != null) {
                    moneyListBeanList.addAll(moneyListResult.data);
                }
                adapter.setList(moneyListBeanList);
                // With 10 rows per page, more pages exist only while total exceeds page*10: a
                // total of 25 on page 2 gives 25 > 20, so load-more stays on; on page 3, 25 <= 30
                // turns it off.
                if (moneyListResult.total <= page * 10) {
                    recyclerView.setLoadMoreEnable(false);
                } else {
                    recyclerView.setLoadMoreEnable(true);
                }
                // Emptiness is judged on all stored rows, so an empty later page does not bring up
                // the empty image once earlier rows exist.
                if (moneyListBeanList.size() == 0) {
                    showErr(0);
                } else {
                    hideErr();
                }
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
                // The guard keeps page at 1 or more: a failed first load or refresh leaves it at
                // 1, while a failed page 3 drops back to 2.
                if (page > 1) {
                    page--;
                }
                showErr(code);
            }
        })));
    }

    private void showErr(int code) {
        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the image hides it and puts the list into its refreshing state.
        emptyImg.setOnClickListener(v -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }

    /**
     * The first load uses the current page, which is 1 unless paging has already moved it.
     */
    @Override
    protected void lazyLoad() {
        queryData();
    }
}
