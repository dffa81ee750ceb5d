/*
 * Shows the feedback popup for an order next to the given view, where the popup's showAsPullUp
 * works out the position.
 */
package com.evterel.common.utils;

import android.content.Context;
import android.view.View;

import com.evterel.common.widget.FeedBackPopupwindow;

public class ViewUtil {

    public static void showFeedBackPopupWindow(Context context, View view, long orderId) {
        FeedBackPopupwindow popupwindow = new FeedBackPopupwindow(context);
        popupwindow.setOrderId(orderId);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupwindow.showAsPullUp(view);
    }
}
