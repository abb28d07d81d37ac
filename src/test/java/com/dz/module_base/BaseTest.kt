package com.dz.module_base

import android.view.View
import android.widget.TextView
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_base.net.UploadCallback
import com.dz.module_base.net.UploadUtil
import com.dz.module_base.utils.ActivityCollector
import com.dz.module_base.view.activity.MediaRecorderActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable
import testsupport.AppTest
import java.io.File

/** The base parts: screens, the request path, uploads, the per-user database and the preference store. */
class BaseTest : AppTest() {

    interface ProjectApi {
        @POST("app/bdp/project/getList")
        fun getList(@Body body: Map<String, String>): Observable<BaseResponse<List<Project>>>
    }

    private fun projects() = BaseApiRetrofit.getInstance()!!.mRetrofit.create(ProjectApi::class.java).getList(mapOf())

    @Test
    fun BS_18_baseActivityMakesItsViewModelAndKeepsTheScreenList() {
        val activity = Robolectric.buildActivity(MediaRecorderActivity::class.java).setup().get()
        assertTrue(activity.getMViewModel() is BaseViewModel)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.title_bar).visibility)
        assertEquals(activity, ActivityCollector.currentActivity()?.get())
        activity.showNoDataView()
        assertEquals("暂无数据", activity.findViewById<TextView>(R.id.tv_view_state).text.toString())
    }

    @Test
    fun requestHandsTheServerReplyToSucceed() {
        var reply: BaseResponse<List<Project>>? = null
        BaseViewModel().request(projects(), { throw AssertionError(it) }) { reply = it }
        waitFor { reply != null }
        assertEquals("200", reply!!.code)
        assertTrue(reply!!.data!!.any { it.name.isNotEmpty() })
    }

    @Test
    fun requestReportsATransportErrorAsAMessage() {
        PreferenceManager.setEnvironmentPath("http://127.0.0.1:1/")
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
        val bytes = OkHttpClient().newCall(Request.Builder().url(uploaded!![0].url).build()).execute().body()!!.bytes()
        assertEquals(listOf<Byte>(1, 2, 3), bytes.toList())

        UploadUtil.addTask(File(file.parent, "missing.jpg").path, callback, null)
        waitFor { failed != null }
        assertEquals("文件不存在", failed)
    }

    @Test
    fun greenDaoKeepsOneDatabasePerUser() {
        val context = RuntimeEnvironment.getApplication()
        val mine = GreenDaoManager.getInstance(context, "1001").session.projectDao
        mine.insertInTx(listOf(Project().apply { id = 1; name = "一号项目" }))
        assertEquals("一号项目", mine.loadAll().single().name)
        assertTrue(GreenDaoManager.getInstance(context, "1002").session.projectDao.loadAll().isEmpty())
    }

    @Test
    fun preferencesKeepTheLoginInBothForms() {
        assertEquals(baseUrl, PreferenceManager.environmentPath)
        val user = login()
        assertEquals(user.userId, PreferenceManager.userId)
        assertEquals(PreferenceManager.getAccount(), PreferenceManager.account)
        assertNotNull(PreferenceManager.accessToken.takeIf { it.isNotEmpty() })
        PreferenceManager.clearUserData()
        assertEquals("", PreferenceManager.getUserId())
    }
}
