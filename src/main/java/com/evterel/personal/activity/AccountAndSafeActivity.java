/*
 * Shows the stored passenger's phone number and offers account deletion behind a confirmation
 * dialog. Only the dialog's positive button reaches unregister. unregister sends the deletion
 * request for the stored passenger id on an io thread and, if the result passes the HttpResultFunc
 * filter, logs out locally on the main thread.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.MsgDialog;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账号与安全: shows the account phone and lets the passenger delete the account.
 */
public class AccountAndSafeActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_account_safe;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("账号与安全");
        // The toolbar icon closes the screen as a back action.
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());

        TextView phoneTv = findViewById(R.id.account_phone_tv);
        // Read from the locally held passenger info, not from the server.
        phoneTv.setText(EmUtil.getPassengerInfo().phone);

        findViewById(R.id.account_unregister_tv).setOnClickListener(v -> {
            // The negative action is empty, so cancelling sends no request.
            MsgDialog msgDialog = new MsgDialog.Builder(this)
                    .setMessage("注销后账号信息将无法恢复，确定注销账号吗？")
                    .setPositiveButton("确定", this::unregister)
                    .setNegativeButton("取消", () -> {
                    }).create();
            msgDialog.show();
        });
    }

    private void unregister() {
        // The network call runs on an io thread and the result comes back on the main thread,
        // where the logout works with the activity.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .unregisterAccount(EmUtil.getPasId())
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult emResult) {
                        // The account is gone on the server, so the local login goes too.
                        EmUtil.employLogout(AccountAndSafeActivity.this);
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
