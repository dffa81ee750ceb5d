/*
 * Shows the stations in a bottom-sheet list for picking an alighting point and hands the picked
 * StationBean to a caller-supplied click listener. onViewCreated reads the list and a preselected
 * station id from the arguments and gives both to a ScanBuyAdapter. onStart sizes the sheet from
 * the list length. The confirm button looks up the station whose id equals the adapter's id, tags
 * it on the clicked view and dismisses.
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
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.StationBean;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIDisplayHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.ScanBuyAdapter;

import java.util.ArrayList;

public class ScanBuyBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Read from the "data" argument in onViewCreated; onStart and onClick both iterate or size it,
     * so the argument must be present.
     */
    private ArrayList<StationBean> data;
    private View dialogScanBuyBt;
    private View dialogScanBuyIv;
    private TextView dialogScanBuyTv;
    private RecyclerView dialogScanBuyRv;
    /**
     * Set only in onStart; getBehavior returns null before then or when the sheet container is not
     * found.
     */
    private ViewPagerBottomSheetBehavior<View> behavior;
    private View.OnClickListener onClickListener;
    /**
     * getLong yields 0 when the "id" argument is absent.
     */
    private long selectedStationId;
    /**
     * Kept in a field because onClick asks it for the picked station id.
     */
    private ScanBuyAdapter adapter;
    private int topOffset = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart casts getDialog() to this type, so the two must match.
        return new ViewPagerBottomSheetDialog(getContext(),
                R.style.TransparentBottomSheetStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_scan_buy, container, false);
        dialogScanBuyBt = view.findViewById(R.id.dialog_scan_buy_bt);
        dialogScanBuyIv = view.findViewById(R.id.dialog_scan_buy_iv);
        dialogScanBuyTv = view.findViewById(R.id.dialog_scan_buy_tv);
        dialogScanBuyRv = view.findViewById(R.id.dialog_scan_buy_rv);

        dialogScanBuyIv.setOnClickListener(this);
        dialogScanBuyBt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast checks only that the value is an ArrayList; element types are not checked here,
        // and a missing argument leaves data null.
        data = (ArrayList<StationBean>) getArguments().getSerializable("data");
        selectedStationId = getArguments().getLong("id");

        intiView();
    }

    private void intiView() {
        dialogScanBuyTv.setText("选择下车点");

        dialogScanBuyRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ScanBuyAdapter(selectedStationId, data);
        dialogScanBuyRv.setAdapter(adapter);
    }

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
            // 0 to 2 stations count as 2 rows, 3 to 6 as their number, and more than 6 as 6.
            int size = 2;
            if (data.size() > 6) {
                size = 6;
            } else if (data.size() > 2) {
                size = data.size();
            }

            // The fixed extra here is 110 dp, so 2 rows give 68*2+110 = 246 dp and 6 rows give 518
            // dp, converted to pixels.
            int height = UIDisplayHelper.dpToPx(68 * size + 24 + 30 + 44 + 12);

            // Too tall for the usable screen falls back to 70% of the system display height, which
            // ignores topOffset.
            if (height > getHeight()) {
                height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7);
            }

            layoutParams.height = height;
            bottomSheet.setLayoutParams(layoutParams);
            behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
            // Peek height equals the full height and the state is expanded, so the sheet opens at
            // that height.
            behavior.setPeekHeight(height);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private int getHeight() {
        // Uses the default display height minus topOffset when a context and window manager exist,
        // otherwise the resource display height.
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
        // Clicks on views other than the icon and the button are ignored.
        if (v.getId() == R.id.dialog_scan_buy_iv) {
            dismiss();
        } else if (v.getId() == R.id.dialog_scan_buy_bt) {
//            按选中的站点 id 找到对应的站点
            if (onClickListener != null) {
                StationBean stationBean = null;
                // The loop variable shadows the field only inside the body, so the expression
                // after the colon still reads the field; the search stops at the first station
                // whose id matches.
                for (StationBean data : data){
                    if (data.id == adapter.getId()){
                        stationBean = data;
                        break;
                    }
                }
                if (stationBean != null) {
                    v.setTag(R.id.item, stationBean);
                    onClickListener.onClick(v);
                }else {
                    // Reached when no station in the list has the adapter's id; the sheet is still
                    // dismissed below.
                    ToastUtil.showMessage(getContext(), "数据获取失败");
                }
                // Dismissal happens whether or not a match was found, as long as a listener is
                // set.
                dismiss();
            }
        }

    }
}
