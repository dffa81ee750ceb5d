/*
 * Reads the status bar height in pixels from the platform's own dimension resource, with a fixed
 * dp fallback.
 */
package com.evterel.component.utils;

import android.content.Context;

public class UIStatusBarHelper {

    /**
     * The system's status_bar_height, 25 dp when the system has none.
     */
    public static int getStatusbarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which sends the call to the 25 dp
        // fallback converted by DensityUtil.
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return DensityUtil.dp2px(context, 25);
    }
}
