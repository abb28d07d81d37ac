/*
 * Base for equipment-module tests: before each test it logs in and copies the equipmentManagement
 * menu group and its type-3 child codes from the stub server's menu records into the logged-in
 * user's local database. Tests then open screens by route path or by the next intent the app
 * started, read the visible text of views and list rows, and click rows by label. pickInPicker
 * drives the shared staff picker and delivers its result back to the screen that asked for it.
 */
package com.evlevia.module_equipment_management

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.MenuPower
import com.dz.module_work_order.view.activity.StaffSelectedActivity
import com.google.gson.JsonObject
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.AppTest
import testsupport.PartTest

/** Logged in as the seeded engineering lead (张伟, 1001) with the equipment button powers stored as the home screen stores them. */
abstract class EquipmentTestBase : AppTest() {
    /**
     * The user id is read on each access, so this opens the database of whoever is logged in at
     * that moment and is only meaningful after login().
     */
    val session get() = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session

    @Before
    fun loginWithPowers() {
        login()
        // Every menu record must carry parentId and type, since asInt on a missing member throws;
        // first() throws if no record has the equipmentManagement code.
        val menus = StubServer.store().all("menu")
        val group = menus.first { it.get("code").asString == "equipmentManagement" }
        val gid = group.get("id").asInt
        session.menuBeanDao.insert(MenuBean(null, gid, 0, gid, null, group.get("name").asString, "equipmentManagement", "", "", 2, 1, 1, null, false))
        menus.filter { it.get("parentId").asInt == gid && it.get("type").asInt == 3 }
            .forEach { session.menuPowerDao.insert(MenuPower(null, gid, it.get("code").asString)) }
    }

    /** Starts the screen a route names, as ARouter resolves it, with the extras given. */
    fun <T : Activity> route(path: String, extras: Intent.() -> Unit = {}): T {
        val postcard = ARouter.getInstance().build(path)
        // completion looks the path up in ARouter's route table and fills in the destination
        // class, which stays null without it.
        LogisticsCenter.completion(postcard)
        @Suppress("UNCHECKED_CAST")
        val cls = postcard.destination as Class<T>
        return start(Intent(RuntimeEnvironment.getApplication(), cls).apply(extras), cls)
    }

    fun <T : Activity> start(intent: Intent, cls: Class<T>): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The next screen the app started, started for real. */
    fun <T : Activity> next(cls: Class<T>): T {
        // Each call removes one intent from the application's started queue, so calls must follow
        // the order in which the app started screens.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return start(intent, cls)
    }

    fun task(id: String): JsonObject = StubServer.store().get("task", id)
    fun sup(id: String): JsonObject = StubServer.store().get("supervisionTask", id)

    /** Texts of the visible TextViews under a view. */
    fun texts(v: View): List<String> = when {
        // A view that is not VISIBLE hides its whole subtree; buttons and edit fields count as
        // TextViews, and texts come out depth-first.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays the list out and answers its rows. */
    fun rows(rv: RecyclerView): List<View> {
        // The exact 20000-pixel height makes the RecyclerView lay out as many rows as fit in it
        // rather than one screen's worth; rows beyond that height are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun row(rv: RecyclerView, text: String): View = rows(rv).first { texts(it).contains(text) }

    fun click(row: View, label: String) {
        // Only the matching TextView's own visibility is checked, so unlike texts() a label inside
        // a hidden parent can still be found.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label && v.visibility == View.VISIBLE -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        (find(row) ?: throw AssertionError("no '$label' in ${texts(row)}")).performClick()
    }

    fun calls(path: String) = StubServer.calls(path)
}

/** Opens the staff picker [caller] started, waits until it lists [name], picks it and hands the choice back; answers the texts it listed. */
fun PartTest.pickInPicker(caller: Activity, name: String): List<String> {
    // The picker must have been started for result by caller; its request intent both builds the
    // picker and routes the result back.
    val req = shadowOf(caller).nextStartedActivityForResult
    val picker = Robolectric.buildActivity(StaffSelectedActivity::class.java, req.intent).setup().get()
    val list = picker.findViewById<RecyclerView>(com.dz.module_work_order.R.id.staff_container)
    waitFor { rows(list).any { texts(it).contains(name) } }
    val shown = rows(list).flatMap { texts(it) }
    row(list, name).performClick()
    picker.findViewById<View>(com.dz.module_work_order.R.id.tv_sure).performClick()
    shadowOf(caller).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    return shown
}
