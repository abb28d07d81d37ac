/*
 * A shared base for the equipment screen tests, followed by the supervisory-task tests. Before
 * each test, the base copies the equipmentManagement menu group and its type-3 children from
 * StubServer's store into the user's GreenDao database as MenuBean and MenuPower rows. Its helpers
 * wait for list rows by text, answer the action and confirm dialogs, pick 李强 in the staff picker,
 * lay out wrap_content lists inside dialogs so that their rows exist, and copy supervisory task
 * 401 into new records. EquipmentSupervisionTest uses them to walk the user's supervisory tasks,
 * the pool's supervisor tab, the approval screen, the rectification form and the history, checking
 * the store after each action.
 */
package com.evlevia.module_equipment_management

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.MenuPower
import com.evlevia.module_equipment_management.view.activity.MySuperviorTaskActivity
import com.evlevia.module_equipment_management.view.activity.SuperviorDetailActivity
import com.evlevia.module_equipment_management.view.activity.SuperviorHistoryTaskActivity
import com.evlevia.module_equipment_management.view.activity.SuperviorTaskExecuteActivity
import com.evlevia.module_equipment_management.view.activity.EquipmentTaskPoolActivity
import com.evlevia.module_equipment_management.view.activity.EquipmentTaskManageActivity
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.PartTest

/** PartTest with the equipment button powers stored as the home screen stores them, and the dialogs these screens use. */
abstract class EquipmentScreensTest : PartTest() {
    @Before
    fun equipmentPowers() {
        // The session belongs to the current user id, so the powers land in that user's database.
        val session = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
        val menus = StubServer.store().all("menu")
        // first throws if the store has no equipmentManagement menu, which fails every test of the
        // class at setup.
        val group = menus.first { it.get("code").asString == "equipmentManagement" }
        val gid = group.get("id").asInt
        session.menuBeanDao.insert(MenuBean(null, gid, 0, gid, null, group.get("name").asString, "equipmentManagement", "", "", 2, 1, 1, null, false))
        // Only children of the group that have type 3 become MenuPower rows. Each row pairs the
        // group id with the child's code.
        menus.filter { it.get("parentId").asInt == gid && it.get("type").asInt == 3 }
            .forEach { session.menuPowerDao.insert(MenuPower(null, gid, it.get("code").asString)) }
    }

    fun list(a: Activity, id: Int): RecyclerView = a.findViewById(id)

    /** Waits until a row of the list shows [text] and answers it. */
    fun waitRow(a: Activity, id: Int, text: String): View {
        // settle runs on every try, so rows bound after the previous layout are counted. Any row
        // whose text contains the given text ends the wait.
        waitFor { settle(a); rows(list(a, id)).any { r -> texts(r).any { it.contains(text) } } }
        return row(list(a, id), text)
    }

    /** Confirms the AlertDialog shown last (确定). */
    fun confirm() = click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")

    /** Fills the reason of the action dialog shown last and presses its sure button. */
    fun action(reason: String?, dialog: Dialog = ShadowDialog.getLatestDialog()) {
        // A null reason leaves the field untouched, while an empty string clears it.
        reason?.let { dialog.findViewById<EditText>(R.id.et_reason).setText(it) }
        dialog.findViewById<View>(R.id.tv_sure).performClick()
    }

    /** In the action dialog shown last, picks 李强 in the staff picker the screen starts, as the picker lists the users. */
    fun pickStaff(a: Activity): Dialog {
        // The action dialog is held before pickInPicker runs, so the caller gets it back
        // afterwards for action().
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<View>(R.id.deal_people).performClick()
        pickInPicker(a, "李强")
        return d
    }

    /** The rows of a list in a dialog or popup, which is as high as its rows (wrap_content). */
    fun dialogRows(rv: RecyclerView): List<View> {
        // The dialog's root is measured at exactly 1080 wide and at most 1920 high, laid out at
        // its measured height, and the looper is idled. This is done twice so the RecyclerView has
        // bound its children.
        val root = rv.rootView
        repeat(2) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, 1080, root.measuredHeight)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // Only attached children are returned, so rows that did not fit within 1920 px are not in
        // the list.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * first throws when no row contains the text, which fails the test at that step.
     */
    fun dialogRow(rv: RecyclerView, text: String) = dialogRows(rv).first { r -> texts(r).any { it.contains(text) } }

