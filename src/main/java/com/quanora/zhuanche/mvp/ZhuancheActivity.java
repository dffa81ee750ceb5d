/*
 * Hosts a ZhuancheFragment, created in initViews with the launching intent's extras copied into
 * its arguments. It forwards events to that fragment: pause/resume visibility, location updates
 * and order-status pushes. The location and push observers are registered only between onStart and
 * onStop. The toolbar is set up in initToolBar and later gets a trip-share entry through
 * setShareOnClickListener. The back icon and the system back key both hand control to the
 * fragment's click view.
 */
package com.quanora.zhuanche.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.projcet.hf.securitycenter.dialog.LineShareDialog;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;

@Route(path = "/zhuanche/ZhuancheActivity")
public class ZhuancheActivity extends RxBaseActivity implements OrderChangeObserver, LocObserver {


    private ZhuancheFragment zhuancheFragment;
    private CusToolbar toolbar;

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        zhuancheFragment = new ZhuancheFragment();
        Bundle bundle = new Bundle();
        // isShowOneCar defaults to true and isShow to false. orderId is added only when non-zero,
        // so the fragment sees no orderId key otherwise.
        bundle.putString("zhuancheOrder", getIntent().getStringExtra("zhuancheOrder"));
        bundle.putBoolean("isShowOneCar", getIntent().getBooleanExtra("isShowOneCar", true));
        bundle.putBoolean("isShow", getIntent().getBooleanExtra("isShow", false));
        if (getIntent() != null && getIntent().getLongExtra("orderId", 0) != 0) {
            bundle.putLong("orderId", getIntent().getLongExtra("orderId", 0));
        }
        zhuancheFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.zhuanche_fl, zhuancheFragment).commit();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_zhuanche_layout;
    }


    /**
     * Needs initToolBar to have set toolbar. A true flag blanks the right-hand text and gives it a
     * no-op listener; false shows the share entry.
     */
    public void setShareOnClickListener(boolean flag) {

        if (flag) {
            toolbar.setRightText("", v -> {
            });
            return;
        }

        toolbar.setRightText("行程分享",  v ->{
            // Does nothing while the fragment holds no order. Otherwise it fills SecOrderInfo from
            // the current order and its vehicleVo, then shows the share dialog.
            if (getZhuancheOrder() == null) {
                return;
            }
            String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String spToken = XApp.getMyPreferences().getString("sp_token", "");
            SecOrderInfo secOrderInfo = new SecOrderInfo();
            secOrderInfo.driverId = getZhuancheOrder().driverId;
            secOrderInfo.driverName = getZhuancheOrder().driverNickName;
            secOrderInfo.star = getZhuancheOrder().getDriverStar();
            secOrderInfo.brand = getZhuancheOrder().vehicleVo.brand;
            secOrderInfo.model = getZhuancheOrder().vehicleVo.model;
            secOrderInfo.vehicleColor = getZhuancheOrder().vehicleVo.vehicleColor;
            secOrderInfo.vehicleNo = getZhuancheOrder().vehicleVo.vehicleNo;
            secOrderInfo.portraitPath = getZhuancheOrder().getDriverPhoto();
            secOrderInfo.photo = getZhuancheOrder().vehicleVo.photo;
            secOrderInfo.driverPhone = getZhuancheOrder().driverPhone;
            // bookTime is copied as is, in the same unit the order holds it.
            secOrderInfo.appointTime = getZhuancheOrder().bookTime;
            secOrderInfo.appointAddress = getZhuancheOrder().getStartAddr();
            secOrderInfo.endAddress = getZhuancheOrder().getEndAddr();
            secOrderInfo.orderNo = getZhuancheOrder().orderNo;
            secOrderInfo.serviceType = getZhuancheOrder().serviceType;
            secOrderInfo.status = getZhuancheOrder().status;
            secOrderInfo.orderId = getZhuancheOrder().orderId;
            MainDialog mainDialog = new MainDialog(this, EmUtil.getPasId(), Config.APP_KEY, aesPassword, spToken, (int) getZhuancheOrder().orderId, secOrderInfo, XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
            LineShareDialog lineShareDialog = new LineShareDialog(this);
            lineShareDialog.show();

        });


    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            toolbar.setTitle(getIntent().getStringExtra("title"));
        }
        // The back icon and onBackPressed both route to the fragment's click view, so the fragment
        // decides what leaving means. super.onBackPressed is never called.
        toolbar.setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    public void setToolbarText(String title) {
        toolbar.setTitle(title);
    }




    /**
     * Returns null until initViews has created the fragment.
     */
    public ZhuancheOrder getZhuancheOrder() {
        if (zhuancheFragment == null) {
            return null;
        } else {
            return zhuancheFragment.getZhuancheOrder();
        }
    }

    public void performClick() {
        zhuancheFragment.getClickView().performClick();
    }

    @Override
    public void onBackPressed() {
        performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume reach the fragment as onInvisible and onTryVisible.
        if (zhuancheFragment != null) {
            zhuancheFragment.onInvisible();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (zhuancheFragment != null) {
            zhuancheFragment.onTryVisible();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so location and status pushes that arrive while
        // the activity is stopped never reach the fragment.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        if (zhuancheFragment != null) {
            zhuancheFragment.receiveLoc(emLoc);
        }

    }

    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {

    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        if (zhuancheFragment != null) {
            // Passes every status push on unfiltered, whatever its orderId or serviceType.
            zhuancheFragment.onOrderStatusChange(orderId, status, serviceType);
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
