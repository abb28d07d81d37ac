/*
 * Shows one notice as a web page inside a WebView. The page address is the "noticeUrl" extra with
 * the "noticeId" extra and the stored access token added as a query. A loading dialog is shown
 * when each page starts and dismissed when it finishes. Links open in the same view, and Back
 * walks the page history before closing the activity.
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

import androidx.lifecycle.ViewModelProvider

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.viewModel.NoticeListViewModel
import com.zh.module_home.R

import kotlinx.android.synthetic.main.activity_module_home_notice_detail.*

class NoticeDetailActivity : BaseActivity<NoticeListViewModel>() {


    override fun setTitle(): String {
        return "公告"
    }

    override fun createViewModule(): NoticeListViewModel {
        return ViewModelProvider(this).get(NoticeListViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_notice_detail
    }

    override fun initView() {
    }

    override fun initData() {
        initWebView()
    }

    private fun initWebView() {
        // Read without a type check; a missing extra is put into the URL as the text "null".
        var id = intent.extras?.get("noticeId")
        var reV = web.settings
        reV.javaScriptEnabled = true
        reV.setSupportMultipleWindows(false)
        reV.allowFileAccess = true
        reV.builtInZoomControls = true
        reV.domStorageEnabled = true
        reV.databaseEnabled = true
        reV.setAppCacheEnabled(true)
        reV.useWideViewPort = true
        reV.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        reV.setSupportZoom(true)
        reV.blockNetworkImage = false
        reV.loadWithOverviewMode = true
        reV.savePassword = false
        web.webViewClient = MyWebViewClient()
        web.webChromeClient = ContentChromeWebClient()

        // These names are removed from the page's JavaScript bridge before anything loads, so no
        // page can reach them.
        web.removeJavascriptInterface("searchBoxJavaBridge_")
        web.removeJavascriptInterface("accessibility")
        web.removeJavascriptInterface("accessibilityTravel")

        // The query is joined with a literal "?", so the base address is taken as having no query
        // of its own.
        var noticeUrl = intent.extras?.getString("noticeUrl", "")+"?id=$id&accessToken=${PreferenceManager.getAccessToken()}"

        web.loadUrl(noticeUrl)
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Every link is loaded in this same view; returning true stops the default handling from
         * loading it a second time.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        /**
         * Each page start, including redirects, is paired with a finish, so the dialog is shown
         * and dismissed once per page.
         */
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

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }
    // Requests for full-screen views and received titles are ignored. The file chooser call
    // returns true without using the callback.
    private class ContentChromeWebClient : WebChromeClient() {


        override fun onHideCustomView() {
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        }

        override fun onShowFileChooser(webView: WebView,
                                       filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: FileChooserParams): Boolean {
            return true
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {}

        fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String
        ) {}

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {}
    }

    override fun onBackPressed() {
        // Goes back through the pages opened from links; the activity closes only from the first
        // page.
        if (web.canGoBack()){
            web.goBack()
        }else{
            finish()
        }
    }
}
