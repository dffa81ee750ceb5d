/*
 * Lists the passenger's feedback entries in pages of 10, with pull-to-refresh and load-more driven
 * by the page field. The refresh and load-more callbacks set page and call getData, which fetches
 * that page for the current passenger id. Both success and error go through doAction: a null
 * argument means an error. doAction either replaces or extends listData, decides whether more
 * pages exist, and switches between the list and an empty/error image. Tapping that image hides it
 * and starts refreshing again.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc3;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.FeedBackListAdapter;
import com.evterel.personal.entity.FeedBackItem;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This path is the ARouter route other modules use to open this screen.
 */
@Route(path = "/personal/FeedBackListActivity")
public class FeedBackListActivity extends RxBaseActivity {

    private SwipeRecyclerView feedBackListRv;
    private ImageView emptyImg;

    private FeedBackListAdapter adapter;
    /**
     * Accumulated across pages and handed to the adapter after every response. It is cleared only
     * when page 1 arrives.
     */
    private List<FeedBackItem> listData;

    /**
     * 1-based page number sent with each request; refresh resets it to 1, and load more increments
     * it before fetching.
     */
    private int page = 1;

    @Override
    public void initToolBar() {
        super.initToolBar();
        ((CusToolbar) findViewById(R.id.feedBackListCtb))
                .setLeftIcon(R.mipmap.center_back_black, v -> finish())
                .setTitle("反馈处理");
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        feedBackListRv = findViewById(R.id.feedBackListRv);
        feedBackListRv.setLayoutManager(new LinearLayoutManager(this));
        emptyImg = findViewById(R.id.emptyImg);

        adapter = new FeedBackListAdapter(this);
        feedBackListRv.setAdapter(adapter);

        listData = new ArrayList<>();

        // Load more stays off until a response shows that the total exceeds the items loaded so
        // far.
        feedBackListRv.setLoadMoreEnable(false);
        feedBackListRv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen resumes, it is put into the refreshing state. The empty image's
        // click handler uses the same call to reload.
        feedBackListRv.setRefreshing(true);
    }

    private void getData() {
        // Requests up to 10 items for the current page. Responses that fail the HttpResultFunc3
        // filter are dropped and never reach onNext.
        Observable observable = ApiManager.getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .getFeedbackList(EmUtil.getPasId(),page,10)
                .filter(new HttpResultFunc3<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(
                observable
                        .subscribe(new MySubscriber<>(this,false,false,
                                new HaveErrSubscriberListener<EmResult2<List<FeedBackItem>>>() {
                                    @Override
                                    public void onNext(EmResult2<List<FeedBackItem>> feedBackItems) {
                                        doAction(feedBackItems);
                                    }

                                    @Override
                                    public void onError(int code) {
                                        // Errors are reported to doAction as null, which shows the
                                        // error image instead of the list.
                                        doAction(null);
                                    }
                                }))
        );
    }

    private void showErr(int code) {
        // complete() ends the refresh or load-more indicator before the list is replaced by the
        // tappable empty image. The code argument is not read.
        feedBackListRv.complete();
        feedBackListRv.setVisibility(View.GONE);
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(v -> {
            hideErr();
            feedBackListRv.setRefreshing(true);
        });
    }

    /*隐藏网络异常*/
    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
        feedBackListRv.setVisibility(View.VISIBLE);
    }

    private void doAction(EmResult2<List<FeedBackItem>> objectEmResult) {
        // The loading indicator is stopped first so it ends on both the success path and the error
        // path.
        feedBackListRv.complete();
        if (objectEmResult == null) {//错误
            showErr(0);
            return;
        }
        // Page 1 replaces the old contents, while later pages append to them. This keeps a refresh
        // from duplicating entries.
        if (page == 1) {
            listData.clear();
        }
        if (null != objectEmResult.getData()) {
            listData.addAll(objectEmResult.getData());
        }
        // More pages exist while the server total exceeds the items requested so far. For example,
        // with a total of 25, page 2 covers 20 items, so 25 > 20 enables load more; page 3 covers
        // 30, so it disables load more.
        if (objectEmResult.getTotal() > page * 10) {
            feedBackListRv.setLoadMoreEnable(true);
        } else {
            feedBackListRv.setLoadMoreEnable(false);
        }

        adapter.setDataList(listData);
        // A successful but empty result shows the same image as an error, so a tap on it retries.
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }
    }
}
