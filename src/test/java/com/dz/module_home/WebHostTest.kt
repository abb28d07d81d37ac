/*
 * Drives the screen that hosts a web page entirely through its JavaScript bridge under
 * Robolectric. Each test routes to CommonWebViewActivity and calls bridge methods the way page
 * script would. It then answers any native screen or dialog the method opened by feeding back a
 * result, and reads what the app passed to the page's callback. The helpers share state: open
 * stores the activity in host, web resolves the DWebView from it, call names callbacks from a
 * running counter, and answer parses the last script the view evaluated. open must run before any
 * other helper, since host is lateinit.
 */
package com.dz.module_home

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.widget.SiriWaveView
import com.dz.module_base.widget.dsbridge.DWebView
import com.dz.module_home.view.activity.CommonWebViewActivity
import com.dz.module_home.view.dialog.VoiceIdentifyDialog
import com.dz.module_work_order.bean.Staff
import com.iflytek.cloud.RecognizerResult
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zh.module_home.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.PartTest
import java.io.File

/** The H5 host (CommonWebViewActivity): the page's calls through the bridge the screen registers (OT-07 … OT-14). */
class WebHostTest : PartTest() {
    /**
     * Set by open. A second open in one test points every later helper at the new screen.
     */
    private lateinit var host: CommonWebViewActivity
    /**
     * This is a getter rather than a stored view, so it always resolves against whichever activity
     * host holds at that moment.
     */
    private val web get() = host.findViewById<DWebView>(R.id.webView)
    /**
     * The counter is incremented before use, so callback names run cb1, cb2 and so on, and stay
     * distinct within a test.
     */
    private var callbacks = 0

    /** Opens the page as a tile, a push or a message does. */
    private fun open(url: String = "https://h5.example/task?id=5"): CommonWebViewActivity {
        // The url reaches the activity as the route's "url" string extra.
        host = route("/module_home/CommonWebViewActivity") { withString("url", url) }
        return host
    }

    /** Calls [method] as the page's dsBridge.call does; returns the name of the page's callback. */
    private fun call(method: String, args: String = "{}"): String {
        val name = "cb${++callbacks}"
        // The screen registers its bridge under the JavaScript interface name _dsbridge. The test
        // invokes it directly instead of running page script.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        // The argument follows the dsBridge wire format: the payload goes under data and the
        // callback name under _dscbstub. The synchronous reply must report code 0, or the test
        // fails here.
        assertEquals(0, JSONObject(bridge.call(method, """{"data":$args,"_dscbstub":"$name"}""")).getInt("code"))
        return name
    }

    /** What the app handed to the page's callback [name] (null while nothing). */
    private fun answer(name: String): Any? {
        // settle runs first, so work the host queued after the call can finish before the script
        // is read.
        settle(host)
        // Only the most recently evaluated script is examined. If something else was evaluated
        // after this callback's reply, the answer reads as null.
        val js = shadowOf(web).lastEvaluatedJavascript ?: return null
        // The app's reply addresses the callback as window['cbN']. A script aimed at another
        // callback means this one has no answer yet.
        if (!js.contains("window['$name']")) return null
        // The payload between try{f( and .data);}finally is parsed as JSON, and its data field is
        // returned as-is. A string stays a String, which is why callers parse object answers
        // themselves.
        return JSONObject(js.substringAfter("try{f(").substringBefore(".data);}finally")).get("data")
    }

    /**
     * Returns at once if the answer is already there. Otherwise it waits up to 8000 for one and
     * reads it again; if it is still null, the !! throws.
     */
    private fun awaitAnswer(name: String): Any = answer(name) ?: run { waitFor(8000) { answer(name) != null }; answer(name)!! }

    /** The files the page got back: the JSON list of uploaded files. */
    private fun uploaded(name: String) = JSONArray(awaitAnswer(name) as String).getJSONObject(0).getString("url")

