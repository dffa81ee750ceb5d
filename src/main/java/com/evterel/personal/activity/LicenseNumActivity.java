/*
 * Screen titled with the licence plate number whose back icon closes the activity. It looks up the
 * plate input field and its surrounding layout and keeps them in fields, but the shown code does
 * nothing further with either, and swipe is turned off for this activity.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

public class LicenseNumActivity extends RxBaseActivity {

    private EditText etLicense;
    private LinearLayout activityLicense;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_license_num;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("车牌号码");
        // The back icon is looked up inside the toolbar, so the layout must place icon_iv within
        // the toolbar view.
        ImageView backIv = toolbar.findViewById(R.id.icon_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etLicense = findViewById(R.id.et_license);
        activityLicense = findViewById(R.id.activity_license);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
