/*
 * Drives the pay sheet against the test backend: a logged-in passenger gets a bus order, and the
 * confirm screen opens in pay mode. The sheet's channels are then tried in turn, and the same
 * sheet dialog is reused after it closes, so clicks on its views still reach the screen's
 * handlers. A failed Alipay and an empty balance must leave the screen open. Once the server
 * balance is raised, paying by balance finishes the screen and starts the success screen, whose
 * jump button opens the order flow. The last step calls the SDK callback directly to check that a
 * success code also leads to the success screen.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.component.entity.BusOrder;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.mvp.dzbus.FlowActivity;
import com.google.gson.Gson;
import com.swwx.paymax.PayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Api;

/** The pay sheet of PayBaseActivity, through the bus order screen that extends it: Alipay (never installed here), then balance and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class PayBaseActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any login, order or balance call below.
        TestSupport.server();
    }

    @Test
    public void alipayFailsAndBalancePaysOnlyWhenItCoversTheFare() {
        String phone = "13900000051";
        TestSupport.login(phone);
        long orderId = TestSupport.busOrder(phone);
        // The success intent checked later must carry this same order id, so it is kept in a
        // local.
        Intent intent = new Intent().putExtra("order_id", orderId).putExtra("type", DZBusConfirmOrderActivity.PAY_ORDER);
        DZBusConfirmOrderActivity pay = Robolectric.buildActivity(DZBusConfirmOrderActivity.class, intent).setup().get();
        // Finding the start station on screen shows the order has loaded before the pay button is
        // pressed.
        TestSupport.find(pay.getWindow().getDecorView(), "杭州东站");
        pay.findViewById(R.id.btn_to_pay).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.alipay_pay_tv).performClick();
        assertFalse(sheet.isShowing()); // a channel picked closes the sheet, so no later cancel reports a failure
        TestSupport.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        sheet.findViewById(R.id.yue_pay_tv).performClick(); // a new passenger has no balance
        TestSupport.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // Gives the passenger a balance of 500 on the server, which the test relies on to cover
        // the fare.
        Api.balance(phone, 500);
        sheet.findViewById(R.id.yue_pay_tv).performClick();
        TestSupport.await(pay::isFinishing);
        Intent suc = shadowOf(pay).getNextStartedActivity();
        assertEquals(OperationSucActivity.class.getName(), suc.getComponent().getClassName());
        // The success screen gets the operation type and the order id; the jump below depends on
        // that order id.
        assertEquals(1, suc.getIntExtra("type", 0));
        assertEquals(orderId, suc.getLongExtra("orderId", 0));

        OperationSucActivity done = Robolectric.buildActivity(OperationSucActivity.class, suc).setup().get();
        done.findViewById(R.id.direct_jump_btn).performClick(); // on to the paid bus order
        // The jump starts its activity from the application context, so its intent is read from
        // the application's shadow and not from the success screen's.
        Intent flow = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), flow.getComponent().getClassName());
        // The order travels as JSON, so it is parsed back before the ids are compared.
        assertEquals(orderId, new Gson().fromJson(flow.getStringExtra("busOrder"), BusOrder.class).orderId);

        ((PayBaseActivity) pay).paymaxCallback.onPayFinished(new PayResult(2000)); // a Lakala payment the SDK reports paid
        // Peeking waits for a started activity without taking it, so the assertion below can still
        // read it.
        TestSupport.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(OperationSucActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
