/*
 * Main-thread handler that MySubscriber sends SHOW and DISMISS messages to from any thread. It
 * lazily builds one RxProgressHUD per show and drops it on dismiss. The dismissing flag tells the
 * dialog's dismiss listener whether the dismissal came from this handler or from the user.
 */
package com.evterel.component.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evterel.component.widget.RxProgressHUD;

/**
 * Shows and hides a request's progress dialog on the main thread. A dismissal that this handler
 * did not ask for is the user cancelling, which is passed to the listener.
 */
public class ProgressHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;

    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;

    private final ProgressDismissListener listener;

    private final boolean cancelable;

    private RxProgressHUD hud;

    /**
     * Set before calling dismiss, so the dialog's dismiss listener treats that dismissal as coming
     * from this handler rather than the user.
     */
    private boolean dismissing;

    public ProgressHandler(Context context, ProgressDismissListener listener, boolean cancelable) {
        // Bound to the main looper, so messages sent from io threads touch the dialog on the UI
        // thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.listener = listener;
        this.cancelable = cancelable;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                showProgress();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgress();
                break;
            default:
                break;
        }
    }

    private void showProgress() {
        // a dialog needs a window of a running activity
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // hud is null after each dismiss, so the next show builds a fresh dialog.
        if (hud == null) {
            hud = new RxProgressHUD.Builder(context)
                    .setCancelable(cancelable)
                    .setTitle("")
                    .setMessage("加载中...")
                    .setOnDismissListener(dialog -> {
                        if (!dismissing && listener != null) {
                            listener.onProgressDismiss();
                        }
                    })
                    .create();
        }
        if (!hud.isShowing()) {
            hud.show();
        }
    }

    private void dismissProgress() {
        if (hud != null) {
            dismissing = true;
            if (hud.isShowing()) {
                hud.dismiss();
            }
            // The reference is dropped even when the dialog had already closed, so the next show
            // builds a new one.
            hud = null;
        }
    }
}
