/*
 * Shows a carpool order that is waiting for payment and runs its payment countdown, pay action and
 * cancel action. Each onResume fetches the order by the "orderId" intent extra. If the fetched
 * status is 1, the views are filled, a one-second countdown to the payment deadline starts, and
 * the pay and cancel handlers are bound. Any other status hands the order as JSON to FlowActivity
 * and closes this screen. After a successful payment, or an OK result from the cancel screen, the
 * code calls ActManager with JumpUtil's jump class, opens OperationSucActivity with type 1 or 3,
 * and finishes.
 */
package com.garvoza.pinche.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.ActManager;
import com.evterel.component.entity.FinishEvent;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.mvp.pinche.FlowActivity;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/pinche/CreateInfoActivity")
public class CreateInfoActivity extends PayBaseActivity {
    TextView leftTime;
    TextView price;
    Button toPay;
    Button cancel;

    /**
     * Null until the first fetch returns. The price click checks for null, and the countdown is
     * started only after this field is set.
     */
    PincheOrder pincheOrder;

    /**
     * The timer and its task are created together in startTimer and cleared together in
     * cancelTimer, so only one countdown runs at a time.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TextView pinchePayTvUseDate;
    private TextView pinchePayTvUseTime;
    TextView startCity;
    TextView endCity;
    TextView startPlace;
    TextView endPlace;
    TextView inputPhone;
    TextView editNumber;
    TextView inputRemark;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_pay;
    }

    @Override
    public void initToolBar() {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle("待支付");
        cusToolbar.setLeftBack(view -> finish());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        pinchePayTvUseDate = (TextView) findViewById(R.id.pinchePayTvUseDate);
        pinchePayTvUseTime = (TextView) findViewById(R.id.pinchePayTvUseTime);
        startCity = (TextView) findViewById(R.id.start_city);
        endCity = (TextView) findViewById(R.id.end_city);
        startPlace = (TextView) findViewById(R.id.start_place);
        endPlace = (TextView) findViewById(R.id.end_place);
        inputPhone = (TextView) findViewById(R.id.input_phone);
        editNumber = (TextView) findViewById(R.id.edit_number);
        inputRemark = (TextView) findViewById(R.id.input_remark);
        price = (TextView) findViewById(R.id.price);
        // Opens the fee breakdown page. The base price is the total minus both extra fees: money
        // 50, pickUpFee 5 and dropOffFee 3 give basePrice=42.
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pincheOrder != null) {
                    WebActivity.goWebActivityByUrl(CreateInfoActivity.this,
                            R.string.carpool_fee_detail,
                            Config.H5_HOST + "#/pcOrderDetails"
                                    + "?startStationName=" + pincheOrder.startStationName
                                    + "&endStationName=" + pincheOrder.endStationName
                                    + "&basePrice=" + (pincheOrder.money - pincheOrder.pickUpFee - pincheOrder.dropOffFee)
                                    + "&startExtraPrice=" + pincheOrder.pickUpFee
                                    + "&endExtraPrice=" + pincheOrder.dropOffFee);
                }
            }
        });
        leftTime = (TextView) findViewById(R.id.left_time);
        toPay = (Button) findViewById(R.id.to_pay);
        cancel = (Button) findViewById(R.id.cancel);
        // Posted on every creation of this screen; PincheMainActivity subscribes to it and closes
        // itself.
        EventBus.getDefault().post(new FinishEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is fetched on every resume, not only once, so coming back from another screen
        // picks up a changed status. A missing extra gives id 0.
        long orderId = getIntent().getLongExtra("orderId", 0);
        queryOrderInfo(orderId);
    }

    @Override
    protected void paySuc(long orderId) {
        if (payDialog != null) {
            payDialog.dismiss();
        }

        // Posted to the button's view queue so the navigation runs on the main thread after the
        // dialog has been dismissed; it reads the id from the stored order rather than from the
        // parameter.
        toPay.post(new Runnable() {
            @Override
            public void run() {
                ActManager.getInstance().finishTopFromTargetActivity(CreateInfoActivity.this, JumpUtil.getJumpClass());
                Intent intent = new Intent(CreateInfoActivity.this, OperationSucActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("orderId", pincheOrder.orderId);
                intent.putExtra("orderType", "carpool");
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Nothing changes on failure, so the pay button stays bound and the countdown keeps running
     * for another attempt.
     */
    @Override
    protected void payFailed(long orderId) {

    }

