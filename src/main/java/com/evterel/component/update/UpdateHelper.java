/*
 * Checks for a newer app version as soon as an UpdateHelper is built, and ends by calling one of
 * the listener's two methods. The constructor sends the request on the io scheduler and handles
 * its answer on the main thread. A server version code above the installed one leads to
 * showUpdate; anything else, including a failed request, leads to onNoVersion. showUpdate either
 * skips straight to onNext when no live activity can host a dialog, or shows a dialog that cannot
 * be cancelled, so the user must press one of its buttons, and both go on to onNext.
 */
package com.evterel.component.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.ErrCode;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.widget.MsgDialog;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 版本更新: asks the server for the newest passenger app version as soon as it is made. A newer
 * one is offered in a dialog (update opens its download page); then, or when there is none or
 * the check fails, startup continues through the listener.
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    public interface OnNextListener {
        /**
         * a newer version was offered and the passenger went on
         */
        void onNext();

        /**
         * no newer version (or the check failed)
         */
        void onNoVersion();
    }

    /**
     * Retrofit interface created against Config.HOST; platform is sent as a query parameter.
     */
    interface UpdateService {
        @GET("api/v1/system/version/latest")
        Observable<EmResult2<VersionInfo>> latestVersion(@Query("platform") String platform);
    }

    static class VersionInfo {
        int versionCode;
        String versionName;
        String url;
        String description;
    }

    private final Context context;

    private final OnNextListener listener;

    public UpdateHelper(Context context, OnNextListener listener) {
        this.context = context;
        this.listener = listener;
        ApiManager.getInstance().createApi(Config.HOST, UpdateService.class)
                .latestVersion("android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A wrong code, a missing data object, or an equal or lower version code all
                    // count as no new version.
                    if (result.getCode() == ErrCode.SUCCESS.getCode() && result.getData() != null
                            && result.getData().versionCode > currentVersionCode()) {
                        showUpdate(result.getData());
                    } else {
                        listener.onNoVersion();
                    }
                }, e -> {
                    LogUtil.e(TAG, "version check failed: " + e.getMessage());
                    listener.onNoVersion();
                });
    }

    private long currentVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // With MAX_VALUE no server version can be higher, so a failed lookup never offers an
            // update.
            return Long.MAX_VALUE;
        }
    }

    private void showUpdate(VersionInfo info) {
        // A dialog needs a live Activity, so without one the offer is skipped and startup
        // continues.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onNext();
            return;
        }
        String message = "最新版本: " + info.versionName
                + (TextUtils.isEmpty(info.description) ? "" : "\n" + info.description);
        new MsgDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", () -> {
                    // A blank url only closes the dialog and continues.
                    if (!TextUtils.isEmpty(info.url)) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                    }
                    listener.onNext();
                })
                .setNegativeButton("以后再说", listener::onNext)
                .create()
                .setCancelable(false)
                .show();
    }
}