    @Test
    fun OT_07_pageOpensWithTheUsersToken() {
        open()
        // The token is joined with & because this url already has a query; the second url has
        // none, so it gets ?.
        assertEquals("https://h5.example/task?id=5&token=" + PreferenceManager.getAccessToken(), shadowOf(web).lastLoadedUrl)
        open("https://h5.example/notice")
        assertEquals("https://h5.example/notice?token=" + PreferenceManager.getAccessToken(), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun OT_08_photoImagesAndFileAreUploadedForThePage() {
        open()
        val camera = call("openCamera")
        val shot = shadowOf(host).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The camera intent names its output Uri. The test writes the photo bytes there itself and
        // then reports RESULT_OK with no data intent.
        val out = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        host.contentResolver.openOutputStream(out)!!.use { it.write(File(photo()).readBytes()) }
        shadowOf(host).receiveResult(shot.intent, Activity.RESULT_OK, null)
        assertTrue(uploaded(camera).startsWith(baseUrl))

        val images = call("chooseImg", """{"limit":3}""")
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", shadowOf(host).nextStartedActivity.component!!.className)
        // The page's limit of 3 becomes the picker's maxSelectNum.
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum)
        // The picker's result is delivered through the static PictureSelectionConfig listener, so
        // the test invokes that listener with a compressed path.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { compressPath = photo() }))
        assertTrue(uploaded(images).startsWith(baseUrl))

        val file = call("chooseFile")
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The file picker's answer is a file Uri carried as the result intent's data.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(photo()))))
        assertTrue(uploaded(file).startsWith(baseUrl))
        // All three pickers upload through the same endpoint, so three recorded calls mean one
        // upload per bridge call.
        assertEquals(3, calls("file/file/uploadMultiType").size)
    }

    @Test
    fun OT_09_scannedCodeGoesToThePage() {
        open()
        val scan = call("scanCode")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals("com.example.hms_scan.HmsScanActivity", started.intent.component!!.className)
        // The resultString extra is passed to the page unchanged, as the answer's data.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("resultString", "DEV-0042"))
        assertEquals("DEV-0042", awaitAnswer(scan))
    }

    @Test
    fun OT_10_pickedBuildingGoesToThePage() {
        open()
        val build = call("chooseBuild")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals("com.dz.module_work_order.view.activity.LocationSelectedActivity", started.intent.component!!.className)
        // The building picker is opened with origin "release".
        assertEquals("release", started.intent.getStringExtra("origin"))
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("buildingId", "201").putExtra("buildingName", "A座"))
        // The answer is a JSON string whose keys are renamed: buildingId becomes buildId and
        // buildingName becomes buildName.
        val picked = JSONObject(awaitAnswer(build) as String)
        assertEquals("201", picked.getString("buildId"))
        assertEquals("A座", picked.getString("buildName"))
    }

    @Test
    fun OT_11_spokenTextAndItsRecordingGoToThePage() {
        open()
        val asked = call("openTextRecognition")
        val sheet = ShadowDialog.getLatestDialog()
        // the wave animates every frame; with no display clock here idling would never end
        sheet.findViewById<SiriWaveView>(R.id.siri_wave_view).stopAnim()
        // The give-up button's click listener is the VoiceIdentifyDialog itself, which is how the
        // test reaches the dialog object.
        val dialog = shadowOf(sheet.findViewById<View>(R.id.bt_give_up)).onClickListener as VoiceIdentifyDialog
        // the speech engine hears the user for two seconds and recognises a sentence
        val engine = dialog.VoiceListener()
        engine.onBeginOfSpeech()
        // Twenty-two volume callbacks arrive 100 ms apart in real time. Each carries a 640-byte
        // buffer of (i*7) truncated to a byte, so the buffer is not silence.
        repeat(22) { engine.onVolumeChanged(20, ByteArray(640) { i -> (i * 7).toByte() }); Thread.sleep(100) }
        // The words sit under ws, then cw, then w. The two words are expected to be concatenated
        // with no separator.
        engine.onResult(RecognizerResult("""{"ws":[{"cw":[{"w":"三楼"}]},{"cw":[{"w":"漏水"}]}]}"""), true)
        engine.onEvent(22003, 0, 0, null)
        assertEquals("三楼漏水", sheet.findViewById<EditText>(R.id.et_problem_detail).text.toString())
        sheet.findViewById<TextView>(R.id.bt_sure).performClick()
        // Confirming the sheet sends both the recognised text and the url of the uploaded
        // recording.
        val said = JSONObject(awaitAnswer(asked) as String)
        assertEquals("三楼漏水", said.getString("text"))
        assertTrue(said.getString("url").startsWith(baseUrl))
    }

    @Test
    fun OT_12_tokenEchoStatusBarCloseAndExpiry() {
        open()
        assertEquals(PreferenceManager.getAccessToken(), awaitAnswer(call("getToken")))
        // echo.asyn answers through the callback.
        assertEquals("hi", awaitAnswer(call("echo.asyn", "\"hi\"")))
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        // echo.syn answers in the return value itself, so no _dscbstub is passed.
        assertEquals("hi", JSONObject(bridge.call("echo.syn", """{"data":"hi"}""")).getString("data"))
        // openVideo leaves its callback unanswered.
        assertNull(answer(call("openVideo")))
        bridge.call("setStatusBarBgColor", """{"data":{"color":"#FF2D8CF0"}}""")
        // "#FF2D8CF0" is parsed as ARGB. The Long literal 0xFF2D8CF0 is wrapped by toInt into the
        // negative Int that ColorDrawable reports.
        assertEquals(0xFF2D8CF0.toInt(), (host.findViewById<View>(R.id.v_status_bar).background as ColorDrawable).color)
        bridge.call("closeWebview", """{"data":{}}""")
        assertTrue(host.isFinishing)

        // A fresh open replaces host, so tokenExpire goes to a new screen.
        open()
        call("tokenExpire")
        assertTrue(host.isFinishing)
        // The login screen is started from the application, so it is read from the application's
        // shadow rather than the activity's.
        assertEquals("com.dz.module_home.view.activity.LoginActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun OT_13_pageAssignsATaskToAnotherEngineer() {
        open()
        val assigned = call("assign", """{"id":"101","projectId":"1"}""")
        // The assign call opens a sheet asynchronously; settling lets it appear before
        // getLatestDialog is read.
        settle(host)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(com.evlevia.module_equipment_management.R.id.deal_people).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        // The sheet starts the staff picker with this request code and with type 5 and max 1
        // extras.
        assertEquals(298, pick.requestCode)
        assertEquals(5, pick.intent.getIntExtra("type", 0))
        assertEquals(1, pick.intent.getIntExtra("max", 0))
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("selectedStaff", arrayListOf(Staff("1002", "李强", "13800000001"))))
        sheet.findViewById<EditText>(com.evlevia.module_equipment_management.R.id.et_reason).setText("请今天完成")
        sheet.findViewById<View>(com.evlevia.module_equipment_management.R.id.tv_sure).performClick()
        // On success the data is the two-character text "", not an empty string.
        assertEquals("\"\"", awaitAnswer(assigned))
        // The stub server's task record now names the picked staff member as executor.
        assertEquals("1002", record("task", "101").get("taskExecutorId").asString)
    }

    @Test
    fun OT_13_numericIdsFromThePageAreAssigned() {
        open()
        call("assign", """{"id":101,"projectId":1}""")
        settle(host)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(com.evlevia.module_equipment_management.R.id.deal_people).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(298, pick.requestCode)
        // Numeric ids from the page reach the staff picker as the strings "101" and "1".
        assertEquals("101", pick.intent.getStringExtra("taskId"))
        assertEquals("1", pick.intent.getStringExtra("projectId"))
    }

    @Test
    fun OT_13_assigningToOneselfIsRefused() {
        open()
        call("assign", """{"id":"101","projectId":"1"}""")
        settle(host)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(com.evlevia.module_equipment_management.R.id.deal_people).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("selectedStaff", arrayListOf(Staff(PreferenceManager.getUserId(), "张伟", PreferenceManager.getAccount()))))
        sheet.findViewById<EditText>(com.evlevia.module_equipment_management.R.id.et_reason).setText("请今天完成")
        sheet.findViewById<View>(com.evlevia.module_equipment_management.R.id.tv_sure).performClick()
        waitShows(host, "任务不可以指派给自己")
        // The refusal happens before any request, so the assignTask endpoint is never called.
        assertTrue(calls("app/task/assignTask").isEmpty())
    }

    @Test
    fun OT_14_pageOpensNativeDetails() {
        open()
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        bridge.call("supervisionDetail", """{"data":{"id":"301"}}""")
        val supervision = shadowOf(host).nextStartedActivity
        assertEquals("com.evlevia.module_equipment_management.view.activity.SuperviorDetailActivity", supervision.component!!.className)
        assertEquals("301", supervision.getStringExtra("id"))
        // Supervision details open with isActive set to false.
        assertEquals(false, supervision.getBooleanExtra("isActive", true))
        bridge.call("taskDetail", """{"data":{"id":"101"}}""")
        val task = shadowOf(host).nextStartedActivity
        assertEquals("com.evlevia.module_equipment_management.view.activity.TaskDetailActivity", task.component!!.className)
        // The task id travels as a Long, with fragmentType 4.
        assertEquals(101L, task.getLongExtra("id", 0))
        assertEquals(4, task.getIntExtra("fragmentType", 0))
        bridge.call("questionDetail", """{"data":{"id":"5001"}}""")
        val order = shadowOf(host).nextStartedActivity
        assertEquals("com.dz.module_work_order.view.activity.WorkOrderDetailActivity", order.component!!.className)
        assertEquals("5001", order.getStringExtra("workOrderId"))
        // Work orders open read-only in the sense of ifCanAction set to false, with the id as the
        // string workOrderId.
        assertEquals(false, order.getBooleanExtra("ifCanAction", true))
    }

    @Test
    fun OT_14_numericIdsFromThePageOpenTheirRecords() {
        open()
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        // A numeric id from the page still becomes the Long 101 for tasks and the String "301" for
        // supervision.
        bridge.call("taskDetail", """{"data":{"id":101}}""")
        val task = shadowOf(host).nextStartedActivity
        assertEquals("com.evlevia.module_equipment_management.view.activity.TaskDetailActivity", task.component!!.className)
        assertEquals(101L, task.getLongExtra("id", 0))
        bridge.call("supervisionDetail", """{"data":{"id":301}}""")
        assertEquals("301", shadowOf(host).nextStartedActivity.getStringExtra("id"))
    }
}
