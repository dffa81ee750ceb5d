/*
 * Lets the passenger edit their display name and send it to the server. initViews fills the field
 * from the cached passenger info and wires the button to updateName. updateName checks the text
 * and subscribes to NameModel's update call. That subscription is kept in mRxManager, which
 * onDestroy clears. The version number from the intent is passed unchanged with each update.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.EmojiWatcher;
import com.evterel.personal.R;
import com.evterel.personal.model.NameModel;

/**
 * 设置姓名
 */
public class NameActivity extends RxBaseActivity {

    private EditText etName;
    private LinearLayout activityName;
    private NameModel mModel = new NameModel();
    private RxManager mRxManager;
    private int version;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_name;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mRxManager = new RxManager();
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("姓名");
        ImageView backIv = toolbar.findViewById(R.id.icon_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etName = findViewById(R.id.et_name);
        activityName = (LinearLayout) findViewById(R.id.activity_name);
        // The field is still 0 here, so a missing "version" extra leaves version at 0.
        version = getIntent().getIntExtra("version", version);
        etName.addTextChangedListener(new EmojiWatcher(etName));
        PassengerInfoResult passengerInfoResult = EmUtil.getPassengerInfo();
        // A zero id is treated as no cached passenger, and the field stays empty.
        if (passengerInfoResult.id != 0){
            etName.setText(passengerInfoResult.name);
            if (!TextUtils.isEmpty(passengerInfoResult.name)){
                // The cursor goes to the end of the name but never past position 6. A 4-character
                // name puts it at 4, and a 9-character name puts it at 6.
                etName.setSelection(passengerInfoResult.name.length()<6?passengerInfoResult.name.length():6);
            }
        }
        findViewById(R.id.name_bt).setOnClickListener(v -> updateName());
    }

    /**
     * 修改名字
     */
    private void updateName() {
        // Only an empty field is rejected; text made only of spaces passes this check and is sent.
        if (TextUtils.isEmpty(etName.getText().toString())){
            ToastUtil.showMessage(this, "昵称不能为空");
            return;
        }
        // The subscription is added to mRxManager so that onDestroy clears it together with the
        // manager's other work.
        mRxManager.add(mModel.updateName(version, EmUtil.getPasId(),etName.getText().toString())
                .subscribe(new MySubscriber(this, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The screen closes only from onNext, after the update call emits a
                        // result.
                        ToastUtil.showMessage(NameActivity.this, "更新成功!");
                        finish();
                    }
                })));
    }


    @Override
    protected void onDestroy() {
        // mRxManager is only created in initViews, so it is checked for null before clearing.
        if (mRxManager != null) {
            mRxManager.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
