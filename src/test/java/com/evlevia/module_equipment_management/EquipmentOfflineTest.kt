package com.evlevia.module_equipment_management

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_base.utils.OfflineMostPost
import com.evlevia.module_equipment_management.utils.TaskManager
import com.evlevia.module_equipment_management.view.activity.EquipmentMyTaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** EQ-13: a task executed without network stays in the local database and is uploaded when the network returns. */
class EquipmentOfflineTest : MyTaskScreens() {

    private fun network(up: Boolean) {
        PreferenceManager.setEnvironmentPath(if (up) baseUrl else "http://127.0.0.1:1/")
        BaseApiRetrofit.getInstance()!!.refreshData()
    }

    /** Both spaces of task 101 executed with the network down (the scanner leaves [shot]); 我的任务 once the upload failed. */
    private fun executeOffline(shot: String? = null): EquipmentMyTaskActivity {
        val (a, d) = executeSpace("101102", shot)
        // Space 101101 is finished in the local database first, so saving 101102 completes the
        // task and triggers its submission.
        TaskManager.queryTaskFromNative(101)!!.taskSpaceList.first { it.buildSpaceId == "101101" }
            .apply { finishFlag = 1; TaskManager.updateSpace(this) }
        network(false)
        tap(d.findViewById<View>(R.id.tv_save))
        waitFor { d.isFinishing }
        handBack(a, d)
        waitFor { a.findViewById<View>(R.id.tv_repost).visibility == View.VISIBLE }
        return a
    }

    @Test
    fun EQ_13_offlineResultsUploadWhenTheNetworkReturns() {
        executeOffline(photo())
        // The local copy holds status 5, the server record still has 2, and no submitTask request
        // was logged.
        assertEquals(5, TaskManager.queryTaskFromNative(101)?.taskStatus)
        assertTrue(calls("app/task/submitTask").isEmpty())
        assertEquals(2, task("101").get("taskStatus").asInt)

        // the network comes back: HomeActivity's receiver hears it (after the 10 s quiet time)
        network(true)
        // lastMillon is reset and the clock is moved 11 s, so the broadcast below is handled
        // rather than skipped.
        OfflineMostPost.lastMillon = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // The receiver is fetched by its router path through ModuleHelper and registered by hand.
        // It is unregistered at the end of the test.
        val receiver = ModuleHelper.getObject("/module_equipment_management/NetworkStateReceiver") as BroadcastReceiver
        app.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { task("101").get("taskStatus").asInt == 4 }
        assertTrue(calls("file/file/uploadMultiType").isNotEmpty())
        // After a successful upload the task is removed from the local database.
        waitFor { TaskManager.queryTaskFromNative(101) == null }
        app.unregisterReceiver(receiver)
    }

    @Test
    fun EQ_13_aPhotoUploadThatKeepsFailingEndsWithAToast() {
        executeOffline(photo())
        waitFor { ShadowToast.getTextOfLatestToast() == "图片上传失败" }
    }

    @Test
    fun EQ_12_failedUploadShowsItsTextAndRetryResendsIt() {
        val a = executeOffline()
        // Each try advances the main looper by 100 ms until the failure text is shown.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shows(a, "上传任务失败") }
        network(true)
        tap(a.findViewById(R.id.tv_repost))
        waitFor { task("101").get("taskStatus").asInt == 4 }
        waitFor { a.findViewById<View>(R.id.tv_repost).visibility == View.GONE }
    }
}
