/*
 * Shows a station list in a bottom sheet as two tabs, one for choosing where to board and one for
 * where to alight, and reports the chosen pair to a caller-supplied click listener. Arguments
 * supplied before showing carry the station list and the initial indices. onViewCreated reads them
 * and builds two StationSelectFragment pages that share the same list. A pick on the boarding page
 * is forwarded through getMinPosition to the alighting page. onStart sizes the sheet from the
 * station count, and the confirm button accepts the pair only when alighting comes strictly after
 * boarding, then tags both positions onto the clicked view and dismisses.
 */
package com.garvoza.dzbus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evterel.common.StationBean;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIDisplayHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.DialogQueryStationAdapter;
import com.garvoza.dzbus.fragment.StationSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFullBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        DialogQueryStationAdapter.OnItemClickListener {

    /**
     * Station list from the "data" argument; onStart calls size() on it, so the argument must be
     * present.
     */
    private ArrayList<StationBean> data;
    private Button dialogQueryStationBt;
    private ImageView dialogQueryStationIv;
    private TabLayout dialogQueryStationTl;
    private ViewPager dialogQueryStationVp;
    /**
     * Null until onStart finds the sheet container; the page-change callback dereferences it.
     */
    private ViewPagerBottomSheetBehavior<View> behavior;
    private View.OnClickListener onClickListener;
    /**
     * Index 0 is the boarding page and index 1 the alighting page; onClick and getMinPosition rely
     * on that order.
     */
    private List<StationSelectFragment> fragments;

    /**
     * Both default to -1 when the argument is absent and are passed unchanged to each page.
     */
    private int topIndex;
    private int downIndex;

    /**
     * Pixels subtracted from the display height when checking whether the computed sheet height
     * fits; it must be set before the dialog starts to have any effect.
     */
    private int topOffset = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart casts getDialog() to this type, so this method and that cast must stay in step.
        return new ViewPagerBottomSheetDialog(getContext(),
                R.style.TransparentBottomSheetStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_query_station, container, false);
        dialogQueryStationBt = view.findViewById(R.id.dialog_query_station_bt);
        dialogQueryStationIv = view.findViewById(R.id.dialog_query_station_iv);
        dialogQueryStationTl = view.findViewById(R.id.dialog_query_station_tl);
        dialogQueryStationVp = view.findViewById(R.id.dialog_query_station_vp);

        dialogQueryStationIv.setOnClickListener(this);
        dialogQueryStationBt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be given arguments
        // before it is shown.
        data = getArguments().getParcelableArrayList("data");
        topIndex = getArguments().getInt("topIndex", -1);
        downIndex = getArguments().getInt("downIndex", -1);

        intiView();
    }

    /**
     * Each page gets its own bundle holding the same list and indices plus an isTop flag; only the
     * boarding page gets this fragment as its item listener, which is how its picks reach
     * getMinPosition.
     */
    private StationSelectFragment createFragment(boolean isTop){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTop", isTop);
        bundle.putParcelableArrayList("data", data);
        bundle.putInt("topIndex", topIndex);
        bundle.putInt("downIndex", downIndex);
        StationSelectFragment fragment = new StationSelectFragment();
        fragment.setArguments(bundle);

        if (isTop){
            fragment.setOnItemClickListener(this);
        }

        return fragment;
    }

    private void intiView() {
        fragments = new ArrayList<>();
        fragments.add(createFragment(true));
        fragments.add(createFragment(false));

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the pager hands back restored fragments; keep the list and the
                // boarding tab listener pointing at the ones actually shown.
                StationSelectFragment fragment = (StationSelectFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                if (position == 0) {
                    fragment.setOnItemClickListener(BaseFullBottomSheetDialogFragment.this);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the list order: position 0 is boarding, any other position is
                // alighting.
                return position == 0 ? "上车点" : "下车点";
            }
        };
        dialogQueryStationVp.setAdapter(fragmentPagerAdapter);
        dialogQueryStationVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Posted rather than called directly, so the behavior is updated after the current
                // selection callback returns; behavior is assigned only in onStart, so this relies
                // on the sheet container having been found there.
                dialogQueryStationVp.post(new Runnable() {
                    @Override
                    public void run() {
                        behavior.updateScrollingChild();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter is set, so the tab layout takes its tabs and titles from that
        // adapter.
        dialogQueryStationTl.setupWithViewPager(dialogQueryStationVp);
    }

    /**
     * The listener receives the confirm button as its view, with the chosen positions attached as
     * tags; if it is never set, a valid confirm neither notifies anyone nor dismisses.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View bottomSheet = (View) ((ViewPagerBottomSheetDialog) getDialog()).
                getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // Rows counted for the height are clamped to the range 2 to 6: 0 to 2 stations give 2,
            // 3 to 6 give the count, and more than 6 give 6.
            int size = 2;
            if (data.size() > 6) {
                size = 6;
            } else if (data.size() > 2) {
                size = data.size();
            }

            // Each row counts as 68 dp plus 134 dp of fixed extra space; with 4 stations that is
            // 68*4+134 = 406 dp, converted to pixels.
            int height = UIDisplayHelper.dpToPx(68 * size + 26 + 40 + 56 + 12);

            // If the sheet would be taller than the usable screen height, it falls back to 70% of
            // the system display height, and that fallback does not subtract topOffset.
            if (height > getHeight()) {
                height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7);
            }

            layoutParams.height = height;
            bottomSheet.setLayoutParams(layoutParams);
            behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
            // Peek height equals the full height and the state is set to expanded, so the sheet
            // opens at exactly the computed height.
            behavior.setPeekHeight(height);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private int getHeight() {
        // Starts from the resource display height and, when a context and window manager are
        // available, replaces it with the default display's height minus topOffset.
        int resultHeight = getResources().getDisplayMetrics().heightPixels;

        if (getContext() != null) {
            WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point realPoint = new Point();
            if (manager != null) {
                manager.getDefaultDisplay().getSize(realPoint);
                resultHeight = realPoint.y - getTopOffset();
            }
        }
        return resultHeight;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public ViewPagerBottomSheetBehavior<View> getBehavior() {
        return behavior;
    }

    @Override
    public void onClick(View v) {
        // The close icon dismisses; any other click is treated as confirm.
        if (v.getId() == R.id.dialog_query_station_iv) {
            dismiss();
        } else {
            if (fragments.get(0) != null && fragments.get(1) != null){
                int upPosition = fragments.get(0).getChoosePosition();
                int downPosition = fragments.get(1).getChoosePosition();

                // A pair is accepted only when both positions are at least 0 and alighting is
                // strictly greater; boarding 1 with alighting 3 passes, boarding 3 with alighting
                // 2 is refused with no message, and only an unchosen alighting position (-1) shows
                // a prompt.
                if (downPosition <= upPosition || downPosition<=-1 || upPosition<=-1){
                    if (downPosition == -1){
                        ToastUtil.showMessage(getContext(), "请选择下车点");
                    }
                }else if (onClickListener != null) {
                    // The positions travel as view tags under R.id.up_position and
                    // R.id.down_position, so the listener gets them from the view it is passed.
                    v.setTag(R.id.up_position, upPosition);
                    v.setTag(R.id.down_position, downPosition);
                    onClickListener.onClick(v);
                    dismiss();
                }
            }

        }

    }

    @Override
    public void getMinPosition(int position) {
        // Called by the boarding page with its picked position, which is passed on to the
        // alighting page through setMinPosition.
        if (fragments.get(1) != null){
            fragments.get(1).setMinPosition(position);
        }
    }
}
