/*
 * Opens a hosted feedback page in a WebView. It POSTs the user's nickname, avatar and openid from
 * PreferenceManager as a form body. MyWebViewClient keeps every navigation inside the WebView and
 * pairs a loading dialog with each page load. ContentChromeWebClient leaves custom views and
 * titles unhandled. Back steps through the WebView history before it closes the activity.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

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
import java.net.URLEncoder

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R

import kotlinx.android.synthetic.main.activity_module_home_txc.*

@Route(path = "/module_home/TXCActivity")
class TXCActivity : BaseActivity<BaseViewModel>() {

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_txc
    }

    override fun setTitle(): String {
        return "兔小巢"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun initView() {
    }

    override fun initData() {
        initWebView()
    }

    private fun initWebView() {
        // JavaScript and DOM storage are on for the page's scripts. Wide viewport and overview
        // mode make the page fit the screen width.
        val webSet = web.settings
        webSet.javaScriptEnabled = true
        webSet.setSupportMultipleWindows(false)
        webSet.allowFileAccess = true
        webSet.builtInZoomControls = true
        webSet.domStorageEnabled = true
        webSet.databaseEnabled = true
        webSet.setAppCacheEnabled(true)
        webSet.useWideViewPort = true
        webSet.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSet.setSupportZoom(true)
        webSet.blockNetworkImage = false
        webSet.loadWithOverviewMode = true
        webSet.savePassword = false
        web.webViewClient = MyWebViewClient()
        web.webChromeClient = ContentChromeWebClient()
        // Removes these named JavaScript interfaces from the WebView, so page scripts cannot call
        // them.
        web.removeJavascriptInterface("searchBoxJavaBridge_")
        web.removeJavascriptInterface("accessibility")
        web.removeJavascriptInterface("accessibilityTravel")
        // Each value is form-encoded on its own. For example, a nickname of "Li Wei" becomes
        // nickname=Li+Wei, and an "&" inside a value becomes %26, so it cannot split the fields.
        val postData =
            "nickname=" + formEncode(PreferenceManager.getNickname()) + "&avatar=" + formEncode(PreferenceManager.avatar) + "&openid=" + formEncode(PreferenceManager.oauthId)
        // postUrl sends the bytes as a form-encoded POST body. toByteArray uses UTF-8, which
        // matches the encoding used for the values.
        web?.postUrl("https://support.qq.com/product/YOUR_PRODUCT_ID", postData.toByteArray())
    }

    // The value goes through toString first, so a null value is sent as the text "null".
    private fun formEncode(value: Any?): String {
        return URLEncoder.encode(value.toString(), "UTF-8")
    }

    // Nested, not inner, so it cannot reach the activity's dialogs or views.
    private class ContentChromeWebClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {}

        override fun onHideCustomView() {}

        override fun onReceivedTitle(view: WebView, title: String) {}

        /**
         * Returning true reports the file-chooser request as handled without opening a picker.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            return true
        }

    }

    override fun onBackPressed() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            finish()
        }
    }

    // Inner, so it can show and dismiss the activity's loading dialog.
    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Loading the URL in the same view and returning true keeps links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url)
            return true
        }

        /**
         * Pairs with onPageStarted, so each page load shows the dialog once and hides it once.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            dismissLoadingDialog()
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            showLoadingDialog()
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
        }
    }
}
