/*
 * Handles app-local broadcasts that carry raw MQTT payloads relayed by MqttManager. It parses the
 * JSON, picks a branch by the "msg" field, speaks voice prompts for some statuses, and passes
 * order status and driver location changes to registered observers. The observer list is static,
 * so it is shared no matter which instance registers. When no observer is registered, status
 * changes go out as a package-local broadcast instead, while location changes are dropped.
 */
package com.evterel.component.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.DymOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 接受推送的消息
 */
public class MessageReceiver extends BroadcastReceiver implements OrderChangeSubject {

    /**
     * Actions of the broadcasts this receiver sends: the chartered and rental ones carry an
     * applyId extra, and the status one carries orderId, serviceType and status.
     */
    public static final String MSG_CHARTERED_CHANGE = "com.evterel.component.CHARTERED_CHANGE";
    public static final String MSG_ORDER_STATUS_CHANGE = "com.evterel.component.MSG_ORDER_STATUS_CHANGE";
    public static final String MSG_RENTAL_CHANGE = "com.evterel.component.RENTAL_CHANGE";

    private static MessageReceiver instance;

    /**
     * Null until the first addObserver call creates it.
     */
    private static List<OrderChangeObserver> observers;

    private MessageReceiver() {
    }

    /**
     * Lazy singleton with no synchronization, so concurrent first calls could create two
     * instances.
     */
    public static MessageReceiver getInstance() {
        if (instance == null) {
            instance = new MessageReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only MQTT_MSG intents are handled, and the JSON text is expected in the "msg" extra.
        if (intent != null && MqttManager.MQTT_MSG.equals(intent.getAction())) {
            String strMsg = intent.getStringExtra("msg");
            try {
                // Invalid JSON, or a branch reading fields from a missing "data" object
                // (optJSONObject returns null), throws into the catch below, so that push is only
                // printed and otherwise ignored.
                JSONObject jsObj = new JSONObject(strMsg);
                String msg = jsObj.optString("msg");
                if ("statusChange".equals(msg)) {
                    long orderId = jsObj.optJSONObject("data").optLong("orderId");
                    int status = jsObj.optJSONObject("data").optInt("status");
                    String serviceType = jsObj.optJSONObject("data").optString("serviceType");

                    // optString returns an empty string rather than null when the key is absent,
                    // so this equals cannot throw.
                    if (serviceType.equals("special")) {
                        // Only special-car orders get spoken prompts, for statuses 10, 15, 20, 25
                        // and 30; any other status is still passed to observers with no prompt.
                        if (status == 10) {
                            XApp.getInstance().syntheticVoice("司机已接单");
                        } else if (status == 15) {
                            XApp.getInstance().syntheticVoice("司机即将到达,请保持通讯畅通");
                        } else if (status == 20) {
                            XApp.getInstance().syntheticVoice("司机已到达指定地点,请您尽快上车");
                        } else if (status == 25) {
                            XApp.getInstance().syntheticVoice("行程已开始,请您系好安全带");
                        } else if (status == 30) {
                            XApp.getInstance().syntheticVoice("已到达目的地,请携带好随身物品");
                        }
                    }
                    onOrderStatusChange(context, orderId, status, serviceType);
                    // After notifying, the locally stored order is deleted once a special order
                    // reaches status 30 or above; for example status 30 deletes it and status 25
                    // keeps it. The type check uses the stored orderType, not the pushed
                    // serviceType.
                    DymOrder dymOrder = DymOrder.findByIDType(orderId, serviceType);
                    if (dymOrder != null && dymOrder.orderType.equals("special") && status >= 30 ) {
                        dymOrder.delete();
                    }
                } else if ("gps".equals(msg)) {
                    double latitude = jsObj.optJSONObject("data").optDouble("latitude");
                    double longitude = jsObj.optJSONObject("data").optDouble("longitude");
                    String serviceType = jsObj.optJSONObject("data").optString("serviceType");
                    float bearing = (float) jsObj.optJSONObject("data").optDouble("bearing");
                    long orderId = jsObj.optJSONObject("data").optLong("orderId");
                    jsObj.optJSONObject("data").optLong("driverId");
                    jsObj.optJSONObject("data").optInt("status");
                    onDriverLocChange(orderId, latitude, longitude, bearing, serviceType);
                } else if ("chartered".equals(msg)) {
                    // Here "data" is a bare number used as the apply id; optLong yields 0 if it is
                    // missing or not numeric. The dedicated broadcast goes out first, then
                    // observers get status -1.
                    long applyId = jsObj.optLong("data");
                    Intent changeIntent = new Intent();
                    changeIntent.putExtra("applyId", applyId);
                    changeIntent.setAction(MSG_CHARTERED_CHANGE);
                    changeIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(changeIntent);
                    onOrderStatusChange(context, applyId, -1, "chartered");
                } else if ("rental".equals(msg)) {
                    long applyId = jsObj.optLong("data");
                    Intent changeIntent = new Intent();
                    changeIntent.putExtra("applyId", applyId);
                    changeIntent.setAction(MSG_RENTAL_CHANGE);
                    changeIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(changeIntent);
                    onOrderStatusChange(context, applyId, -1, "rental");
                } else if ("scheduleStatusChange".equals(msg)) {//城际确认单子
                    long orderId = jsObj.optJSONObject("data").optLong("orderId");
                    // A city-line schedule confirmation is always reported as status 10.
                    onOrderStatusChange(context, orderId, 10, "cityline");
                } else if ("cancel".equals(msg)) {//取消订单
                    int status = jsObj.optJSONObject("data").optInt("status");
                    String serviceType = jsObj.optJSONObject("data").optString("serviceType");
                    long orderId = jsObj.optJSONObject("data").optLong("orderId");
                    // TextUtils.equals tolerates null. Shuttle orders speak for cancellation (30)
                    // and refund (35), and carpool orders for cancellation (45) and refund (55);
                    // observers are notified in every case.
                    if (TextUtils.equals(serviceType, "country")) {
                        if (status == 30) {
                            XApp.getInstance().syntheticVoice("您的班车订单已被取消");
                        } else if (status == 35) {
                            XApp.getInstance().syntheticVoice("您的班车订单已退款");
                        }
                    } else if (TextUtils.equals(serviceType, "carpool")) {
                        if (status == 45) {
                            XApp.getInstance().syntheticVoice("您的拼车订单已被取消");
                        } else if (status == 55) {
                            XApp.getInstance().syntheticVoice("您的拼车订单已退款");
                        }
                    }
                    onOrderStatusChange(context, orderId, status, serviceType);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addObserver(OrderChangeObserver o) {
        // The list is created on demand, and the identity check means registering the same
        // observer twice leaves one entry.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        boolean has = false;
        for (OrderChangeObserver observer : observers) {
            if (o == observer) {
                has = true;
            }
        }
        if (!has) {
            observers.add(o);
        }
    }

    @Override
    public void deleteObserver(OrderChangeObserver o) {
        if (observers == null) {
            return;
        }
        // remove matches by equals and does nothing if the observer is absent.
        observers.remove(o);
    }

    @Override
    public void onDriverLocChange(long orderId, double latitude, double longitude, float bearing, String serviceType) {
        // With no observers registered, a location update is discarded and not broadcast.
        if (observers == null || observers.size() == 0) {
            return;
        }
        for (OrderChangeObserver observer : observers) {
            observer.onDriverLocChange(orderId, latitude, longitude, bearing, serviceType);
        }
    }


    @Override
    public void onOrderStatusChange(Context context, long orderId, int status, String serviceType) {
        // Fallback when nothing is listening: the status goes out as a broadcast limited to this
        // app's package.
        if (observers == null || observers.size() == 0) {
            Intent intent = new Intent();
            intent.setAction(MSG_ORDER_STATUS_CHANGE);
            intent.setPackage(context.getPackageName());
            intent.putExtra("orderId", orderId);
            intent.putExtra("serviceType", serviceType);
            intent.putExtra("status", status);
            context.sendBroadcast(intent);
            return;
        }
        // The list is iterated directly, so an observer must not add or remove observers from
        // inside this callback, or the ArrayList iterator throws ConcurrentModificationException.
        for (OrderChangeObserver observer : observers) {
            observer.onOrderStatusChange(orderId, status, serviceType);
        }
    }
}
