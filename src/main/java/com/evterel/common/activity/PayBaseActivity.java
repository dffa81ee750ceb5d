/*
 * Lets subclasses take payment for an order: showPayDialog opens a bottom sheet of payment
 * channels, a tap asks the server to create the payment for that channel, and the reply decides
 * whether to open a web page, PaymaxSDK, WeChat or Alipay, or to report success at once. Results
 * come back by several routes (the network subscriber, paymaxCallback, a WxPayEvent over EventBus,
 * and a Handler message from the Alipay worker thread), and each ends in paySuc or payFailed,
 * which subclasses override. The asynchronous routes share payOrderId, and the WeChat route also
 * depends on wxPayPending. EventBus registration in initViews is undone in onDestroy, so
 * subclasses that override these must call super.
 */
package com.evterel.common.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.PayResult;
import com.evterel.component.utils.LogUtil;
import com.google.gson.Gson;
import com.swwx.paymax.PaymaxCallback;
import com.swwx.paymax.PaymaxSDK;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayBaseActivity extends RxBaseActivity {

    /**
     * Remembers the order id from the last showPayDialog call that opened the dialog; WeChat and
     * Alipay results arrive later without an id and are reported against this value.
     */
    private long payOrderId;
    /**
     * True only between handing a request to WeChat and the first WxPayEvent after it; wxPayResult
     * ignores events while this is false.
     */
    private boolean wxPayPending;
    protected Dialog payDialog;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Needed for wxPayResult to receive WeChat results; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * Hook for subclasses, empty by default; called on dialog cancel, request error, JSON parse
     * failure and any non-success SDK result.
     */
    protected void payFailed(long orderId) {

    }

    /**
     * Hook for subclasses, empty by default; called after a balance payment is accepted or an SDK
     * reports success.
     */
    protected void paySuc(long orderId) {

    }

    /**
     * Does nothing while a dialog is already showing; fee is only displayed, not sent to the
     * server.
     */
    public void showPayDialog(long orderId, double fee) {
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        // Set after the early return, so a second call while the dialog is open keeps the id used
        // for async results.
        this.payOrderId = orderId;

        payDialog = new Dialog(this, R.style.PayBottomDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_bottom_dialog, null);
        View wxPayTv = layout.findViewById(R.id.wechat_pay_tv);
        View zfbPayTv = layout.findViewById(R.id.alipay_pay_tv);
        View yuePayTv = layout.findViewById(R.id.yue_pay_tv);

        // Each preference defaults to true, so a channel is hidden only when its key is explicitly
        // stored as false.
        if (!XApp.getMyPreferences().getBoolean("SP_PAY_WX", true)) {
            wxPayTv.setVisibility(View.GONE);
        }
        if (!XApp.getMyPreferences().getBoolean("SP_PAY_ZFB", true)) {
            zfbPayTv.setVisibility(View.GONE);
        }
        if (!XApp.getMyPreferences().getBoolean("SP_PAY_BALANCE", true)) {
            yuePayTv.setVisibility(View.GONE);
        }

        // dismiss does not fire the OnCancelListener, so choosing a channel does not report
        // failure, whereas btn_cancel calls cancel and does.
        wxPayTv.setOnClickListener(v -> { payDialog.dismiss(); payOrder(orderId, "CHANNEL_APP_WECHAT"); });
        zfbPayTv.setOnClickListener(v -> { payDialog.dismiss(); payOrder(orderId, "CHANNEL_APP_ALI"); });
        yuePayTv.setOnClickListener(v -> { payDialog.dismiss(); payOrder(orderId, "PAY_PASSENGER_BALANCE"); });

        layout.findViewById(R.id.btn_cancel).setOnClickListener(v -> payDialog.cancel());
        TextView moneyTv = layout.findViewById(R.id.money);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Always two decimals, e.g. fee 12.5 shows ¥12.50 and fee 3 shows ¥3.00.
        moneyTv.setText("¥" + decimalFormat.format(fee));

        payDialog.setContentView(layout);

        Window dialogWindow = payDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // Passing 0 for both specs measures unconstrained, giving the layout's natural height so
        // the window is sized to fit its content.
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);

        // A touch outside counts as a cancel and so reports payFailed through the listener below.
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                payFailed(orderId);
            }
        });
        payDialog.show();
    }

    private void payOrder(long orderId, String channel) {

        // subscribeOn io with observeOn mainThread means onNext and onError run on the UI thread,
        // where launching SDKs and calling the hooks happen.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class).
                payOrder(channel, orderId, "")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable
                .subscribe(new MySubscriber(
                        this,
                        true, false, new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        try {
                            // A null result becomes an empty object, so parsing yields {}: the
                            // balance channel then reports paySuc, WeChat fails in launchWeixin,
                            // and Alipay receives an empty string.
                            if (o == null) {
                                o = new Object();
                            }

                            // Round-tripping through Gson lets fields be read generically;
                            // optString returns an empty string for missing keys rather than
                            // throwing.
                            JSONObject payObject = new JSONObject(new Gson().toJson(o));
                            // For this payType exactly one of payInfo and h5JumpUrl must be
                            // non-empty: only h5JumpUrl opens a web page, only payInfo goes to
                            // PaymaxSDK, and any other combination calls neither hook.
                            if (TextUtils.equals(payObject.optString("payType"), "lakala")) {
                                if (TextUtils.isEmpty(payObject.optString("payInfo")) && !TextUtils.isEmpty(payObject.optString("h5JumpUrl"))) {
                                    toWebActivity("微信支付", payObject.optString("h5JumpUrl"));
                                } else if (!TextUtils.isEmpty(payObject.optString("payInfo")) && TextUtils.isEmpty(payObject.optString("h5JumpUrl"))) {
                                    String responseJson = new Gson().toJson(o);
                                    PaymaxSDK.payWithAliToken(responseJson, PayBaseActivity.this, paymaxCallback);
                                }
                            } else {
                                // For the balance channel the server accepting the request is
                                // itself the successful payment.
                                if (channel.equals("CHANNEL_APP_WECHAT")) {
                                    launchWeixin(payObject);
                                } else if (channel.equals("CHANNEL_APP_ALI")) {
                                    launchZfb(payObject.optString("ali_app_url"));
                                } else {
                                    LogUtil.e("PayBaseActivity", "onS");
                                    paySuc(orderId);
                                }
                            }

                        } catch (JSONException e) {
                            // Reached when the result cannot be parsed as a JSON object.
                            LogUtil.e("PayBaseActivity", "onF");
                            payFailed(orderId);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        // The dialog is already dismissed here, so a failed request reaches
                        // subclasses only through this hook.
                        payFailed(orderId);
                    }
                })));
    }


    public void toWebActivity(String title, String url) {
        Intent intent = new Intent(PayBaseActivity.this, WebActivity.class);
        intent.putExtra("titleRes", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows a toast with the result text, then reports 2000 as paid and any other code as failed.
     * Codes not listed show "Unknow".
     */
    PaymaxCallback paymaxCallback = new PaymaxCallback() {
        @Override
        public void onPayFinished(com.swwx.paymax.PayResult payResult) {
            String info = "Unknow";
            switch (payResult.getCode()) {
                case 2000:
                    info = "Complete, Success!.";
                    break;
                case 4001:
                    info = "Json error.";
                    break;
                case 4002:
                    info = "pay failed";
                    break;
                case 4003:
                    info = "channel error.";
                    break;
                case 4004:
                    info = "cancel pay.";
                    break;
                case 4101:
                    info = "wx not install.";
                    break;
                case 4102:
                    info = "ex not support pay.";
                    break;
                case 4103:
                    info = "wechat failed.";
                    break;
                case 4201:
                    info = "alipay dealing.";
                    break;
                case 4202:
                    info = " network connection failed.";
                    break;
                case 4301:
                    info = "lklpay user no is null.";
                    break;
            }

            Toast.makeText(PayBaseActivity.this, info, Toast.LENGTH_SHORT).show();
            // Only code 2000 counts as paid; the order id is payOrderId, not one captured with the
            // request.
            if (payResult.getCode() == 2000) {
                paySuc(payOrderId);
            } else {
                payFailed(payOrderId);
            }
        }
    };

    /**
     * MAIN thread mode delivers the event on the UI thread, so the hooks run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent wxPayEvent) {
        if (!wxPayPending) {
            return;
        }
        // Cleared before reporting, so a repeated event for the same launch is reported once.
        wxPayPending = false;
        if (wxPayEvent.isSuc()) {
            paySuc(payOrderId);
        } else {
            payFailed(payOrderId);
            LogUtil.e("wxPayResult", "微信支付失败");
        }
    }

    /**
     * 调起微信支付
     */
    private void launchWeixin(JSONObject jsonObject) {
        // All seven wx_ fields are required; any missing one throws before wxPayPending is set, so
        // the failure is reported here and later events are ignored.
        PayReq req = new PayReq();
        try {
            req.appId = jsonObject.getString("wx_app_id");
            req.partnerId = jsonObject.getString("wx_mch_id");
            req.prepayId = jsonObject.getString("wx_pre_id");
            req.nonceStr = jsonObject.getString("wx_app_nonce");
            req.timeStamp = jsonObject.getString("wx_app_ts");
            req.packageValue = jsonObject.getString("wx_app_pkg");
            req.sign = jsonObject.getString("wx_app_sign");
            req.extData = "app data";

            LogUtil.e("wxPay", "正常调起支付");
            wxPayPending = true;
            // The WeChat API is created with the app id taken from the server reply, not from
            // local configuration.
            WXAPIFactory.createWXAPI(this, req.appId).sendReq(req);
        } catch (JSONException e) {
            payFailed(payOrderId);
            e.printStackTrace();
        }
    }

    private void launchZfb(String content) {
        final String data = content;
        // PayTask.pay blocks until Alipay finishes, so it runs on its own thread; true asks the
        // SDK to show its loading indicator.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(PayBaseActivity.this);
                String result = aliPay.pay(data, true);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;

                // The result is handed to handler so the toast and hooks run on the thread that
                // created it rather than this worker thread.
                handler.sendMessage(msg);
            }
        };

        payThread.start();
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity; returning true marks each message handled.
     */
    Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 0: {
                String responseJson = (String) msg.obj;
                PayResult payResult = new PayResult(responseJson);
                // 9000 is Alipay's success status; every other status, including user cancel,
                // reports payFailed.
                if (payResult.resultStatus.equals("9000")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    paySuc(payOrderId);
                } else {
                    payFailed(payOrderId);
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        return true;
    });
}
