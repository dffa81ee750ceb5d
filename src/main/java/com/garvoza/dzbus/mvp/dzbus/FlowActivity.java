/*
 * Shows the live progress of one bus order as a map with a bottom control fragment. initViews
 * parses the order from the "busOrder" JSON extra, clears that order's notification and builds a
 * FlowPresenter over the map, and each lifecycle callback is then forwarded to both the MapView
 * and the presenter. Updated orders arrive through showOrder, which creates the RunningFragment on
 * first use, retitles the toolbar and opens the evaluation screen when the status first becomes
 * 15. The fragment calls back through an ActFragmentBridge to refresh location or start
 * cancellation, and a successful cancel result finishes the activity.
 */
package com.garvoza.dzbus.mvp.dzbus;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.MapView;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.mvp.ActFragmentBridge;
import com.garvoza.dzbus.mvp.RunningFragment;

@Route(path = "/dzbus/BusActivity")
public class FlowActivity extends RxBaseActivity implements FlowContract.View {

    /**
     * Found in initToolBar, and looked up again in setTitle if that runs first.
     */
    CusToolbar toolbar;

    MapView mapView;
    FlowPresenter presenter;

    /**
     * Created on the first showOrder call and then reused, so later orders only replace its data.
     */
    RunningFragment runningFragment;
    /**
     * Fragment now visible in the bottom frame; switchFragment compares against it to hide the old
     * one or skip a repeat switch.
     */
    Fragment currentFragment;
    FrameLayout fragmentFrame;

    /**
     * Built in initViews and handed to RunningFragment; its callbacks read presenter and busOrder,
     * so they depend on initViews having run.
     */
    private ActFragmentBridge bridge;

    /**
     * Starts as the order parsed from the intent and is replaced by each showOrder call; the
     * previous value is what status transitions are detected against.
     */
    BusOrder busOrder;

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrder(BusOrder busOrder) {
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
            switchFragment(runningFragment);
        }
        runningFragment.setBusOrder(busOrder);
        setTitle(busOrder);
        // Fires only on a change into status 15: a previous status of 10 and a new status of 15
        // opens EvaActivity, while a repeated 15 does not because the stored order already has
        // status 15.
        if (this.busOrder != null && busOrder.status == 15 && this.busOrder.status != busOrder.status) {
            Intent intent = new Intent(this, EvaActivity.class);
            intent.putExtra("orderId", busOrder.orderId);
            intent.putExtra("driverPhoto", busOrder.driverPhoto);
            intent.putExtra("driverName", busOrder.driverNickName);
            startActivity(intent);
        }
        // Stored only after the comparison above, so that comparison still sees the previous
        // order.
        this.busOrder = busOrder;
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("读取中...");
    }

    @Override
    public void setTitle(BusOrder busOrder) {
        if (toolbar == null) {
            toolbar = findViewById(R.id.cus_toolbar);
        }

        // Status codes not listed here leave the title as it was; statuses 6 and 8 share a title.
        if (busOrder.status == 1) {
            toolbar.setTitle("未支付");
        } else if (busOrder.status == 5) {
            toolbar.setTitle("行程未开始");
        } else if (busOrder.status == 6) {
            toolbar.setTitle("等待上车");
        } else if (busOrder.status == 8) {
            toolbar.setTitle("等待上车");
        } else if (busOrder.status == 10) {
            toolbar.setTitle("行程中");
        } else if (busOrder.status == 15) {
            toolbar.setTitle("已到达");
        } else if (busOrder.status == 25) {
            toolbar.setTitle("已结束");
            // Ended and cancelled orders also clear the toolbar's right text and give it no
            // listener.
            toolbar.setRightText("", null);
        } else if (busOrder.status == 20) {
            toolbar.setTitle("已跳过");
        } else if (busOrder.status == 30
                || busOrder.status == 35
                || busOrder.status == 45) {
            toolbar.setTitle("已取消");
            toolbar.setRightText("", null);
        }
    }

    private CommonDialog commonDialog;
    /**
     * Set on the first show and not cleared again in this class, so the cancellation dialog
     * appears at most once per activity instance.
     */
    private boolean hasShowing;

    @Override
    public void showDialog() {
        if (commonDialog == null) {
            (commonDialog = new CommonDialog(this, R.layout.dialog_common) {
                @Override
                public void initData(View view) {
                    ImageView ivView = view.findViewById(R.id.dialog_common_iv);
                    ivView.setImageResource(R.mipmap.ic_bus_alert);
                    TextView tvMessage = view.findViewById(R.id.dialog_common_tv);
                    TextView tvButton = view.findViewById(R.id.dialog_common_bt);
                    tvMessage.setText("您的订单已被取消");
                    tvButton.setText("我知道了");

                    tvButton.setOnClickListener(v -> commonDialog.dismiss());
                }
            }).setCanceledOnTouchOutside(false);
        }
        if (commonDialog != null && !hasShowing) {
            hasShowing = true;
            commonDialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dzbus_flow;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Keeps the screen on for the whole time the order is being tracked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);

        // The MapView must receive onCreate with the saved state before getMap is used below.
        mapView.onCreate(savedInstanceState);
        bridge = new ActFragmentBridge() {

            @Override
            public void locRefresh() {
                presenter.locRefresh();
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(FlowActivity.this, CancelActivity.class);
                intent.putExtra("orderId", busOrder.orderId);
                intent.putExtra("orderType", "country");
                // The request code 1014 is the one matched in onActivityResult to close this
                // screen after a cancellation.
                startActivityForResult(intent, 1014);  //取消订单
            }
        };
        String intentStr = getIntent().getStringExtra("busOrder");

        // Backslashes and newlines are stripped before parsing, so an escaped quote such as \"
        // becomes " and Gson can read the object.
        intentStr = intentStr.replaceAll("\\\\", "");
        intentStr = intentStr.replaceAll("\n", "");
        busOrder = new Gson().fromJson(intentStr, BusOrder.class);

        NotificationManager notificationManager = (NotificationManager)
                XApp.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The notification id is the order id cast to int.
            notificationManager.cancel((int) busOrder.orderId);//取消通知
        }

        // Needs the map from the MapView created above and the parsed order, and initMap runs
        // straight after construction.
        presenter = new FlowPresenter(this, this, mapView.getMap(), busOrder);
        presenter.initMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step goes to the MapView, as AMap requires, and then to the presenter.
        mapView.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Switching to the fragment already shown does nothing; the transaction begun above is
        // never committed.
        if (currentFragment == targetFragment) {
            return;
        }
        // A fragment not yet added is added under its class name as tag, hiding the current one;
        // an added fragment is simply shown while the current one is hidden.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            transaction
                    .add(R.id.bottom_control_fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction
                    .hide(currentFragment)
                    .show(targetFragment);
        }
        currentFragment = targetFragment;
        transaction.commit();
    }

    @Override
    public void onCancelOrderSuc() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK reply to the cancellation request closes the activity; other results
        // are ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1014:  //取消
                    finish();
                    break;
            }
        }
    }
}
