/*
 * Hosts dialog content in a bottom sheet. setContentView wraps the given view in a FrameLayout
 * driven by ViewPagerBottomSheetBehavior, inside a full-window CoordinatorLayout that also holds
 * an empty view which cancels the dialog on click. Dragging the sheet until it is hidden also
 * cancels, through the behavior's callback.
 */
package com.garvoza.dzbus.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garvoza.dzbus.R;

/**
 * Bottom sheet dialog like material's BottomSheetDialog, but the sheet (id design_bottom_sheet)
 * uses ViewPagerBottomSheetBehavior so a ViewPager of lists inside it scrolls properly.
 */
public class ViewPagerBottomSheetDialog extends AppCompatDialog {

    public ViewPagerBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        // Runs in the constructor because a window feature must be requested before any content is
        // set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A full-size window lets the coordinator, and with it the outside-tap view, cover the
            // whole screen rather than wrap the sheet.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(View view) {
        // Content passed here is placed inside the sheet rather than set on the window directly.
        super.setContentView(wrapInBottomSheet(view));
    }

    private View wrapInBottomSheet(View view) {
        CoordinatorLayout coordinator = new CoordinatorLayout(getContext());

        // 点击外部取消
        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(v -> cancel());
        // Added before the sheet, so it sits under the sheet in drawing order.
        coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout bottomSheet = new FrameLayout(getContext());
        // Uses the material sheet id, so a lookup of design_bottom_sheet in this dialog finds this
        // sheet.
        bottomSheet.setId(R.id.design_bottom_sheet);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        ViewPagerBottomSheetBehavior<FrameLayout> behavior = new ViewPagerBottomSheetBehavior<>();
        // Hideable lets a downward drag reach STATE_HIDDEN, which the callback below turns into
        // cancel().
        behavior.setHideable(true);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        params.setBehavior(behavior);
        bottomSheet.addView(view);
        coordinator.addView(bottomSheet, params);
        return coordinator;
    }
}
