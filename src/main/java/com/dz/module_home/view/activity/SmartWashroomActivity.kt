/*
 * Hosts a WebView page for a washroom service and feeds it the nearest matching Bluetooth device.
 * initData loads the page with the stored account and an MD5 check code, and it starts the
 * permission checks that lead to openAndSearch registering the discovery receiver. The page calls
 * AndroidWebView.enableBluetooth, which runs scanBluetooth and then scanBluetooth2 to start
 * discovery. Each found device whose name contains WS_ble goes into deviceList, and when discovery
 * finishes sendDataToHtml passes the strongest one back to the page. The receiver must be
 * registered before discovery starts, or no results reach deviceList.
 */
package com.dz.module_home.view.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_weather.*
import org.json.JSONObject

import java.security.MessageDigest
import java.util.Formatter
import kotlin.math.absoluteValue
import kotlin.math.pow

class SmartWashroomActivity : BaseActivity<BaseViewModel>() {
    /**
     * Set in openAndSearch and read by scanBluetooth2; it stays null until openAndSearch gets past
     * its permission check, so every later use is a safe call.
     */
    private var defaultAdapter: BluetoothAdapter? = null
    /**
     * Filled by the receiver and read by sendDataToHtml on discovery end; only adds happen in this
     * class.
     */
    private val deviceList = ArrayList<Device>()

