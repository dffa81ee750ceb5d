/*
 * Lets a user set a new password for the phone number passed in the launching intent, once a
 * verification code has been requested. The code request either opens ImageCodeActivity for a
 * result or sends an SMS directly. Either way it ends with randomStr filled in and a 60-second
 * countdown that makes the request view unclickable. Submission is refused while randomStr is
 * blank, then checks the two password fields and posts phone, password and code, closing the
 * screen on success. getLoginObservable separately builds a login chain that saves the session to
 * preferences and then loads pay types.
 */
package com.evterel.common.activity;

import android.app.Activity;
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
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult;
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
import rx.schedulers.Schedulers;

public class SetPasswordActivity extends RxBaseActivity implements View.OnClickListener {

    TextView mobile_tv;
    EditText identify_code_et;
    TextView get_identify_code_tv;
    Button submit;

    /**
     * Seconds left in the countdown. The Timer thread decrements it, and the UI lambdas it posts
     * read it.
     */
    private int count;
    /**
     * Read from the "captchaCode" extra, which defaults to 1 when absent. 1 routes the code
     * request through the image-code screen, and any other value sends the SMS directly.
     */
    private int captchaCode;
    /**
     * startCountDown cancels any existing timer and task before creating new ones, so at most one
     * pair is scheduled at a time.
     */
    private Timer timer;


    private TimerTask timerTask;

    String phone;
    private String inputCode;

    /**
     * Filled from the login response's recordResourceVo inside getLoginObservable, on an io
     * thread.
     */
    private RecordResource recordResource;

    private MsgDialog msgDialog;

    public static final String LOGIN_SUC = "com.evterel.common.LOGIN_SUC";

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    EditText password;
    EditText re_password;


    @Override
    public void initViews(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window, including the password fields, out of screenshots and
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        phone = getIntent().getStringExtra("phone");
        captchaCode = getIntent().getIntExtra("captchaCode", 1);
        mobile_tv = findViewById(R.id.mobile_tv);
        identify_code_et = findViewById(R.id.identify_code_et);
        get_identify_code_tv = findViewById(R.id.get_identify_code_tv);
        submit = findViewById(R.id.submit);
        password = findViewById(R.id.password);
        re_password = findViewById(R.id.re_password);
        mobile_tv.setText(phone);
        get_identify_code_tv.setOnClickListener(view -> {
            if (captchaCode == 1) {
                // Clearing randomStr here means submitPassword rejects submission until the
                // image-code screen returns RESULT_OK with a new string. If the user backs out, it
                // stays blank.
                randomStr = "";
                Intent intent = new Intent(this, ImageCodeActivity.class);
                intent.putExtra("phone", phone);
                // Request code 1011 is the one onActivityResult matches on.
                startActivityForResult(intent, 1011);
            } else {
                sendSystemSms();
            }
        });

        submit.setOnClickListener(v -> submitPassword());
    }

    /**
     * An empty value means no code has been requested yet, and the first check in submitPassword
     * relies on that.
     */
    String randomStr = "";

