package com.evterel.component.widget;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet over a given view; initLayout binds it from the constructor.
 */
public abstract class DistanceBottomSheetDialog extends BottomSheetDialog {

    public DistanceBottomSheetDialog(Context context, View contentView) {
        super(context);
        setContentView(contentView);
        initLayout(contentView);
    }

    public abstract void initLayout(View view);
}
