/*
 * Collects a passenger's real name, ID card number and photos of both sides of the ID card, then
 * submits them through the presenter. initViews binds the views, asks the presenter for an upload
 * token and builds a photo-source popup. Tapping either card area records which image is the
 * target, then shows the popup and dims the window. The popup's take or choose buttons go through
 * the presenter, and the result returns in onActivityResult, which stores and displays the picked
 * image. Confirm checks all four inputs before calling registration, and success returns RESULT_OK
 * to the caller.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.presenter.IdentityConfirmPresenterImpl;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class TrueNameConfirmActivity extends RxBaseActivity implements View.OnClickListener, IdentityConfirmContract.IdentityConfirmView {

    /**
     * Key of the result extra that identityConfirmSuccess puts into the returned Intent, so the
     * calling screen can read the outcome.
     */
    public final static String RQ_NEED_REAL_NAME_CONFIRM = "REAL_NAME_CONFIRM";

    public CusToolbar cusToolbar;

    private static final String TAG = "TrueNameConfirmActivity";

    private IdentityConfirmPresenterImpl mPresenter;
    private TextView takePhoto;
    private TextView choosePhoto;
    private TextView cancel;
    private LinearLayout frontLy;
    private LinearLayout backLy;
    private ImageView frontImg;
    private ImageView backImg;
    private EditText name;
    private EditText idCardNumber;
    private Button confirm;
    /**
     * Target of the next photo result: set when a card area is tapped and read unguarded in
     * onActivityResult, so it must be non-null before a CHOOSE_REQUEST result arrives; it is kept
     * across recreation through the saved instance state.
     */
    private ImageView currentImg;
    private CommonPopupWindow window;
    /**
     * Cached from window on every click, so it stays null until the first click; onActivityResult
     * checks for that before dismissing.
     */
    PopupWindow win;
    /**
     * Stays null until getTokenSuccess runs, and is passed as is to the upload helpers when a
     * photo arrives.
     */
    String qiNiuToken;
    /**
     * Local paths of the picked front and back images; confirm refuses to submit while either is
     * blank.
     */
    private String idPathFront;
    private String idPathBack;
    private int accountStatus;
    /**
     * Intent extra; only the exact value "isConfirm" triggers the isConfirmed query in initViews.
     */
    private String confirmYorN;


    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.true_name_confirm_activity;
    }

    @Override
    public void initViews(Bundle bundle) {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv = findViewById(R.id.toolbar_tv);
        tv.setText("实名认证");

        ImageView iv = toolbar.findViewById(R.id.icon_iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        frontLy = findViewById(R.id.front_ly);
        backLy = findViewById(R.id.back_ly);
        frontImg = findViewById(R.id.front_img);
        backImg = findViewById(R.id.back_img);
        name = findViewById(R.id.name);
        idCardNumber = findViewById(R.id.id_card_number);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        // A missing extra leaves this null, which the check below allows for by testing null
        // before equals.
        confirmYorN = getIntent().getStringExtra("confirmYorN");

        mPresenter = new IdentityConfirmPresenterImpl(this,this);
        // Requested here, before any photo can be picked, because each picked image is handed to
        // an upload helper together with this token.
        mPresenter.getQiNiuToken();
        // frontLy and backLy are assigned above this call because the popup's initEvent registers
        // click listeners on them.
        initPopupWindow();
        if (confirmYorN != null && confirmYorN.equals("isConfirm")){
            mPresenter.isConfirmed();
        }

    }

    private void initPopupWindow() {
        //获取屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        window = new CommonPopupWindow(this, R.layout.popwindow_layout,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                takePhoto = view.findViewById(R.id.take_photo);
                choosePhoto = view.findViewById(R.id.choose_photo);
                cancel = view.findViewById(R.id.cancel);
            }

            @Override
            protected void initEvent() {
                takePhoto.setOnClickListener(TrueNameConfirmActivity.this);
                choosePhoto.setOnClickListener(TrueNameConfirmActivity.this);
                cancel.setOnClickListener(TrueNameConfirmActivity.this);
                frontLy.setOnClickListener(TrueNameConfirmActivity.this);
                backLy.setOnClickListener(TrueNameConfirmActivity.this);
            }


            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                    }
                });
            }
        };

    }


    @Override
    public void onClick(View v) {
        // Refreshed on every click so that the cancel branch and onActivityResult can dismiss the
        // same popup.
        win = window.getPopupWindow();
        int i = v.getId();
        if (i == R.id.front_ly) {
            // Remembering frontImg here is what sends the upcoming photo result to the front side;
            // the popup is then anchored to the bottom of the screen.
            currentImg = frontImg;
            //设置屏幕背景色显示透明度
            win.setAnimationStyle(R.style.animTranslate);
            window.showAtLocation(frontLy, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        }
        if (i == R.id.back_ly) {
            currentImg = backImg;
            //设置屏幕背景色显示透明度
            win.setAnimationStyle(R.style.animTranslate);
            window.showAtLocation(backLy, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        }
        if (i == R.id.confirm) {

            // The ID number is passed after the name.
            String realName = name.getText().toString();
            // Checks run in a fixed order: name, ID number, front image, back image. The first
            // failure shows a toast and returns, so registration runs only when all four are
            // present. For example, a filled name with an empty ID number stops at the ID toast.
            if (TextUtils.isEmpty(realName)) {
                ToastUtil.showMessage(this, "姓名不能为空");
                return;
            }
            String idCard = idCardNumber.getText().toString();
            if (TextUtils.isEmpty(idCard)) {
                ToastUtil.showMessage(this, "身份证号不能为空");
                return;
            }

            if (StringUtils.isBlank(idPathFront)) {
                ToastUtil.showMessage(this, "请上传身份证正面");
                return;
            }

            if (StringUtils.isBlank(idPathBack)) {
                ToastUtil.showMessage(this, "请上传身份证反面");
                return;
            }

            // The passenger id from EmUtil goes first, ahead of the entered values and both image
            // paths.
            mPresenter.registration(EmUtil.getPasId(), realName, idCard, idPathFront, idPathBack);

        }
        if (i == R.id.take_photo) {
            // Taking a photo and choosing one both go through the presenter with the same
            // arguments.
            mPresenter.takeAPicture(4, 3);

        }
        if (i == R.id.choose_photo) {
            mPresenter.chooseAPic(4, 3);
        }
        if (i == R.id.cancel) {
            if (win.isShowing()) {
                win.dismiss();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A result that is not RESULT_OK is passed straight to super, leaving the popup as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // A null or empty selection is ignored, and only the first item is used.
                if (null != selectList && selectList.size() > 0) {
                    String path = selectList.get(0).getCutPath();
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .transform(new GlideRoundTransform());
                    // The target side comes from currentImg. The picked image is shown in place of
                    // that side's tap area, whose layout is hidden.
                    int i = currentImg.getId();
                    if (i == R.id.front_img) {
                        uploadFrontImg2QiNiu(qiNiuToken, path);
                        idPathFront = path;
                        Glide.with(this).load(path).apply(options).into(frontImg);
                        frontLy.setVisibility(View.GONE);
                        frontImg.setVisibility(View.VISIBLE);

                    } else if (i == R.id.back_img) {
                        idPathBack = path;
                        uploadBackImg2QiNiu(qiNiuToken, path);
                        Glide.with(this).load(path).apply(options).into(backImg);
                        backLy.setVisibility(View.GONE);
                        backImg.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Dismissed after any successful result, not only CHOOSE_REQUEST, so the popup never
            // stays open over the filled card.
            if (win != null && win.isShowing()) {
                win.dismiss();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the view id is saved. On restore, 0 or any other id that matches neither image
        // leaves currentImg null.
        if (currentImg != null) {
            outState.putInt("currentImgId", currentImg.getId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int id = savedInstanceState.getInt("currentImgId", 0);
        if (id == R.id.front_img) {
            currentImg = frontImg;
        } else if (id == R.id.back_img) {
            currentImg = backImg;
        }
    }

    @Override
    public void identityConfirmSuccess() {
        Intent data = new Intent();

        // The value string is what the caller reads under RQ_NEED_REAL_NAME_CONFIRM; the result is
        // set before finish so it reaches the caller.
        data.putExtra(RQ_NEED_REAL_NAME_CONFIRM,"已认证");
        // 设置结果
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void getTokenSuccess(QiNiuYunTokenResult response) {
        // Stores the token field of the response for the next upload.
        qiNiuToken = response.qiniuyun;
    }

    @Override
    public void showIdentityInfo() {

    }

    @Override
    public void showPassengerInfo(PassengerInfoResult employeeInfo) {

    }

    @Override
    public RxManager getManager() {
        // Exposes the base activity's mRxManager through the view contract.
        return mRxManager;
    }



    private void uploadFrontImg2QiNiu(String qiNiuToken, String path) {


    }

    private void uploadBackImg2QiNiu(String qiNiuToken, String path) {


    }
}
