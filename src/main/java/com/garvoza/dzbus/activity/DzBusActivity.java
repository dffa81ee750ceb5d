/*
 * Hosts a DzBusFragment declared in the layout under a toolbar titled custom_bus. It forwards
 * resume and pause to the fragment's onTryVisible and onInvisible, so the fragment follows the
 * activity's visibility. The activity is also the toolbar's back listener, and any click on it
 * finishes the screen.
 */
package com.garvoza.dzbus.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.fragment.DzBusFragment;

@Route(path = "/dzbus/DzBusActivity")
public class DzBusActivity extends RxBaseActivity implements View.OnClickListener {

    private CusToolbar cusToolbar;
    private DzBusFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dz_bus;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);

        // The toolbar's left icon is hidden until set, so it is set to the back icon here.
        cusToolbar.setLeftBack(this);

        TextView title = cusToolbar.findViewById(R.id.title);
        title.setText(R.string.custom_bus);

        // The fragment comes from the layout by id, not from a transaction; it can be null, which
        // the lifecycle methods check.
        fragment = (DzBusFragment) getSupportFragmentManager().findFragmentById(R.id.dzBus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.onTryVisible();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null) {
            fragment.onInvisible();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back icon is registered to this listener, so every click means close.
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
