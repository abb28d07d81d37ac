package com.dz.module_home

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.widget.SwitchButton
import com.dz.module_base.widget.dsbridge.DWebView
import com.dz.module_home.HomeTest.Companion.findText
import com.dz.module_home.HomeTest.Companion.started
import com.dz.module_home.view.activity.CommonWebViewActivity
import com.dz.module_home.view.activity.HomeActivity
import com.dz.module_home.view.activity.LoginActivity
import com.dz.module_home.view.activity.MyAppSettingActivity
import com.dz.module_home.view.activity.StaffRankingActivity
import com.dz.module_home.view.activity.WorkSpaceActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zh.module_home.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.AppTest

/** Messages, the workbench screens reached by route or server menu, and the H5 host. */
@Config(qualifiers = "w480dp-h1600dp")
class WorkbenchTest : AppTest() {

    @Before
    fun currentApplicationForRoutes() {
        val f = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        f.isAccessible = true
        f.set(null, RuntimeEnvironment.getApplication())
    }

    private fun messages(): View {
        login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.message
        waitFor { findText(home.window.decorView, "新工单") != null }
        return home.window.decorView
    }

    private fun routed(path: String): Intent {
        val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path)
        com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard)
        return Intent(RuntimeEnvironment.getApplication(), postcard.destination)
    }

    @Test
    fun HM_24_workbenchScreenFromItsShortcutRoute() {
        login()
        val screen = Robolectric.buildActivity(WorkSpaceActivity::class.java, routed("/module_home/WorkSpaceActivity")).setup().get()
        waitFor { findText(screen.window.decorView, "报事工单池") != null }
    }

    @Test
    fun HM_25_messagesListAndFilterByTab() {
        val v = messages()
        assertNotNull(findText(v, "停水通知"))
        assertNotNull(findText(v, "系统消息"))
        v.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_title).getTabAt(2)!!.select()
        waitFor { findText(v, "新工单") == null }
        assertNotNull(findText(v, "停水通知"))
        assertEquals("3", StubServer.calls("app/bdp/pushRecord/pageQuery").last().asJsonObject["searchParam"].asJsonObject["pushType"].asString)
    }

    @Test
    fun HM_26_markAllRead() {
        val v = messages()
        v.findViewById<View>(R.id.tv_read_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        waitFor { StubServer.store().all("pushRecord").all { it["isRead"].asString == "1" } }
        val list = v.findViewById<RecyclerView>(R.id.re_container)
        waitFor { (0 until list.childCount).all { list.getChildAt(it).findViewById<View>(R.id.dot).visibility == View.GONE } }
    }

    @Test
    fun HM_27_OT_07_anH5MessageOpensTheWebHostWithTheToken() {
        val v = messages()
        (findText(v, "停水通知")!!.parent.parent.parent as View).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
        val loaded = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(intent.getStringExtra("url") + "?token=" + PreferenceManager.accessToken, loaded)
    }

    @Test
    fun OT_12_pageAsksForTheTokenAndReportsItsExpiry() {
        login()
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java,
            Intent().putExtra("url", "${baseUrl}page?x=1")).setup().get()
        val view = web.findViewById<DWebView>(R.id.webView)
        assertTrue(shadowOf(view).lastLoadedUrl.startsWith("${baseUrl}page?x=1&token="))
        val bridge = shadowOf(view).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        assertEquals("{\"code\":0,\"data\":\"hi\"}", bridge.call("echo.syn", "{\"data\":\"hi\"}"))
        bridge.call("getToken", "{\"data\":null,\"_dscbstub\":\"cb\"}")
        waitFor { shadowOf(view).lastEvaluatedJavascript?.contains(PreferenceManager.accessToken) == true }
        bridge.call("tokenExpire", "{\"data\":null,\"_dscbstub\":\"cb2\"}")
        waitFor { started() == LoginActivity::class.java.name }
        assertTrue(web.isFinishing)
    }

    @Test
    fun HM_29_switchingACommonAppOnIsSaved() {
        login()
        val screen = Robolectric.buildActivity(MyAppSettingActivity::class.java, routed("/module_home/MyAppSettingActivity")).setup().get()
        waitFor { findText(screen.window.decorView, "维修工单") != null }
        val row = findText(screen.window.decorView, "维修工单")!!.parent as View
        row.findViewById<SwitchButton>(R.id.voice_state_switch).performClick()
        waitFor { StubServer.store().all("menuActive").isNotEmpty() }
        val menuId = StubServer.store().all("menu").first { it["name"].asString == "维修工单" }["id"].asString
        assertEquals(menuId, StubServer.store().all("menuActive")[0]["menuId"].asString)
    }

    @Test
    fun HM_31_staffRankingListsTheServersRanking() {
        login()
        val screen = Robolectric.buildActivity(StaffRankingActivity::class.java, routed("/module_home/StaffRankingActivity")).setup().get()
        waitFor { findText(screen.window.decorView, "李强") != null }
        assertNotNull(findText(screen.window.decorView, "王芳"))
    }
}
