/*
 * Sets up app-wide services when the process starts: routing, plus two broadcast receivers limited
 * to the app's broadcast permission, one for push messages and one for location fixes. It also
 * serves a shared preferences file through static accessors, starts location tracking on demand
 * and speaks text through one lazily created TextToSpeech engine.
 */
package com.evterel.component.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.loc.LocService;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;

import java.util.Locale;

/**
 * Base application: one preferences file, routing, the push and location receivers, voice
 * announcements.
 */
public class XApp extends Application {

    private static final String PREFS_NAME = "em_preferences";

    private static XApp instance;

    /**
     * Opened on first use and then reused; it needs instance, so it works only after
     * attachBaseContext.
     */
    private static SharedPreferences preferences;

    private LocService locService;

    private TextToSpeech tts;

    private boolean ttsReady;

    /**
     * Text waiting for the speech engine to finish starting. It holds only one entry, so a newer
     * call replaces an unspoken older one.
     */
    private String pendingVoice;

    public static XApp getInstance() {
        return instance;
    }

    public static SharedPreferences getMyPreferences() {
        if (preferences == null) {
            preferences = instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static SharedPreferences.Editor getEditor() {
        return getMyPreferences().edit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set this early so getMyPreferences works for code that runs before onCreate.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);

        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction(MqttManager.MQTT_MSG);
        // Only senders holding this permission can reach the receiver.
        registerReceiver(MessageReceiver.getInstance(), msgFilter, EmUtil.getBroadCastPermission(), null);

        IntentFilter locFilter = new IntentFilter();
        locFilter.addAction(LocReceiver.LOC_ACTION);
        registerReceiver(LocReceiver.getInstance(), locFilter, EmUtil.getBroadCastPermission(), null);
    }

    /**
     * 开始定位; fixes reach the observers of LocReceiver
     */
    public void startLocService() {
        // The service is made once; later calls only start it again.
        if (locService == null) {
            locService = new LocService(this);
        }
        locService.start();
    }

    /**
     * 语音播报
     */
    public void syntheticVoice(String text) {
        if (tts == null) {
            pendingVoice = text;
            // The init listener runs once the engine is up. On success it switches to Chinese and
            // speaks whatever text is pending at that moment.
            tts = new TextToSpeech(this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    ttsReady = true;
                    if (pendingVoice != null) {
                        tts.speak(pendingVoice, TextToSpeech.QUEUE_ADD, null, "voice");
                        pendingVoice = null;
                    }
                }
            });
        } else if (ttsReady) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "voice");
        } else {
            pendingVoice = text;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (locService != null) {
            locService.stop();
        }
        if (tts != null) {
            tts.shutdown();
        }
    }
}
