/*
 * Drives ShareOrderListActivity against the local backend started in setUp, which also clears
 * saved preferences. Each test therefore starts signed out unless it calls TestSupport.login. One
 * test books seats on a route and follows them into the bookings and back to the route's free
 * seats. The other checks that a guest is sent to login.
 */
package com.dorralix.shareorder.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.shareorder.R;
import com.evterel.common.TestSupport;
import com.evterel.common.activity.LoginActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.widget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Shared routes: the routes drivers publish, booking seats on one, and the passenger's own bookings. */
@RunWith(RobolectricTestRunner.class)
public class ShareOrderListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Waits until the text is shown anywhere on the screen, running the main looper so results
     * from io threads get delivered.
     */
    private static void see(ShareOrderListActivity a, String text) {
        TestSupport.await(() -> TestSupport.text(a.getWindow().getDecorView(), text) != null);
    }

    /**
     * Waits for the list to hold at least one row, since the routes load asynchronously.
     */
    private static View firstRow(ShareOrderListActivity a) {
        RecyclerView rv = a.findViewById(R.id.share_order_rv);
        TestSupport.await(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    @Test
    public void passengerBooksSeatsOnARouteAndSeesTheBooking() {
        TestSupport.login("13900000311");
        ShareOrderListActivity a = Robolectric.buildActivity(ShareOrderListActivity.class).setup().get();
        see(a, "拼车路线");
        // The first route starts with 4 free seats.
        see(a, "可载：4人");
        firstRow(a).performClick();

        Dialog book = ShadowDialog.getLatestDialog();
        // Item 3 of the seat wheel books 4 passengers, as the later "乘车人数：4人" check shows.
        book.<WheelView>findViewById(R.id.wheelView).setCurrentItem(3);
        book.findViewById(R.id.button_sure).performClick();
        // The first confirm, made without a remark, is refused with a toast, so a remark is
        // required.
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        book.<EditText>findViewById(R.id.etRemark).setText("带一个行李箱");
        book.findViewById(R.id.button_sure).performClick();

        TestSupport.await(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        see(a, "已创建");
        see(a, "乘车人数：4人");
        // Back on the route tab, the booked route now shows 0 free seats.
        TestSupport.text(a.getWindow().getDecorView(), "拼车路线").performClick();
        see(a, "可载：0人");
        firstRow(a).performClick();
        // A full route refuses a booking with a toast instead of opening the dialog.
        assertEquals("该路线已无空余座位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestIsSentToLoginToBook() {
        // No login call, so the session cleared in setUp leaves a guest.
        ShareOrderListActivity a = Robolectric.buildActivity(ShareOrderListActivity.class).setup().get();
        firstRow(a).performClick();
        // The start is checked straight after the click, with no wait, so sending a guest to login
        // does not go through the network.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TestSupport.text(a.getWindow().getDecorView(), "我的拼单").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
