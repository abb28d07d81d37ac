/*
 * Robolectric tests for the task pool, the overdue-task screen, the management approvals and the
 * plan-audit detail screen. Each test drives the real views, then checks the records in
 * StubServer's store and the request bodies it logged. A test opens a screen by its router path,
 * clicks rows and dialog buttons by their visible text, and waits for asynchronous loading before
 * it asserts. pool() opens the pool on a chosen tab, and createTempTask() reaches the new-task
 * form through the temporary-task tab, so the form tests share one path. The list, dialog and
 * staff-picker steps come from EquipmentScreensTest.
 */
package com.evlevia.module_equipment_management

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.view.loopview.LoopView
import com.evlevia.module_equipment_management.view.activity.CreateTempTaskActivity
import com.evlevia.module_equipment_management.view.activity.EquipmentTaskManageActivity
import com.evlevia.module_equipment_management.view.activity.EquipmentTaskPoolActivity
import com.evlevia.module_equipment_management.view.activity.EquipmentTimeoutActivity
import com.evlevia.module_equipment_management.view.activity.PlanAuditDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Task pools, overdue tasks, approvals and special plans. */
class EquipmentMoreTest : EquipmentScreensTest() {
    /**
     * Router path that openTile receives for the task pool; pool() and the filter test both open
     * it.
     */
    private val poolPath = "/module_equipment_management/EquipmentTaskPoolActivity"
    private val managePath = "/module_equipment_management/EquipmentTaskManageActivity"

    /**
     * A tab value of 0 leaves the pool on the tab it opens with, which holds the daily list. Any
     * other value is a view id that is clicked to switch tabs.
     */
    private fun pool(tab: Int = 0): EquipmentTaskPoolActivity {
        val a: EquipmentTaskPoolActivity = openTile(poolPath)
        if (tab != 0) a.findViewById<View>(tab).performClick()
        return a
    }

    private fun task(id: String) = record("task", id)

    /**
     * The pool and overdue screens put their row count in this title, for example 任务池 (1).
     */
    private fun title(a: Activity) = a.findViewById<TextView>(com.dz.module_base.R.id.tv_title).text.toString()

    /** The screen the app started last, without starting it. */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!

    @Test
    fun EQ_23_taskPoolListsUnclaimedDailyTasks() {
        val a = pool()
        waitRow(a, R.id.recycler_view, "A座空调巡检")
        // The seeded pool has one unclaimed daily task, so the title and the daily counter both
        // read 1.
        waitFor { title(a) == "任务池 (1)" }
        assertEquals("1", a.findViewById<TextView>(R.id.count_daily).text.toString())
        // No daily task matches 水泵, so after searching, the title count drops to 0 and the empty
        // text shows.
        type(a, R.id.tv_input, "水泵")
        a.findViewById<View>(R.id.tv_search).performClick()
        waitFor { title(a) == "任务池 (0)" }
        assertTrue(shows(a, "暂无数据"))
        type(a, R.id.tv_input, "")
        a.findViewById<View>(R.id.tv_type_supervisor).performClick()
        waitRow(a, R.id.recycler_view_supervisor, "配电房安全督导")
    }

    /** A pool task of the stand-in: 105 with another id, name, project and date. */
    private fun poolTask(id: String, name: String, project: Int, date: String) = StubServer.store().insert("task", task("105")
        .apply { addProperty("id", id); addProperty("taskName", name); addProperty("projectId", project); addProperty("taskDate", date) })

