/*
 * Robolectric tests cover the scan-login confirmation and the web-based pages of module_home. Most
 * screens are opened by starting an intent from the application and taking the started activity
 * through next from the PartTest base. Checks read the WebView's last loaded URL through its
 * shadow, stub records, shown text, and the JavaScript evaluated back into the page. The washroom
 * tests grant location and Bluetooth permissions and enable the shadow adapter before the screen
 * starts, then fake a device scan with system broadcasts.
 */
package com.dz.module_home

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.webkit.WebView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_home.service.FloatService
import com.dz.module_home.view.activity.AboutUsActivity
import com.dz.module_home.view.activity.AdvDetailActivity
import com.dz.module_home.view.activity.CodeScanLoginActivity
import com.dz.module_home.view.activity.NoticeDetailActivity
import com.dz.module_home.view.activity.SmartWashroomActivity
import com.dz.module_home.view.activity.WeatherActivity
import com.dz.module_home.view.activity.WebActivity
import com.zh.module_home.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import testsupport.PartTest
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

/** The scan-login confirmation and the plain web pages of module_home (OT-05, OT-15 … OT-20). */
class PagesTest : PartTest() {
    /**
     * Read from Robolectric on each use, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts a screen with [extras] as its caller does, and returns it. */
    private fun <T : android.app.Activity> start(type: Class<T>, extras: Intent.() -> Unit = {}): T {
        // The intent is started from an application context rather than an activity, which Android
        // accepts only with FLAG_ACTIVITY_NEW_TASK; the caller's extras are applied first.
        app.startActivity(Intent(app, type).apply(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return next()
    }

    /**
     * lastLoadedUrl stays null when the page never called loadUrl, which the advert test relies on
     * for file links.
     */
    private fun loaded(a: android.app.Activity) = shadowOf(a.findViewById<WebView>(R.id.web)).lastLoadedUrl

    /**
     * The id extra names the stub qrcode record that the screen confirms or cancels.
     */
    private fun scanLogin(id: String) = start(CodeScanLoginActivity::class.java) { putExtra("id", id) }

    @Test
    fun OT_05_scannedPcLoginIsConfirmed() {
        val a = scanLogin("pc-login-77")
        // Opening the screen must move the stub record to status 1 before the user acts;
        // confirming then moves it to 2 and finishes the screen.
        waitFor { record("qrcode", "pc-login-77").get("status").asInt == 1 }
        a.findViewById<android.view.View>(R.id.bt_sure).performClick()
        waitFor { a.isFinishing }
        assertEquals(2, record("qrcode", "pc-login-77").get("status").asInt)
    }

    @Test
    fun OT_05_cancelTellsTheServerAndAnUnknownCodeIsRefused() {
        val a = scanLogin("pc-login-77")
        a.findViewById<android.view.View>(R.id.tv_cancel).performClick()
        // Cancel finishes the screen at once and tells the server afterwards, so status 3 is
        // waited for rather than asserted right away.
        assertTrue(a.isFinishing)
        waitFor { record("qrcode", "pc-login-77").get("status").asInt == 3 }

        // No stub record exists for this code, so confirming shows the server's message and the
        // screen stays open.
        val b = scanLogin("pc-login-00")
        b.findViewById<android.view.View>(R.id.bt_sure).performClick()
        waitShows(b, "记录不存在")
        assertFalse(b.isFinishing)
    }

    @Test
    fun OT_15_aboutPageOpensTheUserAgreement() {
        val about = start(AboutUsActivity::class.java)
        about.findViewById<android.view.View>(R.id.tv_user_agreement).performClick()
        val page = next<WebActivity>()
        assertTrue(shows(page, "用户协议"))
        // The agreement opens in WebActivity with its own title and a fixed URL.
        assertEquals("http://app-maker.example/serviceprotocol.html", loaded(page))
    }

    @Test
    fun OT_16_advertOpensOnlyWebLinks() {
        val advert = start(AdvDetailActivity::class.java) {
            putExtra("id", "9"); putExtra("adImgLink", "https://h5.example/spring"); putExtra("adImgTitle", "春季活动")
        }
        assertEquals("https://h5.example/spring", loaded(advert))
        assertTrue(shows(advert, "春季活动"))

        // A file link is never loaded, and with no title extra the page shows its default title.
        val local = start(AdvDetailActivity::class.java) { putExtra("id", "10"); putExtra("adImgLink", "file:///sdcard/a.html") }
        assertNull(loaded(local))
        assertTrue(shows(local, "广告"))
    }

    @Test
    fun OT_16_advertPageFollowsOnlyWebLinks() {
        val advert = start(AdvDetailActivity::class.java) {
            putExtra("id", "9"); putExtra("adImgLink", "https://h5.example/spring"); putExtra("adImgTitle", "春季活动")
        }
        val web = advert.findViewById<WebView>(R.id.web)
        // Calling the client's shouldOverrideUrlLoading directly stands for a link tap inside the
        // page: the file link leaves the loaded URL unchanged, while the https link below is
        // loaded.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "file:///sdcard/a.html")
        assertEquals("https://h5.example/spring", loaded(advert))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://h5.example/spring/rules")
        assertEquals("https://h5.example/spring/rules", loaded(advert))
    }

    @Test
    fun OT_17_noticeOpensWithItsIdAndToken() {
        val notice = start(NoticeDetailActivity::class.java) {
            putExtra("noticeId", "12"); putExtra("noticeUrl", "https://h5.example/notice.html")
        }
        // The notice id and the current access token are appended as query parameters to the given
        // URL.
        assertEquals("https://h5.example/notice.html?id=12&accessToken=" + PreferenceManager.getAccessToken(), loaded(notice))
        assertTrue(shows(notice, "公告"))
    }

    /** Bluetooth on and its permissions given, as on a phone where the user allowed them. */
    private fun openWashroom(): SmartWashroomActivity {
        // Both the location permissions and the newer Bluetooth scan, advertise and connect
        // permissions are granted, so the screen's permission checks pass on whichever SDK level
        // the test runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        return start(SmartWashroomActivity::class.java)
    }

    @Test
    fun OT_18_washroomPageGetsTheNearestWsBleDevice() {
        val a = openWashroom()
        val md5 = MessageDigest.getInstance("MD5").digest(("13800000000" + SimpleDateFormat("yyyy-MM-dd").format(Date())).toByteArray())
        // checkCode is the MD5 of the phone followed by today's date as yyyy-MM-dd, written as 32
        // lowercase hex digits; %032x keeps the leading zeros that BigInteger's value would
        // otherwise drop.
        assertEquals("https://service.example/app/index.html?phone=13800000000&checkCode=" + "%032x".format(BigInteger(1, md5)), loaded(a))
        val web = a.findViewById<WebView>(R.id.web)
        (shadowOf(web).getJavascriptInterface("AndroidWebView") as SmartWashroomActivity.JavascriptInterface).enableBluetooth()
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        // Each found device arrives as an ACTION_FOUND broadcast carrying the device and its RSSI,
        // as the system sends them during discovery.
        fun found(name: String, address: String, rssi: Short) = app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) })
            .putExtra(BluetoothDevice.EXTRA_RSSI, rssi))
        // The headset is the strongest signal at -30 but lacks the WS_ble name, so the expected
        // result is the WS_ble device with the higher RSSI, -50 over -80, passed to the page as
        // name and address joined by a comma.
        found("WS_ble_far", "00:11:22:33:44:01", -80)
        found("WS_ble_near", "00:11:22:33:44:02", -50)
        found("headset", "00:11:22:33:44:03", -30)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        // Lets the screen handle the queued broadcasts before the evaluated JavaScript is read.
        settle(a)
        assertEquals("callbackBluetoothdata(\"WS_ble_near,00:11:22:33:44:02\")", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun OT_18_noDeviceFoundIsSaid() {
        val a = openWashroom()
        (shadowOf(a.findViewById<WebView>(R.id.web)).getJavascriptInterface("AndroidWebView") as SmartWashroomActivity.JavascriptInterface).enableBluetooth()
        // Discovery ends without any ACTION_FOUND, so the screen shows its no-device message.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        waitShows(a, "没有搜索到相应的蓝牙设备")
    }

    @Test
    fun OT_19_weatherPageLoads() {
        val a = start(WeatherActivity::class.java)
        // Only the URL prefix is compared, since the coordinates that follow depend on location.
        assertTrue(loaded(a)!!.startsWith("http://e.weather.com.cn/d/town/index?lat="))
        assertTrue(shows(a, "天气"))
    }

    @Test
    fun OT_20_floatServiceStartsAndCannotBeBound() {
        val service = Robolectric.buildService(FloatService::class.java).create().get()
        // onBind returning null means the service can be started but not bound.
        assertNull(service.onBind(Intent(app, FloatService::class.java)))
    }
}
