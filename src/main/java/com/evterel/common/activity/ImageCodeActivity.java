/*
 * Shows an image captcha for a random key, then uses the code the user types to request a login
 * SMS for the phone. On success it returns the key to the caller as an OK result and closes. On
 * failure it loads a new image and clears the input. randomStr links loadImage and sendSms: the
 * key sent is always the one the current image was loaded with.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CodeInput;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageCodeActivity extends RxBaseActivity {

    ImageView image_code_iv;
    TextView click_refresh;

    /**
     * Key of the captcha image now shown. Each load replaces it, which makes any earlier image
     * useless for sendSms.
     */
    private String randomStr;
    private String phone;
    CodeInput input_code;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_image_code;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        phone = getIntent().getStringExtra("phone");

        image_code_iv = findViewById(R.id.image_code_iv);
        click_refresh = findViewById(R.id.common_refresh_code);
        input_code = findViewById(R.id.input_code);

        loadImage();

        click_refresh.setOnClickListener(view -> {
            loadImage();
        });

        // The listener is a Kotlin function, so it must return Unit.INSTANCE.
        input_code.setOnCodeListener(code -> {
            sendSms(code);
            return Unit.INSTANCE;
        });
    }

    private void loadImage() {
        // A new key gives a new URL, so the full disk cache never serves an earlier captcha.
        randomStr = EmUtil.getRandomString(16);
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.image_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(Config.HOST + "api/v1/system/captcha/code/" + randomStr)
                .apply(options)
                .into(image_code_iv);
    }

    /**
     * Sends the typed code with the phone and the current key, using the same purpose string that
     * IdentifyCodeActivity uses.
     */
    private void sendSms(String code) {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .sendSms(code, phone, randomStr, "PASSENGER_LOGIN_CODE", "1")
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber(this, true, false, new HaveErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                ToastUtil.showMessage(ImageCodeActivity.this, "验证码已发送，请注意查收");
                XApp.getEditor().putString("aes_password", randomStr).apply();
                Intent intent = new Intent();
                intent.putExtra("randomStr", randomStr);
                // IdentifyCodeActivity reads this extra for request 1011 and starts its countdown.
                setResult(RESULT_OK, intent);
                finish();
            }


            @Override
            public void onError(int errCode) {
                // A failed code invalidates the image, so a new key and image are loaded and the
                // input is emptied. The keyboard is reopened after 300 ms.
                loadImage();
                input_code.setCode("");
                input_code.postDelayed(() -> input_code.showSoftInput(), 300);
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
