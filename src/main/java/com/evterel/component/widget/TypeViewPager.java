package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the car types (the layout gives it a fixed height).
 */
public class TypeViewPager extends ViewPager {

    public TypeViewPager(Context context) {
        super(context);
    }

    public TypeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
