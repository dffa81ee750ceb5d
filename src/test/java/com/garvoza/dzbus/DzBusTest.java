/*
 * Robolectric tests for the custom-bus flow, each against the stub server that setUp prepares.
 * They cover picking cities, listing lines and a day's buses, confirming and paying an order,
 * buying by scanning a driver's code, resuming an unfinished order, and following a paid order as
 * the driver's stage changes. Screens are chained by reading the intent a screen started and
 * building the next screen from it, so extras carry through. The helpers locate views and sheets,
 * drive the city picker, build the schedule-query extras for tomorrow and open a day's first bus.
 */
package com.garvoza.dzbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.evterel.common.TestSupport;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.RefundDetailActivity;
import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.ScanPojo;
import com.evterel.common.entity.Station;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.network.ApiManager;
import com.garvoza.dzbus.activity.ALineDetailActivity;
import com.garvoza.dzbus.activity.AllLineActivity;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.activity.DzBusActivity;
import com.garvoza.dzbus.activity.QueryBusActivity;
import com.garvoza.dzbus.activity.QueryStationActivity;
import com.garvoza.dzbus.activity.ScanBuyActivity;
import com.garvoza.dzbus.activity.SelectStationActivity;
import com.garvoza.dzbus.entity.AirportLineBean;
import com.garvoza.dzbus.mvp.dzbus.FlowActivity;
import com.garvoza.dzbus.mvp.dzbus.FlowPresenter;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.LocalDate;

import stubs.server.Api;

/** The custom bus: home and pickers, lines, schedules, confirm and pay, scan to buy, following the order. */
@RunWith(RobolectricTestRunner.class)
public class DzBusTest {

    /**
     * Computed once when the class loads and passed as the day extra, since every schedule here is
     * queried for tomorrow.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View sheet(FragmentActivity a) {
        // First waits for the DialogFragment added under the tag "tag". Idling the main looper
        // then runs the pending work, so the fragment's view exists before getView is called.
        TestSupport.await(() -> a.getSupportFragmentManager().findFragmentByTag("tag") != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("tag")).getView();
    }

    /** Picks the city a filter leaves in the picker the home page opened, and returns the picker's result. */
    private static Intent pickCity(Intent pick, String filter, String city) {
        // The picker is built from the intent the home page started, so its flag and city code
        // extras apply.
        SelectStationActivity select = Robolectric.buildActivity(SelectStationActivity.class, pick).setup().get();
        // Before filtering, the full city list is shown, including 北京市.
        TestSupport.find(root(select), "北京市");
        ((EditText) select.findViewById(R.id.edit_station)).setText(filter);
        // The filter must narrow the list to a single row before the city is tapped.
        TestSupport.await(() -> TestSupport.list(root(select)).getChildCount() == 1);
        TestSupport.click(root(select), city);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        // The result intent returned here is handed back to the home page through receiveResult.
        return shadowOf(select).getResultIntent();
    }

    private static Intent queryBus(String endName, long endId) {
        // Extras for QueryBusActivity: tomorrow, boarding at station 100 with sequence 1, and
        // alighting at the given stop, whose address repeats its name.
        return new Intent().putExtra("day", TOMORROW).putExtra("startId", 100L).putExtra("startName", "杭州东站")
                .putExtra("startAddress", "杭州东站").putExtra("startSequence", 1)
                .putExtra("endId", endId).putExtra("endName", endName).putExtra("endAddress", endName);
    }

