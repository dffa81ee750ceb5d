/*
 * Hosts the carpool web page in a WebView that is configured once when the view is created and
 * loaded when the fragment becomes visible. Before each load it clears the cache and all cookies.
 * It then sets cookies for the app key, channel, display mode and company info, plus the session
 * token and user info when logged in, and records the page host. Navigation stays inside the
 * WebView only for that host, and pages get a JavaScript interface. The WebView pauses and resumes
 * with visibility and is destroyed with the view.
 */
package com.garvoza.pinche.fragment

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evterel.component.Config
import com.evterel.component.WebFunction
import com.evterel.component.app.XApp
import com.evterel.component.base.RxBaseFragment
import com.evterel.component.utils.EmUtil
import com.evterel.component.utils.EncApi
import com.garvoza.pinche.R
import kotlinx.android.synthetic.main.fragment_pin_che_web.*

class PinCheWebFragment : RxBaseFragment() {
    // Read from the arguments in initWeb; when true, the page loads only on the first visibility
    // instead of on every one.
    private var isActivity: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_pin_che_web
    }

    override fun finishCreateView(state: Bundle?) {
        initWeb()
    }

    // Set after the first load and only checked together with isActivity.
    private var isLoad: Boolean = false
    // Host of the last loaded URL, compared with each navigation request's host; while it is null,
    // any request that has a host is not loaded in the WebView.
    private var pageHost: String? = null
    private fun loadUrl() {
        if (isActivity && isLoad) {
            return
        }
        pinCheWebView.clearCache(true)

        // A null or blank configured page falls back to the built-in carpool URL, with the app key
        // in its query.
        var url = if (Config.WEB_PAGE.isNullOrBlank()) {
            "https://m.webapp.example/?app_key=${Config.APP_KEY}#/notop/pingche/home"
        } else {
            Config.WEB_PAGE
        }

        // Before API 21 the cookie store must be created through CookieSyncManager and synced
        // explicitly; later versions flush instead, as done below.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context)
        }
        val cookieManager = CookieManager.getInstance()
        // Clears cookies from any earlier session so a previous login's token does not remain
        // after a logout.
        cookieManager.removeAllCookie()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, "app_key=\"\"${Config.APP_KEY}\"\"")
        cookieManager.setCookie(url, "channel_alias=\"\"passenger\"\"")
        cookieManager.setCookie(url, "show_mode=\"\"${EmUtil.getCompanyInfo().modeType}\"\"")
        if (EmUtil.getIsLogin()) {
            cookieManager.setCookie(url, "random_str=\"\"${EncApi.getInstance().password}\"\"")
            cookieManager.setCookie(url, "token=\"\"${XApp.getMyPreferences().getString("sp_token", "")}\"\"")
        } else {
            cookieManager.setCookie(url, "")
            cookieManager.setCookie(url, "")
        }
        cookieManager.setCookie(url, "company_info=${XApp.getMyPreferences().getString("SP_COMPANY_INFO", "")}")

        if (EmUtil.getIsLogin()) {
            cookieManager.setCookie(url, "user_info=${XApp.getMyPreferences().getString("userInfo", "")}")
        } else {
            cookieManager.setCookie(url, "")
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }

        // Recorded before loading so the client's host check matches the first navigation.
        pageHost = Uri.parse(url).host
        pinCheWebView.loadUrl(url)
        pinCheWebView.reload()
        isLoad = true
    }

    private fun initWeb() {

        // Missing arguments leave isActivity false, so the page reloads on every visibility.
        arguments?.let {
            isActivity = it.getBoolean("isActivity")
        }

        // Hardware layer from KitKat on, software rendering before.
        pinCheWebView.setLayerType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null)
        val settings = pinCheWebView.getSettings()

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.pluginState = WebSettings.PluginState.ON
        settings.allowFileAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.allowContentAccess = true
        settings.savePassword = false
        settings.setSupportMultipleWindows(true)

        pinCheWebView.webViewClient = object : WebViewClient() {

            // Only the carpool page's own host loads here, as its pages can call the garvoza bridge.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return request?.url?.host != pageHost
            }

        }
        // Pages can call this object's methods; the safe cast passes null when the WebView's
        // context is not an Activity.
        val webFunction = WebFunction(pinCheWebView.context as? Activity, null)
        pinCheWebView.addJavascriptInterface(webFunction, "garvoza")
        // Removes interfaces that some older WebView versions register by default, so pages reach
        // only the one added above.
        pinCheWebView.removeJavascriptInterface("searchBoxJavaBridge_")
        pinCheWebView.removeJavascriptInterface("accessibility")
        pinCheWebView.removeJavascriptInterface("accessibilityTraversal")
    }

    // Returns the WebView only while it has history to go back through, otherwise null.
    override fun getClickView(): WebView? {
        return if (pinCheWebView.canGoBack()) pinCheWebView else null
    }

    // Loads the page, or skips it as loadUrl decides, before resuming the WebView.
    override fun onVisible() {
        super.onVisible()
        loadUrl()
        pinCheWebView.onResume()
    }

    override fun onInvisible() {
        super.onInvisible()
        pinCheWebView.onPause()
    }

    // Cache is cleared first because the WebView must not be used once destroyed.
    override fun onDestroyView() {
        super.onDestroyView()
        pinCheWebView.clearCache(true)
        pinCheWebView.destroy()
    }
}
