/*
 * Receives WeChat payment results and passes them on to the rest of the app. onCreate and
 * onNewIntent both hand the intent to the SDK, which calls onResp. onResp posts a WxPayEvent on
 * the default EventBus, true only for error code 0, and then finishes.
 */
package com.renbero.trip.client.pack.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evterel.component.Config;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private TextView payResult;

    private int errcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when this instance is reused.
        setIntent(intent);
        // api is assigned in onCreate, which always runs before any onNewIntent call.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Stored in a field, so the last response's code wins.
        errcode = resp.errCode;
        LogUtil.e("datadata", "resp.code--->" + resp.errCode);
        // 0 is the SDK's success code; every other code, such as a user cancel, posts a failed
        // event.
        if (errcode == 0) {
            WxPayEvent event = new WxPayEvent(true);
            EventBus.getDefault().post(event);
            finish();
        } else {
            WxPayEvent event = new WxPayEvent(false);
            EventBus.getDefault().post(event);
            finish();
        }
    }
}
