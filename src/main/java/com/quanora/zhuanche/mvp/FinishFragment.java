/*
 * Shows a finished ride: the driver's name, rating, plate and circular avatar, the start and end
 * addresses, the total fee, the coupon discount and the amount to pay. The order can arrive before
 * or after the view exists. setZhuancheOrder stores it and renders only while the fragment is
 * added, and onViewCreated renders any order already stored. Tapping the pay label asks the bridge
 * to show its payment dialog, and tapping the fee opens FeeDetailActivity for the order.
 */
package com.quanora.zhuanche.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.Config;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.activity.FeeDetailActivity;

import java.text.DecimalFormat;

public class FinishFragment extends Fragment implements View.OnClickListener {
    private ActFragmentBridge bridge;

    private ImageView payBottomDialogIvAvatar;
    private TextView payBottomDialogTvName;
    private TextView payBottomDialogTvNumber;
    private TextView payBottomDialogTvStar;
    private TextView startPlace;
    private TextView endPlace;
    private TextView money;
    private TextView coupon;
    private TextView payTv;
    private ZhuancheOrder zhuancheOrder;
    /**
     * Photo path last handed to Glide, so rendering the same order again does not reload the
     * avatar.
     */
    private String loadedImg;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish, container, false);

        payBottomDialogIvAvatar = view.findViewById(R.id.pay_bottom_dialog_iv_avatar);
        payBottomDialogTvName = view.findViewById(R.id.pay_bottom_dialog_tv_name);
        payBottomDialogTvNumber = view.findViewById(R.id.pay_bottom_dialog_tv_number);
        payBottomDialogTvStar = view.findViewById(R.id.pay_bottom_dialog_tv_star);
        startPlace = view.findViewById(R.id.start_place);
        endPlace = view.findViewById(R.id.end_place);
        money = view.findViewById(R.id.money);
        payTv = view.findViewById(R.id.pay_tv);
        coupon = view.findViewById(R.id.coupon);

        payTv.setOnClickListener(this);
        money.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (zhuancheOrder != null) {
            setData(zhuancheOrder);
        }
    }

    public void setZhuancheOrder(ZhuancheOrder zhuancheOrder) {
        this.zhuancheOrder = zhuancheOrder;
        if (isAdded()) {
            setData(zhuancheOrder);
        }
    }

    private void setData(ZhuancheOrder zhuancheOrder) {
        payBottomDialogTvName.setText(zhuancheOrder.driverNickName);
        // A star value of 0 is displayed as 5.0; any other value is displayed as it is.
        payBottomDialogTvStar.setText("" + (zhuancheOrder.getDriverStar() == 0 ? 5.0 : zhuancheOrder.getDriverStar()));
        payBottomDialogTvNumber.setText(zhuancheOrder.getCarNumber());
        // Loads the avatar only when the path is non-blank and differs from the one already
        // loaded. The path is prefixed with Config.IMG_SERVER.
        if (StringUtils.isNotBlank(zhuancheOrder.getDriverPhoto())
                && !TextUtils.equals(loadedImg, zhuancheOrder.getDriverPhoto())) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .load(Config.IMG_SERVER + zhuancheOrder.getDriverPhoto())
                    .apply(requestOptions)
                    .into(payBottomDialogIvAvatar);

            loadedImg = zhuancheOrder.getDriverPhoto();
        }

        // The fee lines change only when the order carries fee data; otherwise they keep their
        // previous text.
        if (zhuancheOrder.orderFee != null) {
            DecimalFormat df = new DecimalFormat("0.00");
            money.setText("\u00a5" + df.format(zhuancheOrder.orderFee.totalFee));

            // A coupon fee of exactly 0 means no coupon was used. Any other value is shown as a
            // negative amount, for example 5 gives -¥5.00.
            if (zhuancheOrder.orderFee.couponFee == 0) {
                coupon.setText("未使用优惠券");
                coupon.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSub));
            } else {
                coupon.setText("-\u00a5" + df.format(zhuancheOrder.orderFee.couponFee));
                coupon.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange));
            }

            // Puts the amount to pay on the button, for example a shouldPay of 20 gives
            // 去支付(￥20.00).
            payTv.setText("去支付(\uffe5" + df.format(zhuancheOrder.orderFee.shouldPay) + ")");
        }
        startPlace.setText(zhuancheOrder.getStartAddress());
        endPlace.setText(zhuancheOrder.getEndAddress());
    }

    /**
     * Only pay_tv and money are registered, so any other click here comes from the fee label. It
     * opens the fee detail by order id with isFinish true, and does nothing until an order is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_tv) {
            if (bridge != null) {
                bridge.showDialog(getContext());
            }
        } else {
            if (zhuancheOrder != null) {
                Intent intent = new Intent(getContext(), FeeDetailActivity.class);
                intent.putExtra("isFinish", true);
                intent.putExtra("orderId", zhuancheOrder.orderId);
                startActivity(intent);
            }
        }
    }
}
