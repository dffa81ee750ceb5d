/*
 * Builds the order-creation screen: a pager of vehicle models, a price estimate, coupon text and
 * the order buttons. Data comes in through setZcBusiness, setBudgetBean, setUserPhone and
 * setBookTime. User actions go out through the ActFragmentBridge given to setBridge. Selecting a
 * model, by swiping or through the adapter's image callback, calls queryPrice, which shows a
 * loading state and asks the bridge for a price. The estimate has to come back through
 * setBudgetBean before order_ensure will place an order. setZcBusiness and setBudgetBean store
 * their value and return early while locRefresh is still null, and onCreateView then replays
 * setZcBusiness; setBookTime reads zcBusiness, so it needs setZcBusiness called first.
 */
package com.quanora.zhuanche.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MultiStateView;
import com.evterel.component.widget.TypeViewPager;
import com.evterel.component.widget.transformer.ScaleInTransformer;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.activity.FeeDetailActivity;
import com.quanora.zhuanche.adapter.ZCAdapter;
import com.quanora.zhuanche.entity.BudgetBean;
import com.evterel.common.entity.VehicleModel;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateFragment extends Fragment {
    public static final String TO_COUPON = "com.evterel.zhuanche.TO_COUPON";

    ImageButton locRefresh;
    Button order_ensure;
    TextView coupon_txt;
    TextView total_money;
    MultiStateView price_state;
    MultiStateView state_view;
    TypeViewPager vpCar;//车型选择
    ZCAdapter zcAdapter;
    TextView hint_text;
    TextView car_type;
    TextView change_passenger;

    Button create_btn;
    LinearLayout ll_zhuanche, ll_taxi;
    public ZcBusiness zcBusiness;
    /**
     * Order start time in epoch seconds. Zero means no booking time is chosen, and it is set back
     * to zero after each order request.
     */
    long startTime;
    ActFragmentBridge bridge;
    VehicleModel vehicleModel;
    /**
     * Contact chosen as passenger. When it is null, the name and phone come from the
     * passenger_name and passenger_phone preferences instead.
     */
    PhoneUtil.UserPhone userPhone;
    /**
     * Latest price estimate. order_ensure refuses to order while it is null.
     */
    BudgetBean budgetBean;
    /**
     * Swiping to page i selects model i of the business list and asks for that model's price
     * again.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Page index matches list index because the adapter gets a copy of this same list in
            // the same order.
            vehicleModel = zcBusiness.businessVehicleModelVos.get(i);
            queryPrice();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Stores the business, then, once the view exists, fills the pager with its vehicle models,
     * selects the first one and switches between the private-car and taxi panels. A missing or
     * empty model list only shows a toast, although the field has already been replaced.
     */
    public void setZcBusiness(ZcBusiness zcBusiness) {
        this.zcBusiness = zcBusiness;
        if (zcBusiness == null || zcBusiness.businessVehicleModelVos == null || zcBusiness.businessVehicleModelVos.size() == 0) {
            ToastUtil.showMessage(getActivity(), "车型为空，无法继续");
            return;
        }
        if (locRefresh == null) return;//界面未创建好，等着
        vpCar.setPageMargin(0);
        vpCar.setOffscreenPageLimit(3);
        // Adapter and transformer are created once per view; later calls only swap the list.
        if (zcAdapter == null || vpCar.getAdapter() == null) {
            zcAdapter = new ZCAdapter(this);
            // Tapping a model image selects that model directly and asks for its price again; this
            // path is separate from the swipe listener.
            zcAdapter.setImgSelectInterface(vehicleModel -> {
                this.vehicleModel = vehicleModel;
                queryPrice();
            });

            vpCar.setAdapter(zcAdapter);
            ScaleInTransformer scaleInTransformer = new ScaleInTransformer();
            vpCar.setPageTransformer(true, scaleInTransformer);
        }
        // Passes a fresh list, so the adapter does not hold the business object's own list.
        List<VehicleModel> mList = new ArrayList<>();
        mList.addAll(this.zcBusiness.businessVehicleModelVos);
        zcAdapter.setmList(mList);
        vpCar.addOnPageChangeListener(pageChangeListener);
        // setCurrentItem does not report a page selection when the pager is already on page 0, so
        // the first model is assigned explicitly on the next line.
        vpCar.setCurrentItem(0);
        vehicleModel = zcBusiness.businessVehicleModelVos.get(0);
        // An isTaxiNormal of 0 shows the private-car panel and asks for a price straight away. Any
        // other value shows the taxi panel and skips pricing, so budgetBean stays as it was.
        if (this.zcBusiness.getIsTaxiNormal() == 0) {
            ll_zhuanche.setVisibility(View.VISIBLE);
            ll_taxi.setVisibility(View.GONE);
            queryPrice();
        } else {
            ll_zhuanche.setVisibility(View.GONE);
            ll_taxi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts a millisecond time to seconds only for childBusinessType 3 (a booked ride); for
     * every other type startTime goes back to 0. Example: 90000 ms becomes 90. zcBusiness must
     * already be set, because its type is read without a null check.
     */
    public void setBookTime(long startTime) {
        if (zcBusiness.childBusinessType == 3) {
            this.startTime = startTime / 1000;
        } else {
            this.startTime = 0;
        }
    }

    /**
     * Shows the selected model's name and remark, puts the price area into its loading state and
     * asks the bridge for a price. setBudgetBean later restores the content state. The view,
     * vehicleModel and bridge must all be set before this is called.
     */
    public void queryPrice() {
        car_type.setText(vehicleModel.modelName);
        hint_text.setText(vehicleModel.vehicleRemark);
        price_state.setStatus(MultiStateView.STATUS_LOADING);
        bridge.queryPrice(vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId);
    }

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Binds the views and click handlers, then replays setZcBusiness if a business arrived before
     * the view existed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragemnt_zhuanche_create, container, false);

        locRefresh = rootView.findViewById(R.id.loc_refresh);
        order_ensure = rootView.findViewById(R.id.order_ensure);
        coupon_txt = rootView.findViewById(R.id.coupon_txt);
        total_money = rootView.findViewById(R.id.total_money);
        price_state = rootView.findViewById(R.id.price_state);
        state_view = rootView.findViewById(R.id.state_view);
        state_view.setVisibility(View.VISIBLE);
        vpCar = rootView.findViewById(R.id.vpCar);
        price_state = rootView.findViewById(R.id.price_state);
        hint_text = rootView.findViewById(R.id.hint_text);
        car_type = rootView.findViewById(R.id.car_type);
        change_passenger = rootView.findViewById(R.id.change_passenger);

        ll_taxi = rootView.findViewById(R.id.ll_taxi);
        ll_zhuanche = rootView.findViewById(R.id.ll_zhuanche);
        create_btn = rootView.findViewById(R.id.create_btn);

        locRefresh.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        // Opens the fee breakdown from the current estimate with isFinish false. FinishFragment
        // opens the same screen with true and an order id.
        total_money.setOnClickListener(v -> {
            if (budgetBean == null || budgetBean.feeDetail == null) {
                ToastUtil.showMessage(getContext(), "数据发生错误,请稍候再试");
                return;
            }
            Intent intent = new Intent(getContext(), FeeDetailActivity.class);
            intent.putExtra("data", budgetBean.feeDetail);
            intent.putExtra("isFinish", false);
            startActivity(intent);
        });

        // Taxi order path: uses the current time, no budget fee and no prepayment, and does not
        // check for a price estimate or the bridge.
        create_btn.setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
                return;
            }

            startTime = System.currentTimeMillis() / 1000;

            String name = null;
            if (userPhone == null) {
                name = XApp.getMyPreferences().getString("passenger_name", "");
            } else name = userPhone.name;
            String phone = null;
            if (userPhone == null) {
                phone = XApp.getMyPreferences().getString("passenger_phone", "");
            } else phone = userPhone.phoneNo;

            bridge.createOrder(startTime, null, false, vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId, name, phone, zcBusiness.getIsTaxiNormal());
            // Clears the time so the next order request does not reuse it.
            startTime = 0;
        });

        // Private-car order path. A booked ride (childBusinessType 3) needs a chosen time at least
        // 9 minutes ahead, while an immediate ride stamps the current time. Both need a price
        // estimate and a model, and pass on the estimated fee and the prepayment flag.
        order_ensure.setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
                return;
            }
            if (bridge != null) {
                if (zcBusiness.childBusinessType == 3) {
                    if (startTime == 0) {
                        ToastUtil.showMessage(getActivity(), "请选择预约时间");
                        return;
                    }
                    // 9 * 60 = 540 seconds. Example: with now at 1000 s, a time of 1539 is
                    // rejected and 1540 is accepted.
                    if (startTime < System.currentTimeMillis() / 1000 + 9 * 60) {
                        ToastUtil.showMessage(getActivity(), "下单失败，请重新选择预约时间");
                        return;
                    }

                    if (budgetBean == null) {
                        ToastUtil.showMessage(getActivity(), "价格预估失败，无法进行下一步");
                        return;
                    }

                    if (vehicleModel == null) {
                        ToastUtil.showMessage(getActivity(), "车型为空，无法下单");
                        return;
                    }
                } else {
                    // The time is stamped before validation, so each failure below sets it back to
                    // 0 to avoid leaving a stale time behind.
                    startTime = System.currentTimeMillis() / 1000;

                    if (budgetBean == null) {
                        ToastUtil.showMessage(getActivity(), "价格预估失败，无法进行下一步");
                        startTime = 0;
                        return;
                    }

                    if (vehicleModel == null) {
                        ToastUtil.showMessage(getActivity(), "车型为空，无法下单");
                        startTime = 0;
                        return;
                    }
                }

                // The chosen contact wins. Otherwise the stored passenger name and phone are used,
                // or empty strings if none are stored.
                String name = null;
                if (userPhone == null) {
                    name = XApp.getMyPreferences().getString("passenger_name", "");
                } else name = userPhone.name;
                String phone = null;
                if (userPhone == null) {
                    phone = XApp.getMyPreferences().getString("passenger_phone", "");
                } else phone = userPhone.phoneNo;
                bridge.createOrder(startTime, budgetBean.budgetFee, budgetBean.prepayment, vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId, name, phone, zcBusiness.getIsTaxiNormal());
                startTime = 0;
            }
        });

        change_passenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermisson();
            }
        });
        //优惠券选择
        coupon_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EmUtil.getIsLogin()) {
                    JumpUtil.jumpToLogin(getContext());
                    return;
                } else {
                    bridge.choseCoupon();
                }
            }
        });

        // Opens the security-centre dialog for a logged-in user. It is built from the passenger
        // id, the stored key and token, the passenger phone and name, and the last known location.
        rootView.findViewById(R.id.sec_center).setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
                return;
            }
            String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String token = XApp.getMyPreferences().getString("sp_token", "");

            String passengerPhone = XApp.getMyPreferences().getString("passenger_phone", "");
            MainDialog mainDialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPassword, token, 0,
                    null, passengerPhone, EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                    Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);

            mainDialog.show();
        });

        if (zcBusiness != null) setZcBusiness(zcBusiness);

        return rootView;
    }

    /**
     * Passes the parent fragment and request code 1013 to PhoneUtil.getContacts, so whatever
     * handles that result must use the same code.
     */
    public void requestPermisson() {
        PhoneUtil.getContacts(getParentFragment(), 1013);
    }

    /**
     * Stores the chosen contact and, once the view exists, shows its name on change_passenger. A
     * null contact keeps the old label, while ordering falls back to the stored preferences.
     */
    public void setUserPhone(PhoneUtil.UserPhone userPhone) {
        this.userPhone = userPhone;
        if (change_passenger == null) return;
        if (userPhone != null) change_passenger.setText(userPhone.name);
    }

    /**
     * Stores the estimate and, once the view exists, ends the loading state and shows the fee and
     * coupon text. When the view exists, budgetBean must be non-null, because budgetFee is read
     * directly.
     */
    public void setBudgetBean(BudgetBean budgetBean) {
        this.budgetBean = budgetBean;
        if (locRefresh == null) return;
        price_state.setStatus(MultiStateView.STATUS_CONTENT);
        setMoney(budgetBean.budgetFee);
        setCoupon();
    }

    /**
     * Logged-out users see a login prompt. Logged-in users see the discount when couponId is
     * non-zero, otherwise a no-coupon message. Example: a couponFee of 3.5 shows 已优惠3.50元.
     */
    private void setCoupon() {
        if (budgetBean == null) return;

        if (!EmUtil.getIsLogin()) {
            coupon_txt.setClickable(true);
            coupon_txt.setText("登录后查看优惠券");
            coupon_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            if (budgetBean.couponId != 0) {
                coupon_txt.setText("已优惠" + df.format(budgetBean.couponFee) + "元");
                coupon_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.colorYellow));
            } else {
                coupon_txt.setText("暂无优惠券可用");
                coupon_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSub));
            }
        }
    }

    /**
     * Formats the amount with two decimals and colours only the number. The span starts at index
     * 2, after the two-character prefix 预计, and stops before the final 元. Example: 12.5 gives
     * 预计12.50元 with 12.50 highlighted.
     */
    private void setMoney(double money) {
        DecimalFormat df = new DecimalFormat("0.00");
        SpannableString spannableString = new SpannableString("预计" + df.format(money) + "元");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan
                (ContextCompat.getColor(getContext(), R.color.colorYellow));
        spannableString.setSpan(foregroundColorSpan, 2, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        total_money.setText(spannableString);
    }
}
