/*
 * Frame layout that switches between its own children and a spinner it adds to itself the first
 * time loading is requested.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows its children (STATUS_CONTENT) or a spinner in their place (STATUS_LOADING).
 */
public class MultiStateView extends FrameLayout {

    public static final int STATUS_CONTENT = 10001;
    public static final int STATUS_LOADING = 10002;

    private ProgressBar loadingView;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        boolean loading = status == STATUS_LOADING;
        // The spinner is created once and added last, so it sits on top, centred. Any status other
        // than STATUS_LOADING shows the content.
        if (loading && loadingView == null) {
            loadingView = new ProgressBar(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(loading ? View.VISIBLE : View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the content measured and laid out, so the frame
                // keeps its size under the spinner. Children added after a call keep their own
                // visibility until the next call.
                child.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
