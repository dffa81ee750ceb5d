/*
 * Converts dp to whole pixels with the system display density, adding 0.5 before truncation, so 10
 * dp at density 2.75 gives 28.
 */
package com.evterel.component.utils;

import android.content.res.Resources;

public class UIDisplayHelper {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
