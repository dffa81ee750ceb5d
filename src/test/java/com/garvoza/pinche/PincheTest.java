/*
 * Robolectric tests that drive the carpool screens against the local test server that setUp
 * starts: the airport line list, the shift pager, order creation, the fence place picker, balance
 * payment, the trip-following screen and the order-status broadcast. Each test signs in with its
 * own phone number, so orders and balances of one test never meet another's. When a test only
 * needs an existing order, the helpers book and pay it straight through the API. Screens are built
 * with Robolectric and clicked. Tests then check the intents they start and the dialogs, toasts
 * and notifications they show. TestSupport.await polls until the asynchronous server answers have
 * landed.
 */
package com.garvoza.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.evterel.common.TestSupport;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.airline.activity.MainActivity;
import com.garvoza.pinche.activity.BanciInfoActivity;
import com.garvoza.pinche.activity.CreateActivity;
import com.garvoza.pinche.activity.CreateInfoActivity;
import com.garvoza.pinche.activity.PincheMainActivity;
import com.garvoza.pinche.activity.WeilanActivity;
import com.garvoza.pinche.mvp.pinche.FlowActivity;
import com.google.gson.Gson;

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

import java.lang.reflect.Proxy;

import stubs.server.Api;

/** Carpool: airport lines, the day's shifts, create, pay, follow the order; the order-status notifications. */
@RunWith(RobolectricTestRunner.class)
public class PincheTest {

