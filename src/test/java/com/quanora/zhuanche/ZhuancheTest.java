/*
 * Robolectric tests for the special-car flow against the local test server. passengerAt signs in
 * and writes lastLoc and the company info that the screens read. choose answers the place picker's
 * for-result intent with a listed place. Orders are made through the screen or directly through
 * ZhuancheService. Api.driver moves an order's status, and the tests wait for the trip page's text
 * at each stage. The screen field holds the screen a test opened, so the @After method pauses it.
 * Tests that open another screen pause the previous one first, so only one screen is active at a
 * time.
 */
package com.quanora.zhuanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.evterel.common.TestSupport;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.wheelview.WheelView;
import com.google.gson.Gson;
import com.quanora.zhuanche.activity.FeeDetailActivity;
import com.quanora.zhuanche.activity.scanCreationOrder.ScanCreationOrderActivity;
import com.quanora.zhuanche.mvp.ZhuancheActivity;
import com.swwx.paymax.PayResult;
import com.swwx.paymax.PaymaxCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubs.server.Api;
import stubs.server.Places;

/** Special car: place, estimate and create an order, the driver's moves, pay, cancel, fee detail, scan to order. */
@RunWith(RobolectricTestRunner.class)
public class ZhuancheTest {

    /**
     * Null until a test opens a screen through this field. Each open replaces it, and teardown
     * pauses the latest one.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @After
    public void stopPolling() {
        if (screen != null) {
            screen.pause();
        }
    }

    private static Places.Place place(String name) {
        // Exact-name linear search over Places.all(). An unknown name throws
        // IllegalArgumentException carrying the name, so a mistyped place fails at once.
        for (Places.Place p : Places.all()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Signs in and stands the passenger at a place of Hangzhou, whose company (id 1) serves it. */
    private static void passengerAt(String phone, String name) {
        TestSupport.login(phone);
        Places.Place p = place(name);
        EmLoc loc = new EmLoc();
        loc.latitude = p.lat;
        loc.longitude = p.lng;
        loc.address = p.name;
        loc.city = p.city;
        loc.cityCode = p.cityCode;
        loc.adCode = p.adCode;
        // The company JSON combines id 1 with the place's city and area codes. lastLoc is the
        // EmLoc written as Gson JSON.
        XApp.getEditor().putString("lastLoc", new Gson().toJson(loc)).putString("SP_COMPANY_INFO",
                "{\"id\":1,\"cityCode\":\"" + p.cityCode + "\",\"adCode\":\"" + p.adCode + "\"}").commit();
    }

