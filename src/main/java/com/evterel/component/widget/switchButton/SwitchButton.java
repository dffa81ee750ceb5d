/*
 * Draws a two-state switch itself and keeps the state in one field. setChecked stores the state
 * and invalidates, and onDraw paints the track and the knob from it. The constructor makes the
 * view clickable and routes every click through toggle, so a tap flips the state and redraws.
 */
package com.evterel.component.widget.switchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.evterel.component.R;
import com.evterel.component.utils.DensityUtil;

/**
 * On/off switch; a click toggles it. On: green track, knob right. Off: grey track, knob left.
 */
public class SwitchButton extends View implements Checkable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 by 28 dp; resolveSize keeps that size unless the parent's spec is exact or
        // smaller, so an exact 60 dp width wins.
        setMeasuredDimension(resolveSize(DensityUtil.dp2px(getContext(), 48), widthMeasureSpec),
                resolveSize(DensityUtil.dp2px(getContext(), 28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(ContextCompat.getColor(getContext(),
                checked ? R.color.component_switch_on : R.color.component_switch_off));
        // A corner radius of half the height gives the track fully round ends.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is 3 dp less than half the track height, which leaves a margin; a 28 dp
        // tall track gives an 11 dp radius.
        float radius = h / 2 - DensityUtil.dp2px(getContext(), 3);
        // The knob's centre sits half a height in from the right or left edge, so its margin is
        // the same on the side and on top and bottom.
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, radius, paint);
    }
}
