/*
 * Keeps a process-wide list of live activities in creation order, so code can close every screen,
 * every screen of one class, or the screens stacked above a given one. It relies on each activity
 * calling addActivity and removeActivity itself.
 */
package com.evterel.component.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理: activities add themselves when created and remove themselves when destroyed.
 */
public class ActManager {

    private static ActManager instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActManager() {
    }

    public static ActManager getInstance() {
        if (instance == null) {
            instance = new ActManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭某一类界面
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy so the list may change while activities are finishing.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有界面
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is cleared right away rather than waiting for each activity to remove itself.
        activities.clear();
    }

    /**
     * Closes every activity above the newest one of the target class, except current; current
     * is left to the caller.
     */
    public void finishTopFromTargetActivity(Activity current, Class<?> target) {
        int targetIndex = -1;
        // Searching from the end finds the newest entry. For example, with [Main, Order, Pay,
        // Result], target Order and current Result, only Pay is finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(target)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex < 0) {
            return;
        }
        for (Activity activity : new ArrayList<>(activities.subList(targetIndex + 1, activities.size()))) {
            if (activity != current) {
                activity.finish();
            }
        }
    }
}
