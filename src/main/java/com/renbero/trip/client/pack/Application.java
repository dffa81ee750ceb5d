/*
 * Sets up the app process: MainConfig is built with this instance in attachBaseContext, which runs
 * before onCreate. onCreate then registers one OrderStatusChangeReceiver for order-status
 * broadcasts.
 */
package com.renbero.trip.client.pack;

import android.content.Context;
import android.content.IntentFilter;

import com.renbero.trip.client.pack.config.MainConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;

public class Application extends XApp {

    private OrderStatusChangeReceiver orderStatusChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        //注册订单广播
        orderStatusChangeReceiver = new OrderStatusChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evterel.component.MSG_ORDER_STATUS_CHANGE");
        // The permission argument limits delivery to senders that hold the permission EmUtil
        // returns. The action string must match the one OrderStatusChangeReceiver checks, or its
        // onReceive ignores the broadcast.
        registerReceiver(orderStatusChangeReceiver, intentFilter, EmUtil.getBroadCastPermission(), null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        new MainConfig(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (orderStatusChangeReceiver != null) {
            orderStatusChangeReceiver.abortBroadcast();
        }
    }
}