    /**
     * getTabAt is null past the last tab, and the !! then throws. select() fires the TabLayout
     * listener as a tap would.
     */
    fun selectTab(a: Activity, id: Int, index: Int) = a.findViewById<TabLayout>(id).getTabAt(index)!!.select()

    fun sup(id: String) = record("supervisionTask", id)

    /** A supervisory task of the seeded user, copied from 401 with other values. */
    fun addSup(id: String, name: String, status: Int, statusName: String) {
        // Every field except the five set here keeps the value of task 401. beforeAudit is always
        // set to 2.
        val t = sup("401")
        t.addProperty("id", id); t.addProperty("taskName", name)
        t.addProperty("taskStatus", status); t.addProperty("taskStatusName", statusName)
        t.addProperty("beforeAudit", 2)
        StubServer.store().insert("supervisionTask", t)
    }
}

class EquipmentSupervisionTest : EquipmentScreensTest() {
    private val myPath = "/module_equipment_management/MySuperviorTaskActivity"

    private fun mine(): MySuperviorTaskActivity = openTile(myPath)

    @Test
    fun EQ_33_mySupervisoryTasksByTab() {
        // Task 409 has status 7, so it must appear in tab 2 of tab_myTask and not on the first
        // tab.
        addSup("409", "水泵房督导", 7, "已超期")
        val a = mine()
        val r = waitRow(a, R.id.reccycler_myTask, "地下车库安全督导")
        // The first tab's 401 row carries all four action buttons, and the pool task 402 is not
        // listed there.
        assertTrue(texts(r).containsAll(listOf("整改", "退回", "转单", "申请关闭")))
        assertFalse(texts(settle(a)).contains("配电房安全督导"))
        selectTab(a, R.id.tab_myTask, 2)
        waitRow(a, R.id.reccycler_myTask, "水泵房督导")
        assertFalse(texts(settle(a)).contains("地下车库安全督导"))
    }

    @Test
    fun EQ_34_supervisoryDetailWithButtons() {
        val a = mine()
        waitRow(a, R.id.reccycler_myTask, "地下车库安全督导").performClick()
        val d: SuperviorDetailActivity = next()
        waitShows(d, "消防通道堆放杂物")
        assertTrue(shows(d, "立即清理"))
        assertTrue(texts(settle(d)).containsAll(listOf("整改", "退回", "转单", "申请关闭")))
        // Opening the detail also requests its flow record list.
        assertTrue(calls("app/supervisionTask/taskFlowRecordList").isNotEmpty())
        // The pool and the approvals open it for their own buttons (startActivityIfNeeded, started here as they start it).
        assertTrue(texts(settle(detailFrom("402", "EquipmentTaskPoolActivity"))).containsAll(listOf("领取", "下派")))
        assertTrue(texts(settle(detailFrom("404", "EquipmentTaskManageActivity"))).containsAll(listOf("驳回", "通过")))
    }

