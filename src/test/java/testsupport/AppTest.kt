package testsupport

import android.os.Looper
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_base.utils.ActivityCollector
import com.dz.module_database.base.GreenDaoManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Base of the app's tests: the server stand-in runs on loopback with its seed data, the app's server
 * setting (environmentPath) points at it, and the app's singletons start clean for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var baseUrl: String

    @Before
    fun startServer() {
        baseUrl = StubServer.start()
        StubServer.reset()
        clearStatic(PreferenceManager, "sharedPreferences")
        clearStatic(GreenDaoManager::class.java, null)
        ActivityCollector.finishAll()
        // ARouter initialises once per process and keeps its application; one sandbox runs many
        // tests, each with its own application, so point ARouter at this test's one.
        for (type in listOf("com.alibaba.android.arouter.launcher._ARouter", "com.alibaba.android.arouter.core.LogisticsCenter")) {
            Class.forName(type).getDeclaredField("mContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        }
        forgetTaps()
        PreferenceManager.setEnvironmentPath(baseUrl)
        BaseApiRetrofit.getInstance()!!.refreshData()
    }

    /**
     * The app's double-tap guards keep the last tap's time in statics (one of them on the host's wall
     * clock, which the looper's clock does not move): each test, and a tap that must count, start with none.
     */
    fun forgetTaps() {
        com.dz.module_base.utils.SingleClick.lastMillon = -1_000_000_000L
        Class.forName("com.dz.module_base.utils.ViewUtilsKt").getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, -1_000_000_000L)
    }

    /** Logs in as a seeded user through the stand-in and stores the login as the app does. */
    fun login(account: String = "13800000000", password: String = "123456"): UserBean {
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(mapOf("account" to account, "password" to password))
        )
        val reply = OkHttpClient().newCall(
            Request.Builder().url(baseUrl + "app/ums/login/userNumber").post(body).build()
        ).execute().body()!!.string()
        val user = Gson().fromJson(Gson().fromJson(reply, JsonObject::class.java).get("data"), UserBean::class.java)
        PreferenceManager.saveUser(user)
        PreferenceManager.setPassword(password)
        return user
    }

    /** Runs the main looper until [condition] holds (replies arrive on RxJava's io thread). */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) {
                Thread.sleep(30)   // a reply the condition saw sent reaches the main looper
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Empties the cached instance(s) of a singleton so it is built again on this test's context. */
    private fun clearStatic(owner: Any, field: String?) {
        val type = owner as? Class<*> ?: owner.javaClass
        type.declaredFields.filter { field == null && java.lang.reflect.Modifier.isStatic(it.modifiers) || it.name == field }
            .forEach {
                it.isAccessible = true
                when (val value = it.get(owner)) {
                    is MutableMap<*, *> -> value.clear()
                    else -> if (field != null) it.set(owner, null)
                }
            }
    }
}