    /**
     * One day in milliseconds, added to now to hand the shift screen tomorrow's date.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        // Every API call and screen below needs this server, so it starts before each test.
        TestSupport.server();
        // Company id 1 goes into shared preferences under SP_COMPANY_INFO before any screen reads
        // it.
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":1}").commit();
    }

    /**
     * The decor view is the root of the whole window, so text searches reach every view of the
     * activity.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The dynamic proxy answers getUrl with the parsed url and every other method with null. A
     * method with a primitive return type would therefore throw on unboxing, so only URL-reading
     * callers can use it.
     */
    private static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Tomorrow's shift of line 502 (西湖断桥残雪 to 杭州东站; other parts' tests book line 501) in the stand-in's numbering. */
    private static long shift(int slot) {
        // Worked example: if tomorrow's epoch day is 20000, slot 1 gives 502_000_000 + 20000 × 10
        // + 1 = 502_200_001. Slot 0 is the 08:00 row that the booking test expects, and the modulo
        // keeps the day part below 1_000_000.
        return 502_000_000L + java.time.LocalDate.now().plusDays(1).toEpochDay() % 100000 * 10 + slot;
    }

    /** A carpool order on tomorrow's noon shift, as the create screen books it. */
    private static long order(String phone) {
        // Books the same station ids, 101 and 100, that the booking test passes to the shift
        // screen. It blocks on the observable and returns the new order id from the response's
        // data.
        return TestSupport.api().createCarpoolOrder(shift(1), 101, 100, 1, phone, 1, "[]", "", "passenger", "", "")
                .toBlocking().first().getData();
    }

    @Test
    public void airportLineOpensItsShiftsForToday() {
        // The line list loads asynchronously, so the test waits for the 杭州东站 text before clicking
        // row 0.
        MainActivity lines = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.find(root(lines), "杭州东站");
        TestSupport.row(root(lines), 0).performClick();
        // The click is expected to open the shift screen with start station 100, end station 101
        // and today's date in "MM月dd日".
        Intent shifts = shadowOf(app()).getNextStartedActivity();
        assertEquals(BanciInfoActivity.class.getName(), shifts.getComponent().getClassName());
        assertEquals(100L, ((Station) shifts.getSerializableExtra("startStation")).id);
        assertEquals(101L, ((Station) shifts.getSerializableExtra("endStation")).id);
        assertEquals(TimeUtil.getTime("MM月dd日", System.currentTimeMillis()), shifts.getStringExtra("day"));
    }

    @Test
    public void tomorrowsShiftIsBookedAndLeadsToPayment() {
        String phone = "13900003101";
        TestSupport.login(phone);
        Station from = new Station(), to = new Station();
        from.id = 101;
        from.stationName = "西湖断桥残雪";
        to.id = 100;
        to.stationName = "杭州东站";
        // The day extra uses the same "MM月dd日" format that the line list sends, set to tomorrow.
        BanciInfoActivity shifts = Robolectric.buildActivity(BanciInfoActivity.class, new Intent().putExtra("startStation", from)
                .putExtra("endStation", to).putExtra("day", TimeUtil.getTime("MM月dd日", System.currentTimeMillis() + DAY))).setup().get();
        ViewPager pager = shifts.findViewById(R.id.view_pager);
        // With tomorrow as the day, the pager lands on page 1, so page 0 is today.
        assertEquals(1, pager.getCurrentItem());
        // The fragment's view comes straight from the adapter. Its first row must read 08:00 -
        // 08:30, and clicking it must pass timeSlotId shift(0) to the create screen.
        View day = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        View first = TestSupport.row(day, 0);
        assertEquals("08:00 - 08:30", ((TextView) first.findViewById(R.id.itemPincheBanciInfoFooterTvTime)).getText().toString());
        first.performClick();
        Intent intent = shadowOf(shifts).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(shift(0), ((QueryLineListBean) intent.getSerializableExtra("banciInfo")).timeSlotId);

        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        // Each poll clicks add again. Clicks made before the server's seat limit arrives leave the
        // count unchanged, and polling stops once the count reads 2.
        TestSupport.await(() -> { // the seat limit arrives from the server
            create.findViewById(R.id.add).performClick();
            return "2".equals(((TextView) create.findViewById(R.id.edit_number)).getText().toString());
        });
        // The agreement is ticked first, then create is tapped. The screen finishes and starts the
        // pay screen with a positive order id.
        create.findViewById(R.id.agree_text).performClick();
        create.findViewById(R.id.to_create).performClick();
        TestSupport.await(create::isFinishing);
        Intent pay = shadowOf(create).getNextStartedActivity();
        assertEquals(CreateInfoActivity.class.getName(), pay.getComponent().getClassName());
        long orderId = pay.getLongExtra("orderId", 0);
        assertTrue(orderId > 0);
    }

    /** Answers the place search of the fence screen with a place at lat, lng. */
    private static void search(WeilanActivity a, String name, double lat, double lng) {
        // Search opens a picker for a result. The pending request is answered with RESULT_OK and a
        // PoiItem under "poiItem", with the name as both title and snippet.
        a.findViewById(R.id.text_search).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("poiItem", new PoiItem("t", new LatLonPoint(lat, lng), name, name)));
    }

    @Test
    public void fencePickConfirmsAPlaceInsideAStationsFenceOnly() {
        TestSupport.login("13900003104");
        // The screen reads lastLoc as the passenger's position, so the map starts centred there.
        XApp.getEditor().putString("lastLoc", "{\"latitude\":30.290851,\"longitude\":120.2126}").commit(); // at 杭州东站
        WeilanActivity pick = Robolectric.buildActivity(WeilanActivity.class, new Intent().putExtra("flag", 0)).setup().get();
        View confirm = pick.findViewById(R.id.confirm_button);
        TestSupport.find(root(pick), "天城路1号杭州东站"); // centred on the passenger and geocoded
        // Confirm is enabled only while the picked point lies inside a station's fence, so it
        // stays enabled here at the first station.
        TestSupport.await(confirm::isEnabled);

        search(pick, "天城路口", 30.28, 120.19); // between the stations
        TestSupport.await(() -> !confirm.isEnabled());
        // 武林广场 lies inside a fence again. Confirming returns it under "station" as station 102,
        // carrying the searched name.
        search(pick, "武林广场", 30.274523, 120.163117);
        TestSupport.await(confirm::isEnabled);
        confirm.performClick();
        Station picked = (Station) shadowOf(pick).getResultIntent().getSerializableExtra("station");
        assertEquals(102L, picked.id);
        assertEquals("武林广场", picked.stationName);
    }

    @Test
    public void payingFailsOnTooLittleBalanceThenPaysAndClosesTheCarpoolHome() {
        String phone = "13900003102";
        TestSupport.login(phone);
        long orderId = order(phone);
        PincheMainActivity home = Robolectric.buildActivity(PincheMainActivity.class).setup().get();
        TestSupport.find(root(home), "定制拼车");
        // shouldOverrideUrlLoading returning false lets the WebView load the link itself.
        // Returning true means the client took it over.
        WebView web = home.findViewById(R.id.pinCheWebView);
        assertEquals(Config.WEB_PAGE, shadowOf(web).getLastLoadedUrl()); // the stand-in's page
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(Config.WEB_PAGE + "/next"))); // its own links load
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://elsewhere.example/"))); // another site's do not

        // Building the pay screen alone is enough to make the carpool home finish.
        CreateInfoActivity pay = Robolectric.buildActivity(CreateInfoActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
        assertTrue(home.isFinishing());
        TestSupport.find(root(pay), "西湖断桥残雪");
        // The pattern accepts values such as 14分59秒 down to 10分0秒, so the wait passes while the
        // countdown is between 10 and 15 minutes.
        TestSupport.await(() -> ((TextView) pay.findViewById(R.id.left_time)).getText().toString().matches("1[0-4]分\\d+秒")); // 15 minutes to pay
        pay.findViewById(R.id.to_pay).performClick();
        // The payment sheet's view is kept so the same balance button can be clicked again after
        // the top-up.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.yue_pay_tv).performClick();
        TestSupport.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // Api.balance(phone, 100) funds the account. Api.balance(phone, 0) is then read as the
        // balance after paying.
        Api.balance(phone, 100);
        sheet.findViewById(R.id.yue_pay_tv).performClick();
        TestSupport.await(pay::isFinishing);
        Intent paid = shadowOf(pay).getNextStartedActivity();
        assertEquals(OperationSucActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals(orderId, paid.getLongExtra("orderId", 0));
        // The success screen gets the same order id and orderType "carpool".
        assertEquals("carpool", paid.getStringExtra("orderType"));
        assertTrue(Api.balance(phone, 0) < 100);

        // a paid order is no longer paid for: the screen hands it on to the following screen
        CreateInfoActivity again = Robolectric.buildActivity(CreateInfoActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
        // Reopening the pay screen for a paid order finishes it at once and starts FlowActivity.
        TestSupport.await(again::isFinishing);
        assertEquals(FlowActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followTheOrderAsTheDriverMovesIt() {
        String phone = "13900003103";
        TestSupport.login(phone);
        // The flow screen takes the order as Gson JSON under "pincheOrder", and only orderId is
        // set here.
        PincheOrder order = new PincheOrder();
        order.orderId = order(phone);
        Api.balance(phone, 100);
        // Pays with PAY_PASSENGER_BALANCE through the API, so the flow screen opens on a paid
        // order.
        TestSupport.api().payOrder("PAY_PASSENGER_BALANCE", order.orderId, "").toBlocking().first();

        ActivityController<FlowActivity> c = Robolectric.buildActivity(FlowActivity.class,
                new Intent().putExtra("pincheOrder", new Gson().toJson(order))).setup();
        View root = root(c.get());
        TestSupport.find(root, "行程未开始");
        // Api.driver moves the order to a status. The screen's text is awaited after each move: 10
        // gives 行程尚未开始, 15 the driver-arriving notice, 20 arrived, 25 行程中 and 30 已到达.
        Api.driver(order.orderId, 10);
        TestSupport.find(root, "行程尚未开始");
        Api.driver(order.orderId, 15);
        TestSupport.find(root, "司机即将到达,请您耐心等候");
        Api.driver(order.orderId, 20);
        TestSupport.find(root, "司机已到达,请尽快上车");
        TextView wait = c.get().findViewById(R.id.count_time);
        // The pattern accepts 10:00 down to 09:00, so the boarding countdown must be visible and
        // within its first minute.
        TestSupport.await(() -> wait.isShown() && wait.getText().toString().matches("09:\\d\\d|10:00")); // 10 minutes to board
        Api.driver(order.orderId, 25);
        TestSupport.find(root, "行程中");
        Api.driver(order.orderId, 30);
        TestSupport.find(root, "已到达");
        // Reaching status 30 starts EvaActivity for the same order id.
        Intent rate = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(EvaActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(order.orderId, rate.getLongExtra("orderId", 0));
        // The screen is paused after the last check, as ZhuancheTest's teardown does with its
        // screens.
        c.pause();
    }

    @Test
    public void orderStatusBroadcastNotifiesOnlyTheListedCarpoolStatuses() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // One broadcast per status carries order ids 700 to 704. Each is sent with EmUtil's
        // broadcast permission, so the receiver must hold it.
        int[] statuses = {5, 10, 25, 35, 45};
        for (int i = 0; i < statuses.length; i++) {
            app().sendBroadcast(new Intent("com.evterel.component.MSG_ORDER_STATUS_CHANGE").putExtra("serviceType", "carpool")
                    .putExtra("orderId", 700L + i).putExtra("status", statuses[i]), EmUtil.getBroadCastPermission());
        }
        // Idling the main looper delivers the queued broadcasts before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Notifications are looked up by order id. Statuses 5 and 25 post none, while 10, 35 and
        // 45 post one each, so exactly 3 are posted.
        assertNull(shadowOf(nm).getNotification(700));
        assertEquals("订单已指派", shadowOf(shadowOf(nm).getNotification(701)).getContentText());
        assertNull(shadowOf(nm).getNotification(702));
        assertEquals("司机已跳过接送你", shadowOf(shadowOf(nm).getNotification(703)).getContentText());
        assertEquals("订单已取消", shadowOf(shadowOf(nm).getNotification(704)).getContentText());
        assertEquals(3, shadowOf(nm).size());

        // The notification for status 10 opens FlowActivity with the order JSON, whose orderId is
        // 701.
        Intent open = shadowOf(shadowOf(nm).getNotification(701).contentIntent).getSavedIntent();
        assertEquals(FlowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(701L, new Gson().fromJson(open.getStringExtra("pincheOrder"), PincheOrder.class).orderId);
    }
}
