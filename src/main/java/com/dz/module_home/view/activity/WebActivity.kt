/*
 * Opens the URL passed in the launching intent's "url" extra in a WebView and shows the "title"
 * extra in the layout's tv_title view. It reuses the weather screen's layout and the same setup.
 * initData configures the WebView, installs a client that shows the base activity's loading dialog
 * when a page starts and dismisses it when the page finishes, and then loads the URL. Back presses
 * go through the page history before the activity finishes.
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

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_weather.*

class WebActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_home_weather
    override fun initView() {
        // A missing extras bundle or title key gives null here, which leaves the title view empty.
        tv_title.text = intent.extras?.getString("title")
    }

    override fun initData() {
        initWebView()
    }


    // These are the same settings as the weather screen: file-URL access is off, JavaScript and
    // local storage are on, and overview mode fits wide pages to the screen.
    private fun initWebView() {
        val webSetting = web.settings
        webSetting.javaScriptEnabled = true
        webSetting.setSupportMultipleWindows(false)
        webSetting.allowFileAccess = false
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.allowUniversalAccessFromFileURLs = false
        webSetting.builtInZoomControls = true
        webSetting.domStorageEnabled = true
        webSetting.setDatabaseEnabled(true)
        webSetting.setAppCacheEnabled(true)
        webSetting.useWideViewPort = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true) //支持缩放
        webSetting.blockNetworkImage = false//解除图片限制
        webSetting.loadWithOverviewMode = true
        webSetting.savePassword=false //不保存密码
        web.webViewClient = MyWebViewClient()
        web.webChromeClient = ContentChromeWebClient()
        //移除系统注入的 JS 接口
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        web.removeJavascriptInterface("accessibility");
        web.removeJavascriptInterface("accessibilityTravel");
        // With no url extra, nothing is loaded and the WebView stays blank.
        val url = intent.extras?.getString("url")
        url?.let {
            web.loadUrl(it)
        }
    }

    override fun onBackPressed() {
        if (web.canGoBack()) web.goBack() else
            finish()
    }

    // It holds no activity reference; the file chooser, custom view and title callbacks have empty
    // bodies, and progress goes to the default handling.
    private class ContentChromeWebClient  : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            return true
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {

        }

        override fun onHideCustomView() {
        }
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
        fun openFileChooser(uploadMsg: ValueCallback<Uri?>?, acceptType: String?) {}
        fun openFileChooser(uploadMsg: ValueCallback<Uri?>?) {}
        override fun openFileChooser(uploadMsg: ValueCallback<Uri?>?, acceptType: String?, capture: String?) {}
    }

    inner class MyWebViewClient  : WebViewClient() {
        /**
         * Returning true after loadUrl keeps link navigation in this WebView; each new load fires
         * onPageStarted again, so the loading dialog reappears for every page.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            dismissLoadingDialog()
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            showLoadingDialog()
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }
    }

    override fun createViewModule(): BaseViewModel? {
       return null
    }

    override fun isHaveStatus(): Boolean = true
    // This is empty because the visible title comes from the intent extra set in initView.
    override fun setTitle(): String = ""
    override fun isHaveTitles(): Boolean = true
}
