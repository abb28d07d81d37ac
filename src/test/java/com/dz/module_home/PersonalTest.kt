/*
 * Robolectric tests drive the personal tab of HomeActivity and the settings, profile, feedback and
 * about screens reached from it. personal() prepares each tab test in a fixed order: it advances
 * the fake clock, grants storage permissions, logs in, builds HomeActivity into home, selects the
 * personal tab, waits for its work-order counts to render and returns the window's decor view.
 * Screens opened from the tab are rebuilt with Robolectric from the captured intent. Results are
 * checked against StubServer calls and records, toasts, dialogs and PreferenceManager. The tall
 * screen qualifier gives the tab room to lay out its entries.
 */
package com.dz.module_home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.widget.SwitchButton
import com.dz.module_home.HomeTest.Companion.findText
import com.dz.module_home.view.activity.AboutUsActivity
import com.dz.module_home.view.activity.ChangeInfoActivity
import com.dz.module_home.view.activity.FeedbackActivity
import com.dz.module_home.view.activity.HomeActivity
import com.dz.module_home.view.activity.LoginActivity
import com.dz.module_home.view.activity.NotificationSettingActivity
import com.dz.module_home.view.activity.SettingActivity
import com.dz.module_home.view.activity.TXCActivity
import com.dz.module_home.view.activity.UserBasicInfoActivity
import com.dz.module_home.view.activity.UserInfoActivity
import com.dz.module_home.view.activity.WebActivity
import com.evlevia.module_workcircle.activity.MyWorkCircleActivity
import com.zh.module_home.R
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.AppTest
import java.io.File
import java.time.Duration

/** 我的: profile, counts, accept switch, update check, cache, share; settings, logout, log upload. */
@Config(qualifiers = "w480dp-h1600dp")
class PersonalTest : AppTest() {

    /**
     * Set only by personal(); tests that build SettingActivity directly never set it, and reading
     * it before personal() throws UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    private fun personal(): View {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        // Storage permissions are granted before login and before HomeActivity is built, so the
        // tab never sees them missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        login()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
            .selectedItemId = R.id.navigation_personal
        // The text waited for appears only after the counts have loaded, so every tab test starts
        // from rendered data.
        waitFor { findText(home.window.decorView, "处理中") != null }
        return home.window.decorView
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Robolectric hands out each started intent only once, so a second call returns the next
     * intent or null.
     */
    private fun nextStarted(): Intent = shadowOf(home).nextStartedActivity

    @Test
    fun HM_32_myPageShowsNameAndMyWorkOrderCounts() {
        val v = personal()
        assertEquals("张伟", v.findViewById<TextView>(R.id.tv_name).text.toString())
        assertNotNull(findText(v, "待接单"))
        // last() picks the most recent userInfo request, whose body must carry the logged-in
        // account id 1001.
        assertEquals("1001", StubServer.calls("app/ums/userInfo").last().asJsonObject["accountId"].asString)
    }

    @Test
    fun HM_33_acceptSwitchIsSentAndStored() {
        val v = personal()
        val switch = v.findViewById<SwitchButton>(R.id.accept_state_switch)
        // The switch starts checked from the stored flag; one click must send the flag request and
        // turn orderReceiveFlag off in the stub record.
        waitFor { switch.isChecked }
        switch.performClick()
        waitFor { StubServer.calls("app/ums/setUserOrderReceiveFlag").isNotEmpty() }
        waitFor { !StubServer.store().get("user", "1001")["orderReceiveFlag"].asBoolean }
    }

    @Test
    fun HM_34_checkForUpdateSaysItIsTheLatest() {
        val v = personal()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        v.click(R.id.tv_check_for_refresh)
        waitFor { ShadowToast.getTextOfLatestToast() == "已经是最新版" }
        assertEquals(View.GONE, v.findViewById<View>(R.id.version_red_dot).visibility)
    }

