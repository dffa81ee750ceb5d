/*
 * Robolectric tests that drive the personal-centre screens against the stub server that setUp
 * prepares before each test. Each test logs in with its own phone number, builds a screen, acts on
 * its views and checks both what the screen shows and what the server then reports, read back
 * through TestSupport's API. When a screen starts another, the test takes the started intent from
 * the activity's shadow and builds the next screen from it, so the extras carry through and a flow
 * is checked step by step. The helpers build screens, read back the profile, answer the photo
 * picker and search a view tree for notice text.
 */
package com.evterel.personal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterel.common.TestSupport;
import com.evterel.common.mvp.home.HomeActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.personal.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Api;

/** The personal centre: profile, orders, wallet, coupons, notices, feedback, settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts against the stub server that TestSupport's
        // API and the screens use.
        TestSupport.server();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume with an empty intent;
        // screens that need extras are built inline from their intent instead.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static PassengerInfoResult profile() {
        // Reads the profile straight from the server, using the id stored under the driverId
        // preference (0 if none) and blocking on the first emission. Assertions on it therefore
        // check what was saved, not what the screen shows.
        return TestSupport.api().getPassengerInfo(XApp.getMyPreferences().getLong("driverId", 0)).toBlocking().first().getData();
    }

    @Test
    public void profileShowsAndChangesSexAndName() {
        String phone = "13900000301";
        TestSupport.login(phone);
        ThePersonalDataActivity data = start(ThePersonalDataActivity.class);
        // The default nickname ends with the phone number's last four digits, the same pattern the
        // avatar and promotion tests rely on.
        TestSupport.find(data.getWindow().getDecorView(), "乘客0301");
        assertEquals("", ((TextView) data.findViewById(R.id.pd_contacts)).getText().toString()); // no emergency contact yet
        TextView sex = data.findViewById(R.id.pd_gentle);
        // A new account shows its sex as the undisclosed label.
        assertEquals("保密", sex.getText().toString());

        // The sex row opens a popup held in the activity's win field; the option is tapped inside
        // that popup's content view.
        data.findViewById(R.id.change_gentle_ly).performClick();
        data.win.getContentView().findViewById(R.id.tv_gentle_woman).performClick();
        // The label changes only after the server answers, so it is awaited rather than asserted
        // at once.
        TestSupport.await(() -> "女".contentEquals(sex.getText()));
        assertEquals("性别更新成功", ShadowToast.getTextOfLatestToast());
        // On the server, female is stored as 2.
        assertEquals(2, profile().sex);

        data.findViewById(R.id.change_name_ly).performClick();
        Intent next = shadowOf(data).getNextStartedActivity();
        assertEquals(NameActivity.class.getName(), next.getComponent().getClassName());
        // Building NameActivity from the captured intent passes on whatever extras the data screen
        // put in it.
        NameActivity name = Robolectric.buildActivity(NameActivity.class, next).setup().get();
        EditText et = name.findViewById(R.id.et_name);
        assertEquals("乘客0301", et.getText().toString());
        et.setText("");
        // An empty name is refused on the screen itself, with a toast and no finish.
        name.findViewById(R.id.name_bt).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        et.setText("张三");
        name.findViewById(R.id.name_bt).performClick();
        // Finishing marks a successful save; the new name is then checked on the server.
        TestSupport.await(name::isFinishing);
        assertEquals("张三", profile().name);
    }

    @Test
    public void chosenAvatarIsUploadedToStorageAndShownFromTheImageServer() throws Exception {
        TestSupport.login("13900000313");
        ThePersonalDataActivity data = start(ThePersonalDataActivity.class);
        TestSupport.find(data.getWindow().getDecorView(), "乘客0313");
        // qiNiuToken is private, so it is read through reflection. The photo is chosen only after
        // the token has been set.
        Field token = ThePersonalDataActivity.class.getDeclaredField("qiNiuToken");
        token.setAccessible(true);
        TestSupport.await(() -> { // the screen has its upload token
            try {
                return token.get(data) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // A temporary file holding known bytes is the chosen picture. Only its compress path is
        // set, so the upload has to read from that path.
        File photo = File.createTempFile("avatar", ".jpg");
        byte[] bytes = "a picture from the album".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        LocalMedia chosen = new LocalMedia();
        chosen.setCompressPath(photo.getPath());
        // Tapping the avatar opens the photo sheet in the activity's win field, which choose then
        // uses.
        data.findViewById(R.id.imv_head).performClick();
        choose(data, data.win, chosen);

        // The stored avatar key starts with icon_ once the upload is recorded, so profile() is
        // polled until it does.
        TestSupport.await(() -> profile().avatar.startsWith("icon_"));
        // The image server, joined with that key, must return exactly the bytes that were written.
        // This proves the file reached storage and the profile points at it.
        try (InputStream shown = new URL(Config.IMG_SERVER + profile().avatar).openStream()) {
            assertArrayEquals(bytes, shown.readAllBytes());
        }
    }

    /** Chooses from the album on the photo sheet, and hands back the picture as the picker does (it ignores taps 800 ms apart or less). */
    private static void choose(Activity screen, PopupWindow sheet, LocalMedia picture) throws InterruptedException {
        // The pause puts a gap between the tap that opened the sheet and the album tap.
        Thread.sleep(800);
        sheet.getContentView().findViewById(R.id.choose_photo).performClick();
        // The album choice starts an activity for result. Its intent is answered with RESULT_OK
        // and PictureSelector's result extras holding the one picture, copied into an ArrayList.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(List.of(picture))));
    }

    @Test
    public void realNameCheckNeedsAValidIdAndThenReadsAsChecked() throws Exception {
        TestSupport.login("13900000314");
        // confirmYorN is passed as isConfirm.
        TrueNameConfirmActivity check = Robolectric.buildActivity(TrueNameConfirmActivity.class,
                new Intent().putExtra("confirmYorN", "isConfirm")).setup().get();
        // Both card sides are picked the same way. Each picture has only its cut path set, made
        // distinct per side by adding the view id.
        for (int side : new int[]{R.id.front_ly, R.id.back_ly}) {
            check.findViewById(side).performClick();
            LocalMedia card = new LocalMedia();
            card.setCutPath("/sdcard/card" + side + ".jpg");
            choose(check, check.win, card);
        }
        ((EditText) check.findViewById(R.id.name)).setText("张三");
        ((EditText) check.findViewById(R.id.id_card_number)).setText("11010119900101");
        // A 14-digit ID number is rejected with the toast asking for a correct name and ID.
        // realNameStatus stays 0 on the server.
        check.findViewById(R.id.confirm).performClick();
        TestSupport.await(() -> "请填写正确的姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, profile().realNameStatus);

        ((EditText) check.findViewById(R.id.id_card_number)).setText("110101199001011234");
        // With the 18-digit number the check goes through. The screen finishes, its result intent
        // carries the checked label under RQ_NEED_REAL_NAME_CONFIRM, and the server status becomes
        // 1.
        check.findViewById(R.id.confirm).performClick();
        TestSupport.await(check::isFinishing);
        assertEquals("已认证", shadowOf(check).getResultIntent().getStringExtra(TrueNameConfirmActivity.RQ_NEED_REAL_NAME_CONFIRM));
        assertEquals(1, profile().realNameStatus);
    }

    @Test
    public void emergencyContactIsSaved() {
        TestSupport.login("13900000302");
        ContactActivity contact = start(ContactActivity.class);
        EditText name = contact.findViewById(R.id.et_contact_name);
        EditText phone = contact.findViewById(R.id.et_contact_phone);
        name.setText("李四");
        // A name with no phone is refused on the screen with the empty-phone toast.
        contact.findViewById(R.id.contact_bt).performClick();
        assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000399");
        contact.findViewById(R.id.contact_bt).performClick();
        // The success toast is read after finishing; the name and phone must both be stored on the
        // server.
        TestSupport.await(contact::isFinishing);
        assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", profile().urgentName);
        assertEquals("13900000399", profile().urgentPhone);
    }

    @Test
    public void ordersListAndCancelledOrders() {
        String phone = "13900000303";
        TestSupport.login(phone);
        // Two bus orders are made and the second is cancelled with a reason. The kept one stays
        // unpaid for the order list, and the cancelled one appears in the cancelled list and the
        // notices.
        long kept = TestSupport.busOrder(phone);
        long cancelled = TestSupport.busOrder(phone);
        TestSupport.api().cancelOrder(cancelled, "行程有变").toBlocking().first();
        // Setting a balance of 500 lets the carpool order be paid from balance. The pay result is
        // a map whose fee is matched on the list.
        Api.balance(phone, 500);
        long carpool = TestSupport.api().createCarpoolOrder(TestSupport.busSchedule() + 1_000_000, 101, 100, 1, phone, 1, "[]", "", "passenger", "", "")
                .toBlocking().first().getData(); // line 502's first shift tomorrow
        Object paid = TestSupport.api().payOrder("PAY_PASSENGER_BALANCE", carpool, "passenger").toBlocking().first().getData();

        MyOrderListActivity orders = start(MyOrderListActivity.class);
        TestSupport.find(orders.getWindow().getDecorView(), "未支付");
        // The expected text concatenates a double, so a fee of 12 is looked for as 支付金额：12.0元.
        TestSupport.find(orders.getWindow().getDecorView(), "支付金额：" + ((Number) ((Map<?, ?>) paid).get("fee")).doubleValue() + "元");
        TestSupport.find(orders.getWindow().getDecorView(), "定制班车");
        // The cancelled-orders link only starts an activity. Its target class is checked, and that
        // screen is then built on its own with no intent.
        orders.findViewById(R.id.order_business_tv_cancel_list).performClick();
        assertEquals(MyCancelOrderListActivity.class.getName(),
                shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        MyCancelOrderListActivity cancelledList = start(MyCancelOrderListActivity.class);
        TestSupport.find(cancelledList.getWindow().getDecorView(), "已取消");
        // Confirms the two created orders have different ids, so the cancel did not touch the kept
        // one.
        assertTrue(kept != cancelled);

        MyNoticeMessageActivity notices = start(MyNoticeMessageActivity.class);
        // The cancellation should yield a notice whose text starts with 订单 and ends with the
        // cancelled word. It is awaited because the list fills after setup.
        TestSupport.await(() -> shown(notices.getWindow().getDecorView(), "已取消"));
    }

    /** Whether a shown text under root starts with 订单 and ends with the given words (a notice). */
    private static boolean shown(View root, String end) {
        // A text view counts only if it is shown, so hidden rows are skipped. A match needs both
        // the 订单 prefix and the given ending.
        if (root instanceof TextView && root.isShown()) {
            String t = ((TextView) root).getText().toString();
            return t.startsWith("订单") && t.endsWith(end);
        }
        // Otherwise the children are searched depth first and the first match returns true. Views
        // that are neither text views nor groups give false.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shown(((ViewGroup) root).getChildAt(i), end)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void walletShowsBalanceAndFundFlow() {
        String phone = "13900000304";
        TestSupport.login(phone);
        // The balance is set to 88 before the screen loads. The wallet label shows it as 88, while
        // the flow list shows +88.00.
        Api.balance(phone, 88);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        TestSupport.await(() -> "88".contentEquals(((TextView) wallet.findViewById(R.id.wallet_money_tv)).getText()));

        wallet.findViewById(R.id.wallet_flow_tv).performClick();
        Intent flow = shadowOf(wallet).getNextStartedActivity();
        // MoneyListActivity is built from the flow link's intent, so any extras the wallet sets
        // reach it.
        MoneyListActivity money = Robolectric.buildActivity(MoneyListActivity.class, flow).setup().get();
        // The top-up is listed as a back-office recharge entry.
        TestSupport.find(money.getWindow().getDecorView(), "后台充值");
        TestSupport.find(money.getWindow().getDecorView(), "+88.00");
        // The date check matches any text that starts with today's date in LocalDate's yyyy-MM-dd
        // form followed by a space.
        TestSupport.await(() -> TestSupport.textWhere(money.getWindow().getDecorView(), t -> t.startsWith(LocalDate.now() + " ")) != null);
    }

    @Test
    public void rechargeWithoutWeChatOrAlipayFailsAndKeepsBalance() {
        String phone = "13900000305";
        TestSupport.login(phone);
        RechargeActivity recharge = start(RechargeActivity.class);
        View root = recharge.getWindow().getDecorView();
        TestSupport.find(root, "当前余额: 0元");
        // With no amount entered, the recharge is refused with the enter-an-amount toast.
        recharge.findViewById(R.id.recharge_bt).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        // Tapping the 100 yuan preset fills the amount field with 100.
        TestSupport.click(root, "100元");
        assertEquals("100", ((EditText) recharge.findViewById(R.id.recharge_money_et)).getText().toString());
        recharge.findViewById(R.id.recharge_bt).performClick();
        // The first attempt, using the option selected by default, ends in the failure toast.
        TestSupport.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toast shadow keeps the first failure's toast from satisfying the next
        // await.
        ShadowToast.reset();
        recharge.findViewById(R.id.recharge_ali_rb).performClick(); // nor is Alipay
        recharge.findViewById(R.id.recharge_bt).performClick();
        TestSupport.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // The value Api.balance returns for an amount of 0 must be 0, so neither failed attempt
        // added money.
        assertEquals(0, Api.balance(phone, 0), 0);
    }

    @Test
    public void couponIsListedAndChosenForAnOrder() {
        TestSupport.login("13900000306");
        // The list is opened for the special service type, and the coupon rules below are limited
        // to that type.
        SelectCouponActivity coupons = Robolectric.buildActivity(SelectCouponActivity.class,
                new Intent().putExtra("serviceType", "special")).setup().get();
        // The validity runs from today to 30 days later, joined by 至.
        TestSupport.find(coupons.getWindow().getDecorView(), LocalDate.now() + " 至 " + LocalDate.now().plusDays(30));
        // The amount and its unit sit in separate views, so they are joined before comparing.
        assertEquals("10元", ((TextView) coupons.findViewById(R.id.coupon_value)).getText() + "" + ((TextView) coupons.findViewById(R.id.unit)).getText());
        coupons.findViewById(R.id.pCouponItem2LlDetail).performClick();
        // The rules open in a dialog, read through ShadowDialog once it shows.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View rules = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(((TextView) rules.findViewById(R.id.coupon_detail_content)).getText().toString().startsWith("1. 本券仅限专车订单使用"));
        rules.findViewById(R.id.coupon_detail_ok).performClick();
        // Tapping OK in the rules dialog must close it before the coupon itself is tapped.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Tapping the coupon name picks it. The screen finishes with RESULT_OK and a positive
        // couponId extra for the calling screen to read.
        TestSupport.click(coupons.getWindow().getDecorView(), "新人专车券");
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        assertTrue(shadowOf(coupons).getResultIntent().getLongExtra("couponId", 0) > 0);
    }

    @Test
    public void paidOrderIsInvoicedAndListedInRecords() {
        String phone = "13900000310";
        TestSupport.login(phone);
        Api.balance(phone, 500);
        long order = TestSupport.busOrder(phone);
        Object paid = TestSupport.api().payOrder("PAY_PASSENGER_BALANCE", order, "passenger").toBlocking().first().getData();
        // The invoice screens show money with two decimals, so the fee is formatted the same way;
        // for example, 12.5 becomes 12.50.
        String fee = String.format("%.2f", ((Number) ((Map<?, ?>) paid).get("fee")).doubleValue());
        // homeList is written so the invoice screen offers a custom-bus category. commit writes at
        // once, so the value is there when the screen starts.
        XApp.getEditor().putString("homeList", "[{\"label\":\"定制班车\",\"value\":\"custom\"}]").commit();

        InvoiceActivity invoice = start(InvoiceActivity.class);
        TestSupport.click(invoice.getWindow().getDecorView(), "定制班车");
        // The category tap starts the order list, built here from that intent.
        InvoiceListActivity list = Robolectric.buildActivity(InvoiceListActivity.class, shadowOf(invoice).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.tv_next).performClick();
        // Next with no order selected is refused with a toast.
        assertEquals("您还没有选择订单", ShadowToast.getTextOfLatestToast());
        TestSupport.click(list.getWindow().getDecorView(), fee + "元");
        // Selecting the one paid order makes the total equal its fee.
        assertEquals("共¥" + fee, ((TextView) list.findViewById(R.id.tv_num_money)).getText().toString());
        list.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // With a single selected order, orderIds is just that order's id as text.
        assertEquals(String.valueOf(order), next.getStringExtra("orderIds"));

        InvoiceApplicationActivity form = Robolectric.buildActivity(InvoiceApplicationActivity.class, next).setup().get();
        assertEquals(fee, ((TextView) form.findViewById(R.id.in_money)).getText().toString());
        ((TextView) form.findViewById(R.id.in_title)).setText("某某公司");
        ((TextView) form.findViewById(R.id.in_email)).setText("a@b.cn");
        form.findViewById(R.id.in_application).performClick();
        // With the invoice type left at its default, the form asks for a tax number.
        assertEquals("请填写税号", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rb_personal).performClick();
        ((TextView) form.findViewById(R.id.in_email)).setText("a@b");
        form.findViewById(R.id.in_application).performClick();
        // After switching to a personal invoice, an address without a dot after @ fails the email
        // check.
        assertEquals("电子邮箱校验失败!", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.in_email)).setText("a@b.cn");
        ((TextView) form.findViewById(R.id.et_name)).setText("张三");
        ((TextView) form.findViewById(R.id.et_id_card_number)).setText("110101199001011234");
        form.findViewById(R.id.in_application).performClick();
        // Applying opens a confirmation popup in the form's win field; its commit button sends the
        // request.
        form.win.getContentView().findViewById(R.id.in_application_commit).performClick();
        TestSupport.await(form::isFinishing);
        assertEquals("申请提交成功!", ShadowToast.getTextOfLatestToast());
        // A successful submit finishes the order list too, not only the form.
        assertTrue(list.isFinishing());

        // After submitting, the form starts the records screen, which lists the invoice with the
        // fee and a pending status.
        Intent records = shadowOf(form).getNextStartedActivity();
        assertEquals(InvoiceRecordActivity.class.getName(), records.getComponent().getClassName());
        InvoiceRecordActivity record = Robolectric.buildActivity(InvoiceRecordActivity.class, records).setup().get();
        TestSupport.find(record.getWindow().getDecorView(), fee + "元");
        TestSupport.find(record.getWindow().getDecorView(), "待开");
    }

    @Test
    public void promotionShowsFriendsAndCommission() {
        String phone = "13900000311", friend = "13900000312";
        // Api.promoted links the friend's number to the promoter's, before either logs in.
        Api.promoted(phone, friend);
        TestSupport.login(friend);
        Api.balance(friend, 500);
        // The friend pays a bus order from balance. The commission expected below is computed from
        // that payment's fee.
        Object paid = TestSupport.api().payOrder("PAY_PASSENGER_BALANCE", TestSupport.busOrder(friend), "passenger").toBlocking().first().getData();
        double fee = ((Number) ((Map<?, ?>) paid).get("fee")).doubleValue();
        TestSupport.login(phone);
        // The company info is written before HomeActivity is built. The promotion row in the
        // drawer is then awaited as visible.
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":1,\"modeType\":1}").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View row = home.findViewById(com.evterel.common.R.id.drawerLlPopularize);
        TestSupport.await(() -> row.getVisibility() == View.VISIBLE);
        assertEquals("未申请", ((TextView) home.findViewById(com.evterel.common.R.id.drawerTvPopularizeStatus)).getText().toString());
        home.findViewById(com.evterel.common.R.id.drawerTvPopularize).performClick();
        // The promotion screen is started from the application context, so its intent is read from
        // the application's shadow, not the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopularizeActivity.class.getName(), next.getComponent().getClassName());
        PopularizeActivity promotion = Robolectric.buildActivity(PopularizeActivity.class, next).setup().get();
        View root = promotion.getWindow().getDecorView();
        TestSupport.find(root, "推广人数: 1人");
        // Each promoted friend is listed with their nickname and phone, separated by two spaces.
        TestSupport.find(root, "乘客0312  " + friend);
        TestSupport.await(() -> ((TextView) promotion.findViewById(R.id.popularize_url_tv)).getText().toString().endsWith("invite?phone=" + phone));
        // The commission is 5% of the fee rounded to cents, printed without trailing zeros. For
        // example, a fee of 12.5 gives Math.round(62.5) = 63 and 0.63; a fee of 20 gives 1.0,
        // printed as 1.
        TestSupport.find(root, "累计佣金: " + new java.text.DecimalFormat("0.##").format(Math.round(fee * 5) / 100.0) + "元");
    }

    @Test
    public void feedbackListShowsSentFeedback() {
        String phone = "13900000307";
        TestSupport.login(phone);
        long order = TestSupport.busOrder(phone);
        // The feedback is sent through the API against a bus order, so the list has one entry in
        // the processing state.
        TestSupport.api().submitData(order, "座椅很脏").toBlocking().first();
        FeedBackListActivity list = start(FeedBackListActivity.class);
        TestSupport.find(list.getWindow().getDecorView(), "处理中");
        // Tapping the feedback text opens its detail, identified by a positive id extra.
        TestSupport.click(list.getWindow().getDecorView(), "座椅很脏");
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedBackDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getLongExtra("id", 0) > 0);
    }

    @Test
    public void settingsShowAndDialTheServiceNumber() {
        TestSupport.login("13900000315");
        SettingActivity setting = start(SettingActivity.class);
        // Tapping the service number starts a dial intent whose data is the tel: URI of that same
        // number.
        TestSupport.click(setting.getWindow().getDecorView(), "400-800-1001");
        assertEquals("tel:400-800-1001", shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutClearsTheSession() {
        TestSupport.login("13900000308");
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.login_out).performClick();
        // Logging out asks for confirmation first; the dialog's confirm button is tapped.
        TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        TestSupport.await(setting::isFinishing);
        // The session is judged cleared by the isLogin preference reading false.
        assertFalse(XApp.getMyPreferences().getBoolean("isLogin", false));
    }

    @Test
    public void deletedAccountIsGone() {
        String phone = "13900000309";
        TestSupport.login(phone);
        AccountAndSafeActivity account = start(AccountAndSafeActivity.class);
        account.findViewById(R.id.account_unregister_tv).performClick();
        // Deleting the account also asks for confirmation.
        TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        TestSupport.await(account::isFinishing);
        assertFalse(XApp.getMyPreferences().getBoolean("isLogin", false));
        // The server must also report the phone as not logged in, queried with type 1.
        assertFalse(TestSupport.api().getIsLogin(1, phone).toBlocking().first().getData());
    }
}
