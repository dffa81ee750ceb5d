/*
 * Runs the launch screen. On first start it shows a consent dialog that cannot be dismissed, with
 * two tappable policy links. Once consent is saved, or if it already was, it hands off to the
 * presenter, which checks for an update, starts location and loads company data. Between onStart
 * and onStop the activity is registered as a location observer and passes each fix to the
 * presenter. The presenter closes the activity through actFinish. Dialogs are kept in fields
 * because their button callbacks dismiss them later.
 */
package com.evterel.common.mvp.splash;

import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.common.R;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.cat.Cat;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.permission.RxPermissions;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.RootUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.emulator.EmulatorCheckUtil;
import com.evterel.component.widget.NoUnderLineSpan;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class SplashActivity extends RxBaseActivity implements SplashContract.View, LocObserver {

    /**
     * Created in initViews with this activity as both context and view; every later launch step
     * goes through it.
     */
    SplashContract.Presenter presenter;

    /**
     * Built in initViews and used only by checkPermission.
     */
    RxPermissions rxPermissions;

    AlertDialog twiceHintDialog;

    @Override
    public RxManager getRxManager() {
        // Exposes the base class's manager so the presenter can register its company-loading
        // subscription with it.
        return mRxManager;
    }

    @Override
    public void actFinish() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_splash;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);

        presenter = new SplashPresenter(this, this);

        // Consent is settled before any network or location work, and initData is reached only
        // from inside checkYinSi.
        checkYinSi();

    }

    /**
     * yinSiDialog stays null when consent was already stored, because checkYinSi then never builds
     * it.
     */
    AlertDialog yinSiDialog, onceHintDialog;



    private void checkYinSi() {
        // A missing key reads as false, so a fresh install always gets the dialog.
        boolean hasAgreement = XApp.getMyPreferences().getBoolean("SP_YINSI_AGREED", false);
        if (!hasAgreement) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent because the dialog, not an existing view group, hosts
            // this layout.
            View yinsiLayout = inflater.inflate(R.layout.yinsi_dialog, null, false);

            TextView textView = yinsiLayout.findViewById(R.id.textView);

            NoUnderLineSpan spanXieYi = new NoUnderLineSpan(this, "passengerLogin", R.string.passengerLogin);
            NoUnderLineSpan spanYinSi = new NoUnderLineSpan(this, "privacyPolicy", R.string.passengerPrivacyPolicy);

            String txt = "亲，感谢您的使用！\n\n我们非常重视您的个人信息和隐私保护。为了可以更好地保障您的个人权益，在您使用我们的产品前，请您认真仔细的阅读"
                    + "《用户协议》" + "和" + "《隐私权政策》" +
                    "的全部内容，同意并接受全部条款后开始使用我们的产品，以及享受我们提供的服务。";

            // the two spans cover the bracketed titles of the user agreement and the privacy policy
            SpannableString spannableString = new SpannableString(txt);
            // The start and end offsets are fixed character positions in txt, with the end
            // exclusive. Any wording change before or inside the two titles shifts them, and they
            // must then be recounted by hand.
            spannableString.setSpan(spanXieYi, 65, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(spanYinSi, 72, 79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps to the spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            Button agreeYinSi = yinsiLayout.findViewById(R.id.agree_yinsi);
            Button disAgreeYinSi = yinsiLayout.findViewById(R.id.dis_agree_yinsi);

            agreeYinSi.setOnClickListener(v -> {
                Editor editor = XApp.getEditor();
                // apply writes to disk asynchronously, but the in-memory value changes at once, so
                // later reads in this process already see the consent.
                editor.putBoolean("SP_YINSI_AGREED", true).apply();
                yinSiDialog.dismiss();
                // Launch work starts only after consent is recorded.
                initData();
            });
            disAgreeYinSi.setOnClickListener(v -> {
                yinSiDialog.dismiss();
                // Declining saves nothing, so the same dialog appears again on the next launch.
                finish();
            });

            yinSiDialog = new AlertDialog.Builder(this)
                    .setView(yinsiLayout)
                    .create();
            // Both flags are off so neither outside taps nor back presses close the dialog, which
            // leaves the two buttons as the only way out.
            yinSiDialog.setCanceledOnTouchOutside(false);
            yinSiDialog.setCancelable(false);
            yinSiDialog.show();
        } else {
            // Consent is already stored, so the dialog is skipped and launch continues directly.
            initData();
        }
    }


    private void showOnceHint() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View yinsiLayout = inflater.inflate(R.layout.once_hint_dialog, null, false);
        Button disAgree = yinsiLayout.findViewById(R.id.once_dis_agree);
        Button showYinSi = yinsiLayout.findViewById(R.id.once_show_yinsi);

        disAgree.setOnClickListener(v -> {
            onceHintDialog.dismiss();
            showTwiceHint();
        });

        showYinSi.setOnClickListener(v -> {
            onceHintDialog.dismiss();
            yinSiDialog.show();
        });

        onceHintDialog = new AlertDialog.Builder(this)
                .setView(yinsiLayout)
                .create();
        onceHintDialog.setCanceledOnTouchOutside(false);
        onceHintDialog.setCancelable(false);
        onceHintDialog.show();
    }

    private void showTwiceHint() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View yinsiLayout = inflater.inflate(R.layout.twice_hint_dialog, null, false);
        Button disAgree = yinsiLayout.findViewById(R.id.twice_dis_agree);
        Button showYinSi = yinsiLayout.findViewById(R.id.twice_show_yinsi);

        disAgree.setOnClickListener(v -> {
            twiceHintDialog.dismiss();
            finish();
        });

        showYinSi.setOnClickListener(v -> {
            twiceHintDialog.dismiss();
            yinSiDialog.show();
        });

        twiceHintDialog = new AlertDialog.Builder(this)
                .setView(yinsiLayout)
                .create();
        twiceHintDialog.setCanceledOnTouchOutside(false);
        twiceHintDialog.setCancelable(false);
        twiceHintDialog.show();
    }

    private void initData() {
        // goNext is the single entry into the presenter's flow.
        goNext();
    }

    private boolean rootTest() {
        boolean xposedExists = RootUtil.isXposedExists();
        if (RootUtil.isRoot() || xposedExists) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("检测到您的手机已取得root权限或安装了xposed\n暂不能使用本程序")
                    .setNegativeButton("退出应用", (dialog, which) -> ActManager.getInstance().finishAllActivity())
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            return true;
        } else {
            return false;
        }
    }

    private boolean EmulatorTest() {
        boolean emulator = EmulatorCheckUtil.getSingleInstance().isEmulator(this);
        if (emulator) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("检测到当前运行环境可能为模拟器\n暂不能使用本程序")
                    .setNegativeButton("退出应用", (dialog, which) -> ActManager.getInstance().finishAllActivity())
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            return true;
        } else {
            return false;
        }
    }

    private boolean packTest() {
        Cat cat = new Cat(this);
        boolean check = cat.check();
        if (!check) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("非法应用")
                    .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing addObserver here with deleteObserver in onStop limits location callbacks to the
        // time the screen is started, and keeps the receiver from holding this activity after it
        // stops.
        LocReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void checkPermission() {
        // Requests fine and coarse location together. A granted result continues the launch;
        // otherwise a toast is shown and the screen closes.
        rxPermissions.request(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (granted) {
                // A granted result runs the launch flow again from the update check.
                goNext();
            } else {
                ToastUtil.showMessage(this, "未能获得必要权限，即将退出");
                finish();
            }
        });
    }

    private void goNext() {
        // The update check comes first; its completion callbacks go on to start location.
        presenter.checkUpdate();
    }

    @Override
    public void receiveLoc(EmLoc loc) {
        // Every fix is forwarded. The presenter drops it while a company request is pending or
        // after one has succeeded.
        presenter.loadCompany(loc.latitude, loc.longitude, loc.adCode, loc.cityCode);
    }
}
