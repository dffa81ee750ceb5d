/*
 * Hosts a screen reached through the router path "/airline/MainActivity". It has a toolbar whose
 * left back control closes the activity, and swipe-to-close is turned off.
 */
package com.garvoza.airline.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.airline.R;

@Route(path = "/airline/MainActivity")
public class MainActivity extends RxBaseActivity implements View.OnClickListener {

    private CusToolbar mainCtl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mainCtl = findViewById(R.id.main_ctl);
        mainCtl.setTitle("机场专线")
                .setLeftBack(this);
    }

    @Override
    public void onClick(View v) {
        // initViews registers this activity as a click listener only on the toolbar back control,
        // so every click that reaches here closes the screen.
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