    @Test
    fun EQ_23_filterByPickedProjectAndDates() {
        // Three pool tasks are set up. 108 is in project 1 with a date in 2000. 109 is also in
        // project 1 but dated 2099. 105 is in project 2. After the project and date filters only
        // B座水泵巡检 (108) should remain.
        poolTask("105", "A座空调巡检", 2, "2000-06-01")
        poolTask("108", "B座水泵巡检", 1, "2000-06-01")
        poolTask("109", "C座照明巡检", 1, "2099-06-01")
        val a = pool()
        waitRow(a, R.id.recycler_view, "C座照明巡检")
        // The test waits for the view model's project list so that the project dialog has rows to
        // pick.
        waitFor { a.mViewModel?.projectList?.value != null }
        val drawer = a.findViewById<View>(R.id.ll_drawer)
        drawer.findViewById<View>(R.id.tv_project).performClick()
        dialogRow(ShadowDialog.getLatestDialog().findViewById(R.id.project_container), "阳光花园").performClick()
        drawer.findViewById<View>(R.id.tv_begin_time).performClick()
        // Moving the year wheel to its first entry sets the begin date that the sent taskDateStart
        // is matched against below.
        ShadowDialog.getLatestDialog().findViewById<LoopView>(com.dz.library_dialog.R.id.year).initPosition = 0
        answerDialog(null)
        drawer.findViewById<View>(R.id.tv_end_time).performClick()
        answerDialog(null)
        drawer.findViewById<View>(R.id.tv_sure).performClick()
        waitFor { title(a) == "任务池 (1)" }
        val shown = rows(list(a, R.id.recycler_view))
        assertTrue(shown.size == 1 && texts(shown[0]).contains("B座水泵巡检"))
        // The filter travels in the searchParam of the last pageTask request body.
        val sent = calls("app/task/pageTask").last().asJsonObject.getAsJsonObject("searchParam")
        assertTrue(sent.get("taskDateStart").asString.matches(Regex("1979-\\d\\d-\\d\\d")))
    }

    @Test
    fun EQ_24_specialPoolAccept() {
        val a = pool(R.id.tv_task_pool_special_project)
        // Task 202 is claimed by clicking 领取 and confirming. It must then belong to user 1001 and
        // leave the special-project list. settle runs on every try, so a late refresh is still
        // seen.
        click(waitRow(a, R.id.recycler_view_stp, "消防水池专项清洗"), "领取")
        confirm()
        waitFor { task("202").get("taskExecutorId")?.asString == "1001" }
        waitFor { settle(a); rows(list(a, R.id.recycler_view_stp)).isEmpty() }
    }

    @Test
    fun EQ_25_temporaryPoolAssign() {
        val a = pool(R.id.tv_task_pool_temp_task)
        val r = waitRow(a, R.id.recycler_view_ttp, "临时更换路灯")
        waitShows(a, "新建")
        click(r, "下派")
        // pickStaff chooses 李强 in the 下派 dialog, and action types the reason and presses the sure
        // button. 李强 is user 1002, which is read back from task 302.
        action("今天完成", pickStaff(a))
        waitFor { task("302").get("taskExecutorId")?.asString == "1002" }
    }

    /** 新建 in the pool's 临时任务: the new task form. */
    private fun createTempTask(): CreateTempTaskActivity {
        // The form is reached through the temporary tab. The test waits for 新建, which appears only
        // once that tab is shown.
        val a = pool(R.id.tv_task_pool_temp_task)
        waitShows(a, "新建")
        // settle gives the view tree that click searches for 新建. next() returns the form screen it
        // started.
        click(settle(a), "新建")
        return next()
    }

