/*
 * Extends the material bottom sheet so that its nested scrolling child comes from the page a
 * ViewPager is showing. Each layout pass records the sheet weakly and passes a depth-first search
 * result into the base class through BottomSheetScrollingChild. After a page switch the caller
 * calls updateScrollingChild to repeat the search without waiting for a layout. Inside a ViewPager
 * the search descends only into the child whose left edge lies nearest the current item's
 * position.
 */
package com.garvoza.dzbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetScrollingChild;

import java.lang.ref.WeakReference;

/**
 * BottomSheetBehavior whose scrolling child is searched only in the current page of a ViewPager,
 * so the list of the selected tab (not the first one) scrolls and drags the sheet.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Weak so the behavior does not keep a detached sheet alive; it is null until the first
     * layout.
     */
    private WeakReference<V> sheetRef;

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        sheetRef = new WeakReference<>(child);
        // Runs after super, which picks its own scrolling child, so this page-aware choice
        // replaces it.
        BottomSheetScrollingChild.set(this, findScrollingChild(child));
        return handled;
    }

    /**
     * 切换 ViewPager 页面后调用，重新查找当前页的滚动控件
     */
    public void updateScrollingChild() {
        V sheet = sheetRef == null ? null : sheetRef.get();
        // Before the first layout, or once the sheet has been collected, this does nothing.
        if (sheet != null) {
            BottomSheetScrollingChild.set(this, findScrollingChild(sheet));
        }
    }

    private View findScrollingChild(View view) {
        // The first view with nested scrolling enabled wins, and it is checked before its
        // children; null means the sheet has none.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        // Other pages the ViewPager keeps attached are skipped, so a list in an offscreen tab is
        // never chosen.
        if (view instanceof ViewPager) {
            View current = getCurrentPage((ViewPager) view);
            return current == null ? null : findScrollingChild(current);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * 当前页：左边位置最接近 currentItem 所在位置的非装饰子控件
     */
    private View getCurrentPage(ViewPager pager) {
        int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        // Example: a 1080 px wide pager with no padding or page margin on item 2 gives targetLeft
        // 2160, so the page laid out at left 2160 is picked over those at 1080 and 3240.
        int targetLeft = pager.getPaddingLeft() + pager.getCurrentItem() * (pageWidth + pager.getPageMargin());
        View current = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor children such as a pinned tab strip are not pages and are never picked.
            if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            int distance = Math.abs(child.getLeft() - targetLeft);
            if (distance < minDistance) {
                minDistance = distance;
                current = child;
            }
        }
        // Null only when the pager has no non-decor child.
        return current;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }
}
