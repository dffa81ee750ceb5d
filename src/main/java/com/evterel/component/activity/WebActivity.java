/*
 * Shows a web page with JavaScript and DOM storage on, a progress bar and a toolbar title, and
 * exposes the WebFunction bridge to the page as "garvoza". The static starters build the intent,
 * and initViews reads the title and url from it, sets up the WebView and loads the page. The
 * toolbar title comes from the value read there. Back, from the key or the toolbar, walks the page
 * history before leaving the screen.
 */
package com.evterel.component.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evterel.component.Config;
import com.evterel.component.R;
import com.evterel.component.WebFunction;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

/**
 * H5 page. Extras: "url" and "titleRes", the title as a string resource id or as text.
 */
public class WebActivity extends RxBaseActivity {

    private CusToolbar toolbar;

    private WebView webView;

    private ProgressBar progressBar;

    private String title;

    /**
     * Opens an article of the H5 host (agreements, notes) by its name.
     */
    public static void goWebActivity(Context context, @StringRes int titleRes, String articleName) {
        // The route sits after '#', so its query is read by the page's client-side router; the
        // fragment is not sent to the server.
        String url = Config.H5_HOST + "#/protocol?articleName=" + articleName + "&appKey=" + Config.APP_KEY;
        goWebActivityByUrl(context, titleRes, url);
    }

    public static void goWebActivityByUrl(Context context, @StringRes int titleRes, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("titleRes", titleRes);
        intent.putExtra("url", url);
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_component_web;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.cus_toolbar);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);

        // Read as a plain Object so that the extra may be either an int resource id or a String;
        // anything else, or no extras at all, leaves an empty title.
        Object titleExtra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("titleRes");
        if (titleExtra instanceof Integer) {
            title = getString((Integer) titleExtra);
        } else if (titleExtra instanceof String) {
            title = (String) titleExtra;
        } else {
            title = "";
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load inside this WebView, and every other scheme is handed
                // to the system.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // pay pages jump to the wallet apps by their own schemes
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when no app can open the link, so the WebView never tries to
                // load the custom scheme itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and reappears when a new load reports
                // lower progress.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.addJavascriptInterface(new WebFunction(this, webView), "garvoza");

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initToolBar() {
        toolbar.setTitle(title).setLeftBack(v -> onBackPressed());
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
