/*
 * A settings screen that wires each row to an action: opening web pages, dialling a support number
 * loaded from the server, opening the real-name and account screens, and logging out after a
 * confirmation dialog. On every resume the presenter fetches passenger info, and showPassengerInfo
 * turns its real-name status into a flag that is passed to the confirmation screen. The vibration
 * switch starts from EmUtil.isShakeOpen and is written to shared preferences on each pause.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.widget.MsgDialog;
import com.evterel.component.widget.switchButton.SwitchButton;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.entity.PopularizeBean;
import com.evterel.personal.presenter.IdentityConfirmYesOrNotPresenterImpl;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ARouter opens this screen by this path.
 */
@Route(path = "/personal/SettingActivity")
public class SettingActivity extends RxBaseActivity implements IdentityConfirmYesOrNotContract.IdentityConfirmView {

    LinearLayout aboutUsLy;


    LinearLayout service_aggrement_ly;

    LinearLayout service_call_ly;

    LinearLayout confirm_ly;


    private TextView serviceCallTv;

    private TextView version;

    TextView loginOut;

    private SwitchButton shake_car; //震车开关

    /**
     * Null until getPhoneNum's reply arrives; the support-call row checks it before dialling.
     */
    private PopularizeBean popularizeBean;
    private IdentityConfirmYesOrNotPresenterImpl presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_setting;
    }

    /**
     * Calls getContactWay on the io scheduler and handles the result on the main thread, keeping
     * the bean for dialling and showing its number. Errors are ignored, so the number set in
     * initViews stays on screen.
     */
    private void getPhoneNum() {
        ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .getContactWay().map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber(this, true, false
                        , new HaveErrSubscriberListener<PopularizeBean>() {
                    @Override
                    public void onNext(PopularizeBean popularizeBean) {
                        SettingActivity.this.popularizeBean = popularizeBean;
                        serviceCallTv.setText(popularizeBean.cantactWay);
                    }

                    @Override
                    public void onError(int code) {

                    }
                }));
    }

    /**
     * serviceCallTv is found and filled before getPhoneNum runs, because the reply's onNext writes
     * to it.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        shake_car = findViewById(R.id.shake_car);
        shake_car.setChecked(EmUtil.isShakeOpen());

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("更多");
        ImageView backIv = toolbar.findViewById(R.id.icon_iv);

        aboutUsLy = findViewById(R.id.about_us_ly);
        service_aggrement_ly = findViewById(R.id.service_aggrement_ly);
        service_call_ly = findViewById(R.id.service_call_ly);
        confirm_ly = findViewById(R.id.confirm_ly);
        version = findViewById(R.id.version);
        version.setText("当前版本: " + Config.VERSION_NAME);
        serviceCallTv = findViewById(R.id.service_call_tv);
        serviceCallTv.setText("0123-45678900");
        // The request starts here, so tapping the call row before the reply arrives does nothing.
        getPhoneNum();

        loginOut = findViewById(R.id.login_out);

        // Built here because onResume uses it, and onResume runs after initViews.
        presenter = new IdentityConfirmYesOrNotPresenterImpl(this, this);

        backIv.setOnClickListener(view -> finish());

        aboutUsLy.setOnClickListener(view -> {
            WebActivity.goWebActivity(this, R.string.passengetAboutUs, "passengerAboutUs");
        });

        service_aggrement_ly.setOnClickListener(view -> {
            WebActivity.goWebActivity(this, R.string.passengerService, "passengerService");


        });

        service_call_ly.setOnClickListener(view -> {
            // Dials the number loaded from the server, once it has arrived.
            if (popularizeBean != null) {
                PhoneUtil.call(this, popularizeBean.cantactWay);
            }
        }); //拨打客服电话

        // confirmYorN is null until showPassengerInfo has run once, so an early tap passes a null
        // extra.
        confirm_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TrueNameConfirmActivity.class);
                intent.putExtra("confirmYorN", confirmYorN);
                startActivity(intent);
            }
        });

        // Logout runs only from the dialog's positive button; the negative button does nothing.
        loginOut.setOnClickListener(view -> {
            MsgDialog msgDialog = new MsgDialog.Builder(this)
                    .setMessage("确定退出登录吗？")
                    .setPositiveButton("确定", this::goLogOut)
                    .setNegativeButton("取消", () -> {
                    }).create();
            msgDialog.show();
        });

        findViewById(R.id.account_sec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AccountAndSafeActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Results that HttpResultFunc rejects are filtered out before onNext, so employLogout runs
     * only for results that pass. Errors go to the NoErrSubscriberListener path, which has no
     * error handler here.
     */
    private void goLogOut() {
        ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .goLogOut()
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber(this, true, false, new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult emResult) {
                        EmUtil.employLogout(SettingActivity.this);
                    }
                }));
    }

    /**
     * Refetches on every resume, so the flag reflects changes made on TrueNameConfirmActivity
     * after returning from it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.getPassengerInfo(EmUtil.getPasId());
    }

    @Override
    protected void onPause() {
        // commit writes synchronously, so the switch state is stored under "sp_shake_on_off"
        // before the screen pauses.
        XApp.getEditor().putBoolean("sp_shake_on_off", shake_car.isChecked()).commit();

        super.onPause();
    }

    /**
     * Set only by showPassengerInfo and read by the confirmation row's click handler.
     */
    private String confirmYorN;

    /**
     * Only a status of exactly 1 maps to "noConfirm". Any other value, for example 0 or 2, maps to
     * "isConfirm".
     */
    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfoResult) {
        if (passengerInfoResult.realNameStatus == 1) {
            confirmYorN = "noConfirm";
        } else {
            confirmYorN = "isConfirm";
        }

    }

    /**
     * Hands the presenter the RxManager from the base activity.
     */
    @Override
    public RxManager getManager() {
        return mRxManager;
    }

    /**
     * Turns off swipe-back for this screen.
     */
    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}