    override fun initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_close)
        tv_title.text = "智慧卫生间"
    }

    override fun getLayoutId(): Int = R.layout.activity_module_home_weather

    override fun initData() {
        setBluetooth()
        val webSetting = web.settings
        //允许加载javascript
        webSetting.javaScriptEnabled = true
        //允许多窗口开启
        webSetting.setSupportMultipleWindows(false)
        //允许访问文件
        webSetting.allowFileAccess = true
        //设置缩放
        webSetting.builtInZoomControls = true
        //开启DOM storage API功能
        webSetting.domStorageEnabled = true
        //开启数据库功能
        webSetting.databaseEnabled = true
        //开启 Application Caches 功能
        webSetting.setAppCacheEnabled(true)
        //支持HTML的“视窗”标签
        webSetting.useWideViewPort = true
        //压缩显示页面
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //支持缩放
        webSetting.setSupportZoom(true)
        // 加载网络图片
        webSetting.blockNetworkImage = false
        //缩放至屏幕大小
        webSetting.loadWithOverviewMode = true
        //不保存密码
        webSetting.savePassword = false
        //缓存策略
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        // The client keeps link clicks inside this WebView and ties the loading dialog to page
        // start and finish.
        web.webViewClient = MyWebViewClient()
        //监听网页加载进度，等其他信息
        web.webChromeClient = ContentChromeWebClient()
        //移除系统默认注入的接口，避免安全隐患
        web.removeJavascriptInterface("searchBoxJavaBridge_")
        web.removeJavascriptInterface("accessibility")
        web.removeJavascriptInterface("accessibilityTravel")
        //与js交互
        web.addJavascriptInterface(JavascriptInterface(), "AndroidWebView")

        //拼接URL
        val checkCode = PreferenceManager.account + gety_m_d_String(System.currentTimeMillis())
        val url: String
        // The environment name picks the host; both branches pass the same phone and checkCode
        // query parameters.
        url = if (PreferenceManager.environmentName == "测试环境") {
            //测试环境
            "http://203.0.113.10:8084/app/index.html?phone=" + PreferenceManager.account + "&checkCode=" + encode(
                checkCode
            )
        } else {
            //生产环境
            "https://service.example/app/index.html?phone=" + PreferenceManager.account + "&checkCode=" + encode(
                checkCode
            )
        }
        web.loadUrl(url)
    }

    /**
     * 给h5传递蓝牙数据
     */
    private fun sendDataToHtml() {
        // With no matching device, the user is told and the page gets no callback at all.
        if (deviceList.size == 0) {
            snackBar("没有搜索到相应的蓝牙设备")
            return
        }
        //找出iRssi最小（信号最强）的设备
        var device: Device? = null
        // The loop keeps the device with the smallest iRssi; since iRssi holds the absolute RSSI,
        // readings of -50 and -70 become 50 and 70, so the one at 50 wins.
        for (item in deviceList) {
            if (device == null) {
                device = item
                continue
            }

            if (device.iRssi > item.iRssi) {
                device = item
            }

        }
        //拼接数据
        val sb = StringBuilder()
        // The payload is "name,address"; device is non-null here because the list was checked as
        // non-empty.
        sb.append(device?.name).append(",")
        sb.append(device?.device)
        // JSONObject.quote turns the payload into a quoted, escaped JavaScript string literal, and
        // post runs the call on the WebView's thread.
        web.post {
            web.evaluateJavascript(
                "callbackBluetoothdata(" + JSONObject.quote(sb.toString()) + ")",
                null
            )
        }
    }

    /**
     * 返回的时候会关掉页面，需要退到前一页
     */
    override fun onBackPressed() {
        // Back walks the WebView history first and closes the activity only when no earlier page
        // is left.
        if (web.canGoBack()) {
            web.goBack()
        } else {
            finish()
        }
    }

    /**
     * 检测蓝牙
     */
    private fun setBluetooth() {
        val permissionList = ArrayList<String>()
        //android M以上需要模糊定位权限
        if (Build.VERSION.SDK_INT >= 23) {
            val checkPermission1 =
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            val checkPermission2 =
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)

            // Both location permissions are requested together if either one is missing.
            if (checkPermission1 != PackageManager.PERMISSION_GRANTED || checkPermission2 != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
        if (permissionList.isNotEmpty()) {
            // Request code 200 is also used by scanBluetooth, so granting these permissions makes
            // onRequestPermissionsResult call scanBluetooth2 and start discovery right away.
            requestPermissions(permissionList.toTypedArray(), 200)
        }
        // openAndSearch runs at once, without waiting for the location result.
        openAndSearch()
    }

    /**
     * 打开蓝牙，并注册搜索广播
     */
    private fun openAndSearch() {
        // On API 31 and later, the three Bluetooth runtime permissions gate the rest; if any is
        // missing, all three are requested under code 300, and onRequestPermissionsResult calls
        // this method again after a grant.
        if (Build.VERSION.SDK_INT >= 31) {
            val checkPermission =
                checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)
            val checkPermission2 =
                checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE)
            val checkPermission3 =
                checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)

            val permissionList = ArrayList<String>()

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
            }
            if (checkPermission2 != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            }
            if (checkPermission3 != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            if (permissionList.isNotEmpty()) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ), 300
                )
                return
            }
        }

        val pairedSet = ArrayList<String>()
        //1.得到蓝牙适配器，如果返回的BluetoothAdapter为空，说明设备不支持蓝牙功能。
        defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        if (defaultAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show()
            // finish only schedules the close, so the method goes on with a null adapter, and
            // every following adapter call is a safe call.
            finish()
        }
        //2.判断本地蓝牙状态，如果未开启，则请求开启蓝牙
        if (defaultAdapter?.isEnabled != true) {
            //请求用户开启蓝牙
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // When Bluetooth is off, the system dialog asks the user to turn it on, and the
            // receiver is still registered below.
            startActivityForResult(enableBtIntent, 1)
        } else {
            //已开启时仍调用enable
            defaultAdapter?.enable()
        }
        //查询已配对的蓝牙设备
        val pairedDevices = defaultAdapter?.bondedDevices
        if (pairedDevices != null && pairedDevices.size > 0) {
            for (device in pairedDevices) {
                pairedSet.add(device.address)
            }
        }

        //绑定搜索广播
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        // The same receiver instance is registered for both actions, so the one unregisterReceiver
        // call in onDestroy removes both.
        registerReceiver(receiver, filter)
        val filter1 = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        registerReceiver(receiver, filter1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The catch covers the case where openAndSearch returned at its permission check before it
        // registered the receiver.
        try {
            unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // 广播未注册时忽略
        }
    }

    inner class BluetoothBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(con: Context?, intent: Intent?) {
            val action: String? = intent?.action
            // 发现设备
            if (BluetoothDevice.ACTION_FOUND == action) {
                val d: BluetoothDevice? =
                    intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // "".contains(x) is true only when x is empty, so this returns when the device or
                // its address is null or the address is empty.
                if ("".contains(d?.address ?: "")) return
                //排除已配对的蓝牙设备
                if (d?.bondState != BluetoothDevice.BOND_BONDED) {
                    val extras = intent?.extras
                    val rssi: Short? = extras?.getShort(BluetoothDevice.EXTRA_RSSI)
                    // RSSI arrives as a negative dBm value; taking the absolute value turns a
                    // stronger signal into a smaller number.
                    val absRssi: Double? = rssi?.toDouble()?.absoluteValue
                    // 由信号强度估算距离
                    val absRssiFa: Double? =
                        absRssi?.let { (it - 59) / 25.0 }
                    val distance: Double? = absRssiFa?.let { 10.0.pow(it) }
                    val format =
                        Formatter().format("%.2f", distance).toString() //保留两位小数
                    //最终显示的内容
                    val content =
                        "${d?.name}:${d?.address} ：${format}m-----$absRssi\n"
                    // The distance string is only logged; deviceList stores the absolute RSSI, not
                    // the distance.
                    Log.i("dddddd", content)
                    if (d?.name != null) {
                        //过滤出WS_ble设备
                        if (d.name.contains(
                                "WS_ble"
                            )
                        ) {
                            // absRssi is non-null here because the intent and its extras were
                            // present for this device.
                            deviceList.add(Device(d.name, d.address, absRssi!!))
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // This closes the dialog opened by scanBluetooth2, and then the collected devices
                // are reported to the page.
                dismissLoadingDialog()
                //搜索结束
                sendDataToHtml()
            }
        }
    }

    private val receiver = BluetoothBroadcastReceiver()

    /**
     * 搜索蓝牙
     */
    fun scanBluetooth() {
        // Below API 23 there are no runtime permissions, so discovery starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            val checkPermission =
                checkSelfPermission(Manifest.permission.BLUETOOTH)
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.BLUETOOTH), 200)
            } else scanBluetooth2()
        } else scanBluetooth2()
    }

    private fun scanBluetooth2() {
        //判断是否在搜索,如果在搜索，就取消搜索
        showLoadingDialog("蓝牙搜索中...")
        // Any running discovery is cancelled first so startDiscovery starts a new scan.
        if (defaultAdapter?.isDiscovering == true) {
            defaultAdapter?.cancelDiscovery()
        }
        //开始搜索
        defaultAdapter?.startDiscovery()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The flag is set when any result is not granted; an empty grantResults leaves it false.
        var isGrant = false
        for (index in grantResults) {
            if (index != PackageManager.PERMISSION_GRANTED) {
                isGrant = true
                break
            }
        }
        //如果没有权限
        if (isGrant) {
            snackBar("本功能需要使用蓝牙权限")
            finish()
        } else {
            if (requestCode == 200) {
                scanBluetooth2()
            } else if (requestCode == 300) {
                // Only the first result is checked; this is reached only when every result was
                // granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAndSearch()
                }
            }
        }

    }

    inner class JavascriptInterface {
        @android.webkit.JavascriptInterface
        fun enableBluetooth() {
            // JavaScript interface methods run off the main thread, so the scan is moved to the UI
            // thread.
            runOnUiThread { scanBluetooth() }
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Loading the URL here and returning true keeps every navigation inside this WebView
         * instead of handing it to another app.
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

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
        }

    }

    override fun createViewModule(): BaseViewModel? = null

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    override fun setTitle(): String = ""

    private class ContentChromeWebClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
        }

        /**
         * Returning true tells the WebView the file request is handled, so no system chooser
         * opens.
         */
        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            return true
        }

        // 文件选择回调，不做处理
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {}

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {}

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>, acceptType: String,
            capture: String
        ) {
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {}
        override fun onHideCustomView() {}
    }

    /**
     * 蓝牙设备信息bean
     * @property name 设备名称
     * @property device 设备地址
     * @property iRssi 信号强度
     */
    data class Device(
        var name: String,
        var device: String,
        var iRssi: Double
    )

    /**
     * Returns the MD5 of the text's UTF-8 bytes as 32 lowercase hex characters, or an empty string
     * if the digest throws.
     */
    private fun encode(plainText: String): String {
        var md5: String = ""
        //根据MD5算法生成MessageDigest对象
        try {
            val md = MessageDigest.getInstance("MD5")
            val plainTextBytes = plainText.toByteArray()
            md.update(plainTextBytes)
            val digestValue = md.digest()
            val sb = StringBuffer("")
            //将byte字节转为16进制，
            for (i in digestValue.indices) {
                // A negative byte is shifted into 0 to 255, and values below 16 get a leading
                // zero; for example, byte -1 becomes 255 and then "ff", and byte 10 becomes "0a",
                // so every byte gives exactly two characters.
                var value: Int = digestValue[i].toInt()
                if (value < 0)
                    value += 256
                if (value < 16)
                    sb.append("0")
                sb.append(Integer.toHexString(value))
            }
            md5 = sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return md5
    }


}
