package com.evlevia.module_customer_service

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.manager.PreferenceManager
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.AppTest
import java.time.Duration

/** Customer-service tests: a logged-in user with the part's powers, and ways to reach and read its screens. */
abstract class CsTest : AppTest() {
    protected val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun signIn() {
        login()
        PreferenceManager.workOrderPower = "complainCreate,complainHandle,complainFinish"
    }

    /** Destroys the screens a test opened, so their EventBus subscriptions end with it. */
    @After
    fun closeScreens() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Opens the workbench tile of the seeded menu with this code, through its ARouter path. */
    fun tile(code: String): Activity {
        val menu = StubServer.store().all("menu").first { it.get("code").asString == code }
        ARouter.getInstance().build(menu.get("path").asString).withString("title", menu.get("name").asString).navigation()
        return started(RuntimeEnvironment.getApplication().let { shadowOf(it).nextStartedActivity })
    }

    /** Opens the screen an ARouter path names, with string extras, as push and message taps do. */
    fun route(path: String, vararg extras: Pair<String, String>): Activity {
        val card = ARouter.getInstance().build(path)
        extras.forEach { card.withString(it.first, it.second) }
        card.navigation()
        return started(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /** Builds and shows the activity an intent names (the one a screen just started). */
    fun started(intent: Intent?): Activity {
        val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        settle()
        return controller.get()
    }

    /** The screen [from] started last. */
    fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Lays a list out at a fixed size so its rows exist, and returns the row views. */
    fun rows(list: RecyclerView): List<View> {
        fun lay(): Int {
            settle()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1500)
            return list.childCount
        }
        runCatching { waitFor { lay() > 0 } } // lists are filled from replies
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun <T : View> Activity.v(id: Int): T = findViewById(id)
    fun <T : View> View.v(id: Int): T = findViewById(id)
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The page fragment of a tab screen. */
    fun page(activity: Activity, index: Int): Fragment {
        val pager = activity.findViewById<ViewPager>(R.id.vp_container)
        pager.currentItem = index
        settle()
        return pager.adapter!!.instantiateItem(pager, index) as Fragment
    }

    /** The rows of a tab screen's page once its list has arrived. */
    fun pageRows(activity: Activity, index: Int, count: Int): List<View> {
        val list = page(activity, index).requireView().findViewById<RecyclerView>(R.id.rc_container)
        waitFor { list.adapter!!.itemCount >= count }
        return rows(list)
    }

    fun tabs(activity: Activity): List<String> {
        val pager = activity.findViewById<ViewPager>(R.id.vp_container)
        return (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Whether any view on the screen shows this text (snackbars included). */
    fun shows(activity: Activity, text: String): Boolean {
        settle()
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    fun calls(path: String) = StubServer.calls(path).map { it.asJsonObject }

    fun lastCall(path: String): JsonObject = calls(path).last()

    fun record(collection: String, id: String): JsonObject = StubServer.store().get(collection, id)

    /** Sets fields of a stored record before a screen reads it. */
    fun change(collection: String, id: String, vararg fields: Pair<String, Any>) {
        val rec = StubServer.store().coll(collection)[id]!!
        fields.forEach { (k, v) -> if (v is Number) rec.addProperty(k, v) else rec.addProperty(k, v.toString()) }
    }
}
