package com.google.android.material.bottomsheet;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Lets com.garvoza.dzbus.view.ViewPagerBottomSheetBehavior set the scrolling child that
 * BottomSheetBehavior keeps package-private (nestedScrollingChildRef), so the sheet follows the
 * list of the ViewPager's current page.
 */
public final class BottomSheetScrollingChild {

    private BottomSheetScrollingChild() {
    }

    public static void set(BottomSheetBehavior<?> behavior, View scrollingChild) {
        behavior.nestedScrollingChildRef = new WeakReference<>(scrollingChild);
    }
}
