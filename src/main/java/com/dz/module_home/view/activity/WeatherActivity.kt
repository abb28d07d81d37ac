/*
 * Shows a fixed weather web page in the layout's WebView, and back presses walk the page history
 * before the screen closes. initData calls initWebView, which configures the settings, installs
 * the two client objects and then loads the URL, so every later navigation passes through
 * MyWebViewClient. That client shows the base activity's loading dialog when a page starts and
 * dismisses it when the page finishes. ContentChromeWebClient overrides the chrome callbacks with
 * empty or default bodies, and no view model is created.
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

class WeatherActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_home_weather
    override fun initView() {
    }

    override fun initData() {
        initWebView()
    }


    // All three file-URL access paths are switched off, while JavaScript, DOM storage, database
    // and app cache stay on; wide viewport plus overview mode make the page open zoomed out to fit
    // the screen width.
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
        // The latitude and longitude are fixed in the query string, so the page does not follow
        // the device location.
        web.loadUrl("http://e.weather.com.cn/d/town/index?lat=22.5376123046875&lon=114.0560324435764")
    }

    // Pages reached through links are stepped back first, and the activity finishes only when the
    // WebView has no history left.
    override fun onBackPressed() {
        if (web.canGoBack()) web.goBack() else
            finish()
    }

    // It is nested rather than inner, so it holds no reference to the activity; the file chooser,
    // custom view and title callbacks have empty bodies, and progress goes to the default
    // handling.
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

    // It is inner so it can call the activity's showLoadingDialog and dismissLoadingDialog.
    inner class MyWebViewClient  : WebViewClient() {
        /**
         * Loading the URL in the same view and returning true keeps every clicked link inside this
         * WebView instead of handing it to another app.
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
    override fun setTitle(): String = "天气"
    override fun isHaveTitles(): Boolean = true
}