    /**
     * Counts down the remaining payment time every second; when it runs out, shows a timeout dialog.
     */
    private void startTimer() {
        // Any earlier countdown is cancelled first, because each resume fetch calls this again.
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Remaining seconds are the creation time in seconds plus the allowed minutes
                // times 60, minus now. For example, created=1000, payMinute=15 and now=1500 give
                // 400, which shows as "06分40秒". This runs on the Timer thread, so view updates go
                // through runOnUiThread.
                long Second = pincheOrder.created + pincheOrder.payMinute * 60 - System.currentTimeMillis() / 1000;
                LogUtil.e("leftSec", "leftSec-->" + Second);
                if (Second > 0) {

                    final long mins = Second / 60;

                    final long second = Second % 60;

                    // Each part is zero-padded only below 10; minutes are not capped, so 75
                    // minutes shows as "75分".
                    runOnUiThread(() -> leftTime.setText((mins < 10 ? "0" + mins : "" + mins) + "分" + (second < 10 ? "0" + second : "" + second) + "秒"));
                } else {
                    // The countdown is stopped before the dialog is posted, so the timeout dialog
                    // appears only once.
                    cancelTimer();
                    runOnUiThread(() -> {
                        leftTime.setText("支付已超时，请重新下单");
                        AlertDialog dialog = new AlertDialog.Builder(CreateInfoActivity.this)
                                .setMessage("支付已超时，请重新下单")
                                .setPositiveButton("确定", (dialogInterface, i) -> {
                                    finish();
                                }).create();
                        // Dismissing by back or an outside touch also finishes the screen, not
                        // only the positive button.
                        dialog.setOnDismissListener(dialogInterface -> finish());
                        dialog.show();
                    });
                }
            }
        };
        // The first tick comes after one second, so the time label keeps its layout text until
        // then.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the countdown; the next onResume fetches again and restarts it,
        // computing the time from the order's created time, not from a local counter.
        cancelTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread; the
     * subscription is added to mRxManager.
     */
    private void queryOrderInfo(final long orderId) {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getOrderInfo(orderId)
                .map(new HttpResultFunc2<PincheOrder>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this,
                true,
                false,
                new HaveErrSubscriberListener<PincheOrder>() {
                    @Override
                    public void onNext(PincheOrder pincheOrder) {
                        // The requested id is written into the response so that later pay, cancel
                        // and success navigation use it.
                        pincheOrder.orderId = orderId;
                        CreateInfoActivity.this.pincheOrder = pincheOrder;
                        // Status 1 is handled here as awaiting payment; any other status goes to
                        // FlowActivity.
                        if (pincheOrder.status == 1) {

                            startCity.setText(pincheOrder.startStationName);
                            endCity.setText(pincheOrder.endStationName);
                            pinchePayTvUseDate.setText(getUseDate(pincheOrder));
                            pinchePayTvUseTime.setText(pincheOrder.timeSlot);
                            startPlace.setText(pincheOrder.startAddress);
                            endPlace.setText(pincheOrder.endAddress);
                            inputPhone.setText(pincheOrder.passengerPhone);
                            editNumber.setText(pincheOrder.ticketNumber + "");
                            inputRemark.setText(pincheOrder.orderRemark);
                            // Two fixed decimals, for example 42.5 shows as "¥42.50".
                            price.setText("¥" + new DecimalFormat("0.00").format(pincheOrder.money));
                            startTimer();
                            // The listeners are set again on every fetch; each set replaces the
                            // one before.
                            toPay.setOnClickListener(view -> showPayDialog(orderId, pincheOrder.money));

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(CreateInfoActivity.this, CancelActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("orderType", "carpool");
                                    // Request code 1014 is matched in onActivityResult.
                                    startActivityForResult(intent, 1014);
                                }
                            });
                        } else {
                            Intent intent = new Intent(CreateInfoActivity.this, FlowActivity.class);
                            intent.putExtra("pincheOrder", new Gson().toJson(pincheOrder));
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // Any error code closes the screen.
                        finish();
                    }
                })));
    }

    /**
     * Formats bookTime, which is in seconds and is multiplied by 1000 for milliseconds, as
     * yyyy-MM-dd, and appends " (今天)" when it falls on the current day.
     */
    private String getUseDate(PincheOrder pincheOrder) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
        Calendar bookCalendar = Calendar.getInstance();
        bookCalendar.setTimeInMillis(pincheOrder.bookTime * 1000L);
        // Year and day-of-year are both compared, so the same calendar day in another year does
        // not count as today.
        int bookDay = bookCalendar.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = nowCalendar.get(Calendar.YEAR) == bookCalendar.get(Calendar.YEAR);
        return TimeUtil.getTime("yyyy-MM-dd", pincheOrder.bookTime * 1000L) + (sameYear && nowDay == bookDay ? " (今天)" : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1014 leaves the screen; other results leave it as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1014) {
                ActManager.getInstance().finishTopFromTargetActivity(this, JumpUtil.getJumpClass());
                Intent intent = new Intent(this, OperationSucActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                finish();
            }
        }
    }
}
