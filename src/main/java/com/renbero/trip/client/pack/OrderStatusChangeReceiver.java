/*
 * Turns order-status broadcasts into tappable system notifications. onReceive reads the service
 * type, order id and status from the intent. It builds an Intent to the matching order screen,
 * carrying a Gson-serialized order that holds only the id, and picks a title and text by status.
 * newShowNotify then wraps that Intent in a PendingIntent and posts the notification. On Android O
 * and later it creates the notification channel once per receiver instance.
 */
package com.renbero.trip.client.pack;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.entity.ZhuancheOrder;
import com.google.gson.Gson;
import com.garvoza.pinche.mvp.pinche.FlowActivity;
import com.quanora.zhuanche.mvp.ZhuancheActivity;

public class OrderStatusChangeReceiver extends BroadcastReceiver {

    /**
     * Set after the first channel creation so later notifications from this instance skip that
     * step; it is per instance, not shared between receivers.
     */
    private boolean isCreateChannel = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        //监听广播
        if (intent != null && "com.evterel.component.MSG_ORDER_STATUS_CHANGE".equals(intent.getAction())) {
            // A missing extra gives null, which matches no branch below, so nothing is shown.
            String serviceType = intent.getStringExtra("serviceType");
            // A missing id defaults to 0, which then also becomes the notification id.
            long orderId = intent.getLongExtra("orderId", 0);
            int status = intent.getIntExtra("status", 0);

            // Stays null for the service types whose branches below do nothing.
            Intent i = null;
            if ("special".equals(serviceType)) {
                ZhuancheOrder order = new ZhuancheOrder();
                order.orderId = orderId;
                i = new Intent(context, ZhuancheActivity.class);
                // The target screen gets a JSON order with only orderId set, plus a flag saying it
                // was opened from a notification.
                i.putExtra("zhuancheOrder", new Gson().toJson(order));
                i.putExtra("fromNotify", true);
                // Any status not listed here, for example 25, posts nothing.
                if (status == 5) { //assigned
                    newShowNotify(context, "", "专车订单", "订单已指派", orderId, i);
                } else if (status == 10) { //accepted
                    newShowNotify(context, "", "专车订单", "司机已接单", orderId, i);
                } else if (status == 15) { //driver on the way
                    newShowNotify(context, "", "专车订单", "司机正在前往预约地", orderId, i);
                } else if (status == 20) { //driver_arrived
                    newShowNotify(context, "", "专车订单", "司机已到达预约地", orderId, i);
                } else if (status == 45) { // 订单取消
                    newShowNotify(context, "", "专车订单", "订单已取消", orderId, i);
                }
            } else if ("cityline".equals(serviceType)) {
            } else if ("chartered".equals(serviceType)) {
            } else if ("rental".equals(serviceType)) {
            } else if ("country".equals(serviceType)) {
            } else if ("carpool".equals(serviceType)) {
                PincheOrder order = new PincheOrder();
                order.orderId = orderId;
                i = new Intent(context, FlowActivity.class);
                i.putExtra("pincheOrder", new Gson().toJson(order));
                i.putExtra("fromNotify", true);


                // Carpool uses its own status mapping: 10 shows the assigned text here, while for
                // special orders 5 means assigned and 10 means accepted.
                if (status == 10) {//接单
                    newShowNotify(context, "", "定制拼车订单", "订单已指派", orderId, i);
                } else if (status == 15) { // 司机前往预约地
                    newShowNotify(context, "", "定制拼车订单", "司机正在前往预约地", orderId, i);
                } else if (status == 20) { //司机到达预约地
                    newShowNotify(context, "", "定制拼车订单", "司机已到达预约地", orderId, i);
                } else if (status == 35) { //司机跳过接你
                    newShowNotify(context, "", "定制拼车订单", "司机已跳过接送你", orderId, i);
                } else if (status == 45) { // 订单取消
                    newShowNotify(context, "", "定制拼车订单", "订单已取消", orderId, i);
                }
            }
        }
    }

    private void newShowNotify(Context context, String ticker, String title, String content,  long id, Intent intent) {

        // The cast keeps the low 32 bits of the id. That value is both the PendingIntent request
        // code and the notification id, so a later status for the same order replaces the earlier
        // notification instead of adding one.
        int identify = (int) id;

        // System services come from the XApp singleton rather than the passed context.
        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(XApp.getInstance().NOTIFICATION_SERVICE);

        // one request code per order so each notification keeps its own extras
        PendingIntent pendingIntent = PendingIntent.getActivity(context, identify, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(XApp.getInstance());
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        mBuilder.setTicker(ticker);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(pendingIntent);

        //设置channelId（区别于其他的应用）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package name is used as the channel id, so every order notification shares one
            // channel.
            String channelId = context.getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "NotificationChannel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                // A null sound makes notifications on this channel silent.
                notificationChannel.setSound(null, null);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                isCreateChannel = true;
            }
            // Set on every build, even when the channel already exists, because on O and later a
            // notification without a channel id is not shown.
            mBuilder.setChannelId(channelId);
        }

        Notification notification = mBuilder.build();

        //点击后自动清除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notificationManager != null) {
            notificationManager.notify(identify, notification);
        }
    }
}
