/*
 * A bottom-sheet dialog that shares an invitation link to WeChat chat, WeChat Moments, QQ or
 * QZone. The constructor inflates the layout, creates the QQ and WeChat SDK clients, wires the
 * buttons and starts an asynchronous request for the link, title, summary and picture. Until that
 * response fills shareUrl, each share button only shows a toast and leaves the sheet open. The
 * thumbnail is the downloaded picture if it has arrived, otherwise a bundled drawable. isShare
 * reports whether the last share attempt was treated as sent.
 */
package com.evterel.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.projcet.hf.securitycenter.dialog.CusBottomSheetDialog;
import cn.projcet.hf.securitycenter.entity.ShareUrl;
import cn.projcet.hf.securitycenter.network.MySubscriber;
import cn.projcet.hf.securitycenter.rxmvp.RxManager;
import cn.projcet.hf.securitycenter.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteDialog {

    private Context context;
    /**
     * The share thumbnail: set by the Glide download or, if still null at share time, converted
     * from the bundled drawable; copyToSD writes this bitmap for QQ.
     */
    private Bitmap bitmap;

    LinearLayout lin_weixin;
    LinearLayout lin_circle;
    LinearLayout lin_qq;
    private final LinearLayout lin_qq_circle;
    private final TextView cancel;
    private CusBottomSheetDialog dialog;

    private Tencent mTencent;
    private BaseUiListener listener;
    private IWXAPI iwxapi;

    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    /**
     * True after any QQ share call, or after a WeChat share that the SDK accepted; false when
     * WeChat refused both send attempts.
     */
    private boolean share;

    public BaseUiListener getListener() {
        return listener;
    }

    public InviteDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invite_share, null, false);
        lin_weixin = view.findViewById(R.id.lin_weixin);
        lin_circle = view.findViewById(R.id.lin_circle);
        lin_qq = view.findViewById(R.id.lin_qq);
        lin_qq_circle = view.findViewById(R.id.lin_qq_circle);
        cancel = view.findViewById(R.id.cancel);

        dialog = new CusBottomSheetDialog(context);
        // Back and outside touches do not close the sheet, so it closes only through cancel or
        // through a share button once the link has loaded.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        listener = new BaseUiListener();

        // The SDK clients exist before any button can be tapped; the link request runs last and
        // fills the share fields later on the main thread.
        getData();
        initView();
        getShareUrl();
    }

    public void getData() {
        reg2QQ();
        reg2Wx();
    }

    private void reg2Wx() {
        // The third argument asks the WeChat SDK to check the app signature.
        iwxapi = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID, true);
    }

    private void reg2QQ() {
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, context);
    }

    public void initView() {
        cancel.setOnClickListener(v -> dialog.dismiss());
        // Scene 0 is a WeChat chat and 1 is Moments, the SDK's WXSceneSession and WXSceneTimeline
        // values.
        lin_weixin.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(shareUrl)) {
                wxShare(0);
            } else {
                ToastUtil.showMessage(context, "获取分享链接失败");
                // Returning here skips the dismiss, so the user can try again after the link has
                // loaded.
                return;
            }
            dialog.dismiss();
        });
        lin_circle.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(shareUrl)) {
                wxShare(1);
            } else {
                ToastUtil.showMessage(context, "获取分享链接失败");
                return;
            }
            dialog.dismiss();
        });
        lin_qq.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(shareUrl)) {
                share2QQ(true);
            } else {
                ToastUtil.showMessage(context, "获取分享链接失败");
                return;
            }
            dialog.dismiss();
        });
        lin_qq_circle.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(shareUrl)) {
                share2QQ(false);
            } else {
                ToastUtil.showMessage(context, "获取分享链接失败");
                return;
            }
            dialog.dismiss();
        });

    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public void getShareUrl() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getUrl()
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        RxManager rxManager = new RxManager();
        // The callback runs on the main thread; a null response leaves every share field
        // unchanged.
        rxManager.add(observable.subscribe(new MySubscriber<ShareUrl>(context, true, false, shareUrl -> {
            if (shareUrl != null) {
                this.shareUrl = shareUrl.url;
                this.shareTitle = shareUrl.title;
                this.shareContent = shareUrl.minTitle;
                // The picture loads asynchronously, so a share tapped before it arrives uses the
                // bundled fallback.
                if (!TextUtils.isEmpty(shareUrl.picture)) {
                    Glide.with(context).asBitmap().load(shareUrl.picture).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bitmap = resource;
                        }
                    });
                }
            }
        })));
    }

    private void wxShare(int type) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = shareTitle;
        msg.description = shareContent;
        // The fallback is kept in the field, so later shares reuse it unless the downloaded
        // picture arrives and replaces it.
        if (bitmap == null) {
            bitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.share_img_bg));
        }
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type;
        // sendReq returns false when the SDK refuses the request, for example when its checks on
        // the message fail.
        boolean sent = iwxapi.sendReq(req);
        if (!sent) {
            // A picture whose thumbnail fails the SDK checks is replaced by the bundled default image.
            msg.setThumbImage(drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.share_img_bg)));
            sent = iwxapi.sendReq(req);
        }
        // Only the outcome of the last send attempt is recorded.
        setShare(sent);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic size, because Bitmap.createBitmap rejects
        // zero or negative dimensions.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Translucent drawables keep an alpha channel with ARGB_8888; opaque ones use the smaller
        // RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    private String copyToSD() {
        // A fixed path under external storage; each call deletes and rewrites the same file, so it
        // holds only the latest thumbnail.
        String rootPath = Environment.getExternalStorageDirectory().getPath() + "/temp";
        String filePath = rootPath + "/ic_launcher.png";//要保存的文件名
        File f = new File(rootPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // bitmap must be non-null here, which share2QQ ensures by assigning the fallback
            // first. PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any write failure returns null. The QQ branch passes that on as imageLocalUrl, and
            // the QZone branch leaves it out of the picture list.
            return null;
        }


        return file.getAbsolutePath();
    }

    /**
     * true shares to a QQ chat with a single local image path; false shares to QZone with a list
     * of images. The context must be an Activity, since both SDK calls cast it.
     */
    void share2QQ(boolean shareType) {//false 分享空间

        if (bitmap == null) {
            bitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.share_img_bg));
        }
        Bundle params = new Bundle();
        if (shareType) {
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);

            params.putString("summary", shareContent);

            params.putString("targetUrl", shareUrl);
            params.putString("imageLocalUrl", copyToSD());

            params.putString("appName", context.getString(R.string.app_name));
            params.putInt("cflag", 2);
        } else {
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);//标题

            params.putString("summary", shareContent);//摘要

            params.putString("targetUrl", shareUrl);//内容地址


            ArrayList<String> pics = new ArrayList<>();
            String picPath = copyToSD();
            if (picPath != null) {
                pics.add(picPath);
            }
            // The list is empty when the image copy failed.
            params.putStringArrayList("imageUrl", pics);

            params.putString("appName", context.getString(R.string.app_name));
            params.putInt("cflag", 1);
        }

        if (shareType) {
            mTencent.shareToQQ((Activity) context, params, listener);
        } else {
            mTencent.shareToQzone((Activity) context, params, listener);
        }
        // The share is marked as done as soon as it is handed to the SDK; the real outcome arrives
        // later through BaseUiListener.
        setShare(true);


    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }


    /**
     * Receives the QQ SDK share results, logs each one and shows a short toast for success,
     * failure or cancel.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            LogUtil.e("BaseUiListener", "onComplete");
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.e("BaseUiListener", uiError.errorMessage + " " + uiError.errorDetail + " " + uiError.errorCode);
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            LogUtil.e("BaseUiListener", "onCancel");
            Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }
}
