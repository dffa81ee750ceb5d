/*
 * Renders the user's coupons and opens a rules dialog for the coupon's service type. setList swaps
 * in a new list and redraws everything. Each bind styles the row as usable only when the coupon's
 * status is 1. The bind shows either a discount or a deductible amount, a validity date range and
 * a service-type label. Row taps reach the registered OnItemClickListener only for usable coupons,
 * and only when the adapter was built with a non-empty serviceType.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.CouonListBean;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.widget.CouponDetailDialog;

import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.NotifityHolder> {

    private OnItemClickListener listener;

    private List<CouonListBean> list;
    private Context             context;
    /**
     * Only checked for emptiness: when null or empty, row taps never reach the listener, so the
     * list is view-only.
     */
    private String              serviceType;
    //卡券和使用规则
    class NotifityHolder extends RecyclerView.ViewHolder {
        TextView couponNumberTv;//金额
        TextView typeTv;//类型
        TextView couponTypeTv;//券名
        TextView useCouponDateTv;//使用日期

        View rootView;
        ImageView expire;//过期
        TextView couponServiceType;

        LinearLayout pCouponItem2LlDetail;//规则点击

        public NotifityHolder(View itemView) {
            super(itemView);
            couponNumberTv = itemView.findViewById(R.id.coupon_value);
            typeTv = itemView.findViewById(R.id.unit);
            couponTypeTv = itemView.findViewById(R.id.coupon_type);
            useCouponDateTv = itemView.findViewById(R.id.date);
            rootView = itemView;
            expire = itemView.findViewById(R.id.expire);
            couponServiceType = itemView.findViewById(R.id.coupon_service_type);

            pCouponItem2LlDetail = itemView.findViewById(R.id.pCouponItem2LlDetail);
        }
    }

    public CouponsAdapter(Context context, String serviceType) {
        this.context = context;
        this.serviceType = serviceType;
        list = new ArrayList<>();
    }


    public void setList(List<CouonListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NotifityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotifityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_coupon_item_2, parent, false));
    }

    /**
     * Toggles the clickable flag, the expired badge and the text colours together, so a recycled
     * holder never keeps the previous coupon's look.
     */
    private void setEnable(NotifityHolder holder, boolean enable) {
        if (enable) {
            holder.rootView.setClickable(true);
            holder.expire.setVisibility(View.GONE);
            holder.couponTypeTv.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            holder.couponNumberTv.setTextColor(Color.parseColor("#FF9220"));
            holder.typeTv.setTextColor(Color.parseColor("#FF9220"));
        } else {
            holder.rootView.setClickable(false);
            holder.expire.setVisibility(View.VISIBLE);
            holder.couponTypeTv.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
            holder.couponNumberTv.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
            holder.typeTv.setTextColor(ContextCompat.getColor(context, R.color.colorSub));
        }
    }

    @Override
    public void onBindViewHolder(NotifityHolder holder, int position) {
        CouonListBean coupon = list.get(position);

        holder.rootView.setOnClickListener(v -> {
            if (listener != null && !TextUtils.isEmpty(serviceType)) {
                if (coupon.status == 1) {
                    listener.onClick(coupon);
                }
            }
        });
        // Must run after setOnClickListener, because setting a listener makes the view clickable
        // again, and a disabled coupon would then take taps.
        setEnable(holder, coupon.status == 1);

        // couponType 1 shows the discount value with the discount unit. Any other type shows the
        // deductible amount with the currency unit.
        if (coupon.couponType == 1) {
            holder.couponNumberTv.setText(CommonUtil.d2s(coupon.discount));
            holder.typeTv.setText("折");
        } else {
            holder.couponNumberTv.setText(CommonUtil.d2s(coupon.deductible));
            holder.typeTv.setText("元");
        }
        holder.couponTypeTv.setText(coupon.name);
        // created is in seconds. The end date adds termOfValidity whole days in milliseconds, for
        // example 7 days adds 7*86,400,000 = 604,800,000 ms. The long literals keep the product
        // from overflowing int.
        holder.useCouponDateTv.setText(TimeUtil.getTime("yyyy-MM-dd", coupon.created * 1000L)
                + " 至 "
                + TimeUtil.getTime("yyyy-MM-dd", coupon.created * 1000L + coupon.termOfValidity * 24L * 60L * 60L * 1000L));

        holder.couponServiceType.setVisibility(View.VISIBLE);

        // Known service types get a label and an enabled rules area. Any other value hides the
        // label and disables the area, so a tap on it does not open the dialog.
        if (TextUtils.equals(coupon.serviceType, "carpool")) {
            holder.couponServiceType.setText("城际拼车");

            holder.pCouponItem2LlDetail.setEnabled(true);
        } else if (TextUtils.equals(coupon.serviceType, "special")) {
            holder.couponServiceType.setText("专车");

            holder.pCouponItem2LlDetail.setEnabled(true);
        } else {
            holder.couponServiceType.setVisibility(View.GONE);

            holder.pCouponItem2LlDetail.setEnabled(false);
        }

        holder.pCouponItem2LlDetail.setOnClickListener(v -> {
            // The dialog is keyed by the label text currently shown, which is one of the two known
            // labels whenever the rules area is enabled.
            CouponDetailDialog couponDetailDialog = new CouponDetailDialog(holder.couponServiceType.getText().toString());

            // Requires the adapter's context to be an AppCompatActivity, otherwise this cast
            // throws.
            couponDetailDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onClick(CouonListBean coupon);
    }
}