    /** The list of the day tab that is selected. */
    private static View day(QueryBusActivity buses) {
        ViewPager pager = buses.findViewById(R.id.view_pager);
        // The pager's adapter yields the fragment for the current page, and that fragment's view
        // holds the day's bus list.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Opens the schedules of a day and taps the first bus; returns what it starts. */
    private static Intent firstBus(Intent queryBus) {
        QueryBusActivity buses = Robolectric.buildActivity(QueryBusActivity.class, queryBus).setup().get();
        // Row 0 is the first bus listed. Depending on the bus, its tap starts either the confirm
        // screen or seat selection.
        TestSupport.row(day(buses), 0).performClick();
        return shadowOf(buses).getNextStartedActivity();
    }

    @Test
    public void homePicksCitiesAndDayThenQueriesTheLines() {
        TestSupport.login("13900002101");
        DzBusActivity home = Robolectric.buildActivity(DzBusActivity.class).setup().get();
        TestSupport.find(root(home), "西湖断桥残雪"); // a hot line

        home.findViewById(R.id.ly_start).performClick();
        // The start picker is opened with flag 2. The end picker is opened with flag 3 and the
        // start's city code, so the end list follows the chosen start.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("flag", 0));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, pickCity(pick, "hz", "杭州市"));
        TestSupport.find(root(home), "杭州市");

        home.findViewById(R.id.ly_end).performClick();
        pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(3, pick.getIntExtra("flag", 0));
        assertEquals("0571", pick.getStringExtra("cityCode"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, pickCity(pick, "sh", "上海市"));
        TestSupport.find(root(home), "上海市");

        // Picking the next day makes the query carry tomorrow. Both stations travel as Station
        // extras with their city codes.
        home.findViewById(R.id.tv_after_day).performClick();
        home.findViewById(R.id.btn_query_bus).performClick();
        Intent query = shadowOf(home).getNextStartedActivity();
        assertEquals(QueryStationActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("0571", ((Station) query.getSerializableExtra("startStation")).cityCode);
        assertEquals("021", ((Station) query.getSerializableExtra("endStation")).cityCode);
        assertEquals(TOMORROW, query.getStringExtra("day"));
    }

    @Test
    public void lineStopsSheetLeadsToTheDaysBusesAndABusToTheOrder() {
        TestSupport.login("13900002102");
        // The stations are built by hand with just a name and city code, as the home page would
        // pass them.
        Station from = new Station(), to = new Station();
        from.stationName = "杭州市";
        from.cityCode = "0571";
        to.stationName = "上海市";
        to.cityCode = "021";
        QueryStationActivity lines = Robolectric.buildActivity(QueryStationActivity.class, new Intent()
                .putExtra("startStation", from).putExtra("endStation", to).putExtra("day", TOMORROW)).setup().get();
        TestSupport.find(root(lines), "早班 08:00");
        // Tapping a line opens the stops sheet as a DialogFragment under the tag that sheet()
        // waits for.
        TestSupport.click(root(lines), "杭州东站-上海虹桥站");

        // boarding and alighting stops come preselected from the line
        sheet(lines).findViewById(R.id.dialog_query_station_bt).performClick();
        Intent buses = shadowOf(lines).getNextStartedActivity();
        assertEquals(QueryBusActivity.class.getName(), buses.getComponent().getClassName());
        // Boarding and alighting come from the line's preset stops: 100 and 105.
        assertEquals(100L, buses.getLongExtra("startId", 0));
        assertEquals(105L, buses.getLongExtra("endId", 0));
        assertEquals("上海虹桥站", buses.getStringExtra("endName"));

        Intent confirm = firstBus(buses);
        assertEquals(DZBusConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        QueryLineListBean bus = (QueryLineListBean) confirm.getSerializableExtra("queryLineListBean");
        assertEquals(105L, bus.endId);
        assertEquals("杭州东站", bus.startStationName);
        assertEquals(521L, bus.lineId);
    }

    @Test
    public void busSoldBySeatOpensSeatSelection() {
        TestSupport.login("13900002111");
        // A bus going back from 101 to 100 is sold by seat. It opens SeatSelectActivity with type
        // country, not the confirm screen.
        Intent seats = firstBus(new Intent().putExtra("day", TOMORROW).putExtra("startId", 101L).putExtra("startName", "西湖断桥残雪")
                .putExtra("endId", 100L).putExtra("endName", "杭州东站"));
        assertEquals(SeatSelectActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals("country", seats.getStringExtra("type"));
        SeatSelectActivity select = Robolectric.buildActivity(SeatSelectActivity.class, seats).setup().get();
        TestSupport.find(root(select), "副驾1号座");
    }

    @Test
    public void soldOutBusIsListedLastAndCannotBeBooked() {
        String phone = "13900002103";
        TestSupport.login(phone);
        long first = 522_000_000L + LocalDate.now().plusDays(1).toEpochDay() % 100000 * 10;
        // Six seats are booked on that first bus from 100 to 110, so its remaining tickets fall to
        // 0.
        TestSupport.api().createDzBusOrder(100, 110, first, "passenger", 522, 6, phone, "", "custom", "", "")
                .toBlocking().first();

        QueryBusActivity buses = Robolectric.buildActivity(QueryBusActivity.class, queryBus("北京南站", 110)).setup().get();
        View tomorrow = day(buses);
        TestSupport.await(() -> TestSupport.list(tomorrow) != null && TestSupport.list(tomorrow).getChildCount() == 3);
        // The first row is now a bus with 6 tickets left at 12:00, so the sold-out bus has moved
        // from first to last.
        assertEquals("6张", ((TextView) TestSupport.row(tomorrow, 0).findViewById(R.id.query_bus_item_tv_ticket)).getText().toString());
        assertEquals("12:00", ((TextView) TestSupport.row(tomorrow, 0).findViewById(R.id.query_bus_item_tv_time)).getText().toString());
        // Row -1 is taken as the last row, which shows 0 tickets.
        View soldOut = TestSupport.row(tomorrow, -1);
        assertEquals("0张", ((TextView) soldOut.findViewById(R.id.query_bus_item_tv_ticket)).getText().toString());
        soldOut.performClick();
        // Tapping a sold-out bus starts nothing.
        assertNull(shadowOf(buses).getNextStartedActivity());
    }

    @Test
    public void confirmThenPayWithTooLittleBalanceThenWithEnough() {
        String phone = "13900002104";
        TestSupport.login(phone);
        Intent intent = firstBus(queryBus("上海虹桥站", 105));
        QueryLineListBean bus = (QueryLineListBean) intent.getSerializableExtra("queryLineListBean");
        DZBusConfirmOrderActivity confirm = Robolectric.buildActivity(DZBusConfirmOrderActivity.class, intent).setup().get();
        confirm.findViewById(R.id.img_passenger_num_add).performClick();
        // Adding a passenger doubles the price, shown with two decimals; for example, a ticket of
        // 35 shows ¥70.00.
        assertEquals("¥" + new DecimalFormat("0.00").format(bus.ticket * 2),
                ((TextView) confirm.findViewById(R.id.tv_money)).getText().toString());

        EditText phoneEdit = confirm.findViewById(R.id.edt_put_phone_num);
        // The contact phone is prefilled with the logged-in number.
        assertEquals(phone, phoneEdit.getText().toString());
        phoneEdit.setText("1390000");
        confirm.findViewById(R.id.btn_to_pay).performClick();
        // A seven-digit number is refused with the wrong-phone toast.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phoneEdit.setText(phone);
        confirm.findViewById(R.id.btn_to_pay).performClick();
        TestSupport.await(() -> confirm.isFinishing());
        // Confirming creates the order and finishes. It starts the same activity class in pay
        // mode, with type 1 and the new order id.
        Intent payIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(1, payIntent.getIntExtra("type", 0));
        long orderId = payIntent.getLongExtra("order_id", 0);

        DZBusConfirmOrderActivity pay = Robolectric.buildActivity(DZBusConfirmOrderActivity.class, payIntent).setup().get();
        TextView countDown = pay.findViewById(R.id.tv_time_count_down);
        // The pay screen counts down the time left to pay, and the text is awaited until it starts
        // with 14 minutes left.
        TestSupport.await(() -> countDown.getText().toString().startsWith("剩余14分"));
        assertEquals("2", ((TextView) pay.findViewById(R.id.tv_passenger_num)).getText().toString());

        pay.findViewById(R.id.btn_to_pay).performClick();
        View payDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        payDialog.findViewById(R.id.yue_pay_tv).performClick();
        // Paying from balance with nothing in the account shows the not-enough-balance toast and
        // starts nothing.
        TestSupport.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());

        Api.balance(phone, 1000);
        // After the balance is raised, the same pay dialog is tapped again, not reopened.
        payDialog.findViewById(R.id.yue_pay_tv).performClick();
        TestSupport.await(() -> pay.isFinishing());
        Intent paid = shadowOf(pay).getNextStartedActivity();
        assertEquals(OperationSucActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals(orderId, paid.getLongExtra("orderId", 0));
        assertEquals("custom", paid.getStringExtra("orderType"));
        // The balance left is 1000 minus the two tickets, compared within 0.001 to absorb rounding
        // in the doubles.
        assertEquals(1000 - bus.ticket * 2, Api.balance(phone, 0), 0.001);
    }

    @Test
    public void stationDetailShowsTheBusTimetable() {
        TestSupport.login("13900002105");
        DZBusConfirmOrderActivity confirm = Robolectric.buildActivity(DZBusConfirmOrderActivity.class,
                firstBus(queryBus("西湖断桥残雪", 101))).setup().get();
        confirm.findViewById(R.id.iv_station_detail).performClick();
        // The station detail icon opens the line's timetable.
        Intent detail = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ALineDetailActivity.class.getName(), detail.getComponent().getClassName());

        ALineDetailActivity timetable = Robolectric.buildActivity(ALineDetailActivity.class, detail).setup().get();
        assertEquals("杭州东站", ((TextView) timetable.findViewById(R.id.aline_detail_start)).getText().toString());
        View start = TestSupport.row(root(timetable), 0);
        assertEquals("08:00", ((TextView) start.findViewById(R.id.tv_time)).getText().toString());
        TextView end = TestSupport.row(root(timetable), 1).findViewById(R.id.tv_time);
        // The second stop's time must sort after 08:10. Comparing strings works here because both
        // are zero-padded HH:mm.
        assertTrue(end.getText().toString().compareTo("08:10") > 0);
    }

    @Test
    public void allLinesCollectsATappedLine() {
        TestSupport.login("13900002106");
        AllLineActivity all = Robolectric.buildActivity(AllLineActivity.class).setup().get();
        TestSupport.row(root(all), 0).performClick();
        TestSupport.await(() -> {
            for (AirportLineBean line : ApiManager.getInstance().createApi(com.evterel.component.Config.HOST, BusService.class)
                    .getCollectLines().toBlocking().first().getData()) {
                if (line.id == 501) {
                    return line.status;
                }
            }
            // While 501 is missing from the collected lines, the condition stays false.
            return false;
        });
    }

    @Test
    public void scannedDriversBusIsBoughtUpToThePickedStop() {
        TestSupport.login("13900002107");
        // The scan result for code 9001 is fetched from the API and handed to the screen as the
        // data extra.
        ScanPojo scan = TestSupport.api().buyTicketByScan(9001).toBlocking().first();
        ScanBuyActivity buy = Robolectric.buildActivity(ScanBuyActivity.class, new Intent().putExtra("data", scan)).setup().get();
        assertEquals("杭州东站", ((TextView) buy.findViewById(R.id.scan_buy_tv_start)).getText().toString());
        // The scanned bus is shown from its boarding stop to the line's last stop.
        assertEquals("西湖断桥残雪", ((TextView) buy.findViewById(R.id.scan_buy_tv_end)).getText().toString());

        buy.findViewById(R.id.scan_buy_tv_buy).performClick();
        View sheet = sheet(buy);
        assertEquals(1, TestSupport.list(sheet).getChildCount()); // the boarding stop is not offered
        TestSupport.click(sheet, "西湖断桥残雪");
        sheet.findViewById(R.id.dialog_scan_buy_bt).performClick();
        // peek leaves the started intent in place while waiting; the following get then takes it.
        TestSupport.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(buy).getNextStartedActivity();
        assertEquals(DZBusConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        QueryLineListBean bus = (QueryLineListBean) confirm.getSerializableExtra("queryLineListBean");
        // The confirm screen gets the scanned bus's schedule id, with stops 100 and the picked
        // 101.
        assertEquals(scan.scheduleVo.id, bus.id);
        assertEquals(100L, bus.startId);
        assertEquals(101L, bus.endId);

        ScanPojo atLast = TestSupport.api().buyTicketByScan(9001).toBlocking().first();
        atLast.stationVos.removeIf(station -> station.id != atLast.onStationId); // scanned at the line's last stop
        ScanBuyActivity atLastStop = Robolectric.buildActivity(ScanBuyActivity.class, new Intent().putExtra("data", atLast)).setup().get();
        // With only the boarding stop left, there is no later stop to buy to, and the screen shows
        // its empty view.
        assertEquals(View.VISIBLE, atLastStop.findViewById(R.id.scan_buy_ll_empty).getVisibility());
    }

    @Test
    public void unfinishedBusOrderIsOfferedOnTheBusHome() {
        String phone = "13900002108";
        TestSupport.login(phone);
        // An unpaid bus order exists before the bus home opens, so the home page offers it in an
        // AlertDialog.
        long orderId = TestSupport.busOrder(phone);
        DzBusActivity home = Robolectric.buildActivity(DzBusActivity.class).setup().get();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(DZBusConfirmOrderActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(orderId, resume.getLongExtra("order_id", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void followTheOrderAsTheDriverMovesIt() {
        String phone = "13900002109";
        TestSupport.login(phone);
        BusOrder order = new BusOrder();
        // Only orderId is set. It is enough for FlowActivity, which gets the order as JSON in the
        // busOrder extra.
        order.orderId = TestSupport.busOrder(phone);
        Api.balance(phone, 1000);
        TestSupport.api().payOrder("PAY_PASSENGER_BALANCE", order.orderId, "").toBlocking().first();

        ActivityController<FlowActivity> c = Robolectric.buildActivity(FlowActivity.class,
                new Intent().putExtra("busOrder", new Gson().toJson(order))).setup();
        View root = root(c.get());
        TestSupport.find(root, "行程未开始");
        // The order as stored on the server gives the assigned driver and company, whose location
        // is fetched to compare with the map marker.
        BusOrder taken = ApiManager.getInstance().createApi(com.evterel.component.Config.HOST, BusService.class)
                .getBusOrder(order.orderId).toBlocking().first().getData();
        DriverLoc at = TestSupport.api().getDriverLoc(taken.driverId, "country", taken.companyId).toBlocking().first().getData();
        // presenter and its driverMarker are private fields, read through reflection; the marker
        // is awaited because it appears once the driver's location is loaded.
        FlowPresenter presenter = ReflectionHelpers.getField(c.get(), "presenter");
        TestSupport.await(() -> ReflectionHelpers.getField(presenter, "driverMarker") != null);
        assertEquals(new LatLng(at.latitude, at.longitude), ReflectionHelpers.<MovingPointOverlay>getField(presenter, "driverMarker").getPosition());
        // The driver-not-found toast must not have been shown.
        assertNotEquals("司机不存在", ShadowToast.getTextOfLatestToast());

        // Api.driver is called with 6, 10 and 15 in turn. After each call the screen must show the
        // matching stage: arriving soon and waiting to board, next stop and travelling, then
        // arrived.
        Api.driver(order.orderId, 6);
        TestSupport.find(root, "车辆即将进站，请您耐心等候");
        TestSupport.find(root, "等待上车");
        Api.driver(order.orderId, 10);
        TestSupport.find(root, "前方到站");
        TestSupport.find(root, "行程中");
        Api.driver(order.orderId, 15);
        TestSupport.find(root, "已到达");
        // Arrival starts the rating screen for this order.
        Intent rate = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(EvaActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(order.orderId, rate.getLongExtra("orderId", 0));
        c.pause();
    }

    @Test
    public void paidThenCancelledOrderListsItsRefundedFees() {
        String phone = "13900002110";
        TestSupport.login(phone);
        BusOrder order = new BusOrder();
        order.orderId = TestSupport.busOrder(phone);
        Api.balance(phone, 1000);
        TestSupport.api().payOrder("PAY_PASSENGER_BALANCE", order.orderId, "").toBlocking().first();
        // The order is paid and then cancelled, so it carries a refund.
        TestSupport.api().cancelOrder(order.orderId, "行程有变").toBlocking().first();

        ActivityController<FlowActivity> c = Robolectric.buildActivity(FlowActivity.class,
                new Intent().putExtra("busOrder", new Gson().toJson(order))).setup();
        // hint_iv is shown once the refund is known. Tapping it opens the refund details, built
        // from the started intent.
        View refunded = c.get().findViewById(R.id.hint_iv);
        TestSupport.await(refunded::isShown);
        refunded.performClick();
        RefundDetailActivity fees = Robolectric.buildActivity(RefundDetailActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // The refund screen lists both the amount paid and the amount refunded.
        TestSupport.find(root(fees), "实付金额");
        TestSupport.find(root(fees), "退款金额");
        c.pause();
    }
}
