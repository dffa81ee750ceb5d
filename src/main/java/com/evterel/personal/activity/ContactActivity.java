/*
 * Edits the passenger's emergency contact name and phone. The form is prefilled from the locally
 * held passenger info. The save button checks both fields, then hands them to ContactModel
 * together with the version from the intent and the stored passenger id. On success it shows a
 * toast and closes the screen.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.EmojiWatcher;
import com.evterel.personal.R;
import com.evterel.personal.model.ContactModel;

/**
 * 紧急联系人
 */
public class ContactActivity extends RxBaseActivity {

    private EditText etContactName;
    private EditText etContactPhone;
    private ContactModel mModel = new ContactModel();
    /**
     * Taken from the intent extra "version", 0 when absent, and sent unchanged with the update.
     */
    private int version;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_contact;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("紧急联系人");
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());

        etContactName = findViewById(R.id.et_contact_name);
        etContactPhone = findViewById(R.id.et_contact_phone);
        version = getIntent().getIntExtra("version", 0);
        // EmojiWatcher is attached only to the name field; the phone field has none.
        etContactName.addTextChangedListener(new EmojiWatcher(etContactName));

        PassengerInfoResult passengerInfoResult = EmUtil.getPassengerInfo();
        // An id of 0 is treated as no loaded passenger and leaves both fields empty.
        if (passengerInfoResult.id != 0) {
            etContactName.setText(passengerInfoResult.urgentName);
            etContactPhone.setText(passengerInfoResult.urgentPhone);
        }
        findViewById(R.id.contact_bt).setOnClickListener(v -> updateContact());
    }

    private void updateContact() {
        String name = etContactName.getText().toString();
        String phone = etContactPhone.getText().toString();
        // The name is checked first, so with both fields empty only the name message shows. Text
        // made only of spaces is not empty and passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(this, "联系人姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(this, "联系电话不能为空");
            return;
        }
        // No schedulers are set in this chain, so threading is whatever the model's observable
        // already uses.
        mRxManager.add(mModel.updateEcnEcp(version, EmUtil.getPasId(), name, phone)
                .subscribe(new MySubscriber<>(this, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        ToastUtil.showMessage(ContactActivity.this, "更新成功!");
                        finish();
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
