/*
 * Handles callbacks from the WeChat OpenSDK. onCreate creates and registers the API client with
 * the configured app id and passes it the launching intent. The SDK then calls onResp, which shows
 * a toast on failure, logs the extMsg of mini-program launch responses and closes the activity.
 */
package com.renbero.trip.client.pack.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evterel.component.Config;
import com.evterel.component.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, false);
        api.registerApp(Config.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any code other than OK, including a user cancel, shows the share-failure toast.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "微信分享失败", Toast.LENGTH_SHORT).show();
        }

        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast to WXLaunchMiniProgram.Resp happens only after the type check above.
            LogUtil.e("小程序==",((WXLaunchMiniProgram.Resp)baseResp).extMsg);
        }
        // Finishes on every response, so the activity never stays open.
        finish();
    }
}
