/*
 * Lets the user rate the driver of an order. It shows the photo and name passed as extras and a
 * 1–5 star bar that starts at 5. Each star change fetches the tags for that score into a
 * two-column grid and updates a hint text. Submitting posts the checked tag, the star value and
 * the optional comment, then toasts, returns RESULT_OK and finishes. The overridden finish() runs
 * on every exit and closes extra activities for "cityline" entries.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.adapter.EvaAdapter;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.ApiService;
import com.evterel.component.Config;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EvaDecoration;
import com.evterel.component.widget.RatingBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/common/EvaActivity")
public class EvaActivity extends RxBaseActivity {

    ImageView driver_photo;
    TextView driver_name;
    RatingBar rating_bar;
    TextView hint_text;
    RecyclerView eva_recycler;
    Button eva_btn;

    EvaAdapter adapter;
    private EditText evaluateEt;
    long orderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> finish());
        toolbar.setTitle("评价");
    }

    @Override
    public void finish() {
        String fromType = getIntent().getStringExtra("type");
        if (TextUtils.equals("cityline", fromType)) {
            //关闭跳转界面
            ActManager.getInstance().finishTopFromTargetActivity(this, JumpUtil.getJumpClass());
        }
        super.finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        evaluateEt = findViewById(R.id.evaluateEt);
        driver_photo = findViewById(R.id.driver_photo);
        driver_name = findViewById(R.id.driver_name);
        rating_bar = findViewById(R.id.rating_bar);
        hint_text = findViewById(R.id.hint_text);
        eva_recycler = findViewById(R.id.eva_recycler);
        eva_btn = findViewById(R.id.eva_btn);

        String driverPhoto = getIntent().getStringExtra("driverPhoto");
        String driverName = getIntent().getStringExtra("driverName");
        // Defaults to -1 when the extra is missing, and is used for both the tag query and the
        // post.
        orderId = getIntent().getLongExtra("orderId", -1);

        //记录已评价的订单id
        String evaStr = XApp.getMyPreferences().getString("eva_ids", "");
        List<String> evaIds = new ArrayList<>();
        if (!TextUtils.isEmpty(evaStr)) {
            evaIds.addAll(new Gson().fromJson(evaStr, new TypeToken<ArrayList<String>>() {
            }.getType()));
        }
        evaIds.add(String.valueOf(orderId));
        XApp.getEditor().putString("eva_ids", new Gson().toJson(evaIds)).apply();


        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .placeholder(R.mipmap.ic_eva_photo)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The photo URL is IMG_SERVER followed by the driverPhoto extra, cropped to a circle, with
        // a placeholder shown while loading.
        Glide.with(this).load(Config.IMG_SERVER + driverPhoto).apply(options).into(driver_photo);
        driver_name.setText(driverName);

        adapter = new EvaAdapter(this);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        eva_recycler.setLayoutManager(manager);
        eva_recycler.setAdapter(adapter);
        eva_recycler.addItemDecoration(new EvaDecoration(this, 2));

        // The lowest selectable score is 1 and the bar starts at 5; the tags for 5 are fetched
        // explicitly so the grid is filled before any change.
        rating_bar.setMinMark(1);
        rating_bar.setStarMark(5);
        getEvaContent(5);

        // Every star change fetches the tags for that score again. A reply for a score that is no
        // longer selected is ignored.
        rating_bar.setOnStarChangeListener(starMark -> {
            getEvaContent(starMark);

            // Only whole scores 1–5 set a hint; any other value leaves the previous text.
            if (starMark == 5f) {
                hint_text.setText("非常满意");
            } else if (starMark == 4f) {
                hint_text.setText("比较满意,还有一些需要改善");
            } else if (starMark == 3f) {
                hint_text.setText("一般");
            } else if (starMark == 2f) {
                hint_text.setText("较差");
            } else if (starMark == 1f) {
                hint_text.setText("非常差");
            }
        });

        eva_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postEva();
            }
        });
    }

    private void getEvaContent(double starMark) {
        // The score is truncated to int for the query, e.g. 4.5 is sent as 4. Results arrive on
        // the main thread.
        Observable<List<EvaInfo>> observable = ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .queryOrderEvas(orderId, (int) starMark)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<List<EvaInfo>>(this, false, false, list -> {
            if ((int) rating_bar.getStarMark() != (int) starMark) {
                return;
            }
            // A null reply empties the grid rather than keeping tags from an earlier score.
            if (list != null) {
                adapter.setEvas(list);
            } else {
                adapter.setEvas(new ArrayList<>());
            }
        })));
    }

    private void postEva() {

        String checkContent = adapter.getCheckItem();
        double starMark = rating_bar.getStarMark();
        // A tag is required only when the grid has tags; with an empty grid the rating is posted
        // with a blank checkContent.
        if (!adapter.getEvas().isEmpty() && StringUtils.isBlank(checkContent)) {
            ToastUtil.showMessage(this, "请选择评价内容");
            return;
        }

        // Sends the raw double star value and the comment text, which may be empty.
        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .evaOrder(orderId, checkContent, starMark, evaluateEt.getText().toString())
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, o -> {

            ToastUtil.showMessage(this, "感谢您的评价");
            setResult(RESULT_OK);
            finish();
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
