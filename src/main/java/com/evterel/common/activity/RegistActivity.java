/*
 * Runs the phone-registration screen: it obtains a verification code, validates the two password
 * fields, and submits a registration request with device and location details. A code is requested
 * either through ImageCodeActivity (captchaCode 1, the default) or directly by SMS. Both paths set
 * randomStr and start the same 60-second countdown on the code button. randomStr also marks that a
 * code was requested, so regist() refuses to run while it is blank. A separate login chain
 * (showDialog, getLoginObservable, subscribeObservable) stores account and pay options in
 * preferences and moves on through jump().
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
import com.evterel.component.entity.Consumer;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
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
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegistActivity extends RxBaseActivity implements View.OnClickListener {
    public static final String LOGIN_SUC = "com.evterel.common.LOGIN_SUC";
    /**
     * re_password must equal password exactly, untrimmed, for regist() to get past its comparison.
     */
    EditText re_password,password;
    /**
     * Taken from the "phone" extra and sent unchanged with the SMS, registration and login
     * requests.
     */
    String phone;
    TextView get_identify_code_tv, mobile_tv;
    EditText identify_code_et; //验证码
    Button text_regist; //注册

    @Override
    public int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // FLAG_SECURE keeps this window, which shows password fields, out of screenshots and the
        // recent-apps thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        phone = getIntent().getStringExtra("phone");
        // A missing extra falls back to 1, which sends code requests through ImageCodeActivity
        // instead of a direct SMS.
        captchaCode = getIntent().getIntExtra("captchaCode", 1);
        mobile_tv = findViewById(R.id.mobile_tv);
        identify_code_et = findViewById(R.id.identify_code_et);
        get_identify_code_tv = findViewById(R.id.get_identify_code_tv);

        text_regist = findViewById(R.id.text_regist);

        password = findViewById(R.id.password);
        re_password = findViewById(R.id.re_password);

        text_regist = findViewById(R.id.text_regist);

        text_regist.setOnClickListener(this);


        mobile_tv.setText(phone);


        get_identify_code_tv.setOnClickListener(v -> {
            if (captchaCode == 1) {
                // Cleared first so a previous code's marker cannot satisfy regist() if the
                // image-code screen is backed out of; onActivityResult sets it again only on
                // RESULT_OK.
                randomStr = "";
                Intent intent = new Intent(this, ImageCodeActivity.class);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, 1011);
            } else {
                sendSystemSms();
            }
        });
        // This replaces the listener set on text_regist above, so a tap on the register button
        // calls regist() and never reaches onClick.
        text_regist.setOnClickListener(v -> regist());
    }

    /**
     * Random marker tied to the current code request; blank means no code has been requested yet.
     */
    String randomStr = "";

    /**
     * 发送系统短信
     */
    private void sendSystemSms() {
        // A fresh 16-character value for each request; on success it is saved under aes_password
        // and later passed twice to the registration call.
        randomStr = EmUtil.getRandomString(16);
        Observable ob = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .sendSystemSms(phone, randomStr, "PASSENGER_LOGIN_CODE", "1")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(ob.subscribe(new MySubscriber<Object>(this, true, false, new HaveErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                ToastUtil.showMessage(RegistActivity.this, "验证码已发送，请注意查收");
                XApp.getEditor().putString("aes_password", randomStr).apply();
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the button tappable.
                startCountDown();
            }

            @Override
            public void onError(int code) {

            }
        })));
    }

    /**
     * captchaCode picks the code path in initViews; inputCode holds the last entered code for both
     * regist() and getLoginObservable().
     */
    int captchaCode;
    String inputCode;

    /**
     * Checks run in order and stop at the first failure: code requested, code entered, both
     * passwords entered, passwords equal, length 8 to 16, then character checks.
     */
    private void regist() {
        if (StringUtils.isBlank(randomStr)) {
            ToastUtil.showMessage(this, "请先获取验证码");
            return;
        }
        inputCode = identify_code_et.getText().toString();
        if (StringUtils.isBlank(inputCode)) {
            ToastUtil.showMessage(this, "请输入验证码");
            return;
        }
        if (StringUtils.isBlank(password.getText().toString())) {
            ToastUtil.showMessage(this, "请输入密码");
            return;
        }
        if (StringUtils.isBlank(re_password.getText().toString().trim())) {
            ToastUtil.showMessage(this, "请确认密码");
            return;
        }
        if (!password.getText().toString().equals(re_password.getText().toString())) {
            ToastUtil.showMessage(this, "请确认两次输入的密码是否相同");
            return;
        }
        // EditText.length() counts the raw text, spaces included; a 7-character entry such as
        // "abc-12X" stops here.
        if (password.length() < 8 || password.length() > 16) {
            ToastUtil.showMessage(this, "密码长度只能在8-16位之间");
            return;
        }
        // This local shadows the field, which is why the request below reaches the EditText
        // through RegistActivity.this.password.
        String password = this.password.getText().toString();
        boolean letter = false;//是否有小写字母
        for(int i=0;i<password.length();i++){
            char s = password.charAt(i);
            // 97 to 122 are the character codes of 'a' to 'z'.
            if(s>=97&&s<=122){
                letter = true;
                break;
            }
        }
        if(!letter){
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
        }
        boolean upperOrLower = letter;//是否有小写或大写字母
        for(int i=0;i<password.length();i++){
            char s = password.charAt(i);
            // 65 to 90 are the character codes of 'A' to 'Z'.
            if(s>=65&&s<=90){
                upperOrLower = true;
                break;
            }
        }
        if(!upperOrLower){
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
        }
        boolean letterOrDigit = upperOrLower;//是否有字母或数字
        for(int i=0;i<password.length();i++){
            char s = password.charAt(i);
            if(Character.isDigit(s)){
                letterOrDigit = true;
                break;
            }
        }
        if(!letterOrDigit){
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
        }
        // For example "Abcdefg1" has a lowercase letter, an uppercase letter and a digit but none
        // of - _ ! *, so it stops at the return below.
        boolean character = false;//是否有特殊字符-_!*中的一项
        for(int i=0;i<password.length();i++){
            char s = password.charAt(i);
            if(s == '-' || s == '_' || s == '!' || s == '*'){
                character = true;
                break;
            }
        }
        if(!character){
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
            return;
        }

        // Sends randomStr twice plus MAC, IMEI, IMSI, the last known location from
        // EmUtil.getLastLoc() and the device model; on success the handler only shows a toast and
        // closes this screen.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .regist("channel", phone, inputCode, randomStr, randomStr,
                        MacUtils.getMobileMAC(this),
                        MobileInfoUtil.getIMEI(this),
                        MobileInfoUtil.getIMSI(this),
                        EmUtil.getLastLoc().longitude,
                        EmUtil.getLastLoc().latitude,
                        Build.MODEL,
                        EmUtil.getLastLoc().city,
                        RegistActivity.this.password.getText().toString())
                .subscribeOn(Schedulers.io())
                .filter(new HttpResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, result -> {
                    ToastUtil.showMessage(RegistActivity.this, "注册成功");
                    finish();
                })));
    }

    /**
     * Consumes the login chain on the main thread; the three payment flags are written to
     * preferences before jump() so the next screen can read them.
     */
    private void subscribeObservable(Observable<PayType> observable) {
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, false, payType -> {
            XApp.getEditor()
                    .putBoolean("SP_PAY_ZFB", payType.aliPay)
                    .putBoolean("SP_PAY_WX", payType.weChat)
                    .putBoolean("SP_PAY_BALANCE", payType.balance)
                    .apply();
            jump();
        })));
    }

    /**
     * Builds the chain without subscribing: it logs in, stores the returned account fields and
     * recordResource on an IO thread, then requests the pay types, and only the PayType result is
     * delivered on the main thread.
     */
    public Observable<PayType> getLoginObservable() {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .login("channel", phone, inputCode, randomStr, randomStr,
                        MacUtils.getMobileMAC(this),
                        MobileInfoUtil.getIMEI(this),
                        MobileInfoUtil.getIMSI(this),
                        EmUtil.getLastLoc().longitude,
                        EmUtil.getLastLoc().latitude,
                        Build.MODEL,
                        EmUtil.getLastLoc().city,
                        password.getText().toString())
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Consumer>() {
                    @Override
                    public void call(Consumer driver) {
                        // Kept in a field so jump(), which runs later on the main thread, can
                        // forward it as an extra.
                        recordResource = driver.recordResourceVo;
                        XApp.getEditor()
                                .putLong("driverId", driver.id)
                                .putBoolean("isLogin", true)
                                .putString("sp_token", driver.token)
                                .putString("passenger_name", driver.name)
                                .putString("passenger_phone", driver.phone)
                                .apply();
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Consumer, Observable<EmResult2<PayType>>>() {
                    @Override
                    public Observable<EmResult2<PayType>> call(Consumer driver) {
                        // The login result is dropped here; the chain continues with the pay-type
                        // request.
                        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getPayType();
                    }
                })
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private MsgDialog msgDialog;
    /**
     * Asks before logging in again; the dialog cannot be cancelled, so the user must pick a
     * button, and only the positive one starts the login chain.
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
                }).create();
        msgDialog.setCancelable(false);
        msgDialog.show();
    }

    private RecordResource recordResource;
    private void jump() {
        // JumpUtil chooses the destination screen.
        Intent intent = new Intent(this, JumpUtil.getJumpClass());
        if (recordResource != null) {
            intent.putExtra("recordResource", recordResource);
        }
        // When launched with isWeb, the login and image-code screens are closed explicitly;
        // otherwise CLEAR_TOP removes activities above the destination if it is already in the
        // task.
        if (getIntent().getBooleanExtra("isWeb", false)) {
            ActManager.getInstance().finishActivity(LoginActivity.class);
            ActManager.getInstance().finishActivity(ImageCodeActivity.class);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_forget_pwd) { //忘记密码

        } else if (v.getId() == R.id.text_regist) { //注册

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1011 is the image-code screen; its result carries the randomStr for this code,
        // and only then does the countdown start.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1011:
                    randomStr = data.getStringExtra("randomStr");
                    startCountDown();
                    break;
            }
        }
    }

    private Timer timer;
    private TimerTask timerTask;
    private int count;

    private void startCountDown() {
        // Any running timer is cancelled first so repeated sends never leave two tasks
        // decrementing count.
        cancelTimer();

        count = 60;
        timer = new Timer();
        // Runs on the Timer's background thread, so views are touched only through runOnUiThread.
        // With count 60 and a 1000 ms period starting at once, the first tick shows "59 s", the
        // sixtieth shows "0 s", and the next tick, about 60 seconds in, cancels the timer and
        // re-enables the button.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick posts view updates after the activity is gone.
        cancelTimer();
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // Both references are nulled after cancelling, so repeated calls do nothing and
        // startCountDown always builds new objects; a cancelled Timer cannot schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
