/*
 * Lets the passenger top up the balance. initViews registers with EventBus and asks the presenter
 * for the preset amounts and the current balance, which come back through showPaySet and
 * showPassengerMoney. A tap on pay reads the amount field and asks the server to create a recharge
 * for the chosen channel. It then hands the returned data either to the Alipay SDK on a worker
 * thread or to the WeChat SDK, whose result arrives later as a WxPayEvent. Both paths end in
 * paySuc, which reloads the balance, or in payFailed. The EventBus registration is undone in
 * onDestroy.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alipay.sdk.app.PayTask;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.PayResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.AliPay;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.entity.RechargeResult;
import com.evterel.personal.presenter.RechargePresenter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 充值: preset amounts from the server, paid through WeChat or Alipay.
 */
public class RechargeActivity extends RxBaseActivity implements RechargeContract.View {

    private TextView balanceTv;
    /**
     * The four preset amount views, in the same order as the one to four fields of the
     * configuration.
     */
    private TextView[] presetTvs;
    private EditText moneyEt;
    private RadioGroup channelRg;

    private RechargePresenter presenter;

    /**
     * Created with the activity on the main thread, so posted work runs there; it brings the
     * Alipay result back.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_recharge;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("充值");

        balanceTv = findViewById(R.id.recharge_balance_tv);
        moneyEt = findViewById(R.id.recharge_money_et);
        channelRg = findViewById(R.id.recharge_channel_rg);
        presetTvs = new TextView[]{findViewById(R.id.recharge_one_tv), findViewById(R.id.recharge_two_tv),
                findViewById(R.id.recharge_three_tv), findViewById(R.id.recharge_four_tv)};
        Button rechargeBt = findViewById(R.id.recharge_bt);
        rechargeBt.setOnClickListener(v -> recharge());

        // Registered here and unregistered in onDestroy, so WeChat results reach wxPayResult only
        // while the screen exists.
        EventBus.getDefault().register(this);

        presenter = new RechargePresenter(this, this);
        presenter.rechargeConfigure();
        presenter.getPassengerMoney(EmUtil.getPasId());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showPaySet(RechargeConfig rechargeConfig) {
        if (rechargeConfig == null || rechargeConfig.object == null) {
            return;
        }
        // Always four values, the same as presetTvs' length, so the loop indexes both arrays
        // together.
        double[] fees = {rechargeConfig.object.one, rechargeConfig.object.two,
                rechargeConfig.object.three, rechargeConfig.object.four};
        for (int i = 0; i < presetTvs.length; i++) {
            // A new local on each pass, so each click listener captures its own amount.
            String fee = CommonUtil.d2s(fees[i]);
            presetTvs[i].setText(fee + "元");
            // A preset tap fills the amount field, which is what gets paid.
            presetTvs[i].setOnClickListener(v -> {
                moneyEt.setText(fee);
                // Puts the cursor after the inserted amount.
                moneyEt.setSelection(fee.length());
            });
        }
    }

    @Override
    public void showPassengerMoney(MyMoneyBean myMoneyBean) {
        if (myMoneyBean == null) {
            return;
        }
        balanceTv.setText("当前余额: " + CommonUtil.d2s(myMoneyBean.presentBalance) + "元");
    }

    private void recharge() {
        // Empty or unparsable input becomes 0, which the check below rejects along with negatives.
        // Example: "50" gives 50.0 and goes ahead, while "abc" and "0" stop with a toast.
        double fee = 0;
        try {
            fee = Double.parseDouble(moneyEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            fee = 0;
        }
        if (fee <= 0) {
            ToastUtil.showMessage(this, "请输入充值金额");
            return;
        }
        // Any checked button other than the Alipay one, including none, picks the WeChat channel.
        String channel = channelRg.getCheckedRadioButtonId() == R.id.recharge_ali_rb ? "CHANNEL_APP_ALI" : "CHANNEL_APP_WECHAT";

        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .recharge(channel, fee, EmUtil.getPasId())
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, new NoErrSubscriberListener<RechargeResult>() {
                    @Override
                    public void onNext(RechargeResult result) {
                        // Missing payment data is reported as a failed payment.
                        if (result.data == null) {
                            payFailed();
                        } else if (channel.equals("CHANNEL_APP_ALI")) {
                            // Alipay needs only the order string; WeChat needs the whole data
                            // object.
                            launchZfb(result.data.ali_app_url);
                        } else {
                            launchWeixin(result.data);
                        }
                    }
                })));
    }

    /**
     * 调起微信支付; the result comes back as a WxPayEvent.
     */
    private void launchWeixin(AliPay pay) {
        PayReq req = new PayReq();
        req.appId = pay.wx_app_id;
        req.partnerId = pay.wx_mch_id;
        req.prepayId = pay.wx_pre_id;
        req.nonceStr = pay.wx_app_nonce;
        req.timeStamp = pay.wx_app_ts;
        req.packageValue = pay.wx_app_pkg;
        req.sign = pay.wx_app_sign;
        req.extData = "app data";
        // A false return means WeChat did not take the request, so failure is reported at once; a
        // true return still waits for the WxPayEvent.
        if (!WXAPIFactory.createWXAPI(this, req.appId).sendReq(req)) {
            payFailed();
        }
    }

    private void launchZfb(String content) {
        // An empty order string fails before any thread is started.
        if (TextUtils.isEmpty(content)) {
            payFailed();
            return;
        }
        // PayTask.pay blocks, so it runs off the main thread and posts the result back.
        new Thread(() -> {
            String result = new PayTask(RechargeActivity.this).pay(content, true);
            handler.post(() -> {
                // Only a resultStatus equal to "9000" counts as success; every other status goes
                // to payFailed.
                if ("9000".equals(new PayResult(result).resultStatus)) {
                    paySuc();
                } else {
                    payFailed();
                }
            });
        }).start();
    }

    /**
     * MAIN thread mode lets the handler show toasts and start the balance reload directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent wxPayEvent) {
        if (wxPayEvent.isSuc()) {
            paySuc();
        } else {
            payFailed();
        }
    }

    private void paySuc() {
        ToastUtil.showMessage(this, "充值成功");
        // The balance is fetched again instead of being adjusted locally, so the amount shown is
        // the one the server returns.
        presenter.getPassengerMoney(EmUtil.getPasId());
    }

    private void payFailed() {
        ToastUtil.showMessage(this, "充值失败");
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
