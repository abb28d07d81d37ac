/*
 * Covers the shared base module against the StubServer, using AppTest's login, baseUrl and
 * waitFor. It checks: activity setup and the screen list; BaseViewModel.request over a Retrofit
 * Observable for both a reply and a transport failure; the UploadUtil queue; per-user GreenDao
 * databases; and PreferenceManager. It also covers the upgrade dialog's download-and-install flow,
 * zipping and uploading the XLog file, and the camera screen's unavailable state. Files go onto
 * the server through its multipart upload endpoint and are fetched back with a plain OkHttpClient
 * so their bytes can be compared.
 */
package com.dz.module_base

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.dz.module_base.bean.AppVersion
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_base.net.UploadCallback
import com.dz.module_base.net.UploadUtil
import com.dz.module_base.utils.ActivityCollector
import com.dz.module_base.utils.AppUpdataHelp
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.activity.MediaRecorderActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable
import stubserver.StubServer
import testsupport.AppTest
import java.io.File
import java.util.zip.ZipInputStream

/** The base parts: screens, the request path, uploads, the per-user database and the preference store. */
class BaseTest : AppTest() {

    /**
     * A Retrofit interface declared only for these tests. It lets BaseApiRetrofit's instance call
     * the project list endpoint and decode it into BaseResponse<List<Project>>.
     */
    interface ProjectApi {
        @POST("app/bdp/project/getList")
        fun getList(@Body body: Map<String, String>): Observable<BaseResponse<List<Project>>>
    }

    /**
     * Creates the service from the current mRetrofit on every call. After refreshData, the next
     * call therefore uses the new base URL.
     */
    private fun projects() = BaseApiRetrofit.getInstance()!!.mRetrofit.create(ProjectApi::class.java).getList(mapOf())

    @Test
    fun BS_18_baseActivityMakesItsViewModelAndKeepsTheScreenList() {
        val activity = Robolectric.buildActivity(MediaRecorderActivity::class.java).setup().get()
        assertTrue(activity.getMViewModel() is BaseViewModel)
        // The title bar stays hidden for this screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.title_bar).visibility)
        // ActivityCollector holds the screen as a reference, and get() must return the activity
        // just set up.
        assertEquals(activity, ActivityCollector.currentActivity()?.get())
        activity.showNoDataView()
        assertEquals("暂无数据", activity.findViewById<TextView>(R.id.tv_view_state).text.toString())
    }

    @Test
    fun requestHandsTheServerReplyToSucceed() {
        var reply: BaseResponse<List<Project>>? = null
        // The failure callback throws, so any error path fails the test instead of leaving waitFor
        // to time out.
        BaseViewModel().request(projects(), { throw AssertionError(it) }) { reply = it }
        waitFor { reply != null }
        assertEquals("200", reply!!.code)
        assertTrue(reply!!.data!!.any { it.name.isNotEmpty() })
    }

    @Test
    fun requestReportsATransportErrorAsAMessage() {
        // Points the environment at a local address where nothing answers, so the request fails
        // before any reply arrives.
        PreferenceManager.setEnvironmentPath("http://127.0.0.1:1/")
        // Without refreshData the existing Retrofit would keep the old base URL, and the request
        // would succeed.
        BaseApiRetrofit.getInstance()!!.refreshData()
        var failure: String? = null
        BaseViewModel().request(projects(), { failure = it }) { throw AssertionError("no reply expected") }
        waitFor { failure != null }
        assertEquals("网络连接失败，请检查网络", failure)
    }

    @Test
    fun BS_10_uploadQueuesAFileAndAnswersItsUrl() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        file.writeBytes(byteArrayOf(1, 2, 3))
        var uploaded: List<FileBean>? = null
        var failed: String? = null
        val callback = object : UploadCallback {
            override fun onSuccess(data: List<FileBean>) { uploaded = data }
            override fun onFailed(code: Int, message: String) { failed = message }
        }
        UploadUtil.addTask(file, callback)
        waitFor { uploaded != null }
        // The URL returned for the upload must serve back the exact three bytes that were written.
        val bytes = OkHttpClient().newCall(Request.Builder().url(uploaded!![0].url).build()).execute().body()!!.bytes()
        assertEquals(listOf<Byte>(1, 2, 3), bytes.toList())

