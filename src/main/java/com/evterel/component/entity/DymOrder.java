/*
 * Persists in-progress orders as one JSON array in shared preferences. Each write reads the whole
 * list, drops entries with the same orderId and orderType, and writes the list back. Reads and
 * writes lock on the class, so two threads doing read-modify-write cannot lose an entry.
 */
package com.evterel.component.entity;

import com.evterel.component.app.XApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的进行中订单, one per order id and type, kept as a JSON list in prefs "dym_orders".
 */
public class DymOrder {

    private static final String KEY = "dym_orders";

    public long orderId;
    public String orderType;
    public int orderStatus;
    public long driverId;

    public DymOrder() {
    }

    public static synchronized List<DymOrder> findAll() {
        String json = XApp.getMyPreferences().getString(KEY, "");
        // Gson parses an empty or missing preference to null, which the next line maps to a new
        // empty list that callers may add to.
        List<DymOrder> list = new Gson().fromJson(json, new TypeToken<List<DymOrder>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static synchronized DymOrder findByIDType(long orderId, String type) {
        for (DymOrder order : findAll()) {
            if (order.orderId == orderId && order.orderType != null && order.orderType.equals(type)) {
                return order;
            }
        }
        return null;
    }

    public void saveOrUpdate() {
        synchronized (DymOrder.class) {
            List<DymOrder> list = findAll();
            // Removing before adding makes this an upsert: saving the same id and type twice
            // leaves one entry, the latest.
            removeSame(list);
            list.add(this);
            store(list);
        }
    }

    public void delete() {
        synchronized (DymOrder.class) {
            List<DymOrder> list = findAll();
            removeSame(list);
            store(list);
        }
    }

    private void removeSame(List<DymOrder> list) {
        // Walks backwards so removing index i does not shift the entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            DymOrder order = list.get(i);
            if (order.orderId == orderId && order.orderType != null && order.orderType.equals(orderType)) {
                list.remove(i);
            }
        }
    }

    private static void store(List<DymOrder> list) {
        XApp.getEditor().putString(KEY, new Gson().toJson(list)).apply();
    }
}
