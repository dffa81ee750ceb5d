/*
 * A picker that rebuilds its children from the adapter each time the selection changes. It lays
 * out five fixed-height rows with the selected index in the middle. setCurrentItem is the one
 * place the index is clamped or wrapped; rebuild then fills the rows, dims all but the centre, and
 * uses empty views for rows past the ends of a non-cyclic list. Touch handling takes every event
 * for itself and turns vertical drag distance into whole-row steps fed back to setCurrentItem.
 * dispatchDraw paints the optional shadow gradients over the children.
 */
package com.evterel.component.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evterel.component.utils.DensityUtil;
import com.evterel.component.widget.wheelview.adapter.AbstractWheelTextAdapter;

/**
 * Vertical picker showing the current item between its neighbours; dragging up or down by one
 * item height moves the selection by one. Cyclic wheels wrap around at the ends.
 */
public class WheelView extends LinearLayout {

    /**
     * An odd number, so VISIBLE_ITEMS / 2 = 2 rows sit above and below the selected one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter adapter;
    /**
     * Kept within 0..count-1 by setCurrentItem, or 0 when there are no items.
     */
    private int currentItem;
    private boolean cyclic;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    /**
     * Height of one row and also the drag distance for one step: 40 dp.
     */
    private final int itemHeight;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = DensityUtil.dp2px(context, 40);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // Re-applies the current index so it is fitted to the new item count and the rows are
        // rebuilt.
        setCurrentItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Rebuilds without re-fitting the index; only the rows at the ends change, from blanks to
        // wrapped items or back.
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0) {
            // Cyclic wheels wrap with a double modulo so negative indices land in range: -1 with
            // 10 items gives (-1 % 10 + 10) % 10 = 9. Otherwise the index is clamped, so -1
            // becomes 0 and 12 becomes 9.
            index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        } else {
            index = 0;
        }
        currentItem = index;
        rebuild();
    }

    /**
     * Gradient laid over the top and bottom items: start at the edge, end towards the middle.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // The bottom copy runs the same colours upward, so both shadows start at the outer edge.
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    private void rebuild() {
        // Every child is discarded and made again from the adapter; no views are reused.
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            // Non-cyclic rows keep i as it is, so indices below 0 or at or above count fall to the
            // blank filler branch.
            int index = cyclic && count > 0 ? (i % count + count) % count : i;
            View item;
            if (index >= 0 && index < count) {
                item = adapter.getItem(index, this);
                // Alpha depends on the row position i, not on index, so in a cyclic wheel with
                // fewer than five items a repeated item appears dimmed away from the centre.
                item.setAlpha(i == currentItem ? 1f : 0.4f);
            } else {
                item = new View(getContext());
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            lp.gravity = Gravity.CENTER;
            addView(item, lp);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (topShadow != null) {
            // Each shadow covers one third of the view's height, at the top and at the bottom.
            int h = getHeight() / 3;
            topShadow.setBounds(0, 0, getWidth(), h);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - h, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything keeps the adapter's item views from consuming touches meant for
        // the drag.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over once the drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                if (Math.abs(dy) >= itemHeight) {
                    // Truncation toward zero counts only whole rows, and lastY moves by just those
                    // rows, so the rest carries over. Example with 40 px rows: a 95 px upward drag
                    // gives steps 2, lastY shifts by 80, and 15 px count toward the next move.
                    int steps = (int) (dy / itemHeight);
                    lastY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return true;
        }
    }
}
