package com.evterel.component.network;

import android.content.Context;

import com.evterel.component.utils.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Subscriber of the network calls: shows a progress dialog while the call runs (showProgress),
 * which the user may cancel when cancelable (the call is then dropped), shows the error
 * message on failure and hands results to the listener. A HaveErrSubscriberListener also gets the
 * error code: the ApiException's code, -1 for other failures.
 */
public class MySubscriber<T> extends Subscriber<T> implements ProgressDismissListener {

    private static final String TAG = "MySubscriber";

    private final Context context;

    private final SubscriberListener<T> listener;

    private ProgressHandler progressHandler;

    public MySubscriber(Context context, boolean showProgress, boolean cancelable, SubscriberListener<T> listener) {
        this.context = context;
        this.listener = listener;
        if (showProgress) {
            progressHandler = new ProgressHandler(context, this, cancelable);
        }
        // also when the screen drops the call
        add(Subscriptions.create(this::dismissProgress));
    }

    @Override
    public void onStart() {
        if (progressHandler != null) {
            progressHandler.obtainMessage(ProgressHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        LogUtil.e(TAG, "onError: " + e);
        int code = -1;
        String msg;
        if (e instanceof ApiException) {
            code = ((ApiException) e).getErrCode();
            msg = e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            msg = "网络连接超时,请稍后重试";
        } else if (e instanceof HttpException) {
            msg = "服务器异常(" + ((HttpException) e).code() + ")";
        } else if (e instanceof IOException) {
            msg = "网络连接失败,请检查网络";
        } else {
            msg = "数据异常";
        }
        HttpResultFunc.showMessage(msg);
        if (listener instanceof HaveErrSubscriberListener) {
            ((HaveErrSubscriberListener<T>) listener).onError(code);
        }
    }

    @Override
    public void onNext(T t) {
        if (listener != null) {
            listener.onNext(t);
        }
    }

    /**
     * The user cancelled the progress dialog: the call is dropped.
     */
    @Override
    public void onProgressDismiss() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
        if (context instanceof ProgressDismissListener) {
            ((ProgressDismissListener) context).onProgressDismiss();
        }
    }

    private void dismissProgress() {
        if (progressHandler != null) {
            progressHandler.obtainMessage(ProgressHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
        }
    }
}