    @Test
    fun HM_34_anOlderServerVersionIsNoUpgrade() {
        // Lowers the stub server's version to 0.9.9 with its own update text before the tab loads,
        // so the app should find no newer version.
        StubServer.store().coll("appVersion").values.first().apply { addProperty("versionNumber", "0.9.9"); addProperty("updateInfo", "旧版本") }
        val v = personal()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        v.click(R.id.tv_check_for_refresh)
        // Three or more calls to the latest-version endpoint show that the manual check has run
        // and not only the checks made on opening.
        waitFor { StubServer.calls("app/file/appUpgradePlan/getLatestAppVersion").size >= 3 }
        waitFor { ShadowToast.getTextOfLatestToast() == "已经是最新版" }
        // No shown dialog may contain the stub's update text, so no upgrade prompt was opened.
        assertTrue(ShadowDialog.getShownDialogs().none { findText(it.window!!.decorView, "旧版本") != null })
        assertEquals(View.GONE, v.findViewById<View>(R.id.version_red_dot).visibility)
    }

    @Test
    fun HM_35_clearCacheEmptiesTheCacheFolder() {
        // A 4096-byte file makes the cache label read 4.00KB; after the confirm button in the
        // dialog is pressed the label reads 0K and the file is gone.
        File(RuntimeEnvironment.getApplication().cacheDir, "old.bin").writeBytes(ByteArray(4096))
        val v = personal()
        waitFor { v.findViewById<TextView>(R.id.tv_cache).text.toString() == "4.00KB" }
        v.click(R.id.tv_clear_cache)
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        waitFor { v.findViewById<TextView>(R.id.tv_cache).text.toString() == "0K" }
        assertTrue(RuntimeEnvironment.getApplication().cacheDir.listFiles()!!.none { it.name == "old.bin" })
    }

    @Test
    fun HM_36_bindingDeclinedByThePlatformChangesNothing() {
        val v = personal()
        v.click(R.id.tv_bind_we_chart)
        // The platform declines the binding under test, so no bind request is sent and the state
        // label is unchanged.
        assertEquals(0, StubServer.calls("app/ums/wxauth/bindUserApp").size)
        assertEquals("未绑定", v.findViewById<TextView>(R.id.we_chart_bind_state).text.toString())
    }

    @Test
    fun HM_37_shareOffersWechatMomentsAndQqAndClosesOnAChoice() {
        val v = personal()
        v.click(R.id.share_to_friend)
        val share = ShadowDialog.getLatestDialog()
        assertTrue(share.isShowing)
        // Each label is also passed as assertNotNull's message, so a failure names the missing
        // share target.
        listOf("微信", "朋友圈", "QQ").forEach { assertNotNull(it, findText(share.window!!.decorView, it)) }
        share.findViewById<View>(R.id.we_chart_friend).performClick()
        // Choosing a share target closes the dialog.
        assertTrue(!share.isShowing)
    }

    @Test
    fun HM_38_OT_15_feedbackOpensTheFeedbackPage() {
        val v = personal()
        v.click(R.id.tv_feed_back)
        assertEquals(TXCActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun HM_39_aboutOpensTheUserAgreementPage() {
        val v = personal()
        v.click(R.id.tv_about_us)
        // AboutUsActivity is built from the intent home started, so it gets the same extras the
        // real start would carry.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, nextStarted()).setup().get()
        about.findViewById<View>(R.id.tv_user_agreement).performClick()
        val intent = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The WebActivity title must equal the title extra sent by the about page.
        assertEquals(intent.getStringExtra("title"), web.findViewById<TextView>(com.dz.module_base.R.id.tv_title).text.toString())
        assertTrue(shadowOf(web.findViewById<android.webkit.WebView>(R.id.web)).lastLoadedUrl.startsWith("http"))
    }

    @Test
    fun HM_40_editTheNicknameAndSexThroughTheProfile() {
        val v = personal()
        v.click(R.id.top_background)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java, nextStarted()).setup().get()
        waitFor { info.findViewById<TextView>(R.id.tv_nickname_del).text.toString() == "阿伟" }
        info.findViewById<View>(R.id.tv_nickname).performClick()
        val edit = shadowOf(info).nextStartedActivityForResult
        val change = Robolectric.buildActivity(ChangeInfoActivity::class.java, edit.intent).setup().get()
        // An empty nickname is refused: save leaves the edit screen open.
        change.findViewById<EditText>(R.id.et).setText("")
        change.findViewById<View>(R.id.bt_save).performClick()
        assertTrue(!change.isFinishing)
        change.findViewById<EditText>(R.id.et).setText("小伟")
        change.findViewById<View>(R.id.bt_save).performClick()
        // Robolectric does not route results between built activities, so the test hands change's
        // result intent to info under the original request.
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(change).resultIntent)
        waitFor { StubServer.store().get("user", "1001")["nickname"].asString == "小伟" }
        waitFor { info.findViewById<TextView>(R.id.tv_nickname_del).text.toString() == "小伟" }
        assertEquals("男", info.findViewById<TextView>(R.id.tv_sex_del).text.toString())
        info.findViewById<View>(R.id.tv_sex).performClick()
        // The sex picker is a dialog; choosing the other option updates the shown value without a
        // second screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.woman).performClick()
        waitFor { info.findViewById<TextView>(R.id.tv_sex_del).text.toString() == "女" }
    }

