/*
 * Stacks every child over the same rectangle. onMeasure forces each child to exactly the width and
 * height taken from this view's measure specs, and onLayout then gives each child those full
 * bounds. Children therefore overlap, and by default the later ones draw on top.
 */
package com.evterel.common.authentication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class OCRFrameLayout extends ViewGroup {

    public OCRFrameLayout(Context context) {
        super(context);
    }

    public OCRFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(attrs);
    }

    public OCRFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child gets this layout's full width and height, in this layout's own coordinates.
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View childView = getChildAt(i);
            childView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childNum = getChildCount();
        // getSize ignores the spec's mode, so AT_MOST or UNSPECIFIED sizes are still handed to the
        // children as EXACTLY; for example, AT_MOST 500 makes each child exactly 500 wide.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < childNum; i++) {
            View childView = getChildAt(i);
            measureChild(childView, MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }
        // resolveSize gets the spec's own size as the desired size, so EXACTLY and AT_MOST 500
        // both give 500, and UNSPECIFIED gives that same number too.
        setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
    }

    private void parseAttrs(AttributeSet attrs) {
    }
}
