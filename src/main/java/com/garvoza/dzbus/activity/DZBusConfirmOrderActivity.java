/*
 * Shows a bus ticket order screen in one of two modes, chosen by the "type" extra. In
 * CONFIRM_ORDER mode it builds a new order from a serialized QueryLineListBean, prices the chosen
 * passenger count locally, validates the phone and calls createDzBusOrder. In PAY_ORDER mode it
 * loads an existing order by "order_id", shows it read-only and runs a once-per-second payment
 * countdown. A successful create relaunches this same activity in PAY_ORDER mode with the returned
 * id and finishes the confirm instance. Payment goes through showPayDialog and the paySuc hook
 * from PayBaseActivity, and cancellation goes through CancelActivity, whose result is handled in
 * onActivityResult.
 */
package com.garvoza.dzbus.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.common.CommonService;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EmojiWatcher;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;

import java.text.DecimalFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/dzbus/DZBusConfirmOrderActivity")
public class DZBusConfirmOrderActivity extends PayBaseActivity implements View.OnClickListener {

    private CusToolbar cusToolbar;
    private TextView tvStartCity, tvEndCity, tvArriveTime, tvPassengerNum, tvStartAddress, tvEndAddress, tvTimeCountDown;
    private TextView tvRefuseTicketInfo, tvPassengerInfo, tvMoney, btnCancelOrder, tvLookUserAgreement;
    private EditText edtPutPhoneNum, edtMark;
    private ImageView imgPassengerNumCon, imgPassengerNumAdd;
    private Button btnToPay;
    private LinearLayout llBottomAction, llBottomAgreement, lyAgreement;
    private ImageView ivAgreement, ivStationDetail;
    /**
     * Either CONFIRM_ORDER or PAY_ORDER, fixed in initViews; decides which views and listeners are
     * set up and which branch the pay button takes.
     */
    private int type;
    /**
     * Used only in PAY_ORDER mode; it is 0 when the extra is absent and is sent to getBusOrder and
     * CancelActivity.
     */
    private long orderId;
    /**
     * Null until getOrderDetail succeeds; the pay button checks it, so a tap before loading does
     * nothing.
     */
    private BusOrder busOrder;
    /**
     * Created only in PAY_ORDER mode, so it stays null in CONFIRM_ORDER mode; onDestroy checks for
     * that.
     */
    private Handler handler;
    public static final int CONFIRM_ORDER = 0;
    public static final int PAY_ORDER = 1;
    /**
     * Seconds left to pay, computed in bindData from cancelsTime and decremented once per handler
     * message.
     */
    private long totalTime;
    /**
     * Passenger count in CONFIRM_ORDER mode; it starts at 1, never drops below 1, and feeds both
     * setMoney and createDzBusOrder.
     */
    private int num;
    /**
     * Set only in CONFIRM_ORDER mode; station detail, the passenger buttons and setMoney all read
     * it, so those paths assume that mode.
     */
    private QueryLineListBean listBean;
    private DecimalFormat decimalFormat;
    private Dialog payDialog;