    private void sendSystemSms() {
        // A fresh 16-character random string is generated for every SMS request and sent with it.
        randomStr = EmUtil.getRandomString(16);
        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .sendSystemSms(phone, randomStr, "PASSENGER_LOGIN_CODE", "1")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<>(this,
                true,
                false,
                new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object result) {
                        ToastUtil.showMessage(SetPasswordActivity.this, "验证码已发送，请注意查收");
                        XApp.getEditor().putString("aes_password", randomStr).apply();
                        // The countdown starts only in onNext, so the view stays clickable and can
                        // be retried when the request fails.
                        startCountDown();
                    }

                    @Override
                    public void onError(int code) {
                    }
                })));
    }

    private void submitPassword() {
        if (StringUtils.isBlank(randomStr)) {
            ToastUtil.showMessage(this, "请先获取验证码");
            return;
        }
        // Kept in a field because getLoginObservable also sends this code.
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
        // An exact, case-sensitive comparison of the untrimmed texts.
        if (!password.getText().toString().equals(re_password.getText().toString())) {
            ToastUtil.showMessage(this, "请确认两次输入的密码是否相同");
            return;
        }
        // EditText.length() counts characters, so 7 characters are rejected, while 8 and 16 are
        // accepted.
        if (password.length() < 8 || password.length() > 16) {
            ToastUtil.showMessage(this, "密码长度只能在8-16位之间");
            return;
        }
        String data = password.getText().toString();
        boolean containsLowwer = false;
        for (int i = 0; i < data.length(); i++) {
            if ((data.charAt(i) >= 'a') && (data.charAt(i) <= 'z')) {
                containsLowwer = true;
                break;
            }
        }
        if (!containsLowwer) {
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
        }
        // the upper-case and digit checks carry over the previous result
        boolean containsCaps = containsLowwer;
        for (int i = 0; i < data.length(); i++) {
            if ((data.charAt(i) >= 'A') && (data.charAt(i) <= 'Z')) {
                containsCaps = true;
                break;
            }
        }
        if (!containsCaps) {
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
        }
        boolean containsNum = containsCaps;
        for (int i = 0; i < data.length(); i++) {
            if (Character.isDigit(data.charAt(i))) {
                containsNum = true;
                break;
            }
        }
        if (!containsNum) {
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
        }
        // Only the four characters '-', '_', '!' and '*' count here. For example, "Abcdefg1" has
        // none and gets the toast and return, while "Abcdefg1!" goes on to the request.
        boolean containsOtherChar = false;
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == '-' || (data.charAt(i) == '_') || (data.charAt(i) == '!') || (data.charAt(i) == '*')) {
                containsOtherChar = true;
                break;
            }
        }
        if (!containsOtherChar) {
            ToastUtil.showMessage(this, "密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项");
            return;
        }

        //设置密码
        Observable<EmResult> observable = ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .setPasswword(phone, password.getText().toString(), inputCode)
                .subscribeOn(Schedulers.io())
                .filter(new HttpResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread());

        // Because the chain uses filter rather than map, a response that HttpResultFunc rejects is
        // dropped before onNext. The screen then stays open with no success toast.
        mRxManager.add(observable.subscribe(new MySubscriber<EmResult>(this,
                true,
                false,
                new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult data) {
                        ToastUtil.showMessage(SetPasswordActivity.this, "修改密码成功");
                        // Finishing returns to whatever screen started this one.
                        finish();
                    }
                })));
    }

    private void subscribeObservable(Observable<PayType> observable) {
        mRxManager.add(observable.subscribe(new MySubscriber<PayType>(this, true, false, payType -> {
            XApp.getEditor()
                    .putBoolean("SP_PAY_ZFB", payType.aliPay)
                    .putBoolean("SP_PAY_WX", payType.weChat)
                    .putBoolean("SP_PAY_BALANCE", payType.balance)
                    .apply();

            jump();
        })));
    }

    /**
     * Building the chain evaluates the arguments immediately, so phone, inputCode, randomStr and
     * the password are read at call time, not at subscription. inputCode is only assigned in
     * submitPassword. Nothing is sent until a subscriber arrives. The login request runs first,
     * its result is unwrapped by HttpResultFunc2, and the session is saved. The pay-type request
     * then runs, and its result is delivered on the main thread.
     */
    public Observable<PayType> getLoginObservable() {
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .login("channel",
                        phone,
                        inputCode,
                        randomStr,
                        randomStr,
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
                .doOnNext(consumer -> {
                    // doOnNext runs on an io thread, so the recordResource field and the
                    // preferences are written there before the pay-type request starts.
                    recordResource = consumer.recordResourceVo;
                    XApp.getEditor()
                            .putLong("driverId", consumer.id)
                            .putBoolean("isLogin", true)
                            .putString("sp_token", consumer.token)
                            .putString("passenger_name", consumer.name)
                            .putString("passenger_phone", consumer.phone)
                            .apply();
                })
                .observeOn(Schedulers.io())
                .flatMap(data -> ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                        .getPayType())
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread());
    }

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

    private void jump() {
        Intent intent = new Intent(this, JumpUtil.getJumpClass());
        if (recordResource != null) {
            intent.putExtra("recordResource", recordResource);
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK combined with request 1011 is handled. A cancelled image-code screen
        // leaves randomStr as cleared at the click, so submission stays blocked.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1011) {
                // The image-code screen supplies the random string here, taking the place of the
                // one sendSystemSms would generate.
                randomStr = data.getStringExtra("randomStr");
                startCountDown();
            }
        }
    }

    /**
     * cancelTimer runs first so that repeated requests do not leave two tasks decrementing count.
     * With delay 0 and period 1000, the first tick fires at once: 60 becomes 59 and "59 s" shows
     * immediately. "0 s" shows at about 59 seconds, and the tick at about 60 seconds finds count 0
     * and restores the view.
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
                    // TimerTask.run executes on the Timer's own background thread, so the view
                    // changes are posted to the UI thread.
                    runOnUiThread(() -> {
                        get_identify_code_tv.setClickable(false);
                        get_identify_code_tv.setText(count + " s");
                    });
                } else {
                    // Cancelling the Timer from inside its own task is allowed. The current run
                    // finishes and no further ticks are scheduled.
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
     * Safe to call repeatedly. The fields are nulled, so a second call does nothing and
     * startCountDown always schedules on a new Timer.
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
        // Stopping the timer here keeps its task from posting view updates to a destroyed
        // activity.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
