/*
 * Custom view that draws five stars as paths and keeps a mark between minMark and 5. The mark can
 * be set from code or by touching or dragging across the bar; only touch changes call the
 * listener. Each star occupies one fifth of the width, and a star is lit while its index is below
 * the mark.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evterel.component.R;
import com.evterel.component.utils.DensityUtil;

/**
 * Five stars; touching sets the mark to the touched star (never below the minimum).
 */
public class RatingBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int onColor;
    private final int offColor;
    /**
     * Stays 0 until setMinMark is called.
     */
    private float minMark;
    private float starMark;
    private OnStarChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.component_star_on);
        offColor = ContextCompat.getColor(context, R.color.component_star_off);
    }

    /**
     * Does not re-clamp a mark already set; the next setStarMark or touch applies the new minimum.
     */
    public void setMinMark(float minMark) {
        this.minMark = minMark;
    }

    public void setStarMark(float mark) {
        // Clamps to the range minMark to 5 without calling the listener: with minimum 1, 7 becomes
        // 5 and 0 becomes 1.
        starMark = Math.max(minMark, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 36 dp per star, five across and one high, unless the parent's spec fixes or
        // limits the size.
        int size = DensityUtil.dp2px(getContext(), 36);
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / STAR_COUNT;
        // 0.4 of the smaller of cell width and height leaves a margin around each star.
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(cell * i + cell / 2, getHeight() / 2f, radius);
            // A fractional mark lights the partial star too: 2.5 lights indices 0, 1 and 2.
            paint.setColor(i < starMark ? onColor : offColor);
            canvas.drawPath(star, paint);
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart alternate between the outer radius and 0.4 of it.
            // Starting at -90 degrees puts the first tip straight up, since screen y grows
            // downward.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float len = i % 2 == 0 ? r : r * 0.4f;
            float x = (float) (cx + len * Math.cos(angle));
            float y = (float) (cy + len * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Rounds up to the touched star: with width 500, x 120 gives 1.2 and so mark 2. An x
            // at or left of 0, or past the width, is clamped.
            float mark = (float) Math.ceil(event.getX() / getWidth() * STAR_COUNT);
            mark = Math.max(minMark, Math.min(STAR_COUNT, mark));
            if (mark != starMark) {
                starMark = mark;
                invalidate();
                if (listener != null) {
                    listener.onStarChange(mark);
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the
        // following moves.
        return true;
    }
}
