/*
 * Hosts a QR scanner screen on top of CaptureActivity: it supplies the camera surface and
 * viewfinder, a flashlight toggle and a gallery picker, and routes each decoded string. Camera
 * results arrive in handleResult, while a picked image is cropped, decoded with QrUtils and passed
 * into handleDecode. handContent sends a result by host and query text to a ride-order screen, a
 * ticket lookup through getNet, an external-link warning, or handleFail. The failure and dismissal
 * paths call restartPreview so scanning resumes without leaving the screen.
 */
package com.evterel.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.ScanPojo;
import com.evterel.common.qrcode.CaptureActivity;
import com.evterel.common.qrcode.common.QrUtils;
import com.evterel.common.qrcode.zxing.view.ViewfinderView;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIStatusBarHelper;
import com.evterel.component.widget.CusToolbar;
import com.google.zxing.BarcodeFormat;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanActivity extends CaptureActivity {

    private CusToolbar qrscanTop;
    private ViewfinderView qrscan_vfv;
    private SurfaceView qrscanSv;
    private TextView qrscanTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handler runs first; here only a RESULT_OK gallery pick is handled.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { //-1表示成功  0表示失败
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        LocalMedia localMedia = selectList.get(0);
                        // getCutPath() is read because goPictureSelect turns cropping on; the
                        // decoded text goes to handleDecode with no barcode format.
                        handleDecode(QrUtils.decodeImage(localMedia.getCutPath()), null);
                    } else {
                        ToastUtil.showMessage(ScanActivity.this, "图片资源获取失败");
                    }
                    break;
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        AlexStatusBarUtils.setTransparentStatusBar(this, null);

        qrscanTop = findViewById(R.id.qrscan_top);
        qrscanTop.setTitle("扫一扫").setTitleColor(android.R.color.white)
                .setRightTextColor(android.R.color.white).setBackGroundColor(android.R.color.transparent)
                .setLeftIcon(R.mipmap.center_back_white, (View.OnClickListener) view -> {
                    finish();
                }).setRightText("相册", (View.OnClickListener) view ->
                goPictureSelect()
        );

        qrscan_vfv = findViewById(R.id.qrscan_vfv);
        qrscanSv = findViewById(R.id.qrscan_sv);
        qrscanTv = findViewById(R.id.qrscan_tv);

        LinearLayout qrscanLl = findViewById(R.id.qrscan_ll);
        qrscanLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only record of the flash state, so the toggle compares
                // against it before flipping both the label and the light.
                if (TextUtils.equals(qrscanTv.getText().toString(), "轻点打开闪光灯")) {
                    qrscanTv.setText("轻点关闭闪光灯");
                } else {
                    qrscanTv.setText("轻点打开闪光灯");
                }

                toggleFlashLight();
            }
        });
        // Runs after the toolbar is found; it pushes the toolbar below the status bar, which was
        // made transparent at the start of this method.
        changeTopSize();
    }

    /**
     * Opens the gallery for exactly one image with a 1:1 crop; the result comes back to
     * onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void goPictureSelect() {
        PictureSelector.create(ScanActivity.this)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1) //最大图片选择数量 int
                .minSelectNum(1) //最小选择数量 int
                .imageSpanCount(4) // 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE) // 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .isCamera(true) // 是否显示拍照按钮 true or false
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f) // glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/emdriver")// 自定义拍照保存路径,可不填
                .enableCrop(true) // 是否裁剪 true or false
                .compress(true) // 是否压缩 true or false
                .withAspectRatio(1, 1)// int 裁剪比例  如16:9 3:2 3:4 1:1 可自定义  .withAspectRatio(aspect_ratio_x, aspect_ratio_y)
                .hideBottomControls(false) // 是否显示uCrop工具栏，默认不显示 true or false
                .freeStyleCropEnabled(true) // 裁剪框是否可拖拽 true or false
                .showCropFrame(true) // 是否显示裁剪矩形边框 圆形截图时建议设为false true or false
                .showCropGrid(true) // 是否显示裁剪矩形网格 圆形截图时建议设为false  true or false
                .previewEggs(true) //预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .rotateEnabled(true) // 裁剪是否支持旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否支持放大缩小图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    private void changeTopSize() {
        // The cast requires the toolbar's parent in activity_scan to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) qrscanTop.getLayoutParams();
        lp.topMargin = UIStatusBarHelper.getStatusbarHeight(getApplicationContext());
        qrscanTop.setLayoutParams(lp);
    }

    @Override
    public SurfaceView getSurfaceView() {
        return qrscanSv;
    }

    @Override
    public void handleResult(String result, BarcodeFormat barcodeFormat) {
        // TextUtils.isEmpty covers both null and empty text, and both go straight to handleFail.
        if (!TextUtils.isEmpty(result)) {
            //检测二维码内容真实性
            handContent(result);
        } else {
            handleFail();
        }
    }

    private void handContent(String result) {
        // val stays null when there is no driverId parameter; the branches that use it all require
        // "driverId=".
        String val = null;

        if (result.contains("driverId=")) {
            val = result.substring(result.indexOf("driverId="));
            if (val.indexOf("&") > 0) {
                val = val.substring(9, val.indexOf("&"));
            } else {
                val = val.substring(9);
            }
        }

        Uri uri = Uri.parse(result);
        // This branch needs both driverId and qrcode and must come first, because the next branch
        // would also match such a URL; driverId is passed on as a string.
        if (!TextUtils.isEmpty(uri.getHost()) &&
                (uri.getHost().contains("garvoza")
                        || uri.getHost().contains("rvaka")) &&
                result.contains("driverId=") &&
                result.contains("qrcode=")) {
            //专车
            ARouter.getInstance()
                    .build("/zhuanche/ScanCreationOrderActivity")
                    .withString("driverId", val)
                    .navigation();
            finish();
        } else if (!TextUtils.isEmpty(uri.getHost()) &&
                (uri.getHost().contains("garvoza")
                        || uri.getHost().contains("rvaka")) &&
                result.contains("driverId=")) {
            // Only driverId is present here; an empty or non-numeric value such as "42x" makes
            // parseLong throw, and the scan is handled as unreadable.
            try {
                getNet(Long.parseLong(val));
            } catch (Exception e) {
                handleFail();
            }
        } else if (!TextUtils.isEmpty(uri.getHost())) {
            // Any other URL with a host gets a non-cancellable warning; the link opens from the
            // negative button, and whichever button is pressed, dismissal restarts the preview.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("安全警告")
                    .setMessage("该链接将跳转到外部页面，可能存在风险：" + "域名信息，是否继续?")
                    .setNegativeButton("打开链接", (di, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showMessage(ScanActivity.this, "无法打开该链接");
                        }
                        di.dismiss();
                    })
                    .setPositiveButton("取消", (di, which) -> {
                        di.dismiss();
                    }).setOnDismissListener(dialog1 -> restartPreview())
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Text without a host, such as plain words, is rejected here.
            handleFail();
        }
    }

    /**
     * updateInfo is fired first as its own request; the ticket lookup below does not wait for it.
     */
    private void getNet(long id) {
        //轻量级的收集信息方法
        updateInfo(id);

        Observable ob = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .buyTicketByScan(id)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(ob.subscribe(new MySubscriber<>(this, true, false,
                new HaveErrSubscriberListener<ScanPojo>() {
                    @Override
                    public void onNext(ScanPojo scanPojo) {
                        // A non-null ScanPojo goes as a Serializable extra to the bus ticket
                        // screen, which replaces this one.
                        if (scanPojo != null) {
                            ARouter.getInstance()
                                    .build("/dzbus/ScanBuyActivity")
                                    .withSerializable("data", scanPojo)
                                    .navigation();
                            finish();
                        } else {

                            ToastUtil.showMessage(ScanActivity.this, "数据返回异常");
                            restartPreview();
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // Errors only restart the preview so the user can scan again.
                        restartPreview();
                    }
                })));
    }

    private void updateInfo(long id) {
        Observable ob = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .updateDriverCodeTime(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // With a null listener nothing is done with this response here.
        mRxManager.add(ob.subscribe(new MySubscriber<>(this, false, false, (HaveErrSubscriberListener) null)));
    }


    @Override
    public void handleFail() {
        ToastUtil.showMessage(this, "抱歉,这个无法识别喔~");
        restartPreview();
    }

    @Override
    public ViewfinderView getViewFinderView() {
        return qrscan_vfv;
    }
}
