/*
 * A dialog that shows advertisement pages in a ViewPager sized to 70 percent of the screen width
 * at a 3:4 aspect ratio, plus an image that closes it.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evterel.common.R;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.entity.AdvInfo;
import com.evterel.component.widget.CommonDialog;

import java.util.List;

public class HomeDialog extends CommonDialog {

    private ViewPager activityHomeDialogVp;
    private AdvPagerAdapter dialogPagerAdapter;
    private List<AdvInfo> infoList;

    public HomeDialog(Context context) {
        super(context, R.layout.activity_home_dialog);
    }

    /**
     * dialogPagerAdapter is created only in initData, so this must be called after initData has
     * run.
     */
    public void setInfoList(List<AdvInfo> infoList) {
        this.infoList = infoList;
        dialogPagerAdapter.setAdvInfos(infoList);
    }

    @Override
    public void initData(View view) {
        activityHomeDialogVp = view.findViewById(R.id.activity_home_dialog_vp);

        ImageView iv = view.findViewById(R.id.activity_home_dialog_iv);
        iv.setOnClickListener(v -> {
            dismiss();
        });

        // This cast requires the pager's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activityHomeDialogVp.getLayoutParams();
        layoutParams.width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.7);
        // Height is the width times 4/3; on a 1080-pixel-wide screen this gives 756 by 1008.
        layoutParams.height = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.7 / 3 * 4);
        activityHomeDialogVp.setLayoutParams(layoutParams);

        dialogPagerAdapter = new AdvPagerAdapter(true);
        activityHomeDialogVp.setAdapter(dialogPagerAdapter);
    }

    /**
     * Both getters return null until initData has run.
     */
    public ViewPager getActivityHomeDialogVp() {
        return activityHomeDialogVp;
    }

    public AdvPagerAdapter getDialogPagerAdapter() {
        return dialogPagerAdapter;
    }
}
