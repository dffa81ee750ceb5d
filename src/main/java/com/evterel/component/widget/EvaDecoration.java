/*
 * Item decoration that splits one fixed gap between neighbouring columns, so every cell loses the
 * same width, and puts the gap above every row except the first.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.DensityUtil;

/**
 * Even 10 dp gaps between the cells of a grid with spanCount columns.
 */
public class EvaDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public EvaDecoration(Context context, int spanCount) {
        this.space = DensityUtil.dp2px(context, 10);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and space 30, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0, so each inner gap is 30 and the outer edges stay 0.
        outRect.left = space * column / spanCount;
        outRect.right = space - space * (column + 1) / spanCount;
        outRect.top = position < spanCount ? 0 : space;
    }
}
