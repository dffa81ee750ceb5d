// Stand-in for the QQ Open SDK's com.tencent.open.a.e (its logcat sink); only what com.tencent.open.a.f calls.
package com.tencent.open.a;

import android.util.Log;

public class e {
    public static final e a = new e();

    public void b(int priority, Thread thread, long time, String tag, String msg, Throwable tr) {
        int level;
        switch (priority) {
            case 1: level = Log.VERBOSE; break;
            case 2: level = Log.DEBUG; break;
            case 4: level = Log.INFO; break;
            case 8: level = Log.WARN; break;
            case 16: level = Log.ERROR; break;
            default: level = Log.INFO; break;
        }
        Log.println(level, tag, tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr));
    }
}
