/*
 * Vertical letter index that splits its height evenly among the letters, draws each one centred in
 * its slot and maps touch Y to a slot. While a finger is down, each change of slot bolds that
 * letter, calls the listener and shows the letter in the optional TextView. Lifting or cancelling
 * clears the choice and hides the TextView.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evterel.component.R;
import com.evterel.component.utils.DensityUtil;

/**
 * Letter index on the right of a list. Touching a letter reports it and shows it in the given
 * TextView while the finger is down.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the touched letter, -1 when none; that letter is drawn bold.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtil.dp2px(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ContextCompat.getColor(context, R.color.component_side_bar_text));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The TextView that shows the touched letter.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Replaces the letters shown.
     */
    public void reSet(String[] letters) {
        // The choice is reset because the old index may not exist in the new array.
        this.letters = letters;
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty array draws nothing, and onTouchEvent then takes no touches.
        if (letters.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setFakeBoldText(i == choose);
            // ascent is negative, so this centres the glyph box in the slot: a slot of 40 with
            // ascent -11 and descent 3 puts the baseline 24 into the slot, and the text spans 13
            // to 27 around the midpoint 20.
            float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        // Height 540 with 27 letters gives 20 px slots; y 105 maps to 5.25 and so index 5 ('F').
        // Touches above or below the view are clamped to the first or last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Reports only on a change of slot, so dragging within one letter calls the
                // listener once.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                    if (textView != null) {
                        textView.setText(letters[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Redraws so the bold letter follows the finger and clears on release.
        invalidate();
        return true;
    }
}
