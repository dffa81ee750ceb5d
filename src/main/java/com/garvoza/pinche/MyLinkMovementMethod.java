/*
 * Turns touches on a TextView into click or long-click calls on the MyClickSpan under the finger.
 * A touch down records the time, clears the view's click tags and remembers the span it landed on.
 * The touch up measures the press length against the system long-press timeout and calls onClick
 * or onLongClick. The press time and the cached span are fields of the one instance returned by
 * getInstance, so every text view using that instance shares them.
 */
package com.garvoza.pinche;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class MyLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LinkMovementMethod sInstance;
    private long downTime;
    private MyClickSpan cacheLongClick;

    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new MyLinkMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        //按下，记录长按开始时间
        if (action == MotionEvent.ACTION_DOWN) {
            //按下的时间
            downTime = System.currentTimeMillis();
            MyClickSpan[] links = getMyClickSpans(widget, buffer, event);

            // Both tags are cleared on every down, so a flag from an earlier press never carries
            // over.
            widget.setTag(R.id.long_click_id, null);
            widget.setTag(R.id.click_id, null);

            //获取当前按下的span
            if (links.length != 0) {
                cacheLongClick = links[0];
                widget.setTag(R.id.long_click_id, true);
            }

        }
        //抬起，处理不同事件
        if (action == MotionEvent.ACTION_UP) {
            //按下到抬起的时间间隔
            long upInterval = System.currentTimeMillis() - downTime;
            MyClickSpan[] link = getMyClickSpans(widget, buffer, event);
            //抬起的地方有span
            if (link.length != 0) {
                //触发点击事件
                if (upInterval < ViewConfiguration.getLongPressTimeout()) {
                    widget.setTag(R.id.click_id,true);
                    link[0].onClick(widget);

                } else if (widget.getTag(R.id.long_click_id) != null && (boolean) widget.getTag(R.id.long_click_id)) {
                    //触发长按事件
                    link[0].onLongClick(widget);
                }
                //移除背景色
                buffer.setSpan(new BackgroundColorSpan(0x00000000),
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else { //抬起的地方没有点击事件
                // The finger left the span: a long press still fires on the span cached at down,
                // if the press began on a span and lasted at least the timeout.
                if (widget.getTag(R.id.long_click_id) != null && (boolean) widget.getTag(R.id.long_click_id)) {
                    //按下时在span上且按住时间达到长按时长
                    if (upInterval >= ViewConfiguration.getLongPressTimeout() && (cacheLongClick != null)) {
                        //触发长按事件
                        cacheLongClick.onLongClick(widget);

                    }
                }
            }
        }
        // Always consumes the event, so the default LinkMovementMethod handling never runs.
        return true;
    }

    /**
     * 获取当前span
     */
    private MyClickSpan[] getMyClickSpans(TextView widget, Spannable buffer, MotionEvent event) {
        // Maps the touch point to a character offset by subtracting padding, adding scroll, then
        // finding the line and the offset within it; for example, x 120 with left padding 20 and
        // scrollX 0 gives x 100 in layout space.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // An empty range at off returns every MyClickSpan covering that character, and an empty
        // array when there is none.
        MyClickSpan[] link = buffer.getSpans(off, off, MyClickSpan.class);
        return link;
    }
}
