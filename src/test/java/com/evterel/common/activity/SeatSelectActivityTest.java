/*
 * Books a seat across three screens that are wired together by hand: seat picker, order info and
 * rider picker, each built from the intent the previous one started. The order button is first
 * pressed with no seat to check the prompt; then a seat is chosen and its price is shown. A rider
 * is added and selected in the rider picker, and its result is delivered back to the order info
 * screen before ordering. Ordering finishes that screen and starts the pay screen in pay mode. The
 * order id the pay screen receives then opens the booked order's rider list, which must show the
 * seat and the rider.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.common.entity.QueryLineListBean;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Booking a bus seat: pick the seat, name its rider, order; then the order's riders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the order button sits below the riders
public class SeatSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void aChosenSeatWithItsRiderIsBookedAndGoesToPayment() {
        TestSupport.login("13900000061");
        QueryLineListBean schedule = new QueryLineListBean();
        schedule.id = TestSupport.busSchedule();
        schedule.lineId = 501;
        schedule.startId = 100;
        schedule.endId = 101;
        // The seat screen must show this fare as ¥ 12.5 once a seat is chosen.
        schedule.price = 12.5;
        schedule.startStationName = "杭州东站";
        schedule.endStationName = "西湖断桥残雪";
        // The type is carried through the booking, and the rider list below is opened with the
        // same value.
        Intent intent = new Intent().putExtra("queryLineListBean", schedule).putExtra("type", "country");
        SeatSelectActivity seats = Robolectric.buildActivity(SeatSelectActivity.class, intent).setup().get();
        // With no seat chosen, the button only raises a toast and starts nothing.
        seats.findViewById(R.id.seatSelectBt).performClick();
        assertEquals("请选择座位", ShadowToast.getTextOfLatestToast());
        TestSupport.click(seats.getWindow().getDecorView(), "靠窗2号座");
        assertEquals("¥ 12.5", ((TextView) seats.findViewById(R.id.seatSelectTvPrice)).getText().toString());
        seats.findViewById(R.id.seatSelectBt).performClick();

        SeatOrderInfoActivity info = Robolectric.buildActivity(SeatOrderInfoActivity.class,
                shadowOf(seats).getNextStartedActivity()).setup().get();
        View screen = info.getWindow().getDecorView();
        TestSupport.click(screen, "选择乘车人");
        ShadowActivity.IntentForResult toRiders = shadowOf(info).getNextStartedActivityForResult();
        PassengerSelectActivity riders = Robolectric.buildActivity(PassengerSelectActivity.class, toRiders.intent).setup().get();
        ((EditText) riders.findViewById(R.id.passengerSelectEtName)).setText("李四");
        ((EditText) riders.findViewById(R.id.passengerSelectEtIdCard)).setText("330102199001011234");
        riders.findViewById(R.id.passengerSelectBtAdd).performClick();
        TestSupport.click(riders.getWindow().getDecorView(), "李四");
        riders.findViewById(R.id.passengerSelectBtOk).performClick();
        // Results do not flow between activities built separately, so the rider picker's code and
        // intent are handed to the info screen here.
        shadowOf(info).receiveResult(toRiders.intent, shadowOf(riders).getResultCode(), shadowOf(riders).getResultIntent());

        TestSupport.find(screen, "李四");
        info.findViewById(R.id.seatOrderInfoBt).performClick();
        // Ordering completes asynchronously, and the info screen finishing marks that it is done.
        TestSupport.await(info::isFinishing);
        // The pay screen is started from the application context, so its intent is read from the
        // application's shadow.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DZBusConfirmOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(DZBusConfirmOrderActivity.PAY_ORDER, pay.getIntExtra("type", -1));

        // The keys differ: the pay intent carries order_id, while the rider list is given orderId.
        Intent toRiders2 = new Intent().putExtra("type", "country").putExtra("orderId", pay.getLongExtra("order_id", 0));
        View booked = Robolectric.buildActivity(PassengerInfoActivity.class, toRiders2).setup().get().getWindow().getDecorView();
        // Seat 2 is the window seat chosen on the seat screen.
        TestSupport.find(booked, "2号座");
        TestSupport.find(booked, "李四");
    }
}
