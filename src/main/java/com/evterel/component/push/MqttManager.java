/*
 * Manages the one MQTT client for the signed-in passenger. creatConnect tears down any earlier
 * client, then builds a new one bound to a per-passenger topic and connects with automatic
 * reconnect. Each connect or reconnect sets the offline buffer and subscribes again. Incoming
 * payloads are not parsed here but rebroadcast inside the app under MQTT_MSG for MessageReceiver.
 * publish sends to a fixed configured topic, and only while connected.
 */
package com.evterel.component.push;

import android.content.Intent;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.StringUtils;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT连接管理
 */
public class MqttManager {

    /**
     * Replaced by every creatConnect and set to null by disConnect, so null means no live client.
     */
    private MqttAndroidClient client;

    /**
     * Built on the first creatConnect and reused afterwards, so Config values are read only once.
     */
    private MqttConnectOptions conOpt;

    /**
     * Set in creatConnect and read by subscribe after each connection completes.
     */
    private String pullTopic;

    private static String TAG = "MqttManager";

    private static MqttManager mInstance;

    public static String MQTT_MSG = "com.evterel.component.MQTT_MSG";


    /**
     * QoS 2 (exactly-once delivery) is used for both subscribe and publish.
     */
    private int qos = 2;

    private MqttManager() {
    }

    public static MqttManager getInstance() {
        if (mInstance == null) {
            mInstance = new MqttManager();
        }
        return mInstance;
    }


    /**
     * Only disconnects; the singleton is kept, so a later creatConnect on it can connect again.
     */
    public static void release() {
        LogUtil.e(TAG, "onRelease");
        if (mInstance != null) {
            mInstance.disConnect();
        }
    }

    /**
     * 创建本地连接
     */
    public void creatConnect() {

        // Dropping the old client first avoids two clients sharing one client id, which an MQTT
        // broker resolves by disconnecting the older one.
        disConnect();

        LogUtil.e(TAG, "creatConnect");

        // For example app key K and passenger 7 give the topic "/trip/passenger/K/7".
        pullTopic = "/trip/passenger/" + EmUtil.getAppKey() + "/" + EmUtil.getPasId();

        String serverURI = "tcp://" + Config.MQTT_HOST + ":" + Config.PORT_TCP; //服务器地址（协议+地址+端口号）
        String clientId = "passenger-" + EmUtil.getPasId();
        if (conOpt == null) {
            conOpt = new MqttConnectOptions();
            conOpt.setAutomaticReconnect(true);//断开后，是否自动连接
            conOpt.setCleanSession(true);//是否清空客户端的连接记录。若实现为true，则每次都是以新的身份连接到服务器
            conOpt.setUserName(Config.MQTT_USER_NAME);// 用户名
            conOpt.setPassword(Config.MQTT_PSW.toCharArray());// 密码
            conOpt.setConnectionTimeout(20);// 设置超时时间
            // Both values are in seconds.
            conOpt.setKeepAliveInterval(20);
        }
        // 创建客户端
        client = new MqttAndroidClient(XApp.getInstance(), serverURI, clientId, Ack.AUTO_ACK);
        // The callback is set before connect so the first connectComplete also triggers a
        // subscribe.
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // Runs on the first connect and after every automatic reconnect. Because the
                // session is clean, the broker forgets subscriptions, so subscribe must run each
                // time.
                if (client != null) {
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    // Up to 100 outgoing messages are held in memory while offline, and the oldest
                    // is dropped when full.
                    disconnectedBufferOptions.setBufferSize(100);  //缓冲区大小
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(true);
                    //移除最旧的msg
                    client.setBufferOpts(disconnectedBufferOptions);
                }
                subscribe();
            }

            @Override
            public void connectionLost(Throwable cause) {
                LogUtil.e(TAG, "connectionLost");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // The payload bytes are decoded with the platform default charset.
                String content = new String(message.getPayload());
                LogUtil.e(TAG, "messageArrived" + content);
                Intent intent = new Intent();

                intent.putExtra("msg", content);
                intent.setAction(MQTT_MSG);
                intent.setPackage(XApp.getInstance().getPackageName());

                XApp.getInstance().sendBroadcast(intent);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        try {
            // Connecting is asynchronous; success and failure are only logged, and a synchronous
            // exception is caught and logged.
            client.connect(conOpt, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.e(TAG, "connectSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.e(TAG, "connectFailure   " + exception.getMessage());
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "doConnect exception-->" + e.getMessage());
        }
    }

    /**
     * Relies on client and pullTopic set by creatConnect; it is called only from connectComplete.
     */
    private void subscribe() {
        client.subscribe(pullTopic, qos, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                LogUtil.e(TAG, "subscribeSuccess");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                LogUtil.e(TAG, "subscribeFail");
            }
        });
    }


    /**
     * 推送消息
     */
    public void publish(String content) {

        // Blank content, or a missing or disconnected client, returns silently, so that message is
        // lost rather than buffered.
        if (StringUtils.isBlank(content)) {
            return;
        }

        if (client == null || !client.isConnected()) {
            return;
        }
        MqttMessage message = new MqttMessage(content.getBytes());
        message.setQos(qos);
        // Publishes to the configured topic, not to the passenger's subscribed topic.
        client.publish(Config.MQTT_TOPIC, message);

        LogUtil.e(TAG, "Publishing msg: " + message);
    }

    /**
     * 获取实时连接状态
     */
    public boolean isConnected() {
        if (client != null && client.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 断开连接
     */
    private void disConnect() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception " + e.getMessage());
            e.fillInStackTrace();
        } finally {
            // Runs even if disconnect throws, so the service resources are always released and the
            // client field cleared.
            client.unregisterResources();
            client = null;
        }
    }

}
