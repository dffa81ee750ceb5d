/*
 * Scales each page by its distance from the centre, pivoting on the edge nearest the current page.
 */
package com.evterel.component.widget.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The current page at full size, its neighbours shrunk to 85 %.
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Distance is capped at one page, so farther pages stay at the minimum. Example: position
        // -0.5 gives offset 0.5 and scale 1 - 0.15 * 0.5 = 0.925.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
