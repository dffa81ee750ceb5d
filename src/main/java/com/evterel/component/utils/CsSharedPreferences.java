/*
 * Lazily creates one reader on the private store named NAME, which CsEditor also opens, so what
 * CsEditor applies is what getLong returns.
 */
package com.evterel.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evterel.component.app.XApp;

/**
 * Reads the small "cs" store that CsEditor writes (e.g. ZC_TOUCH_TIME).
 */
public class CsSharedPreferences {

    static final String NAME = "cs_preferences";

    private static CsSharedPreferences instance;

    private final SharedPreferences preferences;

    private CsSharedPreferences() {
        preferences = XApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CsSharedPreferences getInstance() {
        if (instance == null) {
            instance = new CsSharedPreferences();
        }
        return instance;
    }

    /**
     * Returns defValue when the key was never written; for example, getLong(key, 0) then gives 0.
     */
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
