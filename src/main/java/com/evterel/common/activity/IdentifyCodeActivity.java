/*
 * Runs the passenger login screen: it gets a verification code, then logs in with that code and a
 * password. The code comes either from the image captcha screen (captchaCode 1) or from a direct
 * SMS request. The randomStr field links the steps: it is set only after a code has been sent, and
 * login() refuses to run while it is blank. Login first asks the server whether the phone is
 * already logged in, and asks the user to confirm if it is. On success it stores the session and
 * payment flags in preferences and then navigates away.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.PayType;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MsgDialog;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IdentifyCodeActivity extends RxBaseActivity implements View.OnClickListener {

    public static final String LOGIN_SUC = "com.evterel.common.LOGIN_SUC";
    String phone;
    TextView mobile_tv, get_identify_code_tv, text_forget_pwd, text_regist;
    EditText identify_code_et, password;
    Button login_btn;
    /**
     * 验证码
     */
    private int captchaCode;

    /**
     * Seconds left before a new code can be requested. The timer thread decrements it and the UI
     * thread reads it.
     */
    private int count;
    private MsgDialog msgDialog;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Key tied to the code request that succeeded. While it is empty, no code has been sent and
     * login is blocked.
     */
    String randomStr = "";

    /**
     * Captured in login() so getLoginObservable() can still read it when the confirm dialog starts
     * login later.
     */
    private String inputCode;

    /**
     * Taken from the login response and handed to the next screen in jump().
     */
    private RecordResource recordResource;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_identify_code;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // FLAG_SECURE stops screenshots and hides the window contents in the recents list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        phone = getIntent().getStringExtra("phone");
        captchaCode = getIntent().getIntExtra("captchaCode", 1);

        mobile_tv = findViewById(R.id.mobile_tv);
        identify_code_et = findViewById(R.id.identify_code_et);
        get_identify_code_tv = findViewById(R.id.get_identify_code_tv);
        login_btn = findViewById(R.id.login_btn);
        password = findViewById(R.id.password);
        text_forget_pwd = findViewById(R.id.text_forget_pwd);
        text_forget_pwd.setOnClickListener(this);
        text_regist = findViewById(R.id.text_regist);
        text_regist.setOnClickListener(this);

        mobile_tv.setText(phone);

        get_identify_code_tv.setOnClickListener(view -> {
            if (captchaCode == 1) {
                // Cleared before opening the captcha screen, so cancelling that screen leaves
                // login blocked until a new code is sent.
                randomStr = "";
                Intent intent = new Intent(IdentifyCodeActivity.this, ImageCodeActivity.class);
                intent.putExtra("phone", phone);
                // Request code 1011 is matched in onActivityResult.
                startActivityForResult(intent, 1011);
            } else {
                sendSystemSms();
            }
        });

        login_btn.setOnClickListener(view -> {
            login();
        });
    }

    /**
     * Makes a new 16-character key for this request. The key is copied into randomStr only in
     * onNext, so a failed request changes neither the field nor the countdown, because onError is
     * empty.
     */
    private void sendSystemSms() {
        final String sentRandomStr = EmUtil.getRandomString(16);
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .sendSystemSms(phone, sentRandomStr, "PASSENGER_LOGIN_CODE", "1")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber(this, true, false, new HaveErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                ToastUtil.showMessage(IdentifyCodeActivity.this, "验证码已发送，请注意查收");
                randomStr = sentRandomStr;
                // Saves the key in preferences under "aes_password", as ImageCodeActivity also
                // does.
                XApp.getEditor().putString("aes_password", randomStr).apply();
                startCountDown();
            }

            @Override
            public void onError(int errCode) {

            }
        })));
    }

    /**
     * Checks run in order: a code was requested, a code was entered, and a password was entered.
     * Each failure shows a toast and stops.
     */
    private void login() {
        if (StringUtils.isBlank(randomStr)) {
            ToastUtil.showMessage(IdentifyCodeActivity.this, "请先获取验证码");
            return;
        }
        inputCode = identify_code_et.getText().toString();
        if (StringUtils.isBlank(inputCode)) {
            ToastUtil.showMessage(IdentifyCodeActivity.this, "请输入验证码");
            return;
        }
        if (StringUtils.isBlank(password.getText().toString())) {
            ToastUtil.showMessage(IdentifyCodeActivity.this, "请输入密码");
            return;
        }
        Observable<Boolean> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getIsLogin(1, phone)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // observeOn(mainThread) comes before flatMap, so showDialog() runs on the UI thread. When
        // the account is already logged in, the error ends this chain, and the dialog's confirm
        // button starts a new login subscription.
        Observable<PayType> finalObservable = observable.flatMap(new Func1<Boolean, Observable<PayType>>() {
            @Override
            public Observable<PayType> call(Boolean isLogin) {
                if (!isLogin) {
                    return getLoginObservable();
                } else {
                    showDialog();
                    return Observable.error(new RuntimeException());
                }
            }
        });
        subscribeObservable(finalObservable);
    }

    /**
     * Shared by the normal path and the dialog's confirm path. When a PayType arrives, it stores
     * the Alipay, WeChat and balance flags and then leaves the screen.
     */
    private void subscribeObservable(Observable<PayType> observable) {
        mRxManager.add(observable.subscribe(new MySubscriber(this, true, false, new NoErrSubscriberListener<PayType>() {
            @Override
            public void onNext(PayType payType) {
                XApp.getEditor()
                        .putBoolean("SP_PAY_ZFB", payType.aliPay)
                        .putBoolean("SP_PAY_WX", payType.weChat)
                        .putBoolean("SP_PAY_BALANCE", payType.balance)
                        .apply();
                jump();
            }
        })));
    }

    /**
     * 登录网络请求
     */
    public Observable<PayType> getLoginObservable() {
        CommonService commonService = ApiManager.getInstance().createApi(Config.HOST, CommonService.class);

        // Reads phone, inputCode, randomStr and password at call time. randomStr fills two
        // argument slots, and location and device fields are added. The login result is unwrapped,
        // its session values are saved on an io thread, and then a second request fetches the pay
        // types. Results are delivered on the main thread.
        return commonService
                .login("channel", phone,
                        inputCode, randomStr, randomStr,
                        MacUtils.getMobileMAC(this), MobileInfoUtil.getIMEI(this),
                        MobileInfoUtil.getIMSI(this), EmUtil.getLastLoc().longitude,
                        EmUtil.getLastLoc().latitude, Build.MODEL,
                        EmUtil.getLastLoc().city, password.getText().toString())
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(consumer -> {
                    // Set on an io thread. jump() reads it only after the later
                    // observeOn(mainThread).
                    recordResource = consumer.recordResourceVo;

                    // These preferences are written before the pay-type request runs. The user id
                    // is stored under "driverId".
                    XApp.getEditor().putLong("driverId", consumer.id)
                            .putBoolean("isLogin", true)
                            .putString("sp_token", consumer.token)
                            .putString("passenger_name", consumer.name)
                            .putString("passenger_phone", consumer.phone)
                            .apply();
                })
                .observeOn(Schedulers.io())
                .flatMap(consumer -> ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                        .getPayType())
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Confirm skips the
     * already-logged-in check and reuses the stored inputCode and randomStr.
     */
    private void showDialog() {
        msgDialog = new MsgDialog.Builder(this)
                .setTitle("系统提示")
                .setMessage("当前账号已经登录,是否继续登录?")
                .setPositiveButton("确定", new MsgDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        msgDialog.dismiss();
                        subscribeObservable(getLoginObservable());
                    }
                })
                .setNegativeButton("取消", new MsgDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        msgDialog.dismiss();
                    }
                })
                .create();
        msgDialog.setCancelable(false);
        msgDialog.show();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void jump() {
        // The target class comes from JumpUtil.getJumpClass(), and the login record is attached
        // when the response had one.
        Intent intent = new Intent(this, JumpUtil.getJumpClass());
        if (recordResource != null) {
            intent.putExtra("recordResource", recordResource);
        }

        // When the login came from a web page (isWeb), the login and captcha screens are finished
        // through ActManager. Otherwise CLEAR_TOP clears the activities above the target if it is
        // already in the stack.
        if (getIntent().getBooleanExtra("isWeb", false)) {//从h5 来的
            ActManager.getInstance().finishActivity(LoginActivity.class);
            ActManager.getInstance().finishActivity(ImageCodeActivity.class);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result counts. ImageCodeActivity returns that only after its SMS request
        // succeeds, always with the randomStr extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1011) {
                randomStr = data.getStringExtra("randomStr");
                startCountDown();
            }
        }
    }

    /**
     * Cancels any running timer first, so two countdowns never tick at once. The first tick runs
     * at once and shows "59 s". The tick at second 59 shows "0 s", and the tick at second 60
     * restores the label and makes it clickable again.
     */
    private void startCountDown() {
        cancelTimer();
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    count--;
                    runOnUiThread(() -> {
                        get_identify_code_tv.setClickable(false);
                        get_identify_code_tv.setText(count + " s");
                    });
                } else {
                    // Stops the timer from inside its own task. The UI reset is posted before the
                    // task returns.
                    cancelTimer();
                    runOnUiThread(() -> {
                        get_identify_code_tv.setText("获取验证码");
                        get_identify_code_tv.setClickable(true);
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Clears the references after cancelling, so it can be called many times and startCountDown
     * can make fresh instances.
     */
    private void cancelTimer() {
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
    protected void onDestroy() {
        // Stops the ticks so they no longer post updates to this activity's views after it is
        // destroyed.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both the forgot-password and register screens receive the phone number.
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        if (v.getId() == R.id.text_forget_pwd) {
            intent.setClass(IdentifyCodeActivity.this, SetPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.text_regist) {
            intent.setClass(IdentifyCodeActivity.this, RegistActivity.class);
            startActivity(intent);
        }
    }
}
