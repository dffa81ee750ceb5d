/*
 * Rates a finished bus trip on EvaActivity. The trip is booked through TestSupport and finished by
 * the server before the screen opens. The test checks that submitting without a tag is refused,
 * that a touch at 30% of the star bar's width gives the two-star hint, and that a chosen tag
 * submits and closes the screen.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Api;

/** Rating a finished trip: stars, a tag for that score, submit. */
@RunWith(RobolectricTestRunner.class)
public class EvaActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void twoStarsWithAComplaintTagRateTheTrip() {
        String phone = "13900000031";
        TestSupport.login(phone);
        long orderId = TestSupport.busOrder(phone);
        Api.driver(orderId, 15); // the driver finishes the trip
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("driverName", "张师傅");
        EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
        View screen = eva.getWindow().getDecorView();
        // Waits for the tags to load before submitting.
        TestSupport.find(screen, "服务热情");
        eva.findViewById(R.id.eva_btn).performClick();
        // Submitting with no tag selected is refused locally.
        assertEquals("请选择评价内容", ShadowToast.getTextOfLatestToast());

        View stars = eva.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 30% of the bar's width sets the score, which is two stars by the
        // test's name. The y of 1 keeps the touch inside the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.3f, 1, 0));
        assertEquals("较差", ((TextView) eva.findViewById(R.id.hint_text)).getText().toString());
        TestSupport.click(screen, "绕路");
        eva.findViewById(R.id.eva_btn).performClick();
        // Submission is asynchronous, so the test waits for the screen to close.
        TestSupport.await(eva::isFinishing);

        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(eva).getResultCode());
    }
}
