/*
 * Wraps AMap's location client. start creates and configures the client once, then starts updates,
 * and stop pauses them. Each callback turns a successful fix into EmLoc JSON, sent as a broadcast
 * scoped to this package that LocReceiver picks up. Calling start again after stop reuses the same
 * client.
 */
package com.evterel.component.loc;

import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.google.gson.Gson;

/**
 * 定位服务: runs AMap's location client in the app process and broadcasts each good fix to
 * LocReceiver.
 */
public class LocService implements AMapLocationListener {

    private static final String TAG = "LocService";

    private final Context context;

    private AMapLocationClient client;

    public LocService(Context context) {
        // The application context is kept so the long-lived client does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (client == null) {
            // startLocService runs after the passenger has agreed to the privacy terms
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            try {
                // If construction throws, client stays null, so the next start tries again.
                client = new AMapLocationClient(context);
            } catch (Exception e) {
                LogUtil.e(TAG, "location client failed: " + e.getMessage());
                return;
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            // The interval is in milliseconds: one fix every 10 seconds.
            option.setInterval(10000);
            client.setLocationOption(option);
            client.setLocationListener(this);
        }
        client.startLocation();
    }

    public void stop() {
        if (client != null) {
            client.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            LogUtil.e(TAG, "location error: " + (location == null ? "null" : location.getErrorInfo()));
            return;
        }
        Intent intent = new Intent(LocReceiver.LOC_ACTION);
        // setPackage limits delivery to this app, and the permission argument limits it to
        // receivers holding that permission.
        intent.setPackage(context.getPackageName());
        intent.putExtra("loc", new Gson().toJson(new EmLoc(location)));
        context.sendBroadcast(intent, EmUtil.getBroadCastPermission());
    }
}
