/*
 * Shows the passenger's balance and links to the recharge, fund-flow and coupon screens. Loading
 * goes through MyWalletPresenter, which is built with this activity as its view and answers
 * through showPassengerMoney. The activity also hands out its RxManager through getRxManager. The
 * presenter is created in initViews and used in onResume, so it exists before the first reload.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.personal.R;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.presenter.MyWalletPresenter;

/**
 * 我的钱包: balance, with links to recharge, fund flow and coupons.
 */
@Route(path = "/personal/MyWalletActivity")
public class MyWalletActivity extends RxBaseActivity implements MyWalletContract.View {

    private TextView moneyTv;

    /**
     * Created in initViews with this activity as both context and view.
     */
    private MyWalletPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_my_wallet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("我的钱包");

        moneyTv = findViewById(R.id.wallet_money_tv);
        // Each entry opens its screen with a plain explicit intent and no extras.
        findViewById(R.id.wallet_recharge_tv).setOnClickListener(v -> startActivity(new Intent(this, RechargeActivity.class)));
        findViewById(R.id.wallet_flow_tv).setOnClickListener(v -> startActivity(new Intent(this, MoneyListActivity.class)));
        findViewById(R.id.wallet_coupon_tv).setOnClickListener(v -> startActivity(new Intent(this, SelectCouponActivity.class)));

        presenter = new MyWalletPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the balance is current after a recharge.
        presenter.getPassengerMoney(EmUtil.getPasId());
    }

    @Override
    public void showPassengerMoney(MyMoneyBean myMoneyBean) {
        // A null result leaves the previous text, so a failed reload keeps the last balance shown.
        if (myMoneyBean == null) {
            return;
        }
        // Formatted by CommonUtil.d2s with no unit or label added.
        moneyTv.setText(CommonUtil.d2s(myMoneyBean.presentBalance));
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
