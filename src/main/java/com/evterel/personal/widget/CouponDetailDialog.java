/*
 * Shows a coupon's usage rules in a dialog fragment. The service name given to the constructor is
 * stored in the arguments bundle and placed into the first of three fixed rules, and the OK button
 * dismisses the dialog.
 */
package com.evterel.personal.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evterel.personal.R;

/**
 * 优惠券使用规则 for the service a coupon belongs to ("城际拼车", "专车").
 */
public class CouponDetailDialog extends DialogFragment {

    private static final String KEY_SERVICE = "service";

    /**
     * The framework uses this constructor when it recreates the dialog, and the service name then
     * comes back from the saved arguments.
     */
    public CouponDetailDialog() {
    }

    public CouponDetailDialog(String service) {
        // The name goes into arguments rather than a field so it survives that recreation.
        Bundle args = new Bundle();
        args.putString(KEY_SERVICE, service);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_dialog_coupon_detail, container, false);
        // With no arguments or no service key the name is empty, so the first rule reads without a
        // service.
        String service = getArguments() == null ? "" : getArguments().getString(KEY_SERVICE, "");
        TextView content = view.findViewById(R.id.coupon_detail_content);
        content.setText("1. 本券仅限" + service + "订单使用；\n"
                + "2. 每个订单限用一张，不可叠加，不找零；\n"
                + "3. 请在有效期内使用，过期作废。");
        view.findViewById(R.id.coupon_detail_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
