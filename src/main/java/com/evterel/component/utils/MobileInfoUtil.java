/*
 * Reads the device and subscriber ids from TelephonyManager and turns a null answer or any
 * exception into "", so callers never get null.
 */
package com.evterel.component.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileInfoUtil {

    /**
     * "" when the permission is missing or the system no longer hands it out (Android 10+).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This call throws a SecurityException without READ_PHONE_STATE, which the catch below
            // turns into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Follows the same rules as getIMEI: a null id or any exception gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
