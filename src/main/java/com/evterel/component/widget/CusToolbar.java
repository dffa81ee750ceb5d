/*
 * Custom title bar built from an inflated layout whose four child views are looked up once in the
 * constructor and then changed through setters. Right icon and right text share one slot: setting
 * either hides the other. Colours are given as resource ids and resolved against the view's
 * context on each call.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evterel.component.R;
import com.evterel.component.utils.DensityUtil;

/**
 * Title bar: left icon (R.id.left_icon), centred title (R.id.title), right icon or right text.
 * Setters return the bar so calls can be chained.
 */
public class CusToolbar extends RelativeLayout {

    private ImageView leftIcon;
    private TextView title;
    private ImageView rightIcon;
    private TextView rightText;

    public CusToolbar(Context context) {
        this(context, null);
    }

    public CusToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this bar before
        // findViewById looks them up.
        LayoutInflater.from(context).inflate(R.layout.layout_cus_toolbar, this, true);
        leftIcon = findViewById(R.id.left_icon);
        title = findViewById(R.id.title);
        rightIcon = findViewById(R.id.right_icon);
        rightText = findViewById(R.id.right_text);
        // Only when neither XML nor a style gave a background does the default colour apply, so
        // one set in the layout wins.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.cus_toolbar_bg));
        }
    }

    public CusToolbar setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CusToolbar setTitle(@StringRes int res) {
        title.setText(res);
        return this;
    }

    /**
     * The back icon on the left.
     */
    public CusToolbar setLeftBack(OnClickListener listener) {
        // Same as setLeftIcon with the built-in back drawable; the listener decides what back
        // does.
        return setLeftIcon(R.drawable.cus_toolbar_back, listener);
    }

    public CusToolbar setLeftIcon(@DrawableRes int res, OnClickListener listener) {
        // Each left or right setter also forces its view visible, whatever visibility the layout
        // gave it.
        leftIcon.setImageResource(res);
        leftIcon.setOnClickListener(listener);
        leftIcon.setVisibility(View.VISIBLE);
        return this;
    }

    public CusToolbar setRightIcon(@DrawableRes int res, OnClickListener listener) {
        rightIcon.setImageResource(res);
        rightIcon.setOnClickListener(listener);
        rightIcon.setVisibility(View.VISIBLE);
        // Hiding rightText keeps only one right element on screen; setRightText does the reverse.
        rightText.setVisibility(View.GONE);
        return this;
    }

    public CusToolbar setRightText(String text, OnClickListener listener) {
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        return this;
    }

    public CusToolbar setTitleColor(@ColorRes int res) {
        title.setTextColor(ContextCompat.getColor(getContext(), res));
        return this;
    }

    public CusToolbar setRightTextColor(@ColorRes int res) {
        rightText.setTextColor(ContextCompat.getColor(getContext(), res));
        return this;
    }

    /**
     * Takes a colour resource id, unlike the inherited setBackgroundColor, which takes a colour
     * value.
     */
    public CusToolbar setBackGroundColor(@ColorRes int res) {
        setBackgroundColor(ContextCompat.getColor(getContext(), res));
        return this;
    }

    /**
     * true lets a long title scroll (marquee).
     */
    public CusToolbar setSelect(boolean select) {
        title.setSelected(select);
        return this;
    }

    /**
     * Puts a drop-down mark right of the title.
     */
    public void setDrawable() {
        // Not chainable; the arrow goes in the end (right) drawable slot, with 4 dp between the
        // text and the arrow.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cus_toolbar_arrow_down, 0);
        title.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 4));
    }
}
