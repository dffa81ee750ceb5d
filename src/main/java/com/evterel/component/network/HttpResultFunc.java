package com.evterel.component.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evterel.component.app.XApp;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.ToastUtil;

import rx.functions.Func1;

/**
 * filter step: lets successful results through; a failed one is dropped after its message is
 * shown.
 */
public class HttpResultFunc<T extends EmResult> implements Func1<T, Boolean> {

    @Override
    public Boolean call(T t) {
        if (t.getCode() == ErrCode.SUCCESS.getCode()) {
            return true;
        }
        showMessage(t.getMessage());
        return false;
    }

    /**
     * Toasts on the main thread, since results are checked on the io thread.
     */
    static void showMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showMessage(XApp.getInstance(), msg));
    }
}
