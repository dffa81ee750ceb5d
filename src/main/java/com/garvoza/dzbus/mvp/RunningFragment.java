/*
 * Shows one bus order's trip screen: stations, driver and vehicle, ride code, seats, and
 * status-dependent hints and buttons. The order arrives through the arguments bundle or
 * setBusOrder. onCreateView binds the views and then replays setBusOrder, which returns early
 * until views exist, so either order of calls fills the screen. Each setBusOrder call re-derives
 * visibility from status and refund and re-registers click handlers that read the current order
 * when clicked. When the driver has arrived and an arrival time is set, a java.util.Timer counts
 * down the wait window on a background thread; onStop and other statuses cancel it. Cancel and
 * location refresh are handed to an ActFragmentBridge host.
 */
package com.garvoza.dzbus.mvp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.projcet.hf.securitycenter.activity.CallPoliceActivity;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.PassengerInfoActivity;
import com.evterel.common.activity.RefundDetailActivity;
import com.evterel.common.utils.ViewUtil;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.ALineDetailActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is also the click listener for the station-detail icon, the only view registered
 * with this.
 */
public class RunningFragment extends Fragment implements View.OnClickListener {

    /**
     * Current order, set from the arguments or from setBusOrder; the click handlers read it at
     * click time, not when they are registered.
     */
    BusOrder busOrder;

    LinearLayout topControl;//顶部控制器
    LinearLayout driverCarInfoCon;//司机车辆信息
    TextView driveName;//司机昵称
    TextView driverStar;//司机评分文本
    TextView carNumber;//车牌号
    private TextView statusCode;//验票码
    TextView carType;//车辆信息
    ImageView driverPhoto;//司机照片
    LinearLayout callPolice;//报警
    LinearLayout callService;//客服
    LinearLayout callPhone;//联系司机
    private LinearLayout more;//点击更多
    ImageView refresh_btn; //刷新位置
    LinearLayout cancelOrder;//能否取消订单
    TextView hintText;//提示信息
    private ImageView hintIv;//退款详情
    LinearLayout countTimeCon;//计时器布局
    private ImageView ivStationDetail;
    TextView startStation;
    TextView endStation;
    TextView statusTime;
    TextView countTimeTxt;//计时器
    /**
     * A non-null timer marks a live countdown, and startCountDown returns early while it is set.
     */
    Timer timer;
    TimerTask timerTask;

    LinearLayout reviewCon;//评价布局
    TextView totalFee;//总费用

    /**
     * The seat panel is shown only when the order lists at least one seat.
     */
    private FrameLayout dzBusRunningFragmentFlSeats;
    private TextView dzBusRunningFragmentTvSeats;

    boolean loadedImg = false;//是否加载了图片

