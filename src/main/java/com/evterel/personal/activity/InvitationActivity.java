/*
 * Shows an invitation screen by binding toolbar parts, a share image, text views for several share
 * channels and a root layout from the layout named by getLayoutId. Only initViews does work, and
 * it only looks views up. It sets no title, no back action and no listeners, and isEnableSwipe
 * answers false to the base class.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

public class InvitationActivity extends RxBaseActivity {


    private ImageView iconIv;
    private TextView toolbarTv;
    private TextView toolbarRightText;
    private Toolbar toolbar;
    private ImageView shareImage;
    private TextView tvWechat;
    private TextView tvMoments;
    private TextView tvQzone;
    private TextView tvQq;
    private TextView tvSms;
    private LinearLayout activityAccountDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invitation;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The toolbar icon and title are found directly on the window here, not inside the
        // toolbar, and they are given no listener or text.
        iconIv =  findViewById(R.id.icon_iv);
        toolbarTv =  findViewById(R.id.toolbar_tv);
        toolbarRightText =  findViewById(R.id.toolbar_right_text);
        toolbar =  findViewById(R.id.toolbar);
        shareImage =  findViewById(R.id.share_image);
        // The share views are stored in fields but are not read anywhere else in this class.
        tvWechat =  findViewById(R.id.tv_wechat);
        tvMoments =  findViewById(R.id.tv_moments);
        tvQzone =  findViewById(R.id.tv_qzone);
        tvQq =  findViewById(R.id.tv_qq);
        tvSms =  findViewById(R.id.tv_sms);
        activityAccountDetail =  findViewById(R.id.activity_account_detail);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