    /** Taps a place field and answers the place picker it opens with a listed place. */
    private static void choose(Activity a, int field, String name) {
        a.findViewById(field).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The field must open PlaceActivity for a result, otherwise the assertion fails before any
        // place is answered.
        assertEquals(PlaceActivity.class.getName(), asked.intent.getComponent().getClassName());
        Places.Place p = place(name);
        // Name goes in as title and address as snippet. City name, city code and area code are set
        // so the screen receives a complete place.
        PoiItem poi = new PoiItem("t", new LatLonPoint(p.lat, p.lng), p.name, p.address);
        poi.setCityName(p.city);
        poi.setCityCode(p.cityCode);
        poi.setAdCode(p.adCode);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("poiItem", poi));
    }

    private static ZhuancheService api() {
        // Builds the same service interface at Config.HOST through ApiManager.
        return ApiManager.getInstance().createApi(com.evterel.component.Config.HOST, ZhuancheService.class);
    }

    private static ZhuancheOrder order(long id) {
        // Fetches the order fresh on every call, blocking for the server's current state, so
        // checks after each status move see new data.
        return api().getTaxiOrder(id).toBlocking().first().getData();
    }

    /** An order placed now from one listed place to another, as the create screen sends it. */
    private static long placeOrder(String phone, String from, String to) {
        Places.Place a = place(from), b = place(to);
        // The start point gets type 1 and sort 0, the end type 3 and sort 1. The start's longitude
        // and latitude are also passed as separate arguments.
        String addr = new Gson().toJson(List.of(Map.of("latitude", a.lat, "longitude", a.lng, "address", a.name, "type", 1, "sort", 0),
                Map.of("latitude", b.lat, "longitude", b.lng, "address", b.name, "type", 3, "sort", 1)));
        return api().createTaxiOrder(0, 30.0, 11, "passenger", 1, 0, 0, 111, EmUtil.getPasId(), "乘客", addr, "special", phone,
                "", "", "", "", a.lng, a.lat, false, 10, 5.0, 0).toBlocking().first().getData();
    }

    /** Opens the trip page on an order, as the scan screen and the order list do. */
    private ZhuancheActivity open(long orderId) {
        // The controller is kept in screen so teardown or the next open can pause it. The intent
        // names ZhuancheActivity and carries orderId.
        screen = Robolectric.buildActivity(ZhuancheActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhuancheActivity.class).putExtra("orderId", orderId)).setup();
        return (ZhuancheActivity) screen.get();
    }

    private static void see(Activity a, String text) {
        // Polls until some view under the window shows exactly this text.
        TestSupport.await(() -> TestSupport.text(a.getWindow().getDecorView(), text) != null);
    }

    /** A finished trip (status 30) of the passenger from Zijingang campus to Broken Bridge, on its trip page. */
    private ZhuancheActivity finishedTrip(String phone) {
        passengerAt(phone, "浙江大学紫金港校区");
        long id = placeOrder(phone, "浙江大学紫金港校区", "西湖断桥残雪");
        // The order goes through statuses 10, 25 and 30 before the page opens. The wait then
        // expects shouldPay with two decimals, so a fee of 23.5 shows as 23.50.
        Api.driver(id, 10);
        Api.driver(id, 25);
        Api.driver(id, 30);
        ZhuancheActivity zc = open(id);
        see(zc, String.format("去支付(\uffe5%.2f)", order(id).orderFee.shouldPay));
        return zc;
    }

    @Test
    public void placesAnEstimatedOrderThatTheDriverTakesToTheEnd() {
        passengerAt("13900000301", "杭州东站");
        // With isShowOneCar false, the one_taxi view must be GONE.
        screen = Robolectric.buildActivity(ZhuancheActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZhuancheActivity.class)
                .putExtra("title", "专车").putExtra("isShowOneCar", false)).setup();
        ZhuancheActivity zc = (ZhuancheActivity) screen.get();
        see(zc, "预约");
        assertEquals(View.GONE, zc.findViewById(R.id.one_taxi).getVisibility());
        see(zc, "杭州东站"); // the map centres on the passenger, whose place stays the start
        choose(zc, R.id.end_place, "西湖断桥残雪");
        see(zc, "舒适型");
        TextView price = zc.findViewById(R.id.total_money);
        // The pattern accepts text such as 预计23.50元. The text is kept to compare with the stored
        // budgetFee after ordering.
        TestSupport.await(() -> price.getText().toString().matches("预计\\d+\\.\\d\\d元"));
        String estimate = price.getText().toString();

        // Tapping the price opens FeeDetailActivity with a "data" extra.
        zc.findViewById(R.id.total_money).performClick();
        Intent detail = shadowOf(zc).getNextStartedActivity();
        assertEquals(FeeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("data"));

        zc.findViewById(R.id.order_ensure).performClick();
        see(zc, "等待接单");
        long id = zc.getZhuancheOrder().orderId;
        // The stored budgetFee, formatted the same way, must equal the shown estimate. The start
        // latitude must be 杭州东站's.
        assertEquals(estimate, String.format("预计%.2f元", order(id).orderFee.budgetFee));
        assertEquals(place("杭州东站").lat, order(id).getStartLat(), 1e-6);
        assertTrue(order(id).orderFee.budgetFee < 100); // about 6 km, not from 0,0

        Api.driver(id, 10);
        see(zc, "等待中");
        see(zc, order(id).driverNickName);
        String today = TimeUtil.getTime("MM月dd日", System.currentTimeMillis());
        // After status 10 the page shows a line that starts with today's "MM月dd日" and ends with
        // 出发.
        TestSupport.await(() -> TestSupport.textWhere(zc.getWindow().getDecorView(), t -> t.startsWith(today) && t.endsWith("出发")) != null);
        Api.driver(id, 20);
        see(zc, "司机已到达预约地,请尽快上车");
        Api.driver(id, 25);
        see(zc, "行程中");
        Api.driver(id, 30);
        see(zc, "行程结束");
        see(zc, String.format("去支付(\uffe5%.2f)", order(id).orderFee.shouldPay));
    }

    /** Taps the booking-time row and picks the slot (a whole 10 minutes) on the picker's wheels. */
    private static void bookFor(ZhuancheActivity zc, long slot) {
        // The booking-time row opens the picker dialog, which is the latest dialog.
        zc.findViewById(R.id.ll_booke_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(slot);
        // Only the day of year is compared: a slot on today's day gets wheel item 0, and any other
        // day gets 1.
        int day = c.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 0 : 1;
        picker.<WheelView>findViewById(R.id.wheel_date).setCurrentItem(day);
        picker.<WheelView>findViewById(R.id.wheel_hour).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        // Minute wheel items are 10-minute steps, so the slot must fall on a 10-minute mark. For
        // 14:20, the hour item is 14 and the minute item is 2.
        picker.<WheelView>findViewById(R.id.wheel_minute).setCurrentItem(c.get(Calendar.MINUTE) / 10);
        picker.findViewById(R.id.tv_picker_sure).performClick();
        // Done once total_money is shown again with a fresh 预计 estimate.
        TestSupport.await(() -> zc.findViewById(R.id.total_money) != null && zc.findViewById(R.id.total_money).isShown()
                && zc.<TextView>findViewById(R.id.total_money).getText().toString().startsWith("预计"));
    }

    @Test
    public void bookedRideNeedsNineMinutesNotice() throws Exception {
        passengerAt("13900000307", "杭州东站");
        screen = Robolectric.buildActivity(ZhuancheActivity.class).setup();
        ZhuancheActivity zc = (ZhuancheActivity) screen.get();
        see(zc, "预约");
        // The second tab is selected before places and a time are picked.
        zc.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        choose(zc, R.id.start_place, "杭州东站");
        choose(zc, R.id.end_place, "武林广场");
        long tenMinutes = 600_000, next;
        // next is the first 10-minute mark after now, and the loop sleeps a second at a time until
        // next is at most 535 s away. Example: at 12:00:30 next is 12:10:00, 570 s ahead, so it
        // sleeps. At 12:01:05 next is 535 s ahead and the loop stops.
        do { // the next slot, less than 9 minutes from now
            next = (System.currentTimeMillis() / tenMinutes + 1) * tenMinutes;
            Thread.sleep(next - System.currentTimeMillis() > 535_000 ? 1000 : 0);
        } while (next - System.currentTimeMillis() > 535_000);

        // next plus 20 minutes is at least 20 minutes ahead and is accepted. next alone, under 9
        // minutes ahead, is refused below.
        bookFor(zc, next + 2 * tenMinutes);
        zc.findViewById(R.id.order_ensure).performClick();
        // Waits until the started activity is the trip page. The booked order arrives as JSON
        // under "zhuancheOrder" with isBookOrder 1.
        TestSupport.await(() -> shadowOf(zc).peekNextStartedActivity().getComponent().getClassName().equals(ZhuancheActivity.class.getName()));
        Intent trip = shadowOf(zc).getNextStartedActivity();
        ZhuancheOrder booked = new Gson().fromJson(trip.getStringExtra("zhuancheOrder"), ZhuancheOrder.class);
        assertEquals(1, booked.isBookOrder);
        // bookTime is stored in seconds, so the slot's milliseconds are divided by 1000.
        assertEquals((next + 2 * tenMinutes) / 1000, order(booked.orderId).bookTime);
        see(zc, "预约时间");

        choose(zc, R.id.end_place, "武林广场");
        bookFor(zc, next);
        zc.findViewById(R.id.order_ensure).performClick();
        assertEquals("下单失败，请重新选择预约时间", ShadowToast.getTextOfLatestToast());

        // a booking is paid ahead: a Lakala payment that the SDK reports failed closes the pay bar
        screen.pause();
        screen = Robolectric.buildActivity(ZhuancheActivity.class, trip).setup();
        ZhuancheActivity unpaid = (ZhuancheActivity) screen.get();
        see(unpaid, "待支付");
        // Reaches the fragment's paymaxCallback field by reflection and reports the result
        // straight to it.
        ReflectionHelpers.<PaymaxCallback<PayResult>>getField(ReflectionHelpers.getField(unpaid, "zhuancheFragment"), "paymaxCallback").onPayFinished(new PayResult(4002));
        assertEquals(View.GONE, unpaid.findViewById(R.id.pre_pay_layout).getVisibility());

        // once paid it waits for a driver, counting down the waiting window
        Api.balance("13900000307", 200);
        // The unpaid screen is paused before a fresh trip page is built from the same intent.
        screen.pause();
        screen = Robolectric.buildActivity(ZhuancheActivity.class, trip).setup();
        ZhuancheActivity page = (ZhuancheActivity) screen.get();
        see(page, "待支付");
        // Shows the server's budgetFee in its default string form followed by 元.
        see(page, order(booked.orderId).orderFee.budgetFee + "元");
        page.findViewById(R.id.pre_confirm_pay).performClick();
        // Waits until the payment sheet with its balance button is showing.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.yue_pay_tv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yue_pay_tv).performClick();
        see(page, "正在寻找车辆");
        // The waiting countdown must show 01:00 to 09:59.
        TestSupport.await(() -> page.<TextView>findViewById(R.id.tv_count_time).getText().toString().matches("0[1-9]:\\d\\d"));
    }

    @Test
    public void balancePaysTheFinishedTripOnlyWhenItCovers() {
        String phone = "13900000302";
        ZhuancheActivity zc = finishedTrip(phone);
        long id = zc.getZhuancheOrder().orderId;
        double fee = order(id).orderFee.shouldPay;

        // Without funds, balance pay shows 余额不足, and the order stays unpaid on the server.
        zc.findViewById(R.id.pay_tv).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.yue_pay_tv).performClick();
        TestSupport.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order(id).paid);

        Api.balance(phone, 100);
        pay.findViewById(R.id.yue_pay_tv).performClick();
        // After the top-up, paying shows a showing RewardDialog. Its amount matches a pattern such
        // as 5.0元.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog && ShadowDialog.getLatestDialog().isShowing());
        View packet = ShadowDialog.getLatestDialog().getWindow().getDecorView(); // the red packet for the paid trip
        TestSupport.find(packet, "专车红包");
        assertNotNull(TestSupport.textWhere(packet, t -> t.matches("\\d+\\.0元")));
        // Tapping the dialog's image finishes the trip page and starts EvaActivity. The balance
        // drops by exactly shouldPay, and the order's status becomes 35.
        packet.findViewById(com.evterel.common.R.id.dialog_iv).performClick();
        TestSupport.await(zc::isFinishing);
        Intent eva = shadowOf(zc).getNextStartedActivity();
        assertEquals(EvaActivity.class.getName(), eva.getComponent().getClassName());
        assertEquals(id, eva.getLongExtra("orderId", 0));
        assertEquals(100 - fee, Api.balance(phone, 0), 0.001);
        assertEquals(35, order(id).status);
    }

    @Test
    public void feeDetailOfTheFinishedTripListsTheServersFees() {
        ZhuancheActivity zc = finishedTrip("13900000303");
        long id = zc.getZhuancheOrder().orderId;
        // Tapping the money view opens FeeDetailActivity.
        zc.findViewById(R.id.money).performClick();
        Intent next = shadowOf(zc).getNextStartedActivity();
        assertEquals(FeeDetailActivity.class.getName(), next.getComponent().getClassName());

        FeeDetailActivity fee = Robolectric.buildActivity(FeeDetailActivity.class, next).setup().get();
        see(fee, "里程费");
        see(fee, "支付金额");
        // The detail screen must show the server's budget fee in String.valueOf form.
        see(fee, String.valueOf(api().getFeeDetail(id).toBlocking().first().getData().getBudgetFee()));
        TestSupport.text(fee.getWindow().getDecorView(), "计费规则").performClick();
        Intent web = shadowOf(fee).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // startsWith allows more parameters after the order id in the pricing-rules url.
        assertTrue(web.getStringExtra("url").startsWith(com.evterel.component.Config.H5_HOST + "#/chargeDetails/standard?orderId=" + id));
    }

    @Test
    public void passengerCancelsWhileWaitingForADriver() {
        passengerAt("13900000304", "武林广场");
        long id = placeOrder("13900000304", "武林广场", "杭州东站");
        ZhuancheActivity zc = open(id);
        see(zc, "等待接单");

        // Cancel opens the cancel screen for a result with the order id and orderType "special".
        // Applying there with a reason sets the server status to 45.
        zc.findViewById(R.id.cancel_con).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(zc).getNextStartedActivityForResult();
        assertEquals(id, asked.intent.getLongExtra("orderId", 0));
        assertEquals("special", asked.intent.getStringExtra("orderType"));
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, asked.intent).setup().get();
        cancel.<EditText>findViewById(com.evterel.common.R.id.edit_reason).setText("行程有变");
        cancel.findViewById(com.evterel.common.R.id.cancel_apply).performClick();
        TestSupport.await(cancel::isFinishing);
        assertEquals(45, order(id).status);

        // The cancel screen's result code is fed back to the trip page, which then finishes.
        shadowOf(zc).receiveResult(asked.intent, shadowOf(cancel).getResultCode(), null);
        assertTrue(zc.isFinishing());
    }

    @Test
    public void orderCancelledElsewhereIsToldOnce() {
        passengerAt("13900000305", "武林广场");
        long id = placeOrder("13900000305", "武林广场", "西湖断桥残雪");
        ZhuancheActivity zc = open(id);
        see(zc, "等待接单");
        // Status 45 is set from the server side, and the page shows an AlertDialog. Its positive
        // button finishes the page.
        Api.driver(id, 45);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(zc::isFinishing);

        screen.pause();
        ZhuancheActivity again = open(id);
        // Reopening the cancelled order finishes the page without a new dialog, so the latest
        // dialog is still the first one.
        TestSupport.await(again::isFinishing);
        assertSame(told, ShadowDialog.getLatestDialog());
    }

    @Test
    public void scannedDriverIsOrderedForTheChosenTrip() {
        passengerAt("13900000306", "杭州萧山国际机场");
        // The scan screen looks up this driver id and shows the car's plate, 浙AD1149.
        String driverId = "9005"; // the car parked at the airport
        screen = Robolectric.buildActivity(ScanCreationOrderActivity.class, new Intent().putExtra("driverId", driverId)).setup();
        Activity scan = screen.get();
        see(scan, "浙AD1149");
        choose(scan, R.id.start_place, "杭州萧山国际机场");
        // The scan screen goes through a pause and resume between the two place picks.
        screen.pause().resume();
        choose(scan, R.id.end_place, "杭州东站");
        see(scan, "确认下单");
        TextView price = scan.findViewById(R.id.total_money);
        TestSupport.await(() -> price.getText().toString().startsWith("预计"));

        scan.findViewById(R.id.tv_yes).performClick();
        TestSupport.await(scan::isFinishing);
        // The trip page's start is read from the application's record of started activities.
        Intent trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZhuancheActivity.class.getName(), trip.getComponent().getClassName());
        ZhuancheOrder o = order(trip.getLongExtra("orderId", 0));
        // The scanned order starts at status 10 and is assigned to the scanned driver id.
        assertEquals(10, o.status);
        assertEquals(Long.parseLong(driverId), o.driverId);
    }
}
