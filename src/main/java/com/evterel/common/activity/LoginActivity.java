/*
 * Takes the passenger's phone number and checks that it is 11 characters long. It then fetches the
 * system config and opens IdentifyCodeActivity with the phone, the captcha mode and the isWeb
 * flag, and finishes itself. A link also opens the passenger login web page.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.SystemBean;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends RxBaseActivity {

    Button next_step_btn;
    EditText input_mobile_et;
    TextView service_tv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_login;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        input_mobile_et = findViewById(R.id.input_mobile_et);
        next_step_btn = findViewById(R.id.next_step_btn);
        service_tv = findViewById(R.id.service_tv);


        next_step_btn.setOnClickListener(view -> {
            String phone = input_mobile_et.getText().toString();
            // Only blankness and length are checked. For example "1381234567" has 10 characters
            // and is rejected, while any 11-character text passes.
            if (StringUtils.isBlank(phone) || phone.length() != 11) {
                ToastUtil.showMessage(this, "请输入11位电话号码");
            } else {
                getSystemConfig(phone);
            }
        });

        findViewById(R.id.service_tv).setOnClickListener(view -> {
            // Opens the web page named by the passengerLogin string resource with the key
            // "passengerLogin".
            WebActivity.goWebActivity(this, R.string.passengerLogin, "passengerLogin");
        });
    }

    /**
     * The phone is passed in, so the value sent on is the one that was checked, even if the field
     * is edited during the request.
     */
    private void getSystemConfig(String phone) {

        Observable<SystemBean> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getSystemConfig()
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber(this, true, false, new NoErrSubscriberListener<SystemBean>() {
            @Override
            public void onNext(SystemBean systemBean) {
                Intent intent = new Intent(LoginActivity.this, IdentifyCodeActivity.class);
                // A captchaCode of 0 becomes 1, which means the image captcha. Any other value,
                // for example 2, is passed as is and leads to a direct SMS request.
                intent.putExtra("captchaCode", systemBean.captchaCode == 0 ? 1 : systemBean.captchaCode);
                // Passed along so that IdentifyCodeActivity.jump() can finish the login screens
                // instead of using CLEAR_TOP.
                intent.putExtra("isWeb", getIntent().getBooleanExtra("isWeb", false));
                intent.putExtra("phone", phone);
                startActivity(intent);
                finish();
            }
        })));
    }


    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
