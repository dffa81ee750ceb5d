/*
 * Callback that receives the raw event mask and path reported by a file watcher.
 */
package com.evterel.component.cat;

public interface OnFileListener {

    void onEvent(int event, String path);
}
