/*
 * Shows the user's notices as a list that loads 10 items per page, reloads from page 1 on
 * pull-to-refresh and appends the next page on load-more. Both listener callbacks set page and
 * call queryData, whose subscriber either replaces or extends the shared noticeBeans list
 * depending on whether page is 1. When a request fails or the list comes back empty, an image is
 * shown, and tapping it restarts the refresh.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.NotifityAdapter;
import com.evterel.personal.entity.NoticeBean;
import com.evterel.personal.entity.NoticeListResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的通知消息
 *
 */
@Route(path = "/personal/MyNoticeMessageActivity")
public class MyNoticeMessageActivity extends RxBaseActivity {
    private TextView toolbarTv;//toolbar中间的标题
    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;
    private int page = 1;//刷新控制参数：每页10条
    private NotifityAdapter adapter;
    /**
     * Holds the items from every page loaded since the last refresh, and the whole list is handed
     * to the adapter after each response.
     */
    private List<NoticeBean> noticeBeans;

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
        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.my_notice_message);

        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        noticeBeans = new ArrayList<>();
        adapter = new NotifityAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; a failed load-more steps it back in onError so
                // the next load-more asks for the same page again.
                page++;
                queryData();
            }
        });
        // queryData is not called here; only onRefresh and onLoadMore call it.
        recyclerView.setRefreshing(true);
    }

    private void queryData() {
        // Page size is fixed at 10 here and must match the page * 10 checks in onNext. The request
        // runs on the IO scheduler and its result is delivered on the main thread, so the views
        // can be touched in the callbacks.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .noticesList(page, 10)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is added to mRxManager from the base activity.
        mRxManager.add(observable.subscribe(new MySubscriber(this, false, false, new HaveErrSubscriberListener<NoticeListResult>() {
            @Override
            public void onNext(NoticeListResult NoticeListResult) {
                recyclerView.complete();
                // Only a page-1 response replaces the list; every later page is appended after the
                // items already loaded.
                if (page == 1) {
                    noticeBeans.clear();
                }
                if (NoticeListResult.data != null) {
                    noticeBeans.addAll(NoticeListResult.data);
                }

                adapter.setList(noticeBeans);

                // With total 25, page 2 gives 20 < 25, so load-more stays on; page 3 gives 30 >=
                // 25, so it is switched off.
                if (NoticeListResult.total <= page * 10) {
                    recyclerView.setLoadMoreEnable(false);
                } else {
                    recyclerView.setLoadMoreEnable(true);
                }

                // The empty image appears when nothing has been loaded so far or the server
                // reports a total of 0.
                if (noticeBeans.size() == 0 || NoticeListResult.total == 0) {
                    showErr(0);
                } else {
                    hideErr();
                }
            }

            @Override
            public void onError(int code) {
                recyclerView.complete();
                // The check keeps page from going below 1 when a refresh fails.
                if (page > 1) {
                    page--;
                }
                showErr(code);
            }
        })));
    }

    /**
     * The code is ignored, so errors and empty results show the same image. Tapping the image
     * hides it and puts the list back into the refreshing state.
     */
    private void showErr(int code) {
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(view -> {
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
