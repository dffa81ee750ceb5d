/*
 * Personal center screen that shows the passenger's name, avatar, coupon marker and unread message
 * count, and links to orders, wallet, messages, settings and profile. GetPassengerPresenter does
 * the loading and calls back into showPassengerInfo and showMsgNum; passenger info is requested on
 * every resume, while the unread count is requested once in initViews. Sharing goes through a
 * permission check, then InviteDialog; when the activity resumes and the dialog reports a
 * completed share, onShareSuccess records the invite and may show a RewardDialog.
 */
package com.evterel.personal.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.widget.InviteDialog;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.permission.RxPermissions;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CircleImageView;
import com.evterel.personal.R;
import com.evterel.personal.contract.GetPassengerInfoContract;
import com.evterel.personal.presenter.GetPassengerPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MineCenterActivity extends RxBaseActivity implements View.OnClickListener, GetPassengerInfoContract.View {

    private TextView nicknameTv;
    private CircleImageView myHeadIv;
    private TextView orderLilstTv;
    private TextView walletTv;
    private TextView messageNumberTv;
    private LinearLayout myMessageLl;
    private LinearLayout suggestTv;
    private TextView moreTv;
    private TextView tvCoupon;

    private GetPassengerPresenter presenter;

    /**
     * Read once in initViews and reused for the info request made on each resume.
     */
    private long passengerId;

    /**
     * Kept after the dialog is shown so onResume can check, on return from sharing, whether a
     * share happened.
     */
    private InviteDialog inviteDialog;

    /**
     * Full avatar URL last handed to Glide; used to skip reloading the same image when the info is
     * fetched again on resume.
     */
    private String cache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_mine_center;
    }

    /**
     * Posts an invite record built from the stored passenger phone, driverId and passenger name,
     * falling back to an empty string or 0 when a key is missing; a reward dialog is shown only
     * when the mapped result is non-null with an id above 0.
     */
    public void onShareSuccess() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .inviteSave(3, XApp.getMyPreferences().getString("passenger_phone", ""),
                        XApp.getMyPreferences().getLong("driverId", 0), XApp.getMyPreferences().getString("passenger_name", ""))
                .map(new HttpResultFunc2<RecordResource>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<RecordResource>(this, false, false, data -> {
            if (data != null && data.id > 0) {
                RewardDialog rewardDialog = new RewardDialog(this);
                rewardDialog.setData(data);
                rewardDialog.show();
            }
        })));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Status bar colour can only be set from API 21 on; the layout flags let the content draw
        // beneath the transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));

        ImageView back = toolbar.findViewById(R.id.icon_iv);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.mipmap.center_back_white);
        back.setOnClickListener(v -> {
            finish();
        });

        nicknameTv = (TextView) findViewById(R.id.nickname_tv);
        myHeadIv = (CircleImageView) findViewById(R.id.my_head_iv);
        orderLilstTv = (TextView) findViewById(R.id.order_lilst_tv);
        walletTv = (TextView) findViewById(R.id.wallet_tv);
        messageNumberTv = (TextView) findViewById(R.id.message_number_tv);
        myMessageLl = (LinearLayout) findViewById(R.id.my_message_ll);
        suggestTv = (LinearLayout) findViewById(R.id.suggest_tv);
        moreTv = (TextView) findViewById(R.id.more_tv);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        orderLilstTv.setOnClickListener(this);
        walletTv.setOnClickListener(this);
        suggestTv.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        myMessageLl.setOnClickListener(this);
        myHeadIv.setOnClickListener(this);
        // The activity serves both as context and as the contract view the presenter reports to.
        presenter = new GetPassengerPresenter(this, this);

        passengerId = EmUtil.getPasId();

        presenter.unreadMsgNum();

    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.getPassengerInfo(passengerId);
        // The share flag is cleared before onShareSuccess so a later resume does not post the same
        // invite record again.
        if (inviteDialog != null && inviteDialog.isShare()) {
            inviteDialog.setShare(false);
            onShareSuccess();
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * Each check is a separate if; since view ids differ, at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_head_iv) {
            Intent intent = new Intent(this, ThePersonalDataActivity.class);
            startActivity(intent);
        }
        if (id == R.id.order_lilst_tv) {
            Intent intent = new Intent(this, MyOrderListActivity.class);
            startActivity(intent);
        }
        if (id == R.id.wallet_tv) {
            Intent intent = new Intent(this, MyWalletActivity.class);
            startActivity(intent);
        }
        if (id == R.id.suggest_tv) {
            // The invite dialog needs both storage permissions; it is created only when the
            // emitted value is true, and otherwise a toast reports that sharing failed.
            new RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                // Each tap builds a new dialog and replaces the stored reference,
                                // so onResume checks only the latest one.
                                inviteDialog = new InviteDialog(MineCenterActivity.this);
                                inviteDialog.show();
                            } else {
                                ToastUtil.showMessage(MineCenterActivity.this, "未能获得必要权限，分享失败");
                            }
                        }
                    });
        }
        if (id == R.id.more_tv) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
        if (id == R.id.my_message_ll) {
            Intent intent = new Intent(this, MyNoticeMessageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Hands the presenter this activity's mRxManager so its subscriptions are held with the
     * activity's own.
     */
    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult data) {
        // A null result leaves whatever the views already show.
        if (data == null) return;

        if (data.name != null) {
            nicknameTv.setText(data.name);
        } else {
            nicknameTv.setText("快去设置昵称吧!");
        }

        // The URL is built by string concatenation, so a null avatar becomes the server prefix
        // followed by "null"; an avatar unchanged since the last resume gives an equal string and
        // Glide is not called.
        if (!TextUtils.equals(cache, Config.IMG_SERVER + data.avatar)) {
            cache = Config.IMG_SERVER + data.avatar;

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.personal_avatar)
                    .transform(new GlideRoundTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this)
                    .load(cache)
                    .apply(options)
                    .into(myHeadIv);
        }

        // Only an isInvitation value of exactly 1 shows the coupon view; any other value hides it.
        tvCoupon.setVisibility(data.isInvitation == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void showMsgNum(int num) {
        // Zero hides the badge; any other value, including a negative one, is shown as text.
        if (num == 0) {
            messageNumberTv.setVisibility(View.GONE);
        } else {
            messageNumberTv.setVisibility(View.VISIBLE);
            messageNumberTv.setText("" + num);
        }
    }

}
