/*
 * Collects the passenger's name and sex in a non-cancelable bottom sheet and submits them to the
 * server. The constructor inflates the layout, wires the listeners and pre-fills the name from the
 * stored passenger info. The radio listener records the chosen button id in checkId, and the
 * submit click validates the name and checkId before posting them with the stored version. On
 * success the passenger info is re-read, updated and written back as JSON under "userInfo", and
 * the sheet is dismissed.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SexInfoDialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private BottomSheetDialog dialog;
    private EditText sexEtName;
    private RadioGroup sexRg;
    private Button sexBt;
    private ImageView sexIv;

    private Context context;
    /**
     * Id of the checked radio button; it starts at 0, which the submit checks treat as no sex
     * chosen.
     */
    private int checkId;

    private ImageView sexIvCancel;

    /**
     * Passenger info read once in the constructor; its id decides the name pre-fill and its
     * version is sent on submit.
     */
    private PassengerInfoResult result;

    public boolean isShowing() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    public SexInfoDialog(Context context, ViewGroup root) {
        this(context, root, false);
    }

    /**
     * Passing hideCancelIcon as true removes the close icon, and since the sheet is also
     * non-cancelable the user can only leave by submitting successfully.
     */
    public SexInfoDialog(Context context, ViewGroup root, boolean hideCancelIcon) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.home_dialog_sex, root, false);
        sexIvCancel = rootView.findViewById(R.id.sex_iv_cancel);
        sexIvCancel.setOnClickListener(view -> dismiss());
        if (hideCancelIcon) {
            sexIvCancel.setVisibility(View.GONE);
        }

        sexEtName = rootView.findViewById(R.id.sex_et_name);

        sexRg = rootView.findViewById(R.id.sex_rg);
        sexRg.setOnCheckedChangeListener(this);

        sexBt = rootView.findViewById(R.id.sex_bt);
        sexBt.setOnClickListener(this);

        dialog = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);

        // The standard bottom-sheet container is made transparent so only the inflated layout's
        // own background is visible.
        if (dialog.getWindow() != null) {
            View bottomSheet = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        sexIv = rootView.findViewById(R.id.sex_iv);
        sexIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexEtName.setText("");
            }
        });

        sexEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field has text and is hidden again once
                // it is emptied.
                sexIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        result = EmUtil.getPassengerInfo();
        // The name is pre-filled only for a known passenger (non-zero id) with a non-empty name,
        // and the cursor is placed after the last character.
        if (result.id != 0 && !TextUtils.isEmpty(result.name)) {
            sexEtName.setText(result.name);
            sexEtName.setSelection(result.name.length());
        }
    }

    /**
     * 弹出框消失回调事件
     */
    public SexInfoDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        if (dialog != null){
            dialog.setOnDismissListener(onDismissListener);
        }
        // Returns this so the call can be chained with show().
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.checkId = checkedId;
    }

    @Override
    public void onClick(View v) {
        // Both missing is checked first so the user gets one combined message instead of only the
        // name message.
        if (TextUtils.isEmpty(sexEtName.getText()) && checkId == 0) {
            ToastUtil.showMessage(context, "未填写姓名和选择性别，请填写及选择后提交");
            return;
        }

        if (TextUtils.isEmpty(sexEtName.getText())) {
            ToastUtil.showMessage(context, "未填写姓名，请填写后提交");
            return;
        }

        if (checkId == 0) {
            ToastUtil.showMessage(context, "未选择性别，请选择后提交");
            return;
        }

        // A zero passenger id gives -1, and so does a stored version of -1; either case shows a
        // failure toast and closes the sheet without sending anything.
        int version = result.id != 0 ? result.version : -1;
        if (version == -1) {
            ToastUtil.showMessage(context, "获取用户信息失败");
            dismiss();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(version));
        // The id sent comes from EmUtil.getPasId(), not from the cached result.id checked above.
        params.put("id", String.valueOf(EmUtil.getPasId()));
        params.put("name", sexEtName.getText().toString());
        // Sex is encoded as 1 when the male button is checked and 2 for any other checked button.
        params.put("sex", String.valueOf(checkId == R.id.sex_rb_male ? 1 : 2));

        ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .updateInfo(params)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Passenger info is fetched again here instead of reusing the cached
                        // field, and only name and sex are changed before it is serialized with
                        // Gson and saved.
                        PassengerInfoResult result = EmUtil.getPassengerInfo();
                        result.name = sexEtName.getText().toString();
                        result.sex = checkId == R.id.sex_rb_male ? 1 : 2;
                        XApp.getEditor().putString("userInfo", new Gson().toJson(result)).apply();
                        ToastUtil.showMessage(context, "提交成功!");
                        SexInfoDialog.this.dismiss();
                    }
                }));
    }
}
