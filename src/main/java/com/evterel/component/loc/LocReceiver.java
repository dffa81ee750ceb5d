/*
 * A single shared receiver parses each location broadcast from LocService, saves the raw JSON as
 * the last location, then calls each registered observer in the order they registered. Neither the
 * lazily created instance nor the observer list is synchronized.
 */
package com.evterel.component.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收定位广播: stores the fix as the last location and hands it to every observer.
 */
public class LocReceiver extends BroadcastReceiver {

    public static final String LOC_ACTION = "com.evterel.component.LOC_RECEIVED";

    private static LocReceiver instance;

    private final List<LocObserver> observers = new ArrayList<>();

    private LocReceiver() {
    }

    public static LocReceiver getInstance() {
        if (instance == null) {
            instance = new LocReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !LOC_ACTION.equals(intent.getAction())) {
            return;
        }
        String json = intent.getStringExtra("loc");
        EmLoc loc = new Gson().fromJson(json, EmLoc.class);
        if (loc == null) {
            return;
        }
        // The broadcast's own JSON is stored, not a re-serialised copy, and only after it parsed
        // to a non-null EmLoc.
        XApp.getEditor().putString("lastLoc", json).apply();
        // a copy, since observers may remove themselves while being told
        for (LocObserver observer : new ArrayList<>(observers)) {
            observer.receiveLoc(loc);
        }
    }

    public void addObserver(LocObserver o) {
        // The contains check keeps each observer once, so registering twice does not deliver each
        // fix twice.
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    public void deleteObserver(LocObserver o) {
        observers.remove(o);
    }
}