    @Test
    fun EQ_26_createTemporaryTask() {
        val c = createTempTask()
        // The project picker and the execute-range picker need their lists loaded before they are
        // opened.
        waitFor { c.mViewModel?.projectList?.value != null && c.mViewModel?.taskExecuteTypeList?.value != null }
        c.findViewById<View>(R.id.iv_project_name).performClick()
        settle(c)
        // The project chooser is a PopupWindow, not a dialog, so it is taken from the
        // application's shadow rather than ShadowDialog.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val projects = pop.contentView.findViewById<RecyclerView>(R.id.rc_ppn)
        dialogRow(projects, "阳光花园").performClick()
        // Picking a project loads its members, and the execute-range dialog is opened only after
        // that list is non-empty.
        waitFor { !c.mViewModel?.memberList?.value.isNullOrEmpty() }
        c.findViewById<View>(R.id.ll_execute_range).performClick()
        val range = ShadowDialog.getLatestDialog()
        val positions = range.findViewById<RecyclerView>(R.id.rc_der)
        // The click goes to the row's tv_execute_range view, not to the row itself.
        dialogRow(positions, "工程主管").findViewById<View>(R.id.tv_execute_range).performClick()
        range.findViewById<View>(R.id.btn_sure).performClick()
        type(c, R.id.et_task_name, "清洗水箱")
        type(c, R.id.et_work_content, "清洗2栋屋顶水箱")
        c.findViewById<View>(R.id.tv_start_time).performClick()
        answerDialog(null)
        c.findViewById<View>(R.id.tv_end_time).performClick()
        answerDialog(null)
        c.findViewById<View>(R.id.btn_submit).performClick()
        answerDialog(null)
        // After submitting, the form finishes with RESULT_OK. The newest task in the store must
        // carry the typed name, position id 21 for 工程主管, and project 1 for 阳光花园.
        waitFor { c.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(c).resultCode)
        val saved = StubServer.store().all("task").last()
        assertEquals("清洗水箱", saved.get("taskName").asString)
        assertEquals("21", saved.get("taskExecutePositionId").asString)
        assertEquals(1, saved.get("projectId").asInt)
    }

    @Test
    fun EQ_26_workHourFieldTakesAnyNumberTyped() {
        val c = createTempTask()
        // Both an eleven-digit value and a decimal value must stay in et_rated_hours exactly as
        // typed.
        type(c, R.id.et_rated_hours, "12345678901")
        assertEquals("12345678901", c.findViewById<EditText>(R.id.et_rated_hours).text.toString())
        type(c, R.id.et_rated_hours, "1.5")
        assertEquals("1.5", c.findViewById<EditText>(R.id.et_rated_hours).text.toString())
    }

    @Test
    fun EQ_27_overdueTasksAccept() {
        val p = pool()
        settle(p)
        // The overdue screen opens from the ImageView inside the pool's right title area. find
        // returns the first view that matches.
        find(p.findViewById(R.id.title_bar_right)) { it is ImageView }!!.performClick()
        val a: EquipmentTimeoutActivity = next()
        click(waitRow(a, R.id.recycler_view, "电梯机房巡检"), "领取")
        // The title is read before confirming, so it still counts task 106.
        assertEquals("超时任务 (1)", title(a))
        confirm()
        waitFor { task("106").get("taskExecutorId")?.asString == "1001" }
        waitFor { title(a) == "超时任务 (0)" }
    }

    @Test
    fun EQ_28_approvalsListDailyTasksToAudit() {
        val a: EquipmentTaskManageActivity = openTile(managePath)
        a.findViewById<View>(R.id.tv_daily_manager).performClick()
        // The daily audit row offers both 通过 and 驳回.
        val r = waitRow(a, R.id.reccycler_view, "消防设施巡检")
        assertTrue(texts(r).containsAll(listOf("通过", "驳回")))
        // Tab 1 of tab_title must show an empty list.
        selectTab(a, R.id.tab_title, 1)
        waitFor { settle(a); rows(list(a, R.id.reccycler_view)).isEmpty() }
    }

    @Test
    fun EQ_29_specialApprovalsHostTabs() {
        val a: EquipmentTaskManageActivity = openTile(managePath)
        // The management screen opens on special approvals. Plan approvals are in tab 0 of
        // tab_special_task and delay approvals are in tab 1.
        waitShows(a, "任务延期审批")
        assertTrue(shows(a, "计划审批"))
        waitRow(a, R.id.recycler_view_plan_task, "供水系统")
        selectTab(a, R.id.tab_special_task, 1)
        waitRow(a, R.id.recycler_view_delay_task, "二次供水专项检查")
    }

    @Test
    fun EQ_30_specialPlanApprovalsList() {
        val a: EquipmentTaskManageActivity = openTile(managePath)
        val r = waitRow(a, R.id.recycler_view_plan_task, "供水系统")
        // The plan row shows its status 待审核 and its project 阳光花园.
        assertTrue(texts(r).containsAll(listOf("待审核", "阳光花园")))
        r.performClick()
        val i = started()
        assertEquals(PlanAuditDetailActivity::class.java.name, i.component!!.className)
        // The row passes plan 501 as the id extra. The 0 default would show up if the extra were
        // missing.
        assertEquals(501, i.getIntExtra("id", 0))
        // Tab 1 of tab_task_status must show no plan.
        selectTab(a, R.id.tab_task_status, 1)
        waitFor { settle(a); rows(list(a, R.id.recycler_view_plan_task)).isEmpty() }
    }

