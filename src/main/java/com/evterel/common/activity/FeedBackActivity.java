/*
 * Collects written feedback for one order. It requires the "orderId" extra and closes with a toast
 * if it is missing. A watcher keeps a length counter in step with the text. Submitting non-empty
 * text posts it with the order id; on success it shows a toast and finishes.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Des:反馈界面
 */
public class FeedBackActivity extends RxBaseActivity {

    private EditText feedBackEt;
    private TextView feedBackTv;
    private TextView feedBackTvLength;
    private long orderId;

    @Override
    public void initToolBar() {
        super.initToolBar();
        ((CusToolbar) findViewById(R.id.feedBackCtb)).setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("我要反馈");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        orderId = getIntent().getLongExtra("orderId", -1);
        // -1 is the default for a missing extra; returning here skips wiring the views, so the
        // listeners below are never attached.
        if (orderId == -1) {
            ToastUtil.showMessage(this, "数据出现错误,请重试");
            finish();
            return;
        }
        feedBackTvLength = (TextView) findViewById(R.id.feedBackTvLength);
        feedBackEt = (EditText) findViewById(R.id.feedBackEt);
        feedBackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 200; for example, 37 characters display "37/200".
                // Nothing here limits the input.
                feedBackTvLength.setText(s.length() + "/200");
            }
        });
        feedBackTv = (TextView) findViewById(R.id.feedBackBt);
        feedBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only checks for length 0, so whitespace-only text is still
                // submitted.
                if (TextUtils.isEmpty(feedBackEt.getText())) {
                    ToastUtil.showMessage(FeedBackActivity.this, "请输入反馈内容");
                } else {
                    submitData();
                }
            }
        });
    }

    private void submitData() {
        // HttpResultFunc is applied with filter rather than map, so onNext receives the EmResult
        // itself. The request runs on io and the callback on the main thread.
        ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .submitData(orderId, feedBackEt.getText().toString())
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult o) {
                        ToastUtil.showMessage(FeedBackActivity.this, "反馈成功");
                        finish();
                    }
                }));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
