/*
 * Opens CancelActivity with an order id and order type and submits a reason. One test cancels a
 * real bus order booked for a signed-in passenger. It checks the result code, the id recorded in
 * preferences and that the order has left the running list. The other checks that a reason is
 * required and that a refused cancel leaves everything as it was.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.QuanoraBaseOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Cancelling an order with a preset or typed reason. */
@RunWith(RobolectricTestRunner.class)
public class CancelActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * The screen reads the order from these two extras.
     */
    private static CancelActivity open(long orderId, String orderType) {
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("orderType", orderType);
        return Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
    }

    @Test
    public void presetReasonCancelsTheOrderAndRecordsIt() {
        String phone = "13900000021";
        TestSupport.login(phone);
        long orderId = TestSupport.busOrder(phone);
        // "country" is the type that bus orders are listed under in getRunningOrders.
        CancelActivity cancel = open(orderId, "country");

        TestSupport.click(cancel.getWindow().getDecorView(), "司机距离太远");
        cancel.findViewById(R.id.cancel_apply).performClick();
        // The cancel request is asynchronous, so the test waits for the screen to finish.
        TestSupport.await(cancel::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        // The cancelled id is appended to a JSON array of strings under cancel_ids.
        assertEquals("[\"" + orderId + "\"]", XApp.getMyPreferences().getString("cancel_ids", ""));
        for (QuanoraBaseOrder running : TestSupport.api().getRunningOrders("country").toBlocking().first().getData()) {
            assertFalse(running.id == orderId);
        }
        assertNull(shadowOf(cancel).getNextStartedActivity()); // a bus order shows no success screen
    }

    @Test
    public void aReasonIsRequiredAndARefusedCancelKeepsTheScreen() {
        TestSupport.login("13900000022");
        // No order with this id exists on the server, so the cancel is refused.
        CancelActivity cancel = open(424242, "special");
        // Waits until the preset reasons are on screen before pressing apply.
        TestSupport.find(cancel.getWindow().getDecorView(), "等待时间太长");
        cancel.findViewById(R.id.cancel_apply).performClick();
        // With no preset picked and no text typed, apply is refused locally with a toast.
        assertEquals("请选择或输入取消缘由", ShadowToast.getTextOfLatestToast());

        ((EditText) cancel.findViewById(R.id.edit_reason)).setText("不想去了");
        cancel.findViewById(R.id.cancel_apply).performClick();
        // The server's refusal arrives as a toast.
        TestSupport.await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancel.isFinishing());
        // A refused cancel records no id.
        assertEquals("", XApp.getMyPreferences().getString("cancel_ids", ""));
        assertNull(shadowOf(cancel).getNextStartedActivity());
    }
}
