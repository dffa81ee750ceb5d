/*
 * Sends feedback on an order through FeedBackActivity. It checks that empty text is refused, that
 * the length counter updates as text is typed and that sending closes the screen. A screen opened
 * without an order id closes straight away.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback about an order. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void feedbackAboutAnOrderIsSent() {
        String phone = "13900000041";
        TestSupport.login(phone);
        long orderId = TestSupport.busOrder(phone);
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        feedBack.findViewById(R.id.feedBackBt).performClick();
        // Empty feedback is refused locally with a toast.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedBack.findViewById(R.id.feedBackEt)).setText("司机很准时");
        // The counter counts characters, not bytes: the five Chinese characters show as 5 out of
        // 200.
        assertEquals("5/200", ((TextView) feedBack.findViewById(R.id.feedBackTvLength)).getText().toString());
        feedBack.findViewById(R.id.feedBackBt).performClick();
        TestSupport.await(feedBack::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnOrderTheScreenCloses() {
        // With no orderId extra, the screen closes during setup, so no wait is needed before the
        // checks.
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertTrue(feedBack.isFinishing());
        assertEquals("数据出现错误,请重试", ShadowToast.getTextOfLatestToast());
    }
}
