/*
 * Shows an ad's web page inside a WebView that initData configures. The page address comes from
 * the adImgLink extra and is loaded only when its scheme is http or https, and the header text
 * comes from the adImgTitle extra. MyWebViewClient keeps link navigation inside the same view,
 * using the same scheme check. It also shows the base activity's loading dialog from each page
 * start until that page finishes. Back presses walk the WebView history before closing the screen.
 */
package com.dz.module_home.view.activity

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_adv_detail.*

class AdvDetailActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_adv_detail
    }

    override fun initView() {
    }

    override fun initData() {
        initWebView()
    }

    private fun initWebView() {
        val id = if (intent.extras != null) intent.extras!!.get("id") else null
        // Both extras are null when the intent carries no extras bundle, and getString also yields
        // null for a missing key.
        val adImgLink = if (intent.extras != null) intent.extras!!.getString("adImgLink") else null

        val mWebSettings = web.settings
        mWebSettings.javaScriptEnabled = true
        mWebSettings.setSupportMultipleWindows(false)
        mWebSettings.allowFileAccess = true // 允许访问文件
        mWebSettings.allowFileAccessFromFileURLs = false
        mWebSettings.allowUniversalAccessFromFileURLs = false
        mWebSettings.builtInZoomControls = true // 设置显示缩放按钮
        mWebSettings.domStorageEnabled = true
        mWebSettings.databaseEnabled = true
        mWebSettings.setAppCacheEnabled(true)
        mWebSettings.useWideViewPort = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        mWebSettings.setSupportZoom(true)
        mWebSettings.blockNetworkImage = false
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.savePassword = false

        web.webViewClient = MyWebViewClient()
        web.webChromeClient = ContentChromeWebClient()

        // Drops any JavaScript interfaces registered under these names, so pages cannot call
        // objects through them.
        web.removeJavascriptInterface("searchBoxJavaBridge_")
        web.removeJavascriptInterface("accessibility")
        web.removeJavascriptInterface("accessibilityTravel")

        // A missing or non-web link loads nothing and leaves the view blank; for example, a
        // market: link is never loaded.
        if (adImgLink != null && isWebUrl(adImgLink)) {
            web.loadUrl(adImgLink)
        }

        // Falls back to the default title when the key is absent; with no extras bundle at all the
        // title is null and the header text is cleared.
        val title = if (intent.extras != null) intent.extras!!.getString("adImgTitle", "广告") else null
        findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = title
    }

    private fun isWebUrl(link: String): Boolean {
        val scheme = Uri.parse(link.trim()).scheme?.lowercase()
        return scheme == "http" || scheme == "https"
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    // Chrome client whose overrides take file chooser and full-screen custom view requests without
    // acting on them; onShowFileChooser returns true, telling the WebView the request was handled.
    private class ContentChromeWebClient : WebChromeClient() {
        override fun onProgressChanged(web: WebView, newProgress: Int) {
            super.onProgressChanged(web, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams,
        ): Boolean {
            return true
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri?>) {}

        fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String) {}

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri?>,
            acceptType: String,
            capture: String,
        ) {
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        }

        override fun onHideCustomView() {
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Every http or https navigation loads in this same WebView instead of going to another app.
         * Links with any other scheme are not loaded.
         */
        override fun shouldOverrideUrlLoading(web: WebView, url: String): Boolean {
            if (isWebUrl(url)) {
                web.loadUrl(url)
            }
            return true
        }

        /**
         * Pairs with onPageStarted: each start shows the loading dialog and each finish dismisses
         * it.
         */
        override fun onPageFinished(web: WebView?, url: String?) {
            this@AdvDetailActivity.dismissLoadingDialog()
            super.onPageFinished(web, url)
        }

        override fun onPageStarted(web: WebView?, url: String?, favicon: Bitmap?) {
            this@AdvDetailActivity.showLoadingDialog()
            super.onPageStarted(web, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }
    }

    // Goes back one page while WebView history exists; only an empty history closes the activity.
    override fun onBackPressed() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            finish()
        }
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "广告"
    }
}
