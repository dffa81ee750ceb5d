package com.evterel.component.cat;

import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * 应用检测: the app fails the check when a debugger is attached, or when
 * something has opened or read this process's memory since the Cat was made (a memory dump).
 */
public class Cat {

    private final DumpObserver dumpObserver;

    private volatile boolean dumped;

    public Cat(Context context) {
        dumpObserver = new DumpObserver("/proc/" + Process.myPid() + "/mem");
        dumpObserver.setOnFileListener((event, path) -> dumped = true);
        dumpObserver.startWatching();
    }

    /**
     * @return true when the app looks untouched
     */
    public boolean check() {
        return !Debug.isDebuggerConnected() && !dumped;
    }
}
