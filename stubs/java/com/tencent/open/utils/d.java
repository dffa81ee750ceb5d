// Stand-in for the QQ Open SDK's com.tencent.open.utils.d (app/device info); only what com.tencent.open.a.f calls.
package com.tencent.open.utils;

import android.app.Application;
import android.os.Build;

import java.io.File;

public class d {
    /** header line of the log: device and system */
    public static String b() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** the app's files folder */
    public static File c() {
        Application app = android.app.ActivityThread.currentApplication();
        return app == null ? null : app.getFilesDir();
    }
}