    /**
     * Inflates the layout and caches each view, then calls setBusOrder with any order already set,
     * so the screen fills once views exist.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dzbus_running_fragment, viewGroup, false);
        topControl = view.findViewById(R.id.top_control);
        driverCarInfoCon = view.findViewById(R.id.driver_car_info_con);
        driveName = view.findViewById(R.id.driver_name);
        driverStar = view.findViewById(R.id.driver_star);
        carNumber = view.findViewById(R.id.car_number);
        statusCode = view.findViewById(R.id.status_code);
        carType = view.findViewById(R.id.car_type);
        driverPhoto = view.findViewById(R.id.driver_photo);
        callPolice = view.findViewById(R.id.call_police);
        callService = view.findViewById(R.id.call_service);
        callPhone = view.findViewById(R.id.call_phone);
        more = view.findViewById(R.id.more);
        refresh_btn = view.findViewById(R.id.refresh_btn);
        cancelOrder = view.findViewById(R.id.cancel_order);
        hintText = view.findViewById(R.id.hint_text);
        hintIv = view.findViewById(R.id.hint_iv);
        countTimeCon = view.findViewById(R.id.count_time_con);
        ivStationDetail = view.findViewById(R.id.iv_station_detail);
        startStation = view.findViewById(R.id.start_station);
        endStation = view.findViewById(R.id.end_station);
        statusTime = view.findViewById(R.id.status_time);
        countTimeTxt = view.findViewById(R.id.count_time);
        reviewCon = view.findViewById(R.id.review_con);
        totalFee = view.findViewById(R.id.total_fee);
        dzBusRunningFragmentFlSeats = view.findViewById(R.id.dzBusRunningFragmentFlSeats);
        dzBusRunningFragmentTvSeats = view.findViewById(R.id.dzBusRunningFragmentTvSeats);
        ivStationDetail.setOnClickListener(this);
        loadedImg = false;

        setBusOrder(busOrder);

        // Opens the feedback popup anchored on the more button, using the order id read at click
        // time.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.showFeedBackPopupWindow(getContext(), more, busOrder.orderId);
            }
        });

        return view;
    }

    /**
     * Optional host callback; cancel and refresh taps do nothing while it is null.
     */
    ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Pulls the order from the "busOrder" serializable extra; a null bundle leaves any existing
     * order unchanged.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args == null) {
            return;
        }

        busOrder = (BusOrder) args.getSerializable("busOrder");
    }

    /**
     * Stores the order first, so it is kept even when the views are not ready, and then redraws
     * the card from it.
     */
    public void setBusOrder(BusOrder busOrder) {
        this.busOrder = busOrder;

        // Views are bound only in onCreateView; until then the order is just stored, and
        // onCreateView replays it.
        if (driveName == null) {
            return;
        }

        // A null order leaves the current screen state as it is.
        if (busOrder == null) {
            return;
        }
        // Seat count is the number of comma-separated entries in sorts, so "3,4,7" gives 3; an
        // empty or null string gives 0 and hides the seat panel.
        int seatCount = 0;
        if (!TextUtils.isEmpty(busOrder.sorts)) {
            seatCount = busOrder.sorts.split(",").length;
        }

        if (seatCount > 0) {
            dzBusRunningFragmentTvSeats.setText("座位:" + seatCount);
            dzBusRunningFragmentFlSeats.setVisibility(View.VISIBLE);
            // Opens the passenger info screen for this order; the listener is set again on every
            // redraw.
            dzBusRunningFragmentFlSeats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PassengerInfoActivity.class);
                    intent.putExtra("type", "country");
                    intent.putExtra("orderId", busOrder.orderId);
                    startActivity(intent);

                }
            });
        } else {
            dzBusRunningFragmentFlSeats.setVisibility(View.GONE);
        }

        startStation.setText(busOrder.startStationName);
        endStation.setText(busOrder.endStationName);
        driveName.setText(busOrder.driverNickName);
        // A star value of 0 is shown as "5.0"; any other value is shown in its plain string form.
        driverStar.setText(busOrder.driverStar == 0 ? "5.0" : ("" + busOrder.driverStar));
        carNumber.setText(busOrder.vehicleNo);
        // A missing brand, model or colour becomes an empty string, and the separating spaces are
        // kept, so a null model still leaves two spaces between brand and colour.
        String carTypeStr = (busOrder.brand == null ? "" : busOrder.brand) + " " +
                (busOrder.model == null ? "" : busOrder.model) + " " +
                (busOrder.vehicleColor == null ? "" : busOrder.vehicleColor);
        carType.setText(carTypeStr);
        statusCode.setText(busOrder.rideCode);
        // The hint colour is reset to orange on each call, since the wait-timeout path switches it
        // to red.
        hintText.setTextColor(Color.parseColor("#F5A623"));
        statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime));
        // The refund icon and the fee start hidden; the status branches and the refund check below
        // turn them on.
        hintIv.setVisibility(View.GONE);
        totalFee.setVisibility(View.GONE);

        // The server flag decides the cancel button; statuses 10, 15/25 and 30/35/45 hide it again
        // below.
        if (busOrder.isCancelButton == 1) {
            cancelOrder.setVisibility(View.VISIBLE);
        } else {
            cancelOrder.setVisibility(View.GONE);
        }

        // Only status 8 with a recorded arrival time keeps a countdown; every other state cancels
        // any running one.
        if (busOrder.status != 8 || busOrder.arriveTime == 0) {
            stopTimer();
        }

        // Each branch below sets the hint and which contact buttons show; an unlisted status
        // changes nothing beyond the defaults set above.
        if (busOrder.status == 5) {//司机已接单
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("行程尚未开始");
            statusTime.setVisibility(View.VISIBLE);
            driverCarInfoCon.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
        } else if (busOrder.status == 6) {//司机已出发
            hintText.setText("车辆即将进站，请您耐心等候");
            driverCarInfoCon.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            statusTime.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
        } else if (busOrder.status == 8) {//司机已到达

            // An arrival time of 0 means there is no countdown yet; the hint says ticket checking
            // is about to start.
            if (busOrder.arriveTime == 0) {
                hintText.setText("司机已到达，请耐心等候,即将开始验票");
                driverCarInfoCon.setVisibility(View.VISIBLE);
                countTimeCon.setVisibility(View.GONE);

                callPolice.setVisibility(View.VISIBLE);
                callService.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                statusTime.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
            } else {
                hintText.setText("司机已到达，请尽快上车");
                statusTime.setVisibility(View.VISIBLE);
                driverCarInfoCon.setVisibility(View.VISIBLE);
                countTimeCon.setVisibility(View.VISIBLE);

                callPolice.setVisibility(View.VISIBLE);
                callService.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);

                // Starts the wait countdown; further redraws in this state keep the running timer
                // instead of restarting it.
                startCountDown();
            }
        } else if (busOrder.status == 10) {//乘客已上车

            hintText.setText("前方到站");
            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
            more.setVisibility(View.VISIBLE);
        } else if (busOrder.status == 15 ||
                busOrder.status == 25) {//已完成 待评价 已支付
            hintText.setText("行程已结束");
            statusTime.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);

            // The review entry shows only for status 15; status 25 hides it.
            reviewCon.setVisibility(busOrder.status == 25 ? View.GONE : View.VISIBLE);
            totalFee.setVisibility(View.VISIBLE);
            // The fee is printed as the yuan sign followed by the raw money value, with no fixed
            // decimals.
            totalFee.setText("¥" + busOrder.money);
            more.setVisibility(View.VISIBLE);
        } else if (busOrder.status == 20) {//乘客爽约
            hintText.setText("您已错过本次班车,请联系客服");
            statusTime.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (busOrder.status == 30 || busOrder.status == 35 || busOrder.status == 45) {//已取消
            hintText.setText("已取消");
            statusTime.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
            totalFee.setVisibility(View.VISIBLE);
            totalFee.setText("¥" + busOrder.money);
            more.setVisibility(View.GONE);
        }

        // A positive refund overrides whatever hint the status branch wrote and reveals the
        // refund-detail icon; for example, 12.5 shows as "已退款 12.50元".
        if (busOrder.refundMoney > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            hintText.setText("已退款 " + decimalFormat.format(busOrder.refundMoney) + "元");
            hintIv.setVisibility(View.VISIBLE);
        }

        // loadedImg keeps later refreshes from reloading the photo; it is cleared only when the
        // view is recreated, so a changed photo path is not picked up.
        if (StringUtils.isNotBlank(busOrder.driverPhoto) && !loadedImg) {
            // Circle-cropped driver photo with a placeholder; DiskCacheStrategy.ALL caches both
            // the source and the transformed image.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_dzbus_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // The photo path is appended to the configured image server prefix.
            Glide.with(this)
                    .load(Config.IMG_SERVER + busOrder.driverPhoto)
                    .apply(options)
                    .into(driverPhoto);

            loadedImg = true;
        }

        // The refund detail screen is keyed by orderId2, not orderId.
        hintIv.setOnClickListener(v -> {
            //进入退款详情
            Intent intent = new Intent(getContext(), RefundDetailActivity.class);
            intent.putExtra("type", RefundDetailActivity.BANCHE);
            intent.putExtra("orderId", busOrder.orderId2);
            startActivity(intent);
        });

        // Passes the order id and the driver phone to the privacy-call helper.
        callPhone.setOnClickListener(v -> {
            PhoneUtil.callPrivacy(getActivity(), busOrder.orderId, busOrder.driverPhone);
        });

        callPolice.setOnClickListener(v -> {
            String aesPW = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String sp_token = XApp.getMyPreferences().getString("sp_token", "");

            // Snapshot of order, driver and vehicle data handed to the security dialog.
            SecOrderInfo secOrderInfo = new SecOrderInfo();
            secOrderInfo.orderId = busOrder.orderId;
            secOrderInfo.driverId = busOrder.driverId;
            secOrderInfo.driverName = busOrder.driverNickName;
            secOrderInfo.star = busOrder.driverStar;
            secOrderInfo.brand = busOrder.brand;
            secOrderInfo.model = busOrder.model;
            secOrderInfo.vehicleColor = busOrder.vehicleColor;
            secOrderInfo.vehicleNo = busOrder.vehicleNo;
            secOrderInfo.portraitPath = busOrder.driverPhoto;
            secOrderInfo.photo = busOrder.carPhoto;
            secOrderInfo.driverPhone = busOrder.driverPhone;
            secOrderInfo.appointTime = busOrder.bookTime;
            secOrderInfo.appointAddress = busOrder.getStartAddr();
            secOrderInfo.endAddress = busOrder.getEndAddr();
            secOrderInfo.orderNo = busOrder.orderNo;
            secOrderInfo.serviceType = busOrder.serviceType;
            secOrderInfo.status = busOrder.status;

            // The dialog gets the passenger id, stored preference values, the last known location
            // and the order id cast to int; the police-call screen is started right after.
            new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPW, sp_token, (int) busOrder.orderId,
                    secOrderInfo, XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,XApp.getMyPreferences().getString("passenger_name", ""),
                    Config.HOST, Config.H5_HOST);
            startActivity(new Intent(getActivity(), CallPoliceActivity.class));
        });
        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aesPW = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String sp_token = XApp.getMyPreferences().getString("sp_token", "");

                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = busOrder.driverId;
                secOrderInfo.driverName = busOrder.driverNickName;
                secOrderInfo.star = busOrder.driverStar;
                secOrderInfo.brand = busOrder.brand;
                secOrderInfo.model = busOrder.model;
                secOrderInfo.vehicleColor = busOrder.vehicleColor;
                secOrderInfo.vehicleNo = busOrder.vehicleNo;
                secOrderInfo.portraitPath = busOrder.driverPhoto;
                secOrderInfo.photo = busOrder.carPhoto;
                secOrderInfo.driverPhone = busOrder.driverPhone;
                secOrderInfo.appointTime = busOrder.bookTime;
                secOrderInfo.appointAddress = busOrder.getStartAddr();
                secOrderInfo.endAddress = busOrder.getEndAddr();
                secOrderInfo.orderNo = busOrder.orderNo;
                secOrderInfo.serviceType = busOrder.serviceType;
                secOrderInfo.status = busOrder.status;
                secOrderInfo.orderId = busOrder.orderId;


                new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPW, sp_token, (int) busOrder.orderId,
                        secOrderInfo, XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,XApp.getMyPreferences().getString("passenger_name", ""),
                        Config.HOST, Config.H5_HOST);
                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });

        // Dials the operating company's phone number taken from the order.
        callService.setOnClickListener(v -> {
            PhoneUtil.call(getActivity(), busOrder.companyPhone);
        });
        // Cancellation and location refresh go to the host through the bridge; with no bridge the
        // tap is ignored.
        cancelOrder.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.cancelOrder();
            }
        });
        refresh_btn.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });
        // Opens the review screen with the order id and the driver's photo and name.
        reviewCon.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), EvaActivity.class);
            intent.putExtra("orderId", busOrder.orderId);
            intent.putExtra("driverPhoto", busOrder.driverPhoto);
            intent.putExtra("driverName", busOrder.driverNickName);
            startActivity(intent);
        });
    }

    /**
     * Counts down from the arrival time plus waitMinute minutes. For example, waitMinute 5 gives a
     * deadline 300000 ms after arrival. If the deadline has already passed, it shows the timeout
     * state at once and starts no timer.
     */
    private void startCountDown() {
        // A running timer means the countdown is already live; returning here keeps a redraw from
        // restarting it.
        if (timer != null) {
            return;
        }
        stopTimer();
        // The deadline is an absolute wall-clock time, so a restarted countdown resumes from the
        // same point.
        final long max = busOrder.arriveTime + busOrder.waitMinute * 60 * 1000;
        if (max > System.currentTimeMillis()) {//没有超时
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Remaining whole seconds are recomputed from the clock on each tick, so a
                    // late tick does not drift the display.
                    final long time = (max - System.currentTimeMillis()) / 1000;
                    if (time > 0) {
                        // With 125 s left, m is 2 and s is 5, and the text reads "02:05".
                        final long m = time / 60; //分
                        final long s = time % 60;  //秒

                        // The task runs on the Timer thread, so UI updates are posted to the UI
                        // thread; they are skipped when the fragment is detached.
                        if (getActivity() != null) {
                            // Minutes and seconds are zero-padded to two digits; minutes above 99
                            // print in full.
                            getActivity().runOnUiThread(() -> countTimeTxt.setText((m >= 10 ? (m + "") : ("0" + m)) + ":" + (s >= 10 ? (s + "") : ("0" + s))));
                        }

                    } else {
                        // At zero, the timer cancels itself, hides the countdown and the cancel
                        // button, and turns the hint red with the timeout text.
                        stopTimer();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                countTimeCon.setVisibility(View.GONE);
                                cancelOrder.setVisibility(View.GONE);
                                hintText.setText("等候已超时，司机可以无责取消订单");
                                hintText.setTextColor(Color.parseColor("#E05E68"));
                            });
                        }
                    }
                }
            };
            // The first tick runs immediately, then one runs every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        } else {
            // The deadline had already passed when the countdown was called, so the timeout state
            // is shown directly.
            countTimeCon.setVisibility(View.GONE);
            hintText.setText("等候已超时，司机可以无责取消订单");
            hintText.setTextColor(Color.parseColor("#E05E68"));
        }
    }

    /**
     * Stops the countdown when the fragment stops; a later setBusOrder in the arrived state
     * restarts it against the same deadline.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    /**
     * Cancelling a java.util.Timer ends its thread and discards any scheduled ticks.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timer = null;
        }
    }

    /**
     * Handles the station-detail icon: opens line detail for the order's schedule, passing the
     * schedule id as a string, both stations' names and ids, and needCar set to true.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), ALineDetailActivity.class);
        intent.putExtra("needCar", true);
        intent.putExtra("id", String.valueOf(busOrder.scheduleId));
        intent.putExtra("start", busOrder.startStationName);
        intent.putExtra("startId", busOrder.startStationId);
        intent.putExtra("end", busOrder.endStationName);
        intent.putExtra("endId", busOrder.endStationId);
        startActivity(intent);
    }
}
