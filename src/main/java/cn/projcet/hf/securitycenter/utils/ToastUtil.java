package cn.projcet.hf.securitycenter.utils;

import android.content.Context;

/**
 * The safety centre's toasts go through the component ToastUtil.
 */
public class ToastUtil {

    public static void showMessage(Context context, String message) {
        com.evterel.component.utils.ToastUtil.showMessage(context, message);
    }
}
