/*
 * Shows and edits a passenger's personal data: name, emergency contact, gender and avatar.
 * initViews wires the views and asks the presenter for an upload token, and each onResume asks for
 * the passenger info, which returns through showPassengerInfo and sets the shared version field.
 * Edits to name, contact, gender and avatar first pass checkVersion, and a version of 0 reloads
 * the info and closes the screen. A gender change posts to the service and reloads the info, while
 * an avatar is picked by a helper presenter, previewed in onActivityResult, uploaded with the
 * token and then linked to the passenger through UpHeadPhotoModel.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.entity.Pic;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CircleImageView;
import com.evterel.personal.R;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.UpHeadPhotoModel;
import com.evterel.personal.presenter.IdentityConfirmPresenterImpl;
import com.evterel.personal.presenter.UploadHeadPhotoPresenter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The ARouter path lets other modules open this screen by route string instead of by class.
 */
@Route(path = "/personal/ThePersonalDataActivity")
public class ThePersonalDataActivity extends RxBaseActivity implements View.OnClickListener, UploadPassengerInfoContract.View {

    private TextView pd_name, pd_contacts, pdGentle;
    private LinearLayout changeNameLy, changeCarNumberLy, changeUrgencyContractLy, destinationCommonLy, changeGentleLy;
    private CircleImageView imvHead;
    /**
     * Holds the popup most recently opened from onClick, either the photo sheet or the gender
     * sheet, so that the shared cancel handling, the gender choice and onActivityResult can
     * dismiss whichever one is showing.
     */
    PopupWindow win;

    private UploadHeadPhotoPresenter presenter;

    /**
     * Stays null until getTokenSuccess stores a value, and uploadImg2QiNiu refuses to upload while
     * it is null.
     */
    private String qiNiuToken;

    /**
     * Makes the second request of an avatar upload, which links the stored key to the passenger.
     */
    private UpHeadPhotoModel mModel = new UpHeadPhotoModel();

    private TextView tvGentleMan, tvGentleWoman, tvGentleCancel;


