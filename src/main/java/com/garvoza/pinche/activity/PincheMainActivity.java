/*
 * Hosts PinCheWebFragment in a container and tells it when it is visible or hidden, forwarding
 * onResume and onPause. Closing the screen goes through the fragment: the overridden finish calls
 * goBack on the fragment's click view while one exists. A FinishEvent on EventBus, registered in
 * initViews and unregistered in onDestroy, calls super.finish and so skips that step.
 */
package com.garvoza.pinche.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.FinishEvent;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.pinche.R;
import com.garvoza.pinche.fragment.PinCheWebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/pinche/PincheMainActivity")
public class PincheMainActivity extends RxBaseActivity {
    private PinCheWebFragment fragment;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(view -> finish());
        cusToolbar.setTitle("定制拼车");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is null until initViews has run, so the lifecycle calls are guarded.
        if (fragment != null)
            fragment.onTryVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null) {
            fragment.onInvisible();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        fragment = new PinCheWebFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isActivity", true);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.carpool_main_fl, fragment).commit();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent finishEvent) {
        // super.finish skips the override below, so the event closes the screen even while the
        // fragment's click view could still go back.
        super.finish();
    }

    @Override
    public void finish() {
        // The toolbar back button also reaches this method, so it goes back inside the fragment
        // first while a click view exists; the fragment itself must already be set by initViews.
        if (fragment.getClickView() != null) {
            fragment.getClickView().goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