        // The path overload with a missing file reports its failure through onFailed instead of
        // uploading.
        UploadUtil.addTask(File(file.parent, "missing.jpg").path, callback, null)
        waitFor { failed != null }
        assertEquals("文件不存在", failed)
    }

    @Test
    fun greenDaoKeepsOneDatabasePerUser() {
        val context = RuntimeEnvironment.getApplication()
        // Each user id gets its own database. Rows inserted for "1001" must not appear for "1002".
        val mine = GreenDaoManager.getInstance(context, "1001").session.projectDao
        mine.insertInTx(listOf(Project().apply { id = 1; name = "一号项目" }))
        assertEquals("一号项目", mine.loadAll().single().name)
        assertTrue(GreenDaoManager.getInstance(context, "1002").session.projectDao.loadAll().isEmpty())
    }

    @Test
    fun preferencesKeepTheLoginInBothForms() {
        // Before login, the environment path already equals AppTest's baseUrl.
        assertEquals(baseUrl, PreferenceManager.environmentPath)
        val user = login()
        assertEquals(user.userId, PreferenceManager.userId)
        // The getter function and the property must return the same stored account.
        assertEquals(PreferenceManager.getAccount(), PreferenceManager.account)
        assertNotNull(PreferenceManager.accessToken.takeIf { it.isNotEmpty() })
        PreferenceManager.clearUserData()
        // clearUserData resets the user id to an empty string, not to null.
        assertEquals("", PreferenceManager.getUserId())
    }

    private fun download(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()

    /** Puts a file on the stand-in server, as the release pipeline would, and returns its address. */
    private fun publish(name: String, bytes: ByteArray): String {
        // The file is sent as multipart form part "file" with the APK MIME type, the same way an
        // uploaded release would be stored.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", name, okhttp3.RequestBody.create(MediaType.parse("application/vnd.android.package-archive"), bytes)).build()
        val reply = OkHttpClient().newCall(Request.Builder().url(baseUrl + "file/file/uploadMultiType").post(body).build()).execute().body()!!.string()
        // Reads data[0].url from the server's JSON reply. This is the address later passed to
        // AppVersion.
        return com.google.gson.JsonParser.parseString(reply).asJsonObject.getAsJsonArray("data")[0].asJsonObject.get("url").asString
    }

    /**
     * Only the url, the update text "修复已知问题" and the version name "2.0" are checked later.
     */
    private fun version(url: String) = AppVersion(6, url, 1, "物业管家", 1, "2024-06-01 09:00:00", false, 2, 1, "修复已知问题", "2.0")

    @Test
    fun BS_09_upgradeDownloadsTheApkAndAsksToInstallIt() {
        val host = Robolectric.buildActivity(MediaRecorderActivity::class.java).setup().get()
        val apk = byteArrayOf(0x50, 0x4B, 3, 4, 20, 0, 8, 0)
        AppUpdataHelp(host, version(publish("dzwy.apk", apk)))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_upgrade_feature).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tv_upgrade_info).text.startsWith("版本: 2.0"))
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The download runs asynchronously, so the test waits up to 8 s for the install intent.
        waitFor(8000) { shadowOf(host).peekNextStartedActivity() != null }
        val install = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is saved as <versionName>.apk in the app's external Downloads folder, with its
        // bytes unchanged.
        assertEquals(apk.toList(), File(host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2.0.apk").readBytes().toList())
    }

    @Test
    fun BS_09_upgradeWithoutAnApkAddressSaysSo() {
        val host = Robolectric.buildActivity(MediaRecorderActivity::class.java).setup().get()
        // An empty download URL stops at a toast; no download starts.
        AppUpdataHelp(host, version(""))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("apk下载地址为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun BS_11_logIsZippedAndUploaded() {
        val app = RuntimeEnvironment.getApplication()
        // Any appender left open is closed first, so init opens a new log for this test.
        XLog.appenderClose()
        XLog.init(app)
        XLog.i("工单", "开始维修 5001")
        var result: Pair<Int, String>? = null
        // reportLog is a suspend function, so runBlocking is used. Its callback receives (code,
        // message) and is expected to get 0 with the success text.
        runBlocking { XLog.reportLog(app) { code, msg -> result = code to msg } }
        waitFor(8000) { result != null }
        assertEquals(0 to "上传成功", result)
        // The newest stored "file" record is the zipped log just uploaded.
        val zip = ZipInputStream(download(StubServer.store().all("file").last().get("url").asString).inputStream())
        val entry = zip.nextEntry!!
        assertTrue(entry.name.endsWith(".xlog"))
        // The zip's first entry is an .xlog file, and its text contains the line logged above.
        assertTrue(String(zip.readBytes()).contains("开始维修 5001"))
    }

    @Test
    fun BS_16_cameraScreenSaysItCannotBeUsedAndReturnsNothing() {
        val camera = Robolectric.buildActivity(com.sytevia.camera.MyCameraXActivity::class.java).setup().get()
        // The fallback message is the first child of the first child under the content frame.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_unavailable),
            (camera.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup)
                .getChildAt(0).let { (it as TextView).text.toString() })
        camera.findViewById<View>(R.id.camera_back).performClick()
        assertTrue(camera.isFinishing)
        // Pressing back finishes the screen with RESULT_CANCELED, so the caller receives no
        // picture.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
    }
}