    @Override
    public int getLayoutId() {
        return R.layout.activity_p_personal_data;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The toolbar's back icon only finishes this activity; no result is set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_tv);
        title.setText(R.string.personal_info);
        ((ImageView) toolbar.findViewById(R.id.icon_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The token is requested this early so that it is likely to be stored before the user
        // picks a photo.
        presenter = new UploadHeadPhotoPresenter(this, this);
        presenter.getQiNiuToken();

        imvHead = findViewById(R.id.imv_head);
        changeNameLy = findViewById(R.id.change_name_ly);
        changeCarNumberLy = findViewById(R.id.change_car_number_ly);
        changeUrgencyContractLy = findViewById(R.id.change_urgency_contract_ly);
        destinationCommonLy = findViewById(R.id.destination_common_ly);
        changeGentleLy = findViewById(R.id.change_gentle_ly);
        pdGentle = findViewById(R.id.pd_gentle);
        pd_name = findViewById(R.id.pd_name);
        pd_contacts = findViewById(R.id.pd_contacts);

        // All these rows share the activity as their listener, and onClick tells them apart by
        // view id.
        changeNameLy.setOnClickListener(this);
        changeCarNumberLy.setOnClickListener(this);
        changeUrgencyContractLy.setOnClickListener(this);
        destinationCommonLy.setOnClickListener(this);
        changeGentleLy.setOnClickListener(this);
        imvHead.setOnClickListener(this);
    }


    /**
     * Copied from the last PassengerInfoResult; it is sent with every update and passed to the
     * edit screens, and 0 means no info has arrived yet.
     */
    private int version;

    /**
     * A version of 0 means the passenger info is not loaded yet; request it again.
     */
    private boolean checkVersion(){
        // The request made here is asynchronous, so the current click still fails, and the callers
        // toast and finish the activity instead of waiting.
        if (version == 0){
            presenter.getPassengerInfo(EmUtil.getPasId());
            return false;
        }
        return true;
    }


    /**
     * A new popup is built on every avatar click, so its views and listeners always belong to the
     * sheet that is about to show.
     */
    private void initPopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        window = new CommonPopupWindow(this, R.layout.popwindow_layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                takePhoto = view.findViewById(R.id.take_photo);
                choosePhoto = view.findViewById(R.id.choose_photo);
                cancel = view.findViewById(R.id.cancel);
            }

            @Override
            protected void initEvent() {
                takePhoto.setOnClickListener(ThePersonalDataActivity.this);
                choosePhoto.setOnClickListener(ThePersonalDataActivity.this);
                cancel.setOnClickListener(ThePersonalDataActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // This undoes the dimming that onClick applies when the sheet opens: alpha goes
                // back to 1.0 and the dim flag is cleared, whether the sheet was closed by cancel,
                // by a choice or by touching outside.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = ThePersonalDataActivity.this.getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        ThePersonalDataActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        ThePersonalDataActivity.this.getWindow().setAttributes(lp);
                    }
                });
            }
        };
    }

    /**
     * Filled in by the photo popup's initView and replaced each time that popup is rebuilt.
     */
    private TextView takePhoto, choosePhoto, cancel;

    private CommonPopupWindow window, sexWindow;

    @Override
    public void onClick(View v) {
        // These are separate if blocks rather than else-ifs, but each view id matches only one of
        // them, so each click runs at most one branch.
        int id = v.getId();
        if (id == R.id.change_name_ly) {
            if (checkVersion()){
                Intent i = new Intent(this, NameActivity.class);
                // The edit screen gets the current version so that its own update can send it
                // along.
                i.putExtra("version", version);
                startActivity(i);
            } else {
                ToastUtil.showMessage(this,"数据获取失败,请重试");
                finish();
            }
        }

        // Licence plate and destinations open without the version check, so they work even before
        // the passenger info has loaded.
        if (id == R.id.change_car_number_ly) {
            startActivity(new Intent(this, LicenseNumActivity.class));
        }

        if (id == R.id.change_urgency_contract_ly) {
            if (checkVersion()){
                Intent i = new Intent(this, ContactActivity.class);
                i.putExtra("version", version);
                startActivity(i);
            }else {
                ToastUtil.showMessage(this,"数据获取失败,请重试");
                finish();
            }
        }

        if (id == R.id.destination_common_ly) {
            startActivity(new Intent(this, DestinationActivity.class));
        }

        if (id == R.id.change_gentle_ly) {
            if (checkVersion()){
                initGentlePopupWindow();
                win = sexWindow.getPopupWindow();
                win.setAnimationStyle(R.style.animTranslate);
                // The sheet is anchored to the avatar view only to get a window token;
                // Gravity.BOTTOM with zero offsets puts it at the bottom of the screen.
                sexWindow.showAtLocation(imvHead, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                // Dims the activity to 30 percent while the sheet is open; the popup's dismiss
                // listener restores it.
                lp.alpha = 0.30f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                this.getWindow().setAttributes(lp);
            }else {
                ToastUtil.showMessage(this,"数据获取失败,请重试");
                finish();
            }
        }

        if (id == R.id.tv_gentle_woman || id == R.id.tv_gentle_man) {
            // The server codes are 1 for the man option and 2 for the woman option, the same codes
            // that showPassengerInfo turns back into text.
            int sex = id == R.id.tv_gentle_man ? 1 : 2;
            updateGentle(sex);
            if (win != null && win.isShowing()) {
                win.dismiss();
            }
        }

        if (id == R.id.imv_head) {
            if (checkVersion()){
                initPopupWindow();
                win = window.getPopupWindow();
                win.setAnimationStyle(R.style.animTranslate);
                window.showAtLocation(imvHead, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.alpha = 0.30f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                this.getWindow().setAttributes(lp);
            }else {
                ToastUtil.showMessage(this,"数据获取失败,请重试");
                finish();
            }
        }

        if (id == R.id.take_photo) {
            // Both photo actions pass the same 1 and 1 to the helper presenter, and the picked
            // image comes back through onActivityResult.
            takeAPicture(1, 1);
        }

        if (id == R.id.choose_photo) {
            chooseAPic(1, 1);
        }

        // The cancel buttons of both sheets end up here, and win tells which sheet is open.
        if (id == com.evterel.personal.R.id.cancel || id == com.evterel.personal.R.id.gentle_cancel) {
            if (win != null && win.isShowing()) {
                win.dismiss();
            }
        }

    }

    /**
     * The update map carries the current version, the passenger id and the new sex code, all as
     * strings.
     */
    private void updateGentle(int sex) {
        Map<String, String> map = new HashMap<>();
        map.put("version", String.valueOf(version));
        map.put("id", String.valueOf(EmUtil.getPasId()));
        map.put("sex", String.valueOf(sex));

        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .updateInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<EmResult2<PassengerInfoResult>>>() {
                    @Override
                    public Observable<EmResult2<PassengerInfoResult>> call(Object o) {
                        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                                .getPassengerInfo(EmUtil.getPasId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpResultFunc2<PassengerInfoResult>())
                .subscribe(new MySubscriber<>(this, true, true, new NoErrSubscriberListener<PassengerInfoResult>() {
                    @Override
                    public void onNext(PassengerInfoResult passengerInfoResult) {
                        ToastUtil.showMessage(ThePersonalDataActivity.this,"性别更新成功");
                        // The fresh info is cached as JSON under userInfo, and then
                        // showPassengerInfo also updates version for the next edit.
                        XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();

                        showPassengerInfo(passengerInfoResult);
                    }
                })));
    }

    private void initGentlePopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        sexWindow = new CommonPopupWindow(this, R.layout.gentle_popwindow_layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                tvGentleMan = view.findViewById(R.id.tv_gentle_man);
                tvGentleWoman = view.findViewById(R.id.tv_gentle_woman);
                tvGentleCancel = view.findViewById(R.id.gentle_cancel);

                // The current choice is read from the label that showPassengerInfo set, so it is
                // green and the other option is black; for the third label neither colour is
                // changed and the layout's colours stay.
                if (TextUtils.equals(pdGentle.getText(), "男")) {
                    tvGentleMan.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.green));
                    tvGentleWoman.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.colorBlack));
                } else if (TextUtils.equals(pdGentle.getText(), "女")) {
                    tvGentleMan.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.colorBlack));
                    tvGentleWoman.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.green));
                }
            }

            @Override
            protected void initEvent() {
                tvGentleMan.setOnClickListener(ThePersonalDataActivity.this);
                tvGentleWoman.setOnClickListener(ThePersonalDataActivity.this);
                tvGentleCancel.setOnClickListener(ThePersonalDataActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = ThePersonalDataActivity.this.getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        ThePersonalDataActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        ThePersonalDataActivity.this.getWindow().setAttributes(lp);
                    }
                });
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled pickers are ignored, and only the picker's
        // CHOOSE_REQUEST code is handled.
        if (resultCode == -1) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // Only the first selected item is used, and its compressed file is both
                        // previewed and uploaded.
                        String compressPath = selectList.get(0).getCompressPath();
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.mipmap.ic_default_head)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .transform(new GlideRoundTransform());
                        // The local file is shown at once as a preview; a later showPassengerInfo
                        // replaces it with the server avatar.
                        Glide.with(this)
                                .load(compressPath)
                                .apply(options)
                                .into(imvHead);
                        // win is assigned only when a popup is opened in onClick, and it is null
                        // if the activity was recreated while the picker was open.
                        if (win != null && win.isShowing()) {
                            win.dismiss();
                        }
                        uploadImg2QiNiu(qiNiuToken, compressPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void takeAPicture(int x, int y) {
        new IdentityConfirmPresenterImpl(null, this).takeAPicture(x, y);
    }

    private void chooseAPic(int x, int y) {
        new IdentityConfirmPresenterImpl(null, this).chooseAPic(x, y);
    }

    private String TAG = "ThePersonalDataActivity";

    private void uploadImg2QiNiu(String qiNiuToken, String filePath) {
        LogUtil.e(TAG, "call http://up-z2.qiniu.com");
        // The object key is icon_ followed by day of month, hours, minutes, seconds and
        // milliseconds; for example 14:03:22.123 on the 5th gives icon_05140322123.
        String key = "icon_" + new SimpleDateFormat("ddHHmmssSSS").format(new Date());
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        // With no token the upload is not attempted: a new token is requested, the user is told to
        // retry, and the info reload puts the server avatar back over the local preview.
        if (qiNiuToken == null) {
            presenter.getQiNiuToken();
            ToastUtil.showMessage(this, "头像上传失败,请重试");
            presenter.getPassengerInfo(EmUtil.getPasId());
            return;
        }
        // The token travels as a form part of its own, and the file part is named file and uses
        // the generated key as its filename.
        RequestBody imgKey = RequestBody.create(MediaType.parse("multipart/form-data"), qiNiuToken);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", key, requestBody);

        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .uploadPic("http://up-z2.qiniu.com", imgKey, part)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Pic, Observable<?>>() {
                    @Override
                    public Observable<?> call(Pic pic) {
                        LogUtil.e(TAG,"call" + pic.key);
                        // The storage reply's hashCode field is checked, and an empty value is
                        // thrown as an exception so that the stream ends on the error path instead
                        // of linking a missing file.
                        if (TextUtils.isEmpty(pic.hashCode)) {
                            throw new RuntimeException();
                        } else {
                            // The second request saves the stored key against the passenger, along
                            // with the current version.
                            return mModel.upHeadPhoto(pic.key, EmUtil.getPasId(),version);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, false, new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        LogUtil.e(TAG,"onNext");
                        // After success the info is reloaded so the avatar and version come from
                        // the server.
                        presenter.getPassengerInfo(EmUtil.getPasId());
                    }

                    @Override
                    public void onError(int i) {
                        LogUtil.e(TAG,"onError");
                        ToastUtil.showMessage(ThePersonalDataActivity.this, "头像上传失败,请重试");
                        // On failure the reload also replaces the preview shown in
                        // onActivityResult with the avatar the server still has.
                        presenter.getPassengerInfo(EmUtil.getPasId());
                    }
                })));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made in the name and contact screens and keeps
        // version current.
        presenter.getPassengerInfo(EmUtil.getPasId());
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void uploadHeadPhotoSuc() {
        ToastUtil.showMessage(this,"上传头像成功!");
    }


    @Override
    public void showPassengerInfo(PassengerInfoResult result) {
        // A null result leaves every view and version as they were.
        if (result == null){
            return;
        }
        version = result.version;
        // A null name keeps whatever text the name view already shows.
        if (result.name != null) {
            pd_name.setText(result.name);
        }
        // If only one of the pair is set, the other shows as empty.
        if (result.urgentPhone != null || result.urgentName != null) {
            pd_contacts.setText((result.urgentName != null ? result.urgentName : "") + "(" + (result.urgentPhone != null ? result.urgentPhone : "") + ")");
        } else {
            pd_contacts.setText("");
        }
        // Any sex code other than 1 or 2, such as 0, is shown with the third label.
        pdGentle.setText(result.sex == 1 ? "男" : result.sex == 2 ? "女" : "保密");
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(com.evterel.personal.R.mipmap.ic_default_head)
                .transform(new GlideRoundTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(Config.IMG_SERVER + result.avatar)
                .apply(options)
                .into(imvHead);
    }


    @Override
    public void getTokenSuccess(QiNiuYunTokenResult result) {
        // The token is only stored here. Uploads before this arrives are refused and the token is requested again.
        qiNiuToken = result.qiniuyun;
    }

    @Override
    public boolean isEnableSwipe() {
        // Returns false to the base activity, which keeps swipe turned off for this screen.
        return false;
    }

}
