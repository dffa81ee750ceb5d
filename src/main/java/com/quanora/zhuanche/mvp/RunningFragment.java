/*
 * Shows the driver, car, addresses and a status hint for a running ride order, with phone,
 * feedback, cancel, fee and location-refresh actions. The host pushes the order through
 * setZhuancheOrder and setOrderDetail renders it. onViewCreated renders again, so an order set
 * before the views existed appears once they are bound. Status codes 10, 15, 20, 25 and 40 each
 * pick the hint text and which buttons show. Click handlers read the stored order when they run,
 * and cancel and refresh go through the ActFragmentBridge.
 */
package com.quanora.zhuanche.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evterel.common.utils.ViewUtil;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.activity.FeeDetailActivity;
import com.quanora.zhuanche.widget.CustomTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RunningFragment extends Fragment {

    ImageView driverPhoto;
    TextView driveName;
    TextView driverStar;
    TextView carNumber;
    TextView carType;
    TextView startPlace;
    TextView endPlace;
    LinearLayout callPolice;
    private LinearLayout more;
    LinearLayout callService;
    LinearLayout callPhone;
    LinearLayout cancelOrder;
    ImageView refresh_btn;
    private TextView prise;
    TextView hintText;
    TextView orderType;

    /**
     * Latest order from the host. Every click handler except cancel and refresh reads it when the
     * click happens, so it must be set before the user taps.
     */
    ZhuancheOrder zhuancheOrder;

    /**
     * Photo path of the last Glide request, kept so repeated renders of the same order do not
     * reload the image.
     */
    public String loadedImg;

    private LinearLayout llEnd;

    ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * A call made before onCreateView binds llEnd is ignored rather than stored.
     */
    public void SetHideEnd(boolean hide) {
        if (llEnd != null) {
            llEnd.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays an order that setZhuancheOrder received while the views were still null.
        setOrderDetail(zhuancheOrder);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mmView =
                inflater.inflate(R.layout.fragment_zhuanche_running, container, false);
        driveName = mmView.findViewById(R.id.driver_name);
        driverStar = mmView.findViewById(R.id.driver_star);
        carNumber = mmView.findViewById(R.id.car_number);
        carType = mmView.findViewById(R.id.car_type);
        driverPhoto = mmView.findViewById(R.id.driver_photo);
        callPolice = mmView.findViewById(R.id.call_police);
        more = mmView.findViewById(R.id.more);
        llEnd = mmView.findViewById(R.id.ll_end);
        callService = mmView.findViewById(R.id.call_service);
        callPhone = mmView.findViewById(R.id.call_phone);
        refresh_btn = mmView.findViewById(R.id.refresh_btn);
        cancelOrder = mmView.findViewById(R.id.cancel_order);
        prise = mmView.findViewById(R.id.prise);
        hintText = mmView.findViewById(R.id.hint_text);

        startPlace = mmView.findViewById(R.id.start_place);
        endPlace = mmView.findViewById(R.id.end_place);
        orderType = mmView.findViewById(R.id.order_type);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the feedback popup anchored to the more button for the current order id.
                ViewUtil.showFeedBackPopupWindow(getContext(), more, zhuancheOrder.orderId);
            }
        });

        callPhone.setOnClickListener(v -> PhoneUtil.callPrivacy(getActivity(), zhuancheOrder.orderId, zhuancheOrder.driverPhone));

        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");
                // Copies the driver, vehicle and trip details of the current order into a
                // SecOrderInfo for the security dialog.
                SecOrderInfo info = new SecOrderInfo();
                info.driverId = zhuancheOrder.driverId;
                info.driverName = zhuancheOrder.driverNickName;
                info.star = zhuancheOrder.getDriverStar();
                info.brand = zhuancheOrder.vehicleVo.brand;
                info.model = zhuancheOrder.vehicleVo.model;
                info.vehicleColor = zhuancheOrder.vehicleVo.vehicleColor;
                info.vehicleNo = zhuancheOrder.vehicleVo.vehicleNo;
                info.portraitPath = zhuancheOrder.getDriverPhoto();
                info.photo = zhuancheOrder.vehicleVo.photo;
                info.driverPhone = zhuancheOrder.driverPhone;
                info.appointTime = zhuancheOrder.bookTime;
                info.appointAddress = zhuancheOrder.getStartAddr();
                info.endAddress = zhuancheOrder.getEndAddr();
                info.orderNo = zhuancheOrder.orderNo;
                info.serviceType = zhuancheOrder.serviceType;
                info.status = zhuancheOrder.status;
                info.orderId = zhuancheOrder.orderId;

                new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, key, token,
                        (int) zhuancheOrder.orderId, info, XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", "")
                        , Config.HOST, Config.H5_HOST);
                // Opens CallPoliceActivity with no extras.
                Intent i = new Intent(getActivity(), CallPoliceActivity.class);
                startActivity(i);
            }
        });

        callService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(getActivity(), zhuancheOrder.companyPhone);
            }
        });

        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bridge != null) {
                    bridge.cancelOrder();
                }
            }
        });

        prise.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), FeeDetailActivity.class);
            // The fee screen gets the finished flag and the order id; the id must be present, so
            // zhuancheOrder must already be set.
            intent.putExtra("isFinish", true);
            intent.putExtra("orderId", zhuancheOrder.orderId);
            startActivity(intent);
        });

        refresh_btn.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        return mmView;

    }

    /**
     * Stores the order before rendering. If the views are not bound yet, setOrderDetail returns
     * early and onViewCreated renders it later.
     */
    public void setZhuancheOrder(ZhuancheOrder zhuancheOrder) {
        this.zhuancheOrder = zhuancheOrder;
        setOrderDetail(zhuancheOrder);
    }

    private void setOrderDetail(ZhuancheOrder order) {
        // Views are bound only in onCreateView, so an earlier call draws nothing.
        if (driveName == null)
            return;
        // Checks the field, not the parameter; both callers pass the field, so they are the same
        // object.
        if (zhuancheOrder == null) {
            return;
        }
        // Skips drawing while the fragment is detached from its activity.
        if (isAdded()) {
            driveName.setText(order.driverNickName);
            // A rating of 0 is shown as 5.0; any other value is printed as it is.
            driverStar.setText("" + (order.getDriverStar() == 0 ? 5.0 : order.getDriverStar()));
            carNumber.setText(order.getCarNumber());
            carType.setText(order.getCarType());
            // The price is hidden by default and only the status-40 branch shows it again.
            prise.setVisibility(View.GONE);

            if (order.status == 10) {
                Calendar now = Calendar.getInstance();
                // bookTime is in seconds and is converted to milliseconds; the 1000L literal makes
                // the product long arithmetic.
                now.setTimeInMillis(order.bookTime * 1000L);
                // The hint is the month-day date, the weekday from the Calendar, the AM/PM marker
                // from pattern "a" in the default locale, then HH:mm and a departure suffix.
                hintText.setText(TimeUtil.getTime("MM月dd日", order.bookTime * 1000L) + " " +
                        CustomTimePickerDialog.getWeekDay(now) + " "
                        + new SimpleDateFormat("a").format(new Date(order.bookTime * 1000L))
                        + TimeUtil.getTime("HH:mm", order.bookTime * 1000L) + "出发");
                callService.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                cancelOrder.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                callPolice.setVisibility(View.GONE);
            } else if (order.status == 15) {
                hintText.setText("司机即将到达,请您耐心等候");
                callService.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                cancelOrder.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                callPolice.setVisibility(View.GONE);
            } else if (order.status == 20) {
                hintText.setText("司机已到达预约地,请尽快上车");
                callService.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                cancelOrder.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
                callPolice.setVisibility(View.GONE);
            } else if (order.status == 25) {
                hintText.setText("请全程系好安全带");
                callPolice.setVisibility(View.VISIBLE);
                callService.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                more.setVisibility(View.VISIBLE);
                cancelOrder.setVisibility(View.GONE);
            } else if (order.status == 40) {
                hintText.setText("行程已结束");
                callService.setVisibility(View.VISIBLE);
                more.setVisibility(View.VISIBLE);
                callPolice.setVisibility(View.VISIBLE);
                callPhone.setVisibility(View.VISIBLE);
                cancelOrder.setVisibility(View.GONE);
                prise.setVisibility(View.VISIBLE);
                // The fee is prefixed with ¥ only when orderFee is present; otherwise the price
                // view keeps its earlier text.
                if (order.orderFee != null) {
                    prise.setText("¥" + order.orderFee.shouldPay);
                }
            }

            // Runs after the status branch, so a prepaid order hides cancel whatever its status.
            if (order.prepayment) {
                //预付费了, 不让取消了
                cancelOrder.setVisibility(View.GONE);
            }
            startPlace.setText(order.getStartAddress());
            endPlace.setText(order.getEndAddress());
            orderType.setText("专车");

            // A blank path leaves the current image or placeholder in place. A path equal to
            // loadedImg is not loaded again.
            if (StringUtils.isNotBlank(order.getDriverPhoto()) && !TextUtils.equals(loadedImg, order.getDriverPhoto())) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransform())
                        .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // Glide.with(this) ties the request to the fragment's lifecycle. The URL is
                // IMG_SERVER followed by the stored photo path, cropped into a circle and cached
                // on disk.
                Glide.with(this)
                        .load(Config.IMG_SERVER + order.getDriverPhoto())
                        .apply(options)
                        .into(driverPhoto);
                // Recorded as soon as the request is made, so a failed load is not retried for the
                // same path.
                loadedImg = order.getDriverPhoto();
            }
        }
    }
}
