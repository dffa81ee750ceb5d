/*
 * Abstract home screen that builds a side drawer of navigation entries and fills it from passenger
 * data sent back by HomePresenter through the HomeView callbacks. initViews creates the presenter.
 * onResume, onNewIntent and onDismiss all dereference it, so initViews must run before them. Home
 * dialogs are queued in the presenter: dismissing a CommonDialog pops the current one, and
 * subclasses learn the remaining count through onDialogDismiss. The class also runs a 3-second
 * repeating timer that subclasses hook into, a double-press exit check, and an invite-share flow.
 * That flow marks the invite dialog as shared and, on the next resume, records the share and may
 * show a reward.
 */
package com.evterel.common.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.mvp.home.HomePresenter;
import com.evterel.common.mvp.home.HomeView;
import com.evterel.common.utils.JumpUtil;
import com.evterel.common.widget.InviteDialog;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.permission.RxPermissions;
import com.evterel.component.push.MqttManager;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.CusToolbar;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseHomeActivity extends RxBaseActivity implements HomeView,
        DialogInterface.OnDismissListener, OrderChangeObserver, LocObserver,
        View.OnClickListener {

    protected DrawerLayout homeDrawer;
    protected ImageView drawerIv;
    protected TextView drawerTvName;
    protected TextView drawerTvPhone;
    protected TextView drawerTvOrderList;
    protected TextView drawerTvWallet;
    protected LinearLayout drawerLlFeedBack;
    protected ImageView drawerIvFeedBack;
    protected TextView drawerTvInformation;
    protected TextView drawerTvInformationCount;
    protected TextView drawerTvInvite;
    private TextView drawerTvPopularize;
    protected TextView drawerTvCoupon;
    protected TextView drawerTvShareOrder;
    protected TextView drawer_customer_service;
    protected TextView drawerTvMore;
    private TextView drawerTvPopularizeStatus;
    private LinearLayout drawerLlPopularize;

    /**
     * Last avatar URL handed to Glide, so setInfo reloads the image only when the URL changes.
     */
    protected String cache;
    /**
     * Written only by setState. Subclasses read it to know the presenter's reported state.
     */
    protected int currentState;
    protected HomePresenter presenter;
    /**
     * Kept so that onResume, after returning from the share target, can check whether a share
     * happened.
     */
    protected InviteDialog inviteDialog;

    protected CusToolbar cusToolbar;

    @Override
    public void initViews(Bundle savedInstanceState) {
        presenter = new HomePresenter(BaseHomeActivity.this, BaseHomeActivity.this, this);

        // Drawer views are bound before any presenter request, because the HomeView callbacks such
        // as setInfo write into these fields.
        setDrawer();
        if (EmUtil.getIsLogin()) {
            presenter.getPayType();

            // A missing "recordResource" extra passes null to the presenter.
            presenter.showDialog((RecordResource) getIntent().getSerializableExtra("recordResource"));
        }
    }

    @Override
    public void onClick(View v) {
        // Each drawer entry maps to one route path. Clicks from views whose ids are not listed do
        // nothing.
        if (v.getId() == R.id.drawerIv) {
            ARouter.getInstance().build("/personal/ThePersonalDataActivity").navigation();
        } else if (v.getId() == R.id.drawerTvOrderList) {
            ARouter.getInstance().build("/personal/MyOrderListActivity").navigation();
        } else if (v.getId() == R.id.drawerTvWallet) {
            ARouter.getInstance().build("/personal/MyWalletActivity").navigation();
        } else if (v.getId() == R.id.drawerLlFeedBack) {
            ARouter.getInstance().build("/personal/FeedBackListActivity").navigation();
        } else if (v.getId() == R.id.drawerTvInformation) {
            ARouter.getInstance().build("/personal/MyNoticeMessageActivity").navigation();
        } else if (v.getId() == R.id.drawerTvInvite) {
            // Sharing an invite needs both storage permissions. A new InviteDialog is created on
            // each grant, replacing the field so onResume checks the latest one.
            new RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                inviteDialog = new InviteDialog(BaseHomeActivity.this);
                                inviteDialog.show();
                            } else {
                                ToastUtil.showMessage(BaseHomeActivity.this, "未能获得必要权限，分享失败");
                            }
                        }
                    });
        } else if (v.getId() == R.id.drawer_customer_service) {
            // Opens a customer-service chat through the WeChat open SDK, using Config.WX_APP_ID.
            // The boolean returned by sendReq is ignored, so a failure shows nothing to the user.
            final IWXAPI api = WXAPIFactory.createWXAPI(BaseHomeActivity.this, Config.WX_APP_ID, true);
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else if (v.getId() == R.id.drawerTvMore) {
            ARouter.getInstance().build("/personal/SettingActivity").navigation();
        } else if (v.getId() == R.id.drawerTvPopularize) {
            ARouter.getInstance().build("/personal/PopularizeActivity")
                    .navigation();
        } else if (v.getId() == R.id.drawerTvShareOrder) {
            ARouter.getInstance().build("/shareorder/ShareOrderListActivity").navigation();
        }
    }


    /**
     * Binds every drawer view and attaches this activity as the click listener for the navigable
     * entries. The feedback icon, coupon entry, message count and promotion status are
     * display-only and get no listener.
     */
    public void setDrawer() {
        homeDrawer = findViewById(R.id.home_drawer);
        homeDrawer.addDrawerListener(listener);
        // Locked closed so an edge swipe cannot open the drawer. It opens only through openDrawer
        // in the toolbar's left icon. The listener unlocks it while open so it can be swiped shut,
        // and locks it again on close.
        homeDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerIv = findViewById(R.id.drawerIv);
        drawerIv.setOnClickListener(this);
        drawerTvName = findViewById(R.id.drawerTvName);
        drawerTvPhone = findViewById(R.id.drawerTvPhone);
        drawerTvOrderList = findViewById(R.id.drawerTvOrderList);
        drawerTvOrderList.setOnClickListener(this);
        drawerTvWallet = findViewById(R.id.drawerTvWallet);
        drawerTvWallet.setOnClickListener(this);
        drawerLlFeedBack = findViewById(R.id.drawerLlFeedBack);
        drawerLlFeedBack.setOnClickListener(this);
        drawerIvFeedBack = findViewById(R.id.drawerIvFeedBack);
        drawerTvInformation = findViewById(R.id.drawerTvInformation);
        drawerTvInformation.setOnClickListener(this);
        drawerTvInvite = findViewById(R.id.drawerTvInvite);
        drawerTvInvite.setOnClickListener(this);
        drawerTvPopularize = findViewById(R.id.drawerTvPopularize);
        drawerTvPopularize.setOnClickListener(this);
        drawerLlPopularize = findViewById(R.id.drawerLlPopularize);
        drawerTvPopularizeStatus = findViewById(R.id.drawerTvPopularizeStatus);
        drawerTvShareOrder = findViewById(R.id.drawerTvShareOrder);
        drawerTvShareOrder.setOnClickListener(this);
        drawer_customer_service = findViewById(R.id.drawer_customer_service);
        drawer_customer_service.setOnClickListener(this);
        drawerTvMore = findViewById(R.id.drawerTvMore);
        drawerTvMore.setOnClickListener(this);
        drawerTvCoupon = findViewById(R.id.drawerTvCoupon);
        drawerTvInformationCount = findViewById(R.id.drawerTvInformationCount);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launch intent and the previous
        // "recordResource" would be shown again.
        setIntent(intent);
        presenter.showDialog((RecordResource) getIntent().getSerializableExtra("recordResource"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MQTT connection and detaches the drawer listener so the destroyed activity
        // is not called back.
        MqttManager.release();
        homeDrawer.removeDrawerListener(listener);
    }

    DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // A clickable drawer consumes touches, so taps on its empty areas do not fall through
            // to the home views behind it.
            drawerView.setClickable(true);
            homeDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            homeDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    };

    public int getDialogListSize() {
        return presenter.getDialogListSize();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only CommonDialog dismissals pop the presenter's queue. Other dialogs, such as the
        // invite dialog, still trigger onDialogDismiss but with an unchanged count.
        if (dialog instanceof CommonDialog) {
            presenter.removeCurrentDialog();
        }
        onDialogDismiss(getDialogListSize());
    }


    /**
     * Subclasses get the number of queued home dialogs still left after each dismissal.
     */
    public abstract void onDialogDismiss(int dialogListSize);

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void setInfo(PassengerInfoResult result) {
        // A null name shows a placeholder prompt instead.
        if (result.name != null) {
            drawerTvName.setText(result.name);
        } else {
            drawerTvName.setText("快去设置昵称吧!");
        }
        // Compares the full URL, server prefix included, against the cached one. Calling setInfo
        // on every resume with the same avatar therefore does not reload it.
        if (!TextUtils.equals(cache, Config.IMG_SERVER + result.avatar)) {
            cache = Config.IMG_SERVER + result.avatar;
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideRoundTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this)
                    .load(cache)
                    .apply(requestOptions)
                    .into(drawerIv);
        }


        // Masks the middle four digits: "13812345678" becomes "138****5678". The phone must have
        // at least 7 characters or substring throws. Only positions 3 to 6 are replaced, so a
        // repeat of those digits elsewhere in the number stays visible.
        drawerTvPhone.setText(result.phone.substring(0, 3) + "****" + result.phone.substring(7));

        // The coupon entry shows only when isInvitation equals 1. The promotion row shows only
        // when isOpenPromote equals 1.
        drawerTvCoupon.setVisibility(result.isInvitation == 1 ? View.VISIBLE : View.GONE);

        drawerLlPopularize.setVisibility(result.isOpenPromote == 1 ? View.VISIBLE : View.GONE);
        // Status codes 0 to 4 each set a label and a color. Any other value clears the label but
        // keeps the text color from the previous call.
        if (result.promoteApplyStatus == 0) {
            drawerTvPopularizeStatus.setText("未申请");
            drawerTvPopularizeStatus.setTextColor(ContextCompat.getColor(BaseHomeActivity.this, R.color.colorDesc));
        } else if (result.promoteApplyStatus == 1) {
            drawerTvPopularizeStatus.setText("审核中");
            drawerTvPopularizeStatus.setTextColor(ContextCompat.getColor(BaseHomeActivity.this, R.color.colorYellow));
        } else if (result.promoteApplyStatus == 3) {
            drawerTvPopularizeStatus.setText("已通过");
            drawerTvPopularizeStatus.setTextColor(ContextCompat.getColor(BaseHomeActivity.this, R.color.colorBlack));
        } else if (result.promoteApplyStatus == 2) {
            drawerTvPopularizeStatus.setText("已驳回");
            drawerTvPopularizeStatus.setTextColor(ContextCompat.getColor(BaseHomeActivity.this, R.color.colorRed));
        } else if (result.promoteApplyStatus == 4) {
            drawerTvPopularizeStatus.setText("已停权");
            drawerTvPopularizeStatus.setTextColor(ContextCompat.getColor(BaseHomeActivity.this, R.color.colorDesc));
        } else {
            drawerTvPopularizeStatus.setText("");
        }
    }

    /**
     * Time of the last back press that showed the prompt. It starts at 0, so the first press
     * always prompts.
     */
    private long currentMills;

    public void finishActivity() {
        // Example: a press at 10000 ms shows the prompt and stores 10000. A press at 11500 is 1500
        // ms later, under 2000, so the app exits. A press at 12500 instead prompts again and
        // stores 12500.
        if (System.currentTimeMillis() - currentMills < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.showMessage(BaseHomeActivity.this, "再次点击退出APP");
            currentMills = System.currentTimeMillis();
        }
    }

    /**
     * Created by lunBo and cleared by cancelTimer. Both are null while no carousel timer is
     * running.
     */
    protected Timer timer;
    protected TimerTask timerTask;

    // Every 3 seconds: notify subclasses and advance the home dialog's ad pager.
    public void lunBo() {
        // Cancels any earlier timer first, so calling lunBo repeatedly never leaves two timers
        // ticking.
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so every view change is posted
                // to the UI thread.
                runOnUiThread(() -> {
                    onTimerChange();

                    if (presenter.getHomeDialog() != null) {
                        if (presenter.getHomeDialog() != null) {
                            changeViewPager(presenter.getHomeDialog().getActivityHomeDialogVp(), presenter.getHomeDialog().getDialogPagerAdapter());
                        }
                    }
                });
            }
        };
        // The first tick comes 3 seconds after the call, and later ticks come every 3 seconds.
        timer.schedule(timerTask, 3000, 3000);
    }

    protected abstract void onTimerChange();

    /**
     * Moves the pager one page forward and wraps to 0 after the last page. The wrap jumps without
     * animation so it does not scroll back across every page. Example with 3 pages: 0→1 and 1→2
     * animate, and 2→0 is instant. With 0 or 1 pages nothing changes.
     */
    protected void changeViewPager(ViewPager mViewPager, AdvPagerAdapter mAdvAdapter) {
        int index = mViewPager.getCurrentItem();
        if (mAdvAdapter.getCount() > 1) {
            if (index < mAdvAdapter.getCount() - 1) {
                index = index + 1;
            } else {
                index = 0;
            }
            if (index != 0) {
                mViewPager.setCurrentItem(index, true);
            } else {
                mViewPager.setCurrentItem(index, false);
            }
        }
    }


    @Override
    public void setState(int state) {
        currentState = state;
        LogUtil.e("HomePresenter", "setState " + currentState);
    }

    /**
     * Cancels and nulls both the timer and its task. It does nothing when no timer exists, so
     * lunBo can call it unconditionally.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void showMsgNum(int num) {
        // Zero hides the badge. Any other value, negative ones included, is shown as text.
        if (num == 0) {
            drawerTvInformationCount.setVisibility(View.GONE);
        } else {
            drawerTvInformationCount.setVisibility(View.VISIBLE);
            drawerTvInformationCount.setText(num + "");
        }
    }

    @Override
    public void showFeedBack(int num) {
        // The feedback marker shows only for a positive count.
        drawerIvFeedBack.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Home info, ads and the sex config reload on every resume, even when logged out. The
        // calls in the block below need a login.
        presenter.loadHomeInfo();
        presenter.loadAdvInfo();
        presenter.getSexConfig();
        if (EmUtil.getIsLogin()) {
            presenter.loadCouponList();
            presenter.getMqttConfig();
            presenter.refreshToken();
            presenter.getUserInfo();
            presenter.unreadMsgNum();
            presenter.getFeedbackCount();
        }

        // The flag is cleared before onShareSuccess, so one share produces a single reward request
        // even if later resumes occur.
        if (null != inviteDialog && inviteDialog.isShare()) {
            inviteDialog.setShare(false);
            onShareSuccess();
        }
    }


    /**
     * Builds the home toolbar: the title opens region selection, the left icon opens the drawer,
     * and the right icon opens the scanner.
     */
    @Override
    public void initToolBar() {

        cusToolbar = findViewById(R.id.cus_toolbar);

        cusToolbar.setTitle("");

        TextView title = cusToolbar.findViewById(R.id.title);

        title.setTextSize(14);
        title.setTextColor(ContextCompat.getColor(this, R.color.colorBlackLight));

        cusToolbar.setDrawable();

        // Logged-out users are sent to login. Otherwise this is the only shown path that opens the
        // locked drawer.
        cusToolbar.setLeftIcon(R.mipmap.ic_user_center, view -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(this);
            } else {
                homeDrawer.openDrawer(Gravity.START);
            }
        });

        cusToolbar.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jumpToRegionSelect(BaseHomeActivity.this);
            }
        });

        // Scanning needs both a login and the camera permission. A denial shows a toast instead of
        // opening ScanActivity.
        cusToolbar.setRightIcon(R.mipmap.ic_user_scan, view -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(this);
            } else {
                new RxPermissions(this).request(Manifest.permission.CAMERA)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                startActivity(new Intent(this, ScanActivity.class));
                            } else {
                                ToastUtil.showMessage(this, "请打开相机权限");
                            }
                        });
            }
        });

    }

    /**
     * Posts an invite record built from preferences: the constant type 3, the stored passenger
     * phone and name, and driverId, which defaults to 0 when absent. HttpResultFunc2 maps the
     * response. The subscription is added to mRxManager and is observed on the main thread.
     */
    public void onShareSuccess() {
        mRxManager.add(ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .inviteSave(3, XApp.getMyPreferences().getString("passenger_phone", ""),
                        XApp.getMyPreferences().getLong("driverId", 0), XApp.getMyPreferences().getString("passenger_name", ""))
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, false, resource -> {
                    // A reward dialog appears only for a non-null response whose id is positive.
                    // Any other result shows nothing.
                    if (null != resource && resource.id > 0) {
                        RewardDialog rewardDialog = new RewardDialog(BaseHomeActivity.this);
                        rewardDialog.setData(resource);
                        rewardDialog.show();
                    }
                })));
    }
}
