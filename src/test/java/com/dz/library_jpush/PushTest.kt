/*
 * Calls PushMessageReceiver's callbacks directly, as the push SDK would, and checks what they
 * cause. Before each test, every ShadowMediaPlayer created is recorded in sounds, and ARouter's
 * static context is set to this test's Application. That way routed starts appear as that
 * Application's next started activity. onMessage is checked for the raw sound it starts.
 * onNotifyMessageOpened is checked for the screen and extras it opens. A final test sends a legacy
 * broadcast and looks up PushService in the manifest.
 */
package com.dz.library_jpush

import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import com.dz.module_base.manager.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import testsupport.AppTest

/** PushMessageReceiver as the push SDK calls it: a sound per message, a screen per tapped notification. */
class PushTest : AppTest() {
    /**
     * Each test instance starts with an empty list, so its size counts only the players created by
     * that test.
     */
    private val sounds = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun soundsAndRoutes() {
        // Every data source gets a 300 ms media info, which lets the shadow players prepare and
        // start instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
        // ARouter keeps the Application it was first given; on a device there is only one
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    private fun message(extra: String) = CustomMessage().apply { this.extra = extra }

    @Test
    fun OT_01_aPushPlaysTheSoundOfItsAction() {
        PushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), message("""{"action":"1"}"""))
        // single() also checks that exactly one player was created for the message.
        assertEquals(R.raw.new_work_order, sounds.single().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.single().state)
    }

    @Test
    fun aPushWithoutExtrasPlaysNothing() {
        PushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), message(""))
        // An empty extra string leads to no player being created at all.
        assertEquals(0, sounds.size)
    }

    @Test
    fun aMutedAppPlaysNothing() {
        // The close-notification preference silences sounds even when the action is valid.
        PreferenceManager.setIsCloseNotification(true)
        PushMessageReceiver().onMessage(RuntimeEnvironment.getApplication(), message("""{"action":"1"}"""))
        assertEquals(0, sounds.size)
    }

    private fun open(extras: String): Intent? {
        val notification = NotificationMessage().apply { notificationExtras = extras }
        PushMessageReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), notification)
        // nextStartedActivity removes the intent it returns, so each call to open sees only the
        // start its own notification caused.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun OT_02_aTappedNotificationOpensItsTarget() {
        val order = open("""{"action":"1","orderId":"5001"}""")!!
        assertEquals("com.dz.module_work_order.view.activity.WorkOrderDetailActivity", order.component!!.className)
        assertEquals("5001", order.getStringExtra("workOrderId"))

        // msgType "H5" sends the url extra to the web view screen, even though the action is the
        // same as the work-order case.
        val web = open("""{"action":"1","msgType":"H5","url":"https://h5.example/notice"}""")!!
        assertEquals("com.dz.module_home.view.activity.CommonWebViewActivity", web.component!!.className)
        assertEquals("https://h5.example/notice", web.getStringExtra("url"))

        // An action with no specific route falls back to HomeActivity.
        assertEquals("com.dz.module_home.view.activity.HomeActivity", open("""{"action":"99"}""")!!.component!!.className)
    }

    @Test
    fun aPayloadThatCannotBeReadOpensNothing() {
        // With action as a JSON number instead of a string, the payload is not handled, and
        // nothing is started.
        assertNull(open("""{"action":1,"orderId":"5001"}"""))
    }

    @Test
    fun OT_03_oldStylePushIntentsAreLoggedAndThePushServiceIsIdle() {
        val app = RuntimeEnvironment.getApplication()
        // The package and category are set to this app, matching how the receiver is declared for
        // the legacy action.
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.packageName)
            .addCategory(app.packageName).putExtra("cn.jpush.android.MESSAGE", "新工单"))
        // The broadcast is delivered only once the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("JIGUANG-Example").any { it.msg == "[MyReceiver] 接收到推送下来的自定义消息: 新工单" })
        // Resolves the action against the manifest, which shows PushService is declared for it.
        val service = app.packageManager.resolveService(Intent("cn.jiguang.user.service.action").setPackage(app.packageName), 0)!!
        assertEquals(PushService::class.java.name, service.serviceInfo.name)
        assertNull(org.robolectric.Robolectric.buildService(PushService::class.java).create().get().onBind(Intent()))
    }
}
