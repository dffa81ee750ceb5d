package com.evterel.component.utils;

import android.app.Activity;
import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.push.MqttManager;
import com.google.gson.Gson;

import java.security.SecureRandom;

/**
 * The passenger's stored state: login, ids, company, last location.
 */
public class EmUtil {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 乘客id, 0 when not logged in
     */
    public static long getPasId() {
        return XApp.getMyPreferences().getLong("driverId", 0);
    }

    public static boolean getIsLogin() {
        return XApp.getMyPreferences().getBoolean("isLogin", false);
    }

    /**
     * The last fix stored by the location receiver (prefs "lastLoc", EmLoc JSON); before the
     * first fix an empty location whose poiName is "未知".
     */
    public static EmLoc getLastLoc() {
        String json = XApp.getMyPreferences().getString("lastLoc", "");
        EmLoc loc = StringUtils.isBlank(json) ? null : new Gson().fromJson(json, EmLoc.class);
        if (loc == null) {
            loc = new EmLoc();
            loc.poiName = "未知";
            loc.address = "";
            loc.city = "";
            loc.district = "";
            loc.adCode = "";
            loc.cityCode = "";
        }
        return loc;
    }

    /**
     * The company of the passenger's area (prefs "SP_COMPANY_INFO"), the default one when none is
     * stored.
     */
    public static CompanyInfo getCompanyInfo() {
        String json = XApp.getMyPreferences().getString("SP_COMPANY_INFO", "");
        CompanyInfo info = StringUtils.isBlank(json) ? null : new Gson().fromJson(json, CompanyInfo.class);
        return info == null ? getDefaultCompany() : info;
    }

    /**
     * Used where the area has no service: id 0, home screen mode 1.
     */
    public static CompanyInfo getDefaultCompany() {
        CompanyInfo info = new CompanyInfo();
        info.id = 0;
        info.modeType = 1;
        return info;
    }

    /**
     * 0 = no service in this area
     */
    public static long getCompanyId() {
        return getCompanyInfo().id;
    }

    /**
     * Never null; id 0 when no profile is stored.
     */
    public static PassengerInfoResult getPassengerInfo() {
        String json = XApp.getMyPreferences().getString("userInfo", "");
        PassengerInfoResult info = StringUtils.isBlank(json) ? null : new Gson().fromJson(json, PassengerInfoResult.class);
        return info == null ? new PassengerInfoResult() : info;
    }

    public static String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 震车开关
     */
    public static boolean isShakeOpen() {
        return XApp.getMyPreferences().getBoolean("sp_shake_on_off", false);
    }

    /**
     * Senders and receivers of the order broadcasts hold this permission.
     */
    public static String getBroadCastPermission() {
        return "com.renbero.trip.client.pack.permission.MSG_BROADCAST";
    }

    public static String getAppKey() {
        return Config.APP_KEY;
    }

    /**
     * Forgets the login, stops the push connection and closes the calling screen.
     */
    public static void employLogout(Context context) {
        XApp.getEditor()
                .remove("isLogin")
                .remove("sp_token")
                .remove("driverId")
                .remove("passenger_name")
                .remove("passenger_phone")
                .remove("userInfo")
                .apply();
        MqttManager.release();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
