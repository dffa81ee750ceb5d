/*
 * Shows a carpool order's current state: route, booking time, driver and vehicle, fee, refund and
 * action buttons, switching what is visible by the order's numeric status. The order arrives
 * either through the argument bundle before the view exists or through setPincheOrder later.
 * setPincheOrder stores it but renders only once onCreateView has bound the views, and
 * onCreateView renders the stored order itself. Cancel and location-refresh taps go to the host
 * through the ActFragmentBridge set with setBridge. When the driver has arrived, a one-second
 * Timer counts down the remaining wait on the UI thread and stops in onStop, on status 25, or when
 * the wait runs out.
 */
package com.garvoza.pinche.mvp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.projcet.hf.securitycenter.activity.CallPoliceActivity;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.RefundDetailActivity;
import com.evterel.common.utils.ViewUtil;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.pinche.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the latest order and the views it fills. Every click handler reads the pincheOrder field
 * at click time, so it acts on whichever order was set last.
 */
public class RunningFragment extends Fragment {

    LinearLayout topControl;
    LinearLayout driverCarInfoCon;
    TextView driveName;
    TextView driverStar;
    TextView carNumber;
    TextView carType;
    ImageView driverPhoto;

    LinearLayout callPolice;
    LinearLayout more;
    LinearLayout callService;
    LinearLayout callPhone;
    ImageView refresh_btn;
    LinearLayout cancelOrder;
    TextView hintText;
    LinearLayout reviewCon, countTimeCon;
    TextView totalFee;

    /**
     * Non-null while a wait countdown is scheduled; startCountDown checks it so that it never
     * starts a second one.
     */
    Timer timer;
    TimerTask timerTask;

    TextView countTimeTxt;
    private ImageView hintIv;

    /**
     * Last order handed in through arguments or setPincheOrder; while it is null nothing is
     * rendered.
     */
    PincheOrder pincheOrder;

    /**
     * Host callback; while it is null, cancel and refresh taps do nothing.
     */
    ActFragmentBridge bridge;

    TextView startStation, endStation, statusTime;
    /**
     * Server-relative photo path last requested from Glide; it starts empty, so the first
     * non-blank path is loaded.
     */
    String loadedImg = "";


    /**
     * Binds every view before rendering, because setPincheOrder returns early while driveName is
     * still null. The call at the end draws any order stored by setArguments or by an earlier
     * setPincheOrder.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.running_fragment, container, false);

        topControl = view.findViewById(R.id.top_control);
        driverCarInfoCon = view.findViewById(R.id.driver_car_info_con);
        driveName = view.findViewById(R.id.driver_name);
        driverStar = view.findViewById(R.id.driver_star);
        carNumber = view.findViewById(R.id.car_number);
        carType = view.findViewById(R.id.car_type);
        driverPhoto = view.findViewById(R.id.driver_photo);
        callPolice = view.findViewById(R.id.call_police);
        more = view.findViewById(R.id.more);
        callService = view.findViewById(R.id.call_service);
        callPhone = view.findViewById(R.id.call_phone);
        refresh_btn = view.findViewById(R.id.refresh_btn);
        cancelOrder = view.findViewById(R.id.cancel_order);
        hintText = view.findViewById(R.id.hint_text);
        countTimeCon = view.findViewById(R.id.count_time_con);
        hintIv = (ImageView) view.findViewById(R.id.hint_iv);
        startStation = (TextView) view.findViewById(R.id.start_station);
        endStation = (TextView) view.findViewById(R.id.end_station);
        statusTime = (TextView) view.findViewById(R.id.status_time);
        countTimeTxt = (TextView) view.findViewById(R.id.count_time);

        reviewCon = (LinearLayout) view.findViewById(R.id.review_con);

        totalFee = (TextView) view.findViewById(R.id.total_fee);

        // Attached once here rather than in setPincheOrder; it opens the feedback popup anchored
        // on the more button for the order held at click time.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showFeedBackPopupWindow(getContext(), more, pincheOrder.orderId);
            }
        });

        setPincheOrder(pincheOrder);

        return view;
    }

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void setArguments(Bundle args) {
        // A null bundle leaves any previously stored order in place.
        if (args == null) return;
        // The order must be stored as a Serializable under the key pincheOrder; it is only kept
        // here and is drawn later by onCreateView.
        pincheOrder = (PincheOrder) args.getSerializable("pincheOrder");
    }

    /**
     * Can be called before the view exists: the order is stored and rendering waits for
     * onCreateView. Each call first resets the shared views, then applies the status branch, then
     * the refund override, so later steps win over earlier ones.
     */
    public void setPincheOrder(PincheOrder data) {
        pincheOrder = data;
        if (driveName == null) return;

        if (pincheOrder == null) return;

        startStation.setText(pincheOrder.startStationName);
        endStation.setText(pincheOrder.endStationName);

        driveName.setText(pincheOrder.driverNickName);
        // A rating of exactly 0.0 is displayed as 5.0; any other value is shown as is.
        driverStar.setText("" + (pincheOrder.driverStar == 0.0 ? 5.0 : pincheOrder.driverStar));
        carNumber.setText(pincheOrder.vehicleNo);
        // Null parts become empty strings but the separating spaces stay, so a null brand with
        // model X and colour white gives " X white" with a leading space.
        carType.setText((pincheOrder.brand == null ? "" : pincheOrder.brand) + " " +
                (pincheOrder.model == null ? "" : pincheOrder.model)
                + " " + (pincheOrder.vehicleColor == null ? "" : pincheOrder.vehicleColor)
        );
        // Reset to orange on every call, because the countdown expiry turns the hint red.
        hintText.setTextColor(Color.parseColor("#F5A623"));
        driverCarInfoCon.setVisibility(View.VISIBLE);
        statusTime.setVisibility(View.VISIBLE);
        statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日", pincheOrder.bookTime)
                + " " + pincheOrder.timeSlot);
        hintIv.setVisibility(View.GONE);