    @Test
    fun HM_41_logoutClearsTheLoginAndOpensLogin() {
        val v = personal()
        v.click(R.id.iv_setting)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, nextStarted()).setup().get()
        settings.findViewById<View>(R.id.tv_login_out).performClick()
        // Logout starts LoginActivity at once; the logout request, the cleared access token and
        // the finished home screen follow and are waited for or checked after.
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        waitFor { StubServer.calls("app/ums/loginOut").isNotEmpty() }
        waitFor { PreferenceManager.accessToken.isEmpty() }
        assertTrue(home.isFinishing)
    }

    @Test
    fun HM_42_muteSwitchIsRemembered() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_notification_setting).performClick()
        val mute = Robolectric.buildActivity(NotificationSettingActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val switch = mute.findViewById<SwitchButton>(R.id.voice_state_switch)
        val before = switch.isChecked
        switch.performClick()
        // Clicking flips the switch, and the stored close-notification flag equals the switch's
        // state before the click: a checked switch turned off stores true.
        assertEquals(before, PreferenceManager.getIsCloseNotification())
    }

    @Test
    fun HM_43_reportLogUploadsTheZippedLog() {
        login()
        // Writes a log line first so the log has content to zip and upload.
        com.dz.module_base.utils.XLog.i("HM-43", "a line to report")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_report_log).performClick()
        // Waits up to 10000 for any report toast, then requires the success text and at least one
        // upload call.
        waitFor(10000) { ShadowToast.getTextOfLatestToast()?.startsWith("上报") == true }
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast())
        assertTrue(StubServer.calls("file/file/uploadMultiType").isNotEmpty())
    }

    @Test
    fun HM_44_myWorkCircleEntryIsHiddenAndOpensMyWorkCircle() {
        val v = personal()
        // The entry is GONE, but performClick still runs its listener, which opens
        // MyWorkCircleActivity.
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_work_circle).visibility)
        v.click(R.id.tv_work_circle)
        assertEquals(MyWorkCircleActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun HM_48_feedbackFormSelectsOneQuestionType() {
        val form = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        assertEquals("意见反馈", form.findViewById<TextView>(com.dz.module_base.R.id.tv_title).text.toString())
        val types = form.findViewById<RecyclerView>(R.id.re_type_container)
        // The RecyclerView is laid out by hand so its item views exist; it is laid out again after
        // the click because the adapter rebinds the items.
        types.measure(0, 0); types.layout(0, 0, 1000, 1000)
        val safety = findText(types, "安全问题") as TextView
        safety.performClick()
        types.measure(0, 0); types.layout(0, 0, 1000, 1000)
        // The selected type turns white (0xffffffff) while the others keep 0xff333333; toInt keeps
        // the ARGB bits, giving negative Int values that match currentTextColor.
        assertEquals(0xffffffff.toInt(), (findText(types, "安全问题") as TextView).currentTextColor)
        assertEquals(0xff333333.toInt(), (findText(types, "账号密码") as TextView).currentTextColor)
    }

    @Test
    fun HM_49_basicInfoScreenShowsItsTitle() {
        val info = Robolectric.buildActivity(UserBasicInfoActivity::class.java).setup().get()
        assertEquals("昵称/手机号码", info.findViewById<TextView>(com.dz.module_base.R.id.tv_title).text.toString())
    }
}
