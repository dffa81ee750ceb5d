/*
 * Watches a path for file open and read events and hands each event mask and path to an optional
 * listener; events that arrive while no listener is set are dropped.
 */
package com.evterel.component.cat;

import android.os.FileObserver;

public final class DumpObserver extends FileObserver {

    public OnFileListener mFileListener;

    DumpObserver(String path) {
        super(path, ACCESS | OPEN);
    }

    @Override
    public void onEvent(int event, String path) {
        if (mFileListener != null) {
            mFileListener.onEvent(event, path);
        }
    }

    public void setOnFileListener(OnFileListener fileListener) {
        mFileListener = fileListener;
    }
}
