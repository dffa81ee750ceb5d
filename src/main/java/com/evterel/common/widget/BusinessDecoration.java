/*
 * Spaces grid rows vertically so that the first two rows and their gaps fill about half of the
 * display height minus 45dp.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.DensityUtil;

public class BusinessDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int spanCount = 0;


    public BusinessDecoration(Context context, int spanCount){
        this.context = context;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemHeight;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        itemHeight = view.getMeasuredHeight();
        // Integer math: with a 1920 display, 45dp = 135 and items 300 high, this gives 1785 / 10 *
        // 5 - 600 = 290, so offset is 96.
        int decoration = (DensityUtil.getDisplayHeight(context) - DensityUtil.dp2px(context, 45)) / 10 * 5 - itemHeight * 2;
        int offset = decoration / 3;
        // Positions below spanCount form the first row, which also gets a gap above; spanCount
        // must be non-zero.
        if (parent.getChildAdapterPosition(view) / spanCount < 1) {//第一行
            outRect.top = offset;
            outRect.bottom = offset;
        } else {//其余行
            outRect.top = 0;
            outRect.bottom = offset;
        }
    }
}
