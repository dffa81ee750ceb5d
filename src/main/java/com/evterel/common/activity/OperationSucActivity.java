/*
 * Shows a success page after an order action, with a message chosen by the type extra. A
 * one-second countdown then calls doNext() unless the button calls it first. doNext() stops the
 * timer and either closes the page or, for a paid order, opens the detail screen for the order
 * type through ARouter. The finish() override stops the timer on every exit.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class OperationSucActivity extends RxBaseActivity {

    TextView hint1, countDown;
    Button jump;

    Timer timer;

    long orderId;
    String orderType;

    TimerTask timerTask;
    /**
     * 0 取消订单
     * 1 支付成功
     * 2 下单成功
     * 3 取消成功
     */
    int type;
    /**
     * Counts down only while above 1, so the label shows 5 through 1.
     */
    private int time = 6;


    String hintText = "";
    String countDownSuffix = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cancel_suc;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);

        toolbar.setLeftBack(view -> {
            finish();
        });
        // The toolbar back arrow and the system back button both end in the overridden finish(),
        // which stops the timer.
        toolbar.setTitle("操作成功");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Every path that closes the page goes through here, so the timer never outlives the page.
        cancelTimer();
        super.finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Without extras, type is 0 (cancelled order) and orderId is 0.
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("orderId", 0L);
        orderType = getIntent().getStringExtra("orderType");

        hint1 = findViewById(R.id.hint_1);
        countDown = findViewById(R.id.count_down);
        jump = findViewById(R.id.direct_jump_btn);

        // A type outside 0 to 3 leaves hintText and the suffix empty.
        if (type == 0) {
            hintText = "订单取消成功";
            countDownSuffix = "秒后自动返回订单列表";
        } else if (type == 1) {
            hintText = "支付成功";
            countDownSuffix = "秒后自动查看等车情况";
        } else if (type == 2) {
            hintText = "下单成功";
            countDownSuffix = "秒后自动返回订单列表";
        } else if (type == 3) {
            hintText = "取消成功";
            countDownSuffix = "秒后自动返回";
        }

        hint1.setText(hintText);

        jump.setOnClickListener(view -> {
            doNext();
        });
        //倒计时几秒
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace with time = 6: the ticks at 0 to 4 seconds show 5 down to 1. At 5 seconds
                // time is 1, so doNext() runs.
                if (time > 1) {
                    time--;
                    runOnUiThread(() -> countDown.setText(time + countDownSuffix));
                } else {
                    doNext();
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    private void doNext() {
        // Stops the timer first, so a button press and a later tick cannot both run doNext().
        cancelTimer();
        if (type == 0) {
            finish();
        } else if (type == 1) {
            if (orderType.equals("country")) {

            } else if (orderType.equals("carpool")) {//拼车
                // Only the order id is set. The object is sent as a Gson JSON string under the key
                // that the target route reads. The cityline and custom-bus branches work the same
                // way.
                QuanoraBaseOrder quanoraBaseOrder = new QuanoraBaseOrder();
                quanoraBaseOrder.id = orderId;
                ARouter.getInstance().build("/pinche/PincheActivity")
                        .withString("pincheOrder", new Gson().toJson(quanoraBaseOrder))
                        .navigation();
                finish();
            } else if (orderType.equals("cityline")) {//班线
                CitylineOrder citylineOrder = new CitylineOrder();
                citylineOrder.orderId = orderId;
                ARouter.getInstance().build("/cityline/CitylineActivity")
                        .withString("citylineOrder", new Gson().toJson(citylineOrder))
                        .navigation();
                finish();
            } else if (orderType.equals("custom")) {//定制公交
                BusOrder busOrder = new BusOrder();
                busOrder.orderId = orderId;
                ARouter.getInstance().build("/dzbus/BusActivity").
                        withString("busOrder", new Gson().toJson(busOrder)).navigation();
                finish();
            }
        } else if (type == 2) {
            if (orderType.equals("chartered")) {//包车

            } else if (orderType.equals("rental")) {

            }
        } else if (type == 3) {
            finish();
        }
    }

    /**
     * Cancels both the Timer and its task.
     */
    private void cancelTimer() {
        timer.cancel();
        timerTask.cancel();
    }


    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
