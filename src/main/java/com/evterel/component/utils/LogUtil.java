package com.evterel.component.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        // Log refuses a null message
        Log.e(tag, String.valueOf(msg));
    }
}
