/*
 * A popup with one feedback entry; tapping it closes the popup and opens the feedback screen for
 * the order id set on it. It is shown near an anchor view, at a point computed from that view's
 * screen coordinates.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.utils.DensityUtil;

public class FeedBackPopupwindow extends PopupWindow {

    /**
     * Stays 0 until setOrderId is called; the click handler reads it at tap time.
     */
    long orderId;
    private Context context;

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void showAsPullUp(View view) {
        int[] viewLocation = new int[2];
        int[] offset = new int[2];

        view.getLocationOnScreen(viewLocation);
        // Example: a view at screen x 100 with width 200, and 30dp = 90 pixels, gives x = 100 +
        // 100 - 90 = 110.
        offset[0] = viewLocation[0] + view.getWidth() / 2;
        offset[1] = viewLocation[1];

        offset[0] = offset[0] - DensityUtil.dp2px(context, 30);
        offset[1] = offset[1] - DensityUtil.dp2px(context, 30);

        // With TOP|LEFT gravity the offsets are measured from the top-left corner of the window.
        super.showAtLocation(view, Gravity.TOP | Gravity.LEFT, offset[0], offset[1]);
    }

    public FeedBackPopupwindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_up_window_feed_back, null);
        setContentView(view);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        TextView feedBackTv = (TextView) view.findViewById(R.id.feedBackTv);

        feedBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedBackPopupwindow.this.dismiss();
                JumpUtil.jumpToFeedBack(context, orderId);
            }
        });
    }
}
