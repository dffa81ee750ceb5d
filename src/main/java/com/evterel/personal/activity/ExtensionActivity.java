/*
 * Shows a promotion screen with a fixed title, a toolbar icon that finishes the activity, and text
 * views for several share channels plus a share image and share text. initViews binds those views
 * from the layout named by getLayoutId and attaches only the back action. No click handlers are
 * set on the share views here, and isEnableSwipe answers false to the base class.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

public class ExtensionActivity extends RxBaseActivity {


    private TextView tvWechat;
    private TextView tvMoments;
    private TextView tvQzone;
    private TextView tvQq;
    private TextView tvSms;
    private ImageView shareImage;
    private TextView shareContent;
    private LinearLayout activityAccountDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_extension;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        toolbarTv.setText("我的推广");

        // The icon is looked up inside the toolbar, so icon_iv must sit under the toolbar in this
        // layout or the listener call below fails on null.
        ImageView left = toolbar.findViewById(R.id.icon_iv);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The share views are bound but given no listeners in this class.
        tvWechat =  findViewById(R.id.tv_wechat);
        tvMoments =  findViewById(R.id.tv_moments);
        tvQzone =  findViewById(R.id.tv_qzone);
        tvQq =  findViewById(R.id.tv_qq);
        tvSms =  findViewById(R.id.tv_sms);
        shareImage =  findViewById(R.id.share_image);
        shareContent =  findViewById(R.id.share_content);
        activityAccountDetail =  findViewById(R.id.activity_account_detail);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
