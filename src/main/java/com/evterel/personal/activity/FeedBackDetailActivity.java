/*
 * Loads one feedback entry by the id passed in the intent and renders it in a detail layout that
 * reuses the list item's view ids. initViews binds the views and starts getData, which requests
 * the entry off the main thread and hands the result back on the main thread. The result is stored
 * in feedBackItem, and bindData then fills the views from it. bindData depends on that field being
 * set first, so it only runs from the request callback.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.entity.FeedBackItem;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedBackDetailActivity extends RxBaseActivity {

    TextView itemFeedBackListTvSpecial;
    ImageView itemFeedBackListIvArrow;
    ImageView itemFeedBackListIvDot;
    TextView itemFeedBackListTvTime;
    TextView itemFeedBackListTvTitle;
    TextView itemFeedBackListTvStatus;
    TextView itemFeedBackListTvOrderId;
    TextView itemFeedBackListTvContent;
    TextView feedBackDetailTvContent;

    /**
     * Set only by the request callback, and read by bindData; it stays null until a response
     * arrives.
     */
    private FeedBackItem feedBackItem;

    @Override
    public void initToolBar() {
        // The base toolbar setup runs first, and then the custom toolbar gets a back icon that
        // finishes the activity and a fixed title.
        super.initToolBar();
        ((CusToolbar) findViewById(R.id.feedBackDetailCtb))
                .setLeftIcon(R.mipmap.center_back_black, v -> finish())
                .setTitle("反馈详情");
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        itemFeedBackListTvSpecial = findViewById(R.id.itemFeedBackListTvSpecial);
        itemFeedBackListIvArrow = findViewById(R.id.itemFeedBackListIvArrow);
        itemFeedBackListIvDot = findViewById(R.id.itemFeedBackListIvDot);
        itemFeedBackListTvTime = findViewById(R.id.itemFeedBackListTvTime);
        itemFeedBackListTvTitle = findViewById(R.id.itemFeedBackListTvTitle);
        itemFeedBackListTvStatus = findViewById(R.id.itemFeedBackListTvStatus);
        itemFeedBackListTvOrderId = findViewById(R.id.itemFeedBackListTvOrderId);
        itemFeedBackListTvContent = findViewById(R.id.itemFeedBackListTvContent);
        feedBackDetailTvContent = findViewById(R.id.feedBackDetailTvContent);

        // The views must be bound before this call, because the response handler writes into them.
        getData();
    }

    private void getData(){
        // -1 is the sentinel for an id that is absent from the intent. For example, starting this
        // activity without an "id" extra shows an error toast and closes the screen before any
        // request is made.
        long id = getIntent().getLongExtra("id",-1);
        if(id == -1){
            ToastUtil.showMessage(this,"数据出现错误,请重试...");
            finish();
            return;
        }


        // The response is mapped through HttpResultFunc2, and the work is subscribed on the IO
        // scheduler. Results are observed on the Android main thread, so onNext can touch views
        // directly.
        Observable observable = ApiManager.getInstance()
                .createApi(Config.HOST, PersenalService.class).getFeedbackDetail(id)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The subscription is registered with mRxManager so it is tracked with the activity. The
        // listener only handles onNext, so this class adds no code for failures.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true,false, new NoErrSubscriberListener<FeedBackItem>() {
            @Override
            public void onNext(FeedBackItem item) {
                feedBackItem = item;
                bindData();
            }
        })));
    }

    public void bindData(){
        // These lines turn the reused list-item layout into a detail view: the arrow, the unread
        // dot and the status text are hidden, and the special label is shown, since it carries the
        // status here.
        itemFeedBackListIvArrow.setVisibility(View.GONE);
        itemFeedBackListTvSpecial.setVisibility(View.VISIBLE);
        itemFeedBackListIvDot.setVisibility(View.GONE);
        itemFeedBackListTvStatus.setVisibility(View.GONE);

        // Each known serviceType code maps to a fixed Chinese title, and any other code falls
        // through to the unknown-type label.
        switch (feedBackItem.serviceType) {
            case "cityline":
                itemFeedBackListTvTitle.setText("城际专线");
                break;
            case "country":
                itemFeedBackListTvTitle.setText("客运班车");
                break;
            case "carpool":
                itemFeedBackListTvTitle.setText("定制拼车");
                break;
            case "taxi":
                itemFeedBackListTvTitle.setText("出租车");
                break;
            case "special":
                itemFeedBackListTvTitle.setText("专车");
                break;
            case "chartered":
                itemFeedBackListTvTitle.setText("定制包车");
                break;
            default:
                itemFeedBackListTvTitle.setText("未知类型");
        }
        itemFeedBackListTvContent.setText(feedBackItem.content);
        // created is multiplied by 1000 before formatting, which treats it as seconds. The L
        // suffix makes the product a long, so a value like 1600000000 becomes 1600000000000 ms
        // without overflowing an int.
        itemFeedBackListTvTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm",feedBackItem.created*1000L));
        itemFeedBackListTvOrderId.setText(feedBackItem.orderNo);
        // A status of 1 shows the in-progress label, and every other value shows the processed
        // label.
        itemFeedBackListTvSpecial.setText(feedBackItem.status == 1 ? "处理中" : "已处理");
        // When there is no reply yet, or the reply is an empty string, a processing placeholder is
        // shown instead of blank text.
        feedBackDetailTvContent.setText(!TextUtils.isEmpty(feedBackItem.replyContent)
                ? feedBackItem.replyContent : "处理中...");
    }
}
