package com.evterel.component;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;

/**
 * JS bridge of the H5 pages: lets a page close its screen, call a number or show a message.
 * Page calls arrive on a background thread and are run on the UI thread.
 */
public class WebFunction {

    private final Activity activity;

    /**
     * the page's WebView, may be null
     */
    private final WebView webView;

    public WebFunction(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            });
        }
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        if (activity != null) {
            activity.runOnUiThread(() -> PhoneUtil.call(activity, phone));
        }
    }

    @JavascriptInterface
    public void showToast(String msg) {
        if (activity != null) {
            activity.runOnUiThread(() -> ToastUtil.showMessage(activity, msg));
        }
    }
}