        // Default cancel-button state from the server flag. Statuses 25, 30, 40, 45 and 55 hide
        // the button regardless, and it is also hidden when the wait countdown runs out.
        if (pincheOrder.isCancelButton == 1) {
            cancelOrder.setVisibility(View.VISIBLE);
        } else {
            cancelOrder.setVisibility(View.GONE);
        }

        // The status code picks the layout, and each branch's hint tells the stage: 10 not
        // started, 15 driver coming, 20 driver arrived, 25 on the trip, 30 and 40 finished, 35
        // missed, 45 and 55 cancelled. Status 5 hides the hint and the driver info. Any other
        // status keeps only the common fields set above.
        if (pincheOrder.status == 5) {
            driverCarInfoCon.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);

            hintText.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (pincheOrder.status == 10) {

            hintText.setVisibility(View.VISIBLE);
            hintText.setText("行程尚未开始");
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
        } else if (pincheOrder.status == 15) {

            hintText.setText("司机即将到达,请您耐心等候");
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
        } else if (pincheOrder.status == 20) {

            hintText.setText("司机已到达,请尽快上车");

            countTimeCon.setVisibility(View.VISIBLE);
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
            // This is the only status that starts the wait countdown. Repeated calls while it runs
            // add no timers, because startCountDown returns when a timer already exists.
            startCountDown();   //开始等待倒计时
        } else if (pincheOrder.status == 25) {

            // The trip has begun, so any wait countdown still running is cancelled.
            stopTimer();
            hintText.setText("请全程系好安全带");

            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);


            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
        } else if (pincheOrder.status == 30 || pincheOrder.status == 40) {

            hintText.setText("行程已结束");

            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            more.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
            // Status 30 offers the review entry and status 40 hides it; both show the fee.
            if (pincheOrder.status == 40) {
                reviewCon.setVisibility(View.GONE);
            } else {
                reviewCon.setVisibility(View.VISIBLE);
            }
            totalFee.setVisibility(View.VISIBLE);
            totalFee.setText("¥" + pincheOrder.money);
        } else if (pincheOrder.status == 35) {
            hintText.setText("您已错过行程,请联系客服");
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (pincheOrder.status == 45 || pincheOrder.status == 55) {

            hintText.setText("已取消");

            // Driver info stays visible for a cancelled order only when driverId is not 0.
            if (pincheOrder.driverId == 0) {
                driverCarInfoCon.setVisibility(View.GONE);
            }
            countTimeCon.setVisibility(View.GONE);

            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
            totalFee.setVisibility(View.VISIBLE);
            totalFee.setText("¥" + pincheOrder.money);
            more.setVisibility(View.GONE);
        }

        // Runs after the status branch, so a positive refund replaces any status hint. For
        // example, 12.5 is shown as 已退款 12.50元, and the refund icon appears so it can open the
        // refund detail screen.
        if (pincheOrder.refundMoney > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            hintText.setText("已退款 " + df.format(pincheOrder.refundMoney) + "元");
            hintIv.setVisibility(View.VISIBLE);
        }

        // Skips the load when the path is blank or equals loadedImg, so repeated calls with the
        // same order do not reload the photo.
        if (StringUtils.isNotBlank(pincheOrder.driverPhoto) && !TextUtils.equals(loadedImg, pincheOrder.driverPhoto)) {
            RequestOptions options = new RequestOptions().centerCrop().transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_pinche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // The stored path is appended to Config.IMG_SERVER; the image is cropped to a circle,
            // cached on disk, and shows a placeholder while it loads.
            Glide.with(this).load(Config.IMG_SERVER + pincheOrder.driverPhoto)
                    .apply(options)
                    .into(driverPhoto);

            loadedImg = pincheOrder.driverPhoto;
        }


        // All listeners from here on are reattached on every call.
        hintIv.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), RefundDetailActivity.class);
            intent.putExtra("type", RefundDetailActivity.PINCHE);
            // The refund screen receives orderId2, not orderId.
            intent.putExtra("orderId", pincheOrder.orderId2);
            startActivity(intent);
        });

        callPhone.setOnClickListener(v -> {
            PhoneUtil.callPrivacy(getActivity(),pincheOrder.orderId, pincheOrder.driverPhone);
        });

        callPolice.setOnClickListener(v -> {
            // Reads the stored AES password and session token from preferences, using the given
            // defaults when either is absent.
            String aeskey = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String token = XApp.getMyPreferences().getString("sp_token", "");

            // Copies driver, vehicle, route and order fields into the security-center order record
            // that is handed to MainDialog.
            SecOrderInfo secOrderInfo = new SecOrderInfo();
            secOrderInfo.orderId = pincheOrder.orderId;
            secOrderInfo.driverId = pincheOrder.driverId;
            secOrderInfo.driverName = pincheOrder.driverNickName;
            secOrderInfo.star = pincheOrder.driverStar;
            secOrderInfo.brand = pincheOrder.brand;
            secOrderInfo.model = pincheOrder.model;
            secOrderInfo.vehicleColor = pincheOrder.vehicleColor;
            secOrderInfo.vehicleNo = pincheOrder.vehicleNo;
            secOrderInfo.portraitPath = pincheOrder.driverPhoto;
            secOrderInfo.photo = pincheOrder.carPhoto;
            secOrderInfo.driverPhone = pincheOrder.driverPhone;
            //预约时间
            secOrderInfo.appointTime = pincheOrder.bookTime;
            //预约上车地点
            secOrderInfo.appointAddress = pincheOrder.getStartAddr();
            secOrderInfo.endAddress = pincheOrder.getEndAddr();
            //订单号
            secOrderInfo.orderNo = pincheOrder.orderNo;
            //服务类型名称
            secOrderInfo.serviceType = pincheOrder.serviceType;
            //订单状态
            secOrderInfo.status = pincheOrder.status;
            // Passes the passenger id, app key, credentials, the order id cast to int, the order
            // record, the passenger phone and name, the last known address and coordinates, the QQ
            // and WX app ids and both hosts, then opens CallPoliceActivity.
            new MainDialog(getActivity(),
                    EmUtil.getPasId(),
                    Config.APP_KEY,
                    aeskey, token, (int) pincheOrder.orderId,
                    secOrderInfo,
                    XApp.getMyPreferences().getString("passenger_phone", ""),
                    EmUtil.getLastLoc().address,
                    EmUtil.getLastLoc().latitude,
                    EmUtil.getLastLoc().longitude,
                    Config.QQ_APP_ID,
                    Config.WX_APP_ID,
                    XApp.getMyPreferences().getString("passenger_name", ""),
                    Config.HOST,
                    Config.H5_HOST);
            Intent intent = new Intent(getActivity(), CallPoliceActivity.class);
            startActivity(intent);
        });

        // Handles police-button taps by filling a SecOrderInfo from the current order,
        // constructing MainDialog with it, then starting CallPoliceActivity.
        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aeskey = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");

                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = pincheOrder.driverId;
                secOrderInfo.driverName = pincheOrder.driverNickName;
                secOrderInfo.star = pincheOrder.driverStar;
                secOrderInfo.brand = pincheOrder.brand;
                secOrderInfo.model = pincheOrder.model;
                secOrderInfo.vehicleColor = pincheOrder.vehicleColor;
                secOrderInfo.vehicleNo = pincheOrder.vehicleNo;
                secOrderInfo.portraitPath = pincheOrder.driverPhoto;
                secOrderInfo.photo = pincheOrder.carPhoto;
                secOrderInfo.driverPhone = pincheOrder.driverPhone;
                //预约时间
                secOrderInfo.appointTime = pincheOrder.bookTime;
                //预约上车地点
                secOrderInfo.appointAddress = pincheOrder.getStartAddr();
                secOrderInfo.endAddress = pincheOrder.getEndAddr();
                //订单号
                secOrderInfo.orderNo = pincheOrder.orderNo;
                //服务类型名称
                secOrderInfo.serviceType = pincheOrder.serviceType;
                //订单状态
                secOrderInfo.status = pincheOrder.status;
                secOrderInfo.orderId = pincheOrder.orderId;
                new MainDialog(getActivity(),
                        EmUtil.getPasId(),
                        Config.APP_KEY,
                        aeskey, token, (int) pincheOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude,
                        EmUtil.getLastLoc().longitude,
                        Config.QQ_APP_ID,
                        Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", ""),
                        Config.HOST,
                        Config.H5_HOST);
                Intent intent = new Intent(getActivity(), CallPoliceActivity.class);
                startActivity(intent);
            }
        });

        // Dials the company phone number of the order held at tap time.
        callService.setOnClickListener(v -> PhoneUtil.call(getActivity(), pincheOrder.companyPhone));

        // The cancellation itself is left to the host activity.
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

        // Opens the review screen with the order id, the driver photo path and the driver name.
        reviewCon.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), EvaActivity.class);
            intent.putExtra("orderId", pincheOrder.orderId);
            intent.putExtra("driverPhoto", pincheOrder.driverPhoto);
            intent.putExtra("driverName", pincheOrder.driverNickName);
            startActivity(intent);
        });
    }


    /**
     * Counts down to arriveTime plus waitMinute minutes; for example, arrival at T with a 5-minute
     * wait gives a deadline of T + 300000 ms. If that deadline has already passed, the timeout
     * hint is shown at once instead of a timer being scheduled.
     */
    private void startCountDown() {
        // Allows only one countdown at a time: an existing timer means ticks are already being
        // scheduled.
        if (timer != null) return;

        stopTimer();

        // startTime holds the deadline and endTime holds the current time.
        long startTime = pincheOrder.arriveTime + pincheOrder.waitMinute * 60 * 1000;
        long endTime = System.currentTimeMillis();

        if (startTime > endTime) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Counts whole seconds left, truncated. 125 s gives minute 2 and second 5,
                    // shown as 02:05, and 600 s shows 10:00 because minutes of 10 or more are not
                    // padded.
                    long left = (startTime - System.currentTimeMillis()) / 1000;
                    if (left > 0) {
                        long minute = left / 60;
                        long second = left % 60;

                        // The task runs on the Timer thread, so view updates go through
                        // runOnUiThread; if the fragment has no activity, the tick's update is
                        // dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                countTimeTxt.setText(
                                        (minute >= 10 ? minute : "0" + minute)
                                                + ":"
                                                + (second >= 10 ? second : "0" + second));

                            });
                        }

                    } else {
                        // Time is up: stop ticking, hide the cancel button and the countdown, and
                        // turn the hint red to say the driver may now cancel without penalty.
                        stopTimer();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                cancelOrder.setVisibility(View.GONE);
                                countTimeCon.setVisibility(View.GONE);
                                hintText.setText("等候已超时，司机可以无责取消订单");
                                hintText.setTextColor(Color.parseColor("#E05E68"));
                            });
                        }
                    }
                }
            };
            // The first tick fires immediately, then every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        } else {
            // The deadline had already passed when this status was rendered, so the timeout hint
            // is shown directly without a timer.
            countTimeCon.setVisibility(View.GONE);
            hintText.setText("等候已超时，司机可以无责取消订单");
            hintText.setTextColor(Color.parseColor("#E05E68"));
        }
    }


    /**
     * Stops the countdown when the fragment stops. It starts again only when setPincheOrder is
     * called with status 20.
     */
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    /**
     * Cancels the Timer and its task and clears timer, so that startCountDown can schedule again.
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

}
