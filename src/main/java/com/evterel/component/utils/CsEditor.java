/*
 * Lazily creates one shared Editor on the store named by CsSharedPreferences.NAME; putLong calls
 * chain and only take effect once apply is called.
 */
package com.evterel.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evterel.component.app.XApp;

/**
 * Writes the store that CsSharedPreferences reads.
 */
public class CsEditor {

    private static CsEditor instance;

    /**
     * The editor is kept for the whole process, so values that were put but not applied are
     * written by the next apply.
     */
    private final SharedPreferences.Editor editor;

    private CsEditor() {
        editor = XApp.getInstance().getSharedPreferences(CsSharedPreferences.NAME, Context.MODE_PRIVATE).edit();
    }

    public static synchronized CsEditor getInstance() {
        if (instance == null) {
            instance = new CsEditor();
        }
        return instance;
    }

    public CsEditor putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    public void apply() {
        editor.apply();
    }
}