    private fun detailFrom(id: String, from: String): SuperviorDetailActivity {
        // The detail is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        // The from extra decides which buttons the detail shows.
        RuntimeEnvironment.getApplication().startActivity(Intent(RuntimeEnvironment.getApplication(), SuperviorDetailActivity::class.java)
            .putExtra("id", id).putExtra("from", from).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // The test waits for 消防通道 so that the returned screen has loaded task data.
        return next<SuperviorDetailActivity>().also { d -> waitShows(d, "消防通道") }
    }

    @Test
    fun EQ_35_acceptSupervisoryTaskFromPool() {
        val a = supervisoryPool()
        click(waitRow(a, R.id.recycler_view_supervisor, "配电房安全督导"), "领取")
        waitFor { sup("402").get("taskExecutorId")?.asString == "1001" }
        // The claimed row must leave the supervisor list.
        waitFor { rows(list(a, R.id.recycler_view_supervisor)).none { texts(it).contains("配电房安全督导") } }
    }

    @Test
    fun EQ_36_assignSupervisoryTaskFromPool() {
        val a = supervisoryPool()
        click(waitRow(a, R.id.recycler_view_supervisor, "配电房安全督导"), "下派")
        action("请尽快处理", pickStaff(a))
        waitFor { sup("402").get("taskExecutorId")?.asString == "1002" }
        // The reason typed in the dialog is sent as remarkInfo in the last assignTask body.
        assertEquals("请尽快处理", calls("app/supervisionTask/assignTask").last().asJsonObject.get("remarkInfo").asString)
    }

    @Test
    fun EQ_37_applyToCloseSupervisoryTask() {
        val a = mine()
        click(waitRow(a, R.id.reccycler_myTask, "地下车库安全督导"), "申请关闭")
        action("车库已封闭")
        // Applying to close moves 401 to status 4 and sets closeApply to 1.
        waitFor { sup("401").get("taskStatus").asInt == 4 }
        assertEquals(1, sup("401").get("closeApply").asInt)
    }

    @Test
    fun EQ_38_withdrawSupervisoryTask() {
        addSup("405", "消防栓督导", 4, "待审核")
        val a = mine()
        // Task 405 has status 4 and is listed in tab 3. Withdrawing it returns it to status 2.
        selectTab(a, R.id.tab_myTask, 3)
        click(waitRow(a, R.id.reccycler_myTask, "消防栓督导"), "撤回")
        answerDialog(null)
        waitFor { sup("405").get("taskStatus").asInt == 2 }
    }

    @Test
    fun EQ_39_forwardSupervisoryTaskFromDetail() {
        val a = mine()
        waitRow(a, R.id.reccycler_myTask, "地下车库安全督导").performClick()
        val d: SuperviorDetailActivity = next()
        waitShows(d, "转单")
        click(settle(d), "转单")
        action("转给李强", pickStaff(d))
        waitFor { sup("401").get("taskExecutorId")?.asString == "1002" }
        // Forwarding from the detail finishes the detail screen.
        waitFor { d.isFinishing }
    }

    @Test
    fun EQ_40_returnSupervisoryTask() {
        val a = mine()
        click(waitRow(a, R.id.reccycler_myTask, "地下车库安全督导"), "退回")
        confirm()
        // Returning removes taskExecutorId from 401. A second myTaskList request shows that the
        // list was loaded again.
        waitFor { !sup("401").has("taskExecutorId") }
        waitFor { calls("app/supervisionTask/myTaskList").size >= 2 }
    }

    @Test
    fun EQ_41_auditSupervisoryTask() {
        val a: EquipmentTaskManageActivity = openTile("/module_equipment_management/EquipmentTaskManageActivity")
        a.findViewById<View>(R.id.tv_supervisor_manager).performClick()
        click(waitRow(a, R.id.recycler_supervior_manager, "电梯安全督导"), "通过")
        action("整改到位")
        // Passing the audit moves 404 to status 5 with auditStatus 1, and the row leaves the list.
        waitFor { sup("404").get("taskStatus").asInt == 5 }
        assertEquals(1, sup("404").get("auditStatus").asInt)
        waitFor { settle(a); rows(list(a, R.id.recycler_supervior_manager)).isEmpty() }
    }

    @Test
    fun EQ_42_executeSupervisoryTask() {
        val a = mine()
        click(waitRow(a, R.id.reccycler_myTask, "地下车库安全督导"), "整改")
        val e: SuperviorTaskExecuteActivity = next()
        assertTrue(shows(e, "地下车库安全督导"))
        type(e, R.id.et_cause, "杂物无人清理")
        type(e, R.id.et_correct, "已清空通道")
        // The first image cell opens the source dialog. After album is chosen, the test calls
        // PictureSelectionConfig.listener itself with one compressed photo.
        rows(list(e, R.id.rc_image_supervior))[0].findViewById<View>(R.id.image).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.album).performClick()
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = photo() }))
        // getRealImageList counts picked images only, so one photo gives 1 and the counter reads
        // (1/9).
        waitFor { e.mAdapter?.getRealImageList()?.size == 1 }
        assertTrue(shows(e, "(1/9)"))
        e.findViewById<View>(R.id.tv_supervior_commit).performClick()
        waitFor { sup("401").get("taskStatus").asInt == 4 }
        // The commit stores the measure text and exactly one image on 401.
        assertEquals("已清空通道", sup("401").get("correctiveMeasure").asString)
        assertEquals(1, sup("401").getAsJsonArray("imgList").size())
        waitFor { e.isFinishing }
    }

    @Test
    fun EQ_42_causeAndMeasureTakeAFullHundredCharacters() {
        val m = mine()
        click(waitRow(m, R.id.reccycler_myTask, "地下车库安全督导"), "整改")
        val e: SuperviorTaskExecuteActivity = next()
        // One hundred characters fill each counter to 100/100.
        type(e, R.id.et_cause, "a".repeat(100))
        assertEquals("100/100", e.findViewById<TextView>(R.id.tv_cause_nums).text.toString())
        type(e, R.id.et_correct, "b".repeat(100))
        assertEquals("100/100", e.findViewById<TextView>(R.id.tv_correct_nums).text.toString())
    }

    @Test
    fun EQ_43_supervisoryHistoryByStatus() {
        addSup("406", "水箱督导", 5, "已完成")
        val a = mine()
        settle(a)
        // The history screen opens from the TextView 历史任务 in the right title area.
        find(a.findViewById(R.id.title_bar_right)) { it is TextView && it.text == "历史任务" }!!.performClick()
        val h: SuperviorHistoryTaskActivity = next()
        // Tab 1's label includes the count, so the added task 406 with status 5 must be counted
        // before that tab is used.
        waitFor { h.findViewById<TabLayout>(R.id.tab_title).getTabAt(1)!!.text == "已完成 1" }
        selectTab(h, R.id.tab_title, 1)
        waitRow(h, R.id.reccycler_history, "水箱督导")
        selectTab(h, R.id.tab_title, 0)
        // Tab 0 must show an empty list.
        waitFor { settle(h); rows(list(h, R.id.reccycler_history)).isEmpty() }
    }

    @Test
    fun supervisoryFormsRefuseMissingInput() {
        val m = mine()
        click(waitRow(m, R.id.reccycler_myTask, "地下车库安全督导"), "整改")
        val e: SuperviorTaskExecuteActivity = next()
        // Committing an empty form stops at the cause first. Once a cause is typed, it stops at
        // the measure.
        e.findViewById<View>(R.id.tv_supervior_commit).performClick()
        assertTrue(shows(e, "原因不能为空"))
        type(e, R.id.et_cause, "原因")
        e.findViewById<View>(R.id.tv_supervior_commit).performClick()
        // The second snackbar waits until the first has timed out.
        waitFor { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); shows(e, "纠正措施不能为空") }

        val a = supervisoryPool()
        click(waitRow(a, R.id.recycler_view_supervisor, "配电房安全督导"), "下派")
        // Only a reason is given, so 下派 is refused for the missing staff pick. With 李强 picked and
        // an empty reason, it is refused for the reason.
        action("无人")
        assertEquals("请选择工程师", ShadowToast.getTextOfLatestToast())
        action("", pickStaff(a))
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast())
        // The looper is idled so any queued request would be logged before the empty-log checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(calls("app/supervisionTask/assignTask").isEmpty())
        assertTrue(calls("app/supervisionTask/submitTask").isEmpty())
    }

    private fun supervisoryPool(): EquipmentTaskPoolActivity {
        val a: EquipmentTaskPoolActivity = openTile("/module_equipment_management/EquipmentTaskPoolActivity")
        // The supervisor type switch is clicked right after opening, so the tests read
        // recycler_view_supervisor.
        a.findViewById<View>(R.id.tv_type_supervisor).performClick()
        return a
    }
}
