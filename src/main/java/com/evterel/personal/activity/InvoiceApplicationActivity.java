/*
 * Collects invoice details for a set of orders handed over in the launching intent, checks the
 * form when the apply button is tapped, and then shows a bottom confirmation popup over a dimmed
 * screen. Confirming in the popup passes the form values to the presenter. The presenter calls
 * back invoiceApplicationSuc on success, which opens the invoice record screen and closes both
 * this screen and the invoice list screen. The invoice type chosen by the radio group is kept in
 * inType, which the popup reads when it is built and again when it submits.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.app.ActManager;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.R;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.presenter.InvoiceApplicationPresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvoiceApplicationActivity extends RxBaseActivity implements RadioGroup.OnCheckedChangeListener, InvoiceApplicationContract.View {
    private Toolbar toolbar;
    private TextView toolbarTv;
    private EditText inTitle;
    private EditText inDutyNumber;
    private TextView inServiceFee;
    private TextView inMoneyTv;
    private EditText inMark;
    private EditText inEmail;
    private Button inApplication;
    private RadioButton rb_company, rb_personal;
    private RadioGroup rg_type;
    private EditText etName, etTel, etBank, etAccount, etAddress, etIdCardNumber;
    private LinearLayout shuihao_ly;

    /**
     * Comma-joined order ids from the "orderIds" extra; when it is null the popup's confirm button
     * sends nothing.
     */
    private String orderIds;
    /**
     * Total amount from the "money" extra, defaulting to 0 when the extra is absent.
     */
    private double money;
    private View vTaxNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice_application;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        ImageView leftIcon = toolbar.findViewById(R.id.icon_iv);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.invoice_application);

        inTitle = findViewById(R.id.in_title);
        inDutyNumber = findViewById(R.id.in_duty_number);
        inServiceFee = findViewById(R.id.in_service_fee);
        inMoneyTv = findViewById(R.id.in_money);
        inMark = findViewById(R.id.in_mark);
        inEmail = findViewById(R.id.in_email);
        inApplication = findViewById(R.id.in_application);
        rg_type = findViewById(R.id.rg_type);
        rb_company = findViewById(R.id.rb_company);
        // The company option is checked before the listener is attached on the next lines, so
        // onCheckedChanged does not run here; inType's initializer of 1 already matches this
        // default.
        rb_company.setChecked(true);
        rb_personal = findViewById(R.id.rb_personal);
        rg_type.setOnCheckedChangeListener(this);
        shuihao_ly = findViewById(R.id.shuihao_ly);
        etName = findViewById(R.id.et_name);
        etIdCardNumber = findViewById(R.id.et_id_card_number);
        etTel = findViewById(R.id.et_tel);
        etBank = findViewById(R.id.et_bank);
        etAccount = findViewById(R.id.et_account);
        etAddress = findViewById(R.id.et_address);

        orderIds = getIntent().getStringExtra("orderIds");

        money = getIntent().getDoubleExtra("money", 0);
        // A zero amount shows a single space instead of a number; for example 12.5 is passed to
        // CommonUtil.d2s with the pattern "0.00" instead.
        if (money == 0) {
            inMoneyTv.setText(" ");
        } else {
            inMoneyTv.setText(CommonUtil.d2s(money, "0.00"));
        }

        inApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: title, tax number (company only), email, name,
                // phone, ID number. The first failure shows a toast and returns, so the popup
                // opens only when every check passes.
                if (TextUtils.isEmpty(inTitle.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写发票抬头");
                    return;
                }

                if (rb_company.isChecked()) {

                    if (TextUtils.isEmpty(inDutyNumber.getText().toString())) {
                        ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写税号");
                        return;
                    }
                }

                if (TextUtils.isEmpty(inEmail.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写电子邮箱");
                    return;
                } else {

                    Pattern p = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

                    Matcher m = p.matcher(inEmail.getText().toString());

                    if (!m.matches()) {
                        ToastUtil.showMessage(InvoiceApplicationActivity.this, "电子邮箱校验失败!");
                        return;
                    }

                }

                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写姓名");
                    return;
                }

                // Phone is optional, but a non-empty value must be exactly 11 characters long; the
                // characters themselves are not checked.
                if (!TextUtils.isEmpty(etTel.getText().toString())) {
                    if (etTel.getText().length() != 11) {
                        ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写正确的手机号码");
                        return;
                    }
                }
                if (TextUtils.isEmpty(etIdCardNumber.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写身份证号");
                    return;
                }


                PhoneUtil.hideKeyboard(InvoiceApplicationActivity.this);
                // A new popup is built on every tap, so its text views copy the current field
                // values and the current inType.
                initPopupWindow();
                win = window.getPopupWindow();
                win.setAnimationStyle(R.style.animTranslate);
                window.showAtLocation(inApplication, Gravity.BOTTOM, 0, 0);
                // Dims the activity to 0.3 alpha behind the popup; the dismiss listener set in
                // initWindow restores alpha 1 and clears the flag.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        presenter = new InvoiceApplicationPresenter(this, this);
    }

    ImageView inCancel;
    TextView inTitleName;
    TextView inDutyNumberTv;
    TextView inEmailTv;
    private Button inApplicationCommit;
    private TextView dialogTvName, dialogTvIdCardNumber;
    PopupWindow win;

    private LinearLayout llTaxNum;

    /**
     * Builds the confirmation popup; its views are stored in the activity fields above so that the
     * event handlers can reach them.
     */
    private void initPopupWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        window = new CommonPopupWindow(this, R.layout.confirm_invoice_application_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                inCancel = view.findViewById(R.id.in_cancel);
                inTitleName = view.findViewById(R.id.in_title_name);
                inDutyNumberTv = view.findViewById(R.id.in_duty_number);
                inEmailTv = view.findViewById(R.id.in_email);
                inApplicationCommit = view.findViewById(R.id.in_application_commit);
                vTaxNum = view.findViewById(R.id.v_tax_num);
                llTaxNum = view.findViewById(R.id.ll_tax_num);
                dialogTvName = view.findViewById(R.id.dialog_tv_name);
                dialogTvIdCardNumber = view.findViewById(R.id.dialog_tv_id_card_number);

            }

            @Override
            protected void initEvent() {
                // The tax-number row is shown only for company invoices (inType 1); for personal
                // invoices the row is hidden but its text is still filled in.
                if (inType == 1) {
                    vTaxNum.setVisibility(View.VISIBLE);
                    llTaxNum.setVisibility(View.VISIBLE);
                } else {
                    vTaxNum.setVisibility(View.GONE);
                    llTaxNum.setVisibility(View.GONE);
                }

                inTitleName.setText(inTitle.getText().toString());
                inDutyNumberTv.setText(inDutyNumber.getText().toString());
                inEmailTv.setText(inEmail.getText().toString());
                dialogTvName.setText(etName.getText().toString());
                dialogTvIdCardNumber.setText(etIdCardNumber.getText().toString());

                inCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing here triggers the dismiss listener, which removes the
                        // dimming.
                        if (win.isShowing()) {
                            win.dismiss();
                        }
                    }
                });

                inApplicationCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        long passengerId = EmUtil.getPasId();

                        if (orderIds != null) {
                            // Optional fields (tax number, remark, phone, address, account, bank)
                            // go as null when blank; the name and ID number are read from the
                            // popup's copies of the form fields.
                            presenter.invoiceApplication(inTitle.getText().toString(), inEmail.getText().toString(),
                                    inType, TextUtils.isEmpty(inDutyNumber.getText().toString()) ? null : inDutyNumber.getText().toString(), orderIds,
                                    TextUtils.isEmpty(inMark.getText().toString()) ? null : inMark.getText().toString(), passengerId,
                                    dialogTvName.getText().toString(), dialogTvIdCardNumber.getText().toString(),
                                    TextUtils.isEmpty(etTel.getText().toString()) ? null : etTel.getText().toString(),
                                    TextUtils.isEmpty(etAddress.getText().toString()) ? null : etAddress.getText().toString(),
                                    TextUtils.isEmpty(etAccount.getText().toString()) ? null : etAccount.getText().toString(),
                                    TextUtils.isEmpty(etBank.getText().toString()) ? null : etBank.getText().toString());
                        }

                    }
                });

            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Registered on the popup itself, so every way of closing it, not only the cancel
                // icon, restores the window's opacity.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        //popWindow消失屏幕变为不透明
                        WindowManager.LayoutParams lp = InvoiceApplicationActivity.this.getWindow().getAttributes();
                        lp.alpha = 1f;
                        InvoiceApplicationActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        InvoiceApplicationActivity.this.getWindow().setAttributes(lp);

                    }
                });
            }


        };
    }

    private CommonPopupWindow window;


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps inType, both radio buttons and the tax-number layout in step: company sets 1 and
        // shows the layout, personal sets 2 and hides it.
        if (group.getId() == R.id.rg_type) {
            if (checkedId == R.id.rb_company) {
                rb_company.setChecked(true);
                rb_personal.setChecked(false);
                shuihao_ly.setVisibility(View.VISIBLE);
                inType = 1;
            }
            if (checkedId == R.id.rb_personal) {
                rb_company.setChecked(false);
                rb_personal.setChecked(true);
                shuihao_ly.setVisibility(View.GONE);
                inType = 2;
            }

        }

    }

    private InvoiceApplicationPresenter presenter;


    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    private int inType = 1; //1是企业,2是个人

    /**
     * Presenter callback after a successful submission. It finishes the invoice list activity
     * through ActManager, so going back does not return to the old selection.
     */
    @Override
    public void invoiceApplicationSuc() {
        ToastUtil.showMessage(this, "申请提交成功!");
        if (win != null && win.isShowing()) {
            win.dismiss();
        }
        startActivity(new Intent(InvoiceApplicationActivity.this, InvoiceRecordActivity.class));
        ActManager.getInstance().finishActivity(InvoiceListActivity.class);
        finish();
    }
}
