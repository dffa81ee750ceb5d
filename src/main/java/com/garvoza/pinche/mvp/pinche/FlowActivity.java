/*
 * Shows a carpool order's progress on an AMap map, with a fragment panel in a bottom frame.
 * initViews reads the order JSON from the intent, strips backslashes and newlines, parses it with
 * Gson, clears the order's notification and hands the map and order to FlowPresenter. The
 * presenter then pushes updates back through showOrder, which fills the panel, sets the title and
 * may open the evaluation page. Lifecycle callbacks are forwarded to the MapView and the
 * presenter. The panel reaches back through an ActFragmentBridge to refresh location or open the
 * cancel screen, whose OK result finishes this activity.
 */
package com.garvoza.pinche.mvp.pinche;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.MapView;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.R;
import com.garvoza.pinche.mvp.ActFragmentBridge;
import com.garvoza.pinche.mvp.RunningFragment;

@Route(path = "/pinche/PincheActivity")
public class FlowActivity extends RxBaseActivity implements FlowContract.View {

    CusToolbar toolbar;
    FrameLayout fragmentFrame;
    MapView mapView;

    FlowPresenter presenter;
    RunningFragment runningFragment;

    /**
     * The fragment now visible in the bottom frame; switchFragment uses it to hide the old panel
     * and to skip switching to the same one.
     */
    Fragment currentFragment;

    private ActFragmentBridge bridge;

    private CommonDialog commonDialog;

    /**
     * The order last shown; showOrder compares it with the next one to detect a status change, and
     * the bridge reads its orderId when cancelling.
     */
    PincheOrder pincheOrder;

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrder(PincheOrder pincheOrder) {
        // The running panel is created and attached only on the first update; later updates just
        // pass the new order to it.
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
            switchFragment(runningFragment);
        }
        runningFragment.setPincheOrder(pincheOrder);
        setTitle(pincheOrder);

        // Open the evaluation page once the order has just switched to "arrived"
        if (this.pincheOrder != null && pincheOrder.status == 30 && this.pincheOrder.status != pincheOrder.status) {
            Intent intent = new Intent(this, EvaActivity.class);
            intent.putExtra("orderId", pincheOrder.orderId);
            intent.putExtra("driverPhoto", pincheOrder.driverPhoto);
            intent.putExtra("driverName", pincheOrder.driverNickName);
            startActivity(intent);
        }
        this.pincheOrder = pincheOrder;
    }

    @Override
    public void onCancelOrderSuc() {
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> finish());
    }

    @Override
    public void setTitle(PincheOrder pincheOrder) {
        if (toolbar == null) {
            toolbar = findViewById(R.id.cus_toolbar);
        }
        // Status codes not matched below leave the title unchanged. Codes 40, 45 and 55 also blank
        // the right-hand toolbar text.
        if (pincheOrder.status == 1) {
            toolbar.setTitle("未支付");
        } else if (pincheOrder.status == 5) {
            toolbar.setTitle("行程未开始");
        } else if (pincheOrder.status == 10) {
            toolbar.setTitle("行程未开始");
        } else if (pincheOrder.status == 15) {
            toolbar.setTitle("等待上车");
        } else if (pincheOrder.status == 20) {
            toolbar.setTitle("等待上车");
        } else if (pincheOrder.status == 25) {
            toolbar.setTitle("行程中");
        } else if (pincheOrder.status == 30) {
            toolbar.setTitle("已到达");
        } else if (pincheOrder.status == 40) {
            toolbar.setRightText("", null);
            toolbar.setTitle("已结束");
        } else if (pincheOrder.status == 35) {
            toolbar.setTitle("已错过");
        } else if (pincheOrder.status == 45 || pincheOrder.status == 55) {
            toolbar.setRightText("", null);
            toolbar.setTitle("已取消");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_flow;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);
        // MapView needs onCreate with the saved state before getMap is used for the presenter
        // below.
        mapView.onCreate(savedInstanceState);
        bridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                presenter.locRefresh();
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(FlowActivity.this, CancelActivity.class);
                // Reads the field at click time, so it sends the latest order passed to showOrder.
                intent.putExtra("orderId", pincheOrder.orderId);
                intent.putExtra("orderType", "carpool");
                // Request code 1014 is matched in onActivityResult, where RESULT_OK closes this
                // screen.
                startActivityForResult(intent, 1014);
            }
        };

        String pJOrder = getIntent().getStringExtra("pincheOrder");
        // Backslashes and newlines are removed before Gson parses the order extra.
        pJOrder = pJOrder.replaceAll("\\\\", "");
        pJOrder = pJOrder.replaceAll("\n", "");

        pincheOrder = new Gson().fromJson(pJOrder, PincheOrder.class);

        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Any notification whose id is the order id narrowed to int is dismissed.
            notificationManager.cancel((int) pincheOrder.orderId);
        }
        presenter = new FlowPresenter(this, this, mapView.getMap(), pincheOrder);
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
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Selecting the fragment that is already current does nothing; the transaction begun above
        // is never committed.
        if (currentFragment == fragment) {
            return;
        }

        // A new fragment is added to the frame, tagged with its class name, while the previous one
        // is hidden rather than removed. A fragment that is already added is simply shown again.
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.bottom_control_fragment, fragment,
                    fragment.getClass().getName())
                    .commit();
        } else {
            transaction.hide(currentFragment)
                    .show(fragment)
                    .commit();
        }
        currentFragment = fragment;
    }

    @Override
    public void showDialog() {
        // The dialog is built once and reused, and tapping outside it does not dismiss it.
        if (commonDialog == null) {
            (commonDialog = new CommonDialog(this, R.layout.dialog_common) {
                @Override
                public void initData(View view) {
                    ImageView iv = view.findViewById(R.id.dialog_common_iv);
                    iv.setImageResource(R.mipmap.ic_pinche_alert);
                    TextView tv = view.findViewById(R.id.dialog_common_tv);
                    TextView bt = view.findViewById(R.id.dialog_common_bt);
                    tv.setText("您的订单已被取消");
                    bt.setText("我知道了");
                    bt.setOnClickListener(v -> commonDialog.dismiss());
                }
            }).setCanceledOnTouchOutside(false);
        }

        // This check keeps repeated calls from stacking the same dialog.
        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; any other request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1014:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