    @Override
    public int getLayoutId() {
        return R.layout.dzbus_activity_confirm_order;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // An intent without a "type" extra opens the create-order form.
        type = getIntent().getIntExtra("type", CONFIRM_ORDER);
        orderId = getIntent().getLongExtra("order_id", 0L);
        decimalFormat = new DecimalFormat("0.00");
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(type == CONFIRM_ORDER ? R.string.confirm_order : R.string.wait_pay);

        tvStartCity = findViewById(R.id.tv_start_city);
        tvEndCity = findViewById(R.id.tv_end_city);
        tvArriveTime = findViewById(R.id.tv_arrive_time);
        edtPutPhoneNum = findViewById(R.id.edt_put_phone_num);
        imgPassengerNumCon = findViewById(R.id.img_passenger_num_con);
        tvPassengerNum = findViewById(R.id.tv_passenger_num);
        imgPassengerNumAdd = findViewById(R.id.img_passenger_num_add);
        edtMark = findViewById(R.id.edt_mark);
        ivStationDetail = findViewById(R.id.iv_station_detail);
        tvLookUserAgreement = findViewById(R.id.tv_look_user_agreement);
        tvRefuseTicketInfo = findViewById(R.id.tv_refuse_ticket_info);
        tvPassengerInfo = findViewById(R.id.tv_passenger_info);
        tvMoney = findViewById(R.id.tv_money);
        btnToPay = findViewById(R.id.btn_to_pay);
        lyAgreement = findViewById(R.id.ly_agreement);
        tvTimeCountDown = findViewById(R.id.tv_time_count_down);
        btnCancelOrder = findViewById(R.id.btn_cancel_order);
        ivAgreement = findViewById(R.id.iv_agreement);
        tvEndAddress = findViewById(R.id.tv_end_address);
        tvStartAddress = findViewById(R.id.tv_start_address);
        llBottomAgreement = findViewById(R.id.ll_bottom_agreement);
        llBottomAction = findViewById(R.id.ll_bottom_action);

        ImageView ivStart = findViewById(R.id.iv_start);

        ImageView ivEnd = findViewById(R.id.iv_end);

        btnToPay.setOnClickListener(this);
        if (type == CONFIRM_ORDER) {
            btnToPay.setText("下单");

            imgPassengerNumCon.setOnClickListener(this);
            imgPassengerNumAdd.setOnClickListener(this);

            tvTimeCountDown.setVisibility(View.GONE);
            llBottomAction.setVisibility(View.VISIBLE);
            llBottomAgreement.setVisibility(View.VISIBLE);
            btnCancelOrder.setVisibility(View.GONE);

            imgPassengerNumCon.setVisibility(View.VISIBLE);
            imgPassengerNumAdd.setVisibility(View.VISIBLE);


            tvLookUserAgreement.setOnClickListener(this);
            tvRefuseTicketInfo.setOnClickListener(this);
            tvPassengerInfo.setOnClickListener(this);

            ivAgreement.setOnClickListener(this);
            // The count is reset to 1 before setMoney shows the first price.
            num = 1;

            ivStationDetail.setOnClickListener(this);
            ivStationDetail.setVisibility(View.VISIBLE);
            // The caller must pass a QueryLineListBean under "queryLineListBean", because every
            // following read dereferences it.
            listBean = (QueryLineListBean) getIntent().getSerializableExtra("queryLineListBean");

            tvStartCity.setText(listBean.startStationName);
            tvEndCity.setText(listBean.endStationName);
            tvStartAddress.setText(listBean.startAddress);
            tvEndAddress.setText(listBean.endAddress);
            // The agreement starts accepted, so the pay button is enabled until the user unchecks
            // it in onClick.
            ivAgreement.setSelected(true);
            // listBean.time is in seconds; the long multiplier converts it to milliseconds for
            // TimeUtil without int overflow, e.g. 3600 becomes 3600000.
            tvArriveTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", listBean.time * 1000L));
            // Prefills the phone saved under "passenger_phone", or an empty field if none is
            // stored.
            String phoneNum = XApp.getMyPreferences().getString("passenger_phone", "");
            edtPutPhoneNum.setText(phoneNum);
            edtPutPhoneNum.addTextChangedListener(new EmojiWatcher(edtPutPhoneNum));
            edtMark.addTextChangedListener(new EmojiWatcher(edtMark));
            ivStart.setVisibility(View.GONE);
            ivEnd.setVisibility(View.GONE);

            setMoney();
        } else {

            ivStart.setVisibility(View.GONE);
            ivEnd.setVisibility(View.GONE);
            ivStationDetail.setVisibility(View.GONE);

            btnToPay.setText("去支付");

            btnCancelOrder.setOnClickListener(this);

            btnCancelOrder.setVisibility(View.VISIBLE);
            llBottomAction.setVisibility(View.GONE);
            llBottomAgreement.setVisibility(View.GONE);

            imgPassengerNumCon.setVisibility(View.GONE);
            imgPassengerNumAdd.setVisibility(View.GONE);


            tvTimeCountDown.setVisibility(View.VISIBLE);
            // TYPE_NULL keeps the soft keyboard from opening, so the loaded phone and remark
            // cannot be edited in pay mode.
            edtPutPhoneNum.setInputType(InputType.TYPE_NULL);
            edtMark.setInputType(InputType.TYPE_NULL);
            // Lets a long loaded remark wrap over several lines.
            edtMark.setSingleLine(false);

            // Each message takes one second off totalTime. While time remains it redraws minutes
            // and seconds and posts the next message 1000 ms later, e.g. 125 becomes 124 and shows
            // 2 min 4 s. At zero it stops rescheduling and shows the timeout dialog. bindData
            // starts the loop.
            handler = new Handler(msg -> {
                totalTime--;
                if (totalTime <= 0) {
                    showDialog();
                } else {
                    long minute = totalTime / 60L;
                    long second = totalTime % 60L;
                    tvTimeCountDown.setText("剩余" + minute + "分" + second + "秒");
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                return true;
            });
            getOrderDetail();
        }
    }

    private void getOrderDetail() {
        // Requests the order on the io scheduler and delivers the mapped BusOrder on the main
        // thread, where it is stored and bound.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBusOrder(orderId)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        MySubscriber sub = new MySubscriber<>(this, true, true,
                new HaveErrSubscriberListener<BusOrder>() {
                    @Override
                    public void onNext(BusOrder myResponse) {
                        busOrder = myResponse;
                        bindData();
                    }

                    // Failures are ignored, so the views stay empty and no countdown starts.
                    @Override
                    public void onError(int code) {
                    }
                });
        // createOrder hands its subscription to the same mRxManager.
        mRxManager.add(observable.subscribe(sub));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages stops the countdown, so it cannot update views or open the
        // dialog after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void bindData() {
        tvStartCity.setText(busOrder.startStationName);
        tvEndCity.setText(busOrder.endStationName);

        // The first two address entries are used as start and end; with fewer than two, the
        // station names fill both fields.
        if (busOrder.orderAddressVos.size() >= 2) {
            tvStartAddress.setText(busOrder.orderAddressVos.get(0).address);
            tvEndAddress.setText(busOrder.orderAddressVos.get(1).address);
        } else {
            tvStartAddress.setText(busOrder.startStationName);
            tvEndAddress.setText(busOrder.endStationName);
        }

        if (!TextUtils.isEmpty(busOrder.orderRemark)) {
            edtMark.setText(busOrder.orderRemark);
        }

        // bookTime is in seconds, like listBean.time in confirm mode.
        tvArriveTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime * 1000L));
        edtPutPhoneNum.setText(busOrder.passengerPhone);
        tvPassengerNum.setText(String.valueOf(busOrder.ticketNumber));
        // The server amount is shown as is, not through decimalFormat as setMoney does.
        tvMoney.setText("¥" + busOrder.money);
        // Orders whose channelAlias is "system" get no countdown, and the handler is never started
        // for them.
        if (TextUtils.equals(busOrder.channelAlias, "system")) {
            tvTimeCountDown.setVisibility(View.GONE);
        } else { //倒计时显示
            // cancelsTime is an epoch deadline in seconds, so current millis are divided to match.
            // A deadline 900 s ahead gives 900, or 15 minutes.
            totalTime = busOrder.cancelsTime - System.currentTimeMillis() / 1000;
            // An order already past its deadline goes straight to the timeout dialog.
            if (totalTime <= 0) { //已超时
                showDialog();
            } else {
                // The first message is sent at once and decrements before drawing, so the first
                // value shown is totalTime minus one.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * However the dialog closes, by the button or by dismissal such as back, the activity
     * finishes, so an expired order cannot stay open.
     */
    private void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("支付已超时，请重新下单")
                .setPositiveButton("确定", (dialog, which) -> finish()).create();
        alertDialog.setOnDismissListener(dialog -> finish());
        alertDialog.show();
    }


    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * Maps the three text views to a title resource and a content key for WebActivity; any other
     * id returns without opening a page.
     */
    private void jumpToWeb(int id) {
        int title;
        String key;
        if (id == R.id.tv_passenger_info) {
            title = R.string.passengerCreateCountryOrderNotes;
            key = "passengerCreateCountryOrderNotes";
        } else if (id == R.id.tv_refuse_ticket_info) {
            title = R.string.passengerCountryRefund;
            key = "passengerCountryRefund";
        } else if (id == R.id.tv_look_user_agreement) {
            title = R.string.passengerCreateCountryOrderService;
            key = "passengerCreateCountryOrderService";
        } else {
            return;
        }
        WebActivity.goWebActivity(this, title, key);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks are separate ifs, not else-ifs, but each view id matches only one of them.
        if (id == R.id.iv_station_detail) {
            // Passes the route and station ids from listBean; the icon is visible only in confirm
            // mode.
            Intent intent2 = new Intent(this, ALineDetailActivity.class);
            intent2.putExtra("id", String.valueOf(listBean.id));
            intent2.putExtra("start", listBean.startStationName);
            intent2.putExtra("startId", listBean.startId);
            intent2.putExtra("end", listBean.endStationName);
            intent2.putExtra("endId", listBean.endId);
            startActivity(intent2);
        }
        if (id == R.id.tv_passenger_info || id == R.id.tv_refuse_ticket_info || id == R.id.tv_look_user_agreement) {
            jumpToWeb(id);
        }
        // The count stops at 1. The add button is re-enabled in case it was disabled at the seat
        // limit.
        if (id == R.id.img_passenger_num_con) {
            if (num > 1) {
                num--;
            }
            imgPassengerNumAdd.setClickable(true);
            imgPassengerNumAdd.setImageResource(R.mipmap.c_add_num);
            setMoney();
        }
        if (id == R.id.img_passenger_num_add) {
            // With restrict equal to 1 there is no upper bound. Otherwise the count is capped at
            // listBean.seats, and reaching it disables the add button, e.g. seats 3 makes 2 go to
            // 3 and greys the button.
            if (listBean.restrict == 1) {
                ++num;
            } else {
                if (num < listBean.seats) {
                    num++;
                    if (num == listBean.seats) {
                        imgPassengerNumAdd.setClickable(false);
                        imgPassengerNumAdd.setImageResource(R.mipmap.c_add_num_sub);
                    }
                }
            }
            setMoney();
        }
        if (id == R.id.btn_cancel_order) {
            cancelOrder();
        }
        if (id == R.id.btn_to_pay) {
            if (type == CONFIRM_ORDER) {
                // Rejects an empty field or one still holding the literal prompt text.
                if (TextUtils.isEmpty(edtPutPhoneNum.getText()) || TextUtils.equals("请输入电话", edtPutPhoneNum.getText())) {
                    ToastUtil.showMessage(this, "请输入乘车人电话号码");
                    return;
                }
                if (!CommonUtil.isMobileNO(edtPutPhoneNum.getText().toString())) {
                    ToastUtil.showMessage(this, "请输入正确的手机号码");
                    return;
                }
                createOrder();
            } else {
                // In pay mode the dialog opens only after the order has loaded.
                if (busOrder != null) {
                    showPayDialog(busOrder.orderId, busOrder.money);
                }
            }
        }
        // Toggling the agreement swaps the icon and button background; setClickable(false) keeps
        // the pay button from reaching onClick until the agreement is checked again.
        if (id == R.id.iv_agreement) {
            if (ivAgreement.isSelected()) {
                ivAgreement.setSelected(false);
                ivAgreement.setImageResource(R.mipmap.c_decline);
                btnToPay.setBackgroundResource(R.drawable.shape_grey_btn);
                btnToPay.setClickable(false);
            } else {
                ivAgreement.setSelected(true);
                ivAgreement.setImageResource(R.mipmap.c_confirm);
                btnToPay.setBackgroundResource(R.drawable.shape_green_btn);
                btnToPay.setClickable(true);
            }
        }
    }

    /**
     * Request code 100 is not checked in onActivityResult, which acts on any RESULT_OK.
     */
    private void cancelOrder() {
        Intent intent = new Intent(this, CancelActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", "country");
        startActivityForResult(intent, 100);
    }

    /**
     * Price is ticket times count, formatted to two decimals, e.g. ticket 12 and 3 passengers show
     * ¥36.00.
     */
    private void setMoney() {
        tvPassengerNum.setText(String.valueOf(num));
        tvMoney.setText("¥" + decimalFormat.format(listBean.ticket * num));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CancelActivity is started for a result here, so RESULT_OK means the cancel
        // finished; a success screen of type 3 is shown and this screen closes.
        if (resultCode == RESULT_OK) {
            ActManager.getInstance().finishTopFromTargetActivity(DZBusConfirmOrderActivity.this, JumpUtil.getJumpClass());
            Intent intent = new Intent(this, OperationSucActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the chosen stations, ids, line, passenger count, phone and remark, with the fixed
     * literal arguments passed as they stand.
     */
    private void createOrder() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .createDzBusOrder(listBean.startId
                        , listBean.endId
                        , listBean.id
                        , "passenger"
                        , listBean.lineId
                        , num
                        , edtPutPhoneNum.getText().toString()
                        , edtMark.getText().toString()
                        , "custom", "", "")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Only the success path is handled here.
        MySubscriber sub = new MySubscriber<>(this, true, false,
                new NoErrSubscriberListener<Long>() {
                    // The Long is the new order id. Reopening this activity in PAY_ORDER mode lets
                    // the same screen show the countdown and payment, and finishing removes the
                    // confirm instance from the back stack.
                    @Override
                    public void onNext(Long myResponse) {
                        RequestUtil.requestCityCount();
                        ActManager.getInstance().finishTopFromTargetActivity(DZBusConfirmOrderActivity.this, JumpUtil.getJumpClass());
                        Intent intent = new Intent(DZBusConfirmOrderActivity.this, DZBusConfirmOrderActivity.class);
                        intent.putExtra("order_id", myResponse);
                        intent.putExtra("type", PAY_ORDER);
                        startActivity(intent);
                        finish();
                    }
                });
        mRxManager.add(observable.subscribe(sub));
    }

    /**
     * Overrides the PayBaseActivity hook. Posting through a view runs the navigation on the main
     * thread, and the success screen gets type 1 with the paid order id.
     */
    @Override
    protected void paySuc(long orderId) {
        tvArriveTime.post(() -> {
            Intent intent = new Intent(DZBusConfirmOrderActivity.this, OperationSucActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", "custom");
            startActivity(intent);
            finish();
        });
    }
}
