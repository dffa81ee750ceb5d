/*
 * Lets the user pick start and end places, a booking time and a business type shown as tabs, and
 * passes clicks to an ActFragmentBridge that the host supplies. A list given to setZcBusinessList
 * builds the tabs through setTab. setTab also rebuilds the MoreDialog and resets the selected
 * business to the first entry. Picking a tab or a dialog entry updates zcBusiness and shows the
 * booking-time row only when childBusinessType is 3. A list that arrives before the view exists is
 * stored and applied in onCreateView, while the address setters need the views to be bound
 * already.
 */
package com.quanora.zhuanche.mvp;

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
import androidx.fragment.app.FragmentActivity;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.permission.RxPermissions;
import com.evterel.component.utils.EmUtil;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.tools.ScreenUtils;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.widget.MoreDialog;

import java.lang.reflect.Field;
import java.util.List;

public class PlaceFragment extends Fragment implements MoreDialog.OnClickTypeListener {

    TextView startPlace;
    TextView endPlace;
    ImageView refreshButton;
    /**
     * Receives place-picking, booking-time and location-refresh requests; stays null until the
     * host calls setBridge.
     */
    private ActFragmentBridge bridge;
    TabLayout mTabLayout;
    ImageView rl_more;
    MoreDialog moreDialog;
    private TextView tvTitle;
    private LinearLayout ll_booke_time;
    private TextView tv_book_time;
    /**
     * Business behind the selected tab or dialog entry; null until setTab has run with a list.
     */
    private ZcBusiness zcBusiness;
    /**
     * Last list applied to the tabs, kept so an equal list can skip a rebuild and so onCreateView
     * can replay it.
     */
    private List<ZcBusiness> zcBusinessList;
    ImageView one_taxi;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Only the exact string "1" shows the title; null or any other value hides it. Requires
     * onCreateView to have bound tvTitle.
     */
    public void setTitleStatus(String rideCars) {
        tvTitle.setVisibility(TextUtils.equals(rideCars, "1") ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mmView = inflater.inflate(R.layout.fragemnt_zhuanche_place, container, false);
        one_taxi = mmView.findViewById(R.id.one_taxi);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to true, so a missing key keeps one_taxi visible, as does having no
            // arguments at all.
            boolean isShow = bundle.getBoolean("isShowOneCar", true);
            System.out.println("placeFragment:" + bundle.getBoolean("isShowOneCar"));
            if (!isShow) {
                one_taxi.setVisibility(View.GONE);
            }
        }
        startPlace = mmView.findViewById(R.id.start_place);
        endPlace = mmView.findViewById(R.id.end_place);
        refreshButton = mmView.findViewById(R.id.refresh_btn);
        mTabLayout = mmView.findViewById(R.id.tabs);
        rl_more = mmView.findViewById(R.id.rl_more);
        tvTitle = mmView.findViewById(R.id.tv_title);
        //预约时间
        ll_booke_time = mmView.findViewById(R.id.ll_booke_time);
        tv_book_time = mmView.findViewById(R.id.tv_book_time);

        ll_booke_time.setOnClickListener(v -> bridge.choseBookTime());

        startPlace.setOnClickListener(view -> {
            if (bridge != null) {
                // Index 0 asks the bridge for the start place; the end-place handler below passes
                // 1.
                bridge.toChosePlace(0);
            }
        });

        endPlace.setOnClickListener(view -> {
            if (bridge != null) {
                bridge.toChosePlace(1);
            }
        });

        refreshButton.setOnClickListener(view -> {
            if (bridge != null) {
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                // The bridge refreshes the location only after fine-location permission is
                // granted; a denial does nothing.
                rxPermissions.request("android.permission.ACCESS_FINE_LOCATION").subscribe(granted -> {
                    if (granted) {
                        bridge.locRefresh();
                    }
                });
            }
        });

        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // moreDialog exists only after setTab has built tabs, so a tap before any list
                // arrives is ignored.
                if (moreDialog != null) {
                    moreDialog.show();
                }
            }
        });

        mmView.findViewById(R.id.one_taxi).setOnClickListener(v -> {
            // Users who are not logged in are sent to login first. Only a HomeMapActivity host
            // handles oneTaxi; any other host ignores the tap.
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
                return;
            }
            FragmentActivity activity = PlaceFragment.this.getActivity();
            if (activity != null && activity instanceof HomeMapActivity) {
                ((HomeMapActivity) activity).oneTaxi();
            }
        });

        mmView.findViewById(R.id.sec_center).setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
                return;
            }
            // Reads stored credentials and passenger profile from preferences, falling back to
            // fixed defaults when absent. The last known location supplies the address and
            // coordinates passed to the dialog.
            String key = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String token = XApp.getMyPreferences().getString("sp_token", "");
            MainDialog mDialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, key, token, 0, null, XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""),Config.HOST,Config.H5_HOST );
            mDialog.show();
        });

        // setZcBusinessList may have run before the view existed, when setTab skipped the work
        // because mTabLayout was null.
        if (zcBusinessList != null) {
            setTab(zcBusinessList);
        }
        return mmView;
    }

    public void setZcBusinessList(List<ZcBusiness> zcBusiness) {
        // A null or empty list is ignored, so the existing tabs and selection stay as they are.
        if (zcBusiness == null || zcBusiness.size() == 0) {
            return;
        }
        // List.equals compares element by element, so a list with the same contents does not
        // rebuild the tabs or reset the selection to index 0.
        if (zcBusinessList == null || !zcBusinessList.equals(zcBusiness)) {
            zcBusinessList = zcBusiness;
            setTab(zcBusinessList);
        }
    }

    public void setStartAddress(String address) {
        // Has no isAdded guard, so it must only be called after onCreateView has bound startPlace.
        startPlace.setText(address);
    }

    public void setEndAddress(String address) {
        if (this.isAdded()) {
            endPlace.setText(address);
        }
    }

    public void setBookTime(String bookTime) {
        if (this.isAdded()) {
            // Null or empty text falls back to the placeholder label.
            if (!TextUtils.isEmpty(bookTime)) {
                tv_book_time.setText(bookTime);
            } else {
                tv_book_time.setText("预约时间");
            }
        }
    }


    /**
     * Returns null until tabs have been built from a list.
     */
    public ZcBusiness getZcBusiness() {
        return zcBusiness;
    }

    /**
     * Rebuilds the tabs in list order, so each tab position is the index of its business in
     * zcBusinessList.
     */
    private void setTab(List<ZcBusiness> list) {
        if (mTabLayout != null) {
            mTabLayout.removeAllTabs();
            for (ZcBusiness business : list) {
                TabLayout.Tab tab = mTabLayout.newTab().setText(business.getText());
                mTabLayout.addTab(tab);
            }
            // Clearing the listeners first keeps repeated rebuilds from stacking one listener per
            // call.
            mTabLayout.clearOnTabSelectedListeners();
            // The dialog is rebuilt from the same list, so the index it reports to onClickType
            // matches a tab position.
            moreDialog = new MoreDialog(getActivity(), zcBusinessList);
            moreDialog.setOnClickTypeListener(this);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Works because tabs were added in list order, so the position indexes
                    // zcBusinessList directly.
                    zcBusiness = zcBusinessList.get(tab.getPosition());
                    if (zcBusiness.childBusinessType == 3) {
                        ll_booke_time.setVisibility(View.VISIBLE);
                    } else {
                        ll_booke_time.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // The listener was added after the tabs, so the automatic selection of the first tab
            // was never reported. The first business is therefore set here by hand. Index 0 exists
            // because empty lists are rejected in setZcBusinessList.
            zcBusiness = zcBusinessList.get(0);
            ll_booke_time.setVisibility(zcBusiness.childBusinessType == 3 ? View.VISIBLE : View.GONE);
            reflex(mTabLayout);
        }
    }

    @Override
    public void onClickType(ZcBusiness business, int i) {
        zcBusiness = business;
        if (zcBusiness.childBusinessType == 3) {
            ll_booke_time.setVisibility(View.VISIBLE);
        } else {
            ll_booke_time.setVisibility(View.GONE);
        }
        // Selects the tab for the choice made in the dialog; i must be a valid tab index in the
        // same list.
        mTabLayout.getTabAt(i).select();
    }


    /**
     * Posted so it runs after layout, when tab text widths are known. It takes the tab strip as
     * the TabLayout's first child and reads each tab view's private textView field by reflection.
     * Each tab's width is then set to its text width. If the field is missing, the stack trace is
     * printed and the remaining tabs keep their default layout.
     */
    public void reflex(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                // 16 dp converted to pixels, e.g. 48 px on a screen with density 3.
                int dp16 = ScreenUtils.dip2px(getActivity(), 16);

                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的textView属性
                    Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    // Clearing the padding makes the tab's width equal the text width exactly.
                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    // A view that has not been laid out reports width 0. measure(0, 0) passes
                    // UNSPECIFIED specs, so the measured width is the text's natural width.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.rightMargin = dp16;
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

}
