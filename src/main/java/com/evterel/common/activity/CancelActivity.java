/*
 * Lets the user cancel an order. It shows a cancellation policy web page chosen by orderType, a
 * two-column grid of cancel reasons fetched from the server for orderId, and a free-text field. On
 * apply, the checked reason (or else the typed text) is sent to cancelOrder. On success, the order
 * id is appended to the "cancel_ids" preference list, OperationSucActivity may be opened, and
 * RESULT_OK is returned. The adapter is shared by the fetch, the focus listener and the apply
 * handler, so it must exist before any of them run.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.EvaAdapter;
import com.evterel.common.entity.CancelReason;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EvaDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CancelActivity extends RxBaseActivity {

    WebView webView;
    RecyclerView recyclerView;
    EditText editText;
    Button cancelCancel;
    Button applyCancel;
    /**
     * Defaults to -1 when the "orderId" extra is absent, and is passed unchanged to both the
     * reason query and the cancel request.
     */
    private long orderId;
    private String orderType;

    EvaAdapter adapter;

    @Override
    public void onResume() {
        LogUtil.e("lifecycle", "B-->onResume()");
        super.onResume();
        // Resumes the WebView's content together with the activity; onPause below pauses it again,
        // so the page does no work while the screen is hidden.
        webView.onResume();
    }

    @Override
    protected void onStart() {
        LogUtil.e("lifecycle", "B-->onStart()");
        super.onStart();
    }


    @Override
    public void onPause() {
        LogUtil.e("lifecycle", "B-->onPause()");
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.e("lifecycle", "B-->onStop()");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        LogUtil.e("lifecycle", "B-->onDestroy()");
        // Clears the memory and disk cache (the true argument), then destroys the WebView before
        // super.onDestroy() tears down the window.
        webView.clearCache(true);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cancel;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("取消订单");
        toolbar.setLeftBack(v -> {
            finish();
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.web_view);
        recyclerView = findViewById(R.id.eva_recycler);
        editText = findViewById(R.id.edit_reason);
        cancelCancel = findViewById(R.id.cancel_cancel);
        applyCancel = findViewById(R.id.cancel_apply);
        // orderType is read without a default; a missing "orderType" extra leaves it null, which
        // the null-safe checks below accept.
        orderType = getIntent().getStringExtra("orderType");
        orderId = getIntent().getLongExtra("orderId", -1);
        // initWeb reads orderType to pick the page, and initRecyclerView creates the adapter and
        // queries by orderId, so both extras must be read first.
        initWeb();
        initRecyclerView();

        // For "cityline" the text field is hidden, so in practice only a tag from the grid can
        // supply the reason.
        if (TextUtils.equals(orderType, "cityline")) {
            editText.setVisibility(View.GONE);
        }

        cancelCancel.setOnClickListener(v -> {
            finish();
        });

        applyCancel.setOnClickListener(v -> {
            // A checked tag wins over typed text, and the text is read only when getCheckItem() is
            // blank. For example, no tag and text "   " are both blank, so the toast shows and
            // nothing is sent.
            String checkcontent = adapter.getCheckItem();
            if (StringUtils.isBlank(checkcontent)) {
                checkcontent = editText.getText().toString();
            }
            if (StringUtils.isBlank(checkcontent)) {
                ToastUtil.showMessage(CancelActivity.this, "请选择或输入取消缘由");
                return;
            }
            applyCancel(checkcontent);
        });

        initEdit();
    }

    private void initEdit() {
        // When the text field gains focus, each tag's checked flag is cleared and the list is set
        // again so the grid redraws. Since the apply handler falls back to the text only when
        // getCheckItem() is blank, this lets typed text become the reason.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (adapter.getEvas() != null) {
                    List<EvaInfo> evas = adapter.getEvas();
                    for (EvaInfo eva : evas) {
                        eva.checked = false;
                    }
                    adapter.setEvas(evas);
                }
            }
        });
    }

    public void initWeb() {
        // 支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持本地存储;
        webView.getSettings().setDomStorageEnabled(true);
        //设置webview缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持插件,如视频,音乐
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 禁用文件访问,
        webView.getSettings().setAllowFileAccess(false);
        // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //允许content协议
        webView.getSettings().setAllowContentAccess(true);

        //禁用保存密码
        webView.getSettings().setSavePassword(false);
        //支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        //移除系统注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //滚动条覆盖在内容之上
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        String url;
        // Maps orderType to the article name. "cityline" gives passengerRefund, "custom" or
        // "country" give passengerCountryRefund, and "carpool" gives passengerCarpoolRefund. Any
        // other value, null included, gives passengerCancelSpecialOrder.
        if (TextUtils.equals(orderType, "cityline")) {
            url = Config.H5_HOST + "#/protocol?articleName=passengerRefund&appKey=" + Config.APP_KEY;
        } else if (TextUtils.equals(orderType, "custom") || TextUtils.equals(orderType, "country")) {
            url = Config.H5_HOST + "#/protocol?articleName=passengerCountryRefund&appKey=" + Config.APP_KEY;
        } else if (TextUtils.equals(orderType, "carpool")) {
            url = Config.H5_HOST + "#/protocol?articleName=passengerCarpoolRefund&appKey=" + Config.APP_KEY;
        } else {
            url = Config.H5_HOST + "#/protocol?articleName=passengerCancelSpecialOrder&appKey=" + Config.APP_KEY;
        }
        LogUtil.e("CancelActivity", "initWeb" + url);
        webView.loadUrl(url);//加载网页
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load every navigation itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Because JS window opening and multiple windows are enabled, window.open reaches this
            // callback. The new WebView is never added to the layout. Its WebViewClient sends the
            // first URL it is asked to load to an ACTION_VIEW intent and returns true, so the page
            // opens outside the app.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                //创建新WebView,新窗口中的链接交给外部打开
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });
                //将WebView设置给 WebViewTransport,并发送给目标
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }
        });
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initRecyclerView() {
        adapter = new EvaAdapter(this);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The decoration is given the same column count (2) as the GridLayoutManager.
        recyclerView.addItemDecoration(new EvaDecoration(this, 2));

        // Reasons are fetched once, when the views are set up.
        queryCancelReason();
    }

    private void queryCancelReason() {
        // Runs the request on the io scheduler and delivers to the main thread, where the adapter
        // may be touched. HttpResultFunc2 maps the response to the reason list.
        Observable<List<CancelReason>> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .cancelReason(orderId, 1)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<List<CancelReason>>(this, false, false, new NoErrSubscriberListener<List<CancelReason>>() {
            @Override
            public void onNext(List<CancelReason> list) {
                // A null or empty list leaves the grid as it is. Otherwise each reason becomes an
                // EvaInfo whose content is its tagContent.
                if (list != null && list.size() != 0) {
                    List<EvaInfo> evaInfos = new ArrayList<>();
                    for (CancelReason cancelReason : list) {
                        EvaInfo evaInfo = new EvaInfo();
                        evaInfo.content = cancelReason.tagContent;
                        evaInfos.add(evaInfo);
                    }
                    adapter.setEvas(evaInfos);
                }
            }
        })));
    }

    private void applyCancel(String checkcontent) {
        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .cancelOrder(orderId, checkcontent)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // Runs only when the cancel request succeeds.
        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, o -> {

            //记录已取消的订单id
            String cancelStr = XApp.getMyPreferences().getString("cancel_ids", "");
            List<String> cancelIds = new ArrayList<>();
            if (!TextUtils.isEmpty(cancelStr)) {
                cancelIds.addAll(new Gson().fromJson(cancelStr, new TypeToken<ArrayList<String>>() {
                }.getType()));
            }
            cancelIds.add(String.valueOf(orderId));
            XApp.getEditor().putString("cancel_ids", new Gson().toJson(cancelIds)).apply();

            // Only cityline, special and taxi orders open OperationSucActivity, with type 0 for
            // cityline and 3 for the other two. Other types go straight to returning the result.
            if (TextUtils.equals(orderType, "cityline") ||
                    TextUtils.equals(orderType, "special") ||
                    TextUtils.equals(orderType, "taxi")) {
                Intent i = new Intent(this, OperationSucActivity.class);
                i.putExtra("type", TextUtils.equals(orderType, "cityline") ? 0 : 3);
                i.putExtra("orderType", orderType);
                i.putExtra("orderId", orderId);
                startActivity(i);
            }
            setResult(RESULT_OK);
            finish();
        })));
    }

}