    @Test
    fun EQ_31_passDelayApplication() {
        val a: EquipmentTaskManageActivity = openTile(managePath)
        waitShows(a, "任务延期审批")
        selectTab(a, R.id.tab_special_task, 1)
        click(waitRow(a, R.id.recycler_view_delay_task, "二次供水专项检查"), "通过")
        // A null reason leaves the dialog's reason field as it is, and the sure button is pressed.
        action(null)
        // The test waits until delay 601 in the store has auditStatus 11, and then for its row to
        // leave the list.
        waitFor { record("taskDelay", "601").get("auditStatus").asInt == 11 }
        waitFor { settle(a); rows(list(a, R.id.recycler_view_delay_task)).isEmpty() }
    }

    @Test
    fun EQ_32_passPlanWithSignerThenSign() {
        // The detail is opened by route with id 501, the same plan the management list links to.
        val a: PlanAuditDetailActivity = route("/module_equipment_management/PlanAuditDetailActivity") { withInt("id", 501) }
        waitShows(a, "阳光花园")
        click(settle(a), "通过")
        val d = ShadowDialog.getLatestDialog()
        // After tv_sign is clicked, the dialog's auditor list fills asynchronously, so the test
        // waits for 张伟 before picking him.
        d.findViewById<View>(R.id.tv_sign).performClick()
        waitFor { dialogRows(d.findViewById(R.id.rv_auditor)).any { r -> texts(r).any { it.contains("张伟") } } }
        dialogRow(d.findViewById(R.id.rv_auditor), "张伟").findViewById<View>(R.id.tv_auditor).performClick()
        d.findViewById<EditText>(R.id.et_sign_opinion).setText("请张伟加签")
        d.findViewById<View>(R.id.sure).performClick()
        // Passing with a signer sets signButton on plan 501 and sends signerId 1001, which is 张伟.
        waitFor { record("planSpecial", "501").get("signButton").asBoolean }
        assertEquals("1001", calls("app/task/passAuditPlanSpecial").last().asJsonObject.get("signerId").asString)
        waitFor { a.findViewById<View>(R.id.tv_audit_sign).visibility == View.VISIBLE }
        // The sign button then shows. Signing and confirming sets planStatus to 1 and hides the
        // button bar, and going back leaves RESULT_OK.
        a.findViewById<View>(R.id.tv_audit_sign).performClick()
        confirm()
        waitFor { record("planSpecial", "501").get("planStatus").asInt == 1 }
        waitFor { a.findViewById<View>(R.id.ll_button).visibility == View.GONE }
        a.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun poolAndPlanFormsRefuseMissingInput() {
        // Submitting the empty form stops first at the project choice.
        val c = createTempTask()
        c.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请选择项目名称", ShadowToast.getTextOfLatestToast())

        val a: PlanAuditDetailActivity = route("/module_equipment_management/PlanAuditDetailActivity") { withInt("id", 501) }
        waitShows(a, "阳光花园")
        click(settle(a), "通过")
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<View>(R.id.tv_sign).performClick()
        waitFor { dialogRows(d.findViewById(R.id.rv_auditor)).any { r -> texts(r).any { it.contains("张伟") } } }
        // The dialog is confirmed with no auditor picked, so the pass is refused with a toast.
        d.findViewById<View>(R.id.sure).performClick()
        assertEquals("请选择加签审批人", ShadowToast.getTextOfLatestToast())
        // The main looper is idled so that any queued request would have been logged before the
        // empty-log checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(calls("app/task/passAuditPlanSpecial").isEmpty())
        assertTrue(calls("app/task/saveTemporaryTask").isEmpty())
    }
}
