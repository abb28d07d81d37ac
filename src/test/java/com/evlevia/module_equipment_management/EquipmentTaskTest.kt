/*
 * A base class, MyTaskScreens, and the tests of 我的任务 and task execution. The base stores the
 * equipment button powers before each test. It gives the steps for opening the tile until task 101
 * is both listed and stored locally, getting past the double-tap guard, skipping to a started
 * screen of a given class, answering scanner, camera and staff-picker results, and handing a
 * finished screen's result back. EquipmentTaskTest uses these steps for the daily, special and
 * temporary lists, returning, forwarding, closing and withdrawing tasks, executing spaces and
 * devices, delays, detail screens and audits, and the refusals of missing or wrong input. After
 * acting, each test reads the task records and logged requests of StubServer's store, or the
 * GreenDao tables where results are saved locally.
 */
package com.evlevia.module_equipment_management

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.SingleClick
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.MenuPower
import com.dz.module_work_order.bean.Staff
import com.evlevia.module_equipment_management.utils.TaskManager
import com.evlevia.module_equipment_management.view.activity.AddressDetailActivity
import com.evlevia.module_equipment_management.view.activity.DeviceDetailActivity
import com.evlevia.module_equipment_management.view.activity.EquipmentMyTaskActivity
import com.evlevia.module_equipment_management.view.activity.HistoryTaskActivity
import com.evlevia.module_equipment_management.view.activity.MyTaskSubmitActivity
import com.evlevia.module_equipment_management.view.activity.ProjectStandardActivity
import com.evlevia.module_equipment_management.view.activity.StandardTaskActivity
import com.evlevia.module_equipment_management.view.activity.TaskDetailActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.PartTest
import java.time.Duration

/** Screens of 我的任务 (workbench tile) and the steps of executing a task, shared by the equipment task tests. */
abstract class MyTaskScreens : PartTest() {
    private val tile = "/module_equipment_management/EquipmentMyTaskActivity"
    /**
     * The Robolectric application, used to start screens and to read the intents they started.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** The equipment button powers, stored as the home screen stores the menu (ButtonPower reads them). */
    @Before
    fun storeEquipmentPowers() {
        val session = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
        val menus = StubServer.store().all("menu")
        val group = menus.first { it.get("code").asString == "equipmentManagement" }
        val gid = group.get("id").asInt
        session.menuBeanDao.insert(MenuBean(null, gid, 0, gid, null, group.get("name").asString, "equipmentManagement", "", "", 2, 1, 1, null, false))
        // Only type-3 children of the equipmentManagement group are stored as powers, each under
        // the group id.
        menus.filter { it.get("parentId").asInt == gid && it.get("type").asInt == 3 }
            .forEach { session.menuPowerDao.insert(MenuPower(null, gid, it.get("code").asString)) }
    }

    fun task(id: String) = record("task", id)

    /** Changes a task record of the stand-in server (test data). */
    fun change(id: String, edit: com.google.gson.JsonObject.() -> Unit) { StubServer.store().insert("task", task(id).apply(edit)) }

    /** 我的任务 with the daily list loaded and task 101 kept in the local database. */
    fun myTasks(): Pair<EquipmentMyTaskActivity, RecyclerView> {
        val a = openTile<EquipmentMyTaskActivity>(tile)
        val rv = a.findViewById<RecyclerView>(R.id.reccycler_myTask)
        // The wait needs both the card on screen and task 101 in TaskManager's local store,
        // because the execution tests read and change that copy.
        waitFor { rows(rv).any { texts(it).contains("1栋设备巡检") } && TaskManager.queryTaskFromNative(101) != null }
        return a to rv
    }

    fun card(rv: RecyclerView) = row(rv, "1栋设备巡检")

    /** A tap the screens' double-tap guard lets through. */
    fun tap(v: View) {
        // lastMillon is reset and the clock is moved 1 s, so SingleClick does not treat this click
        // as a repeat of the last one.
        SingleClick.lastMillon = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    /** Builds the next started screen of the given class (skipping others the app started before it). */
    fun <T : Activity> nextOf(cls: Class<T>): T {
        val sh = shadowOf(app)
        // Started intents of other classes are dropped. If the queue empties first, the
        // AssertionError names the screen that was expected. The matching intent is left at the
        // head for next().
        while (sh.peekNextStartedActivity()?.component?.className != cls.name)
            sh.nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
        return next()
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    fun handBack(caller: Activity, callee: Activity) {
        // The callee must already be finishing. Its resultCode and resultIntent are then delivered
        // to the caller as an activity result, and the looper is idled so the caller's follow-up
        // work runs.
        assertTrue(callee.isFinishing)
        shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the screen the caller started for a result (scanner, camera, staff picker) with [data]. */
    fun answer(caller: Activity, cls: Class<*>, data: Intent) {
        val sh = shadowOf(caller)
        waitFor {
            // Inside the wait, for-result intents of other classes are dropped until the head
            // matches cls or the queue is empty. The wait ends once a matching intent is at the
            // head.
            while (sh.peekNextStartedActivityForResult()?.let { it.intent.component?.className != cls.name } == true) sh.nextStartedActivityForResult
            sh.peekNextStartedActivityForResult() != null
        }
        val started = sh.peekNextStartedActivityForResult().intent
        // RESULT_OK with data is delivered for that intent. The intent is then removed only if it
        // is still at the head, so a later answer does not see it again.
        sh.receiveResult(started, Activity.RESULT_OK, data)
        if (sh.peekNextStartedActivityForResult()?.intent === started) sh.nextStartedActivityForResult
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 扫码 on a card, camera allowed (the permission library's check runs its AsyncTask at once). */
    fun tapScan(card: View) {
        // CAMERA is granted before the tap, and overrideExecutor runs paused AsyncTasks inline, so
        // the check finishes within the click.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        click(card, "扫码")
    }

    /** The scanner answers [code] (and the shot it took, [path]). */
    fun scan(a: Activity, code: String, path: String? = null) =
        answer(a, Class.forName("com.example.hms_scan.HmsScanActivity"), Intent().putExtra("resultString", code).putExtra("path", path))

    /** Scans a space of task 101 from its card and opens the execution screen. */
    fun executeSpace(code: String, path: String? = null): Pair<EquipmentMyTaskActivity, AddressDetailActivity> {
        val (a, rv) = myTasks()
        // The scan code is a space id of task 101. nextOf skips screens started earlier and waits
        // for the task name on the execution screen.
        tapScan(card(rv))
        scan(a, code, path)
        return a to nextOf(AddressDetailActivity::class.java).also { waitShows(it, "1栋设备巡检") }
    }

    /** The bottom action dialog: types the reason and presses 确定. */
    fun actionDialog(reason: String) {
        val d = ShadowDialog.getLatestDialog()
        // The reason is always typed here, while action() in EquipmentScreensTest can skip it.
        d.findViewById<EditText>(R.id.et_reason).setText(reason)
        d.findViewById<View>(R.id.tv_sure).performClick()
    }

    /**
     * Both the AppCompat and the framework AlertDialog are handled. Any other dialog type fails
     * the cast.
     */
    fun confirm() = when (val d = ShadowDialog.getLatestDialog()) {
        is AlertDialog -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        else -> (d as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * fragmentType sets the detail's mode. These tests use 1 for the pool (领取, 指派) and 2 for audit
     * (驳回, 通过).
     */
    fun detail(id: Long, fragmentType: Int): TaskDetailActivity {
        app.startActivity(Intent(app, TaskDetailActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("id", id).putExtra("fragmentType", fragmentType))
        return next()
    }

    fun specialTab(): RecyclerView {
        val (a, _) = myTasks()
        // The special tab is opened from 我的任务, and the test waits for 二次供水专项检查 so the rows are
        // bound.
        a.findViewById<View>(R.id.tv_amem_special_task).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view_fmts)
        waitFor { rows(rv).any { texts(it).contains("二次供水专项检查") } }
        return rv
    }

    /**
     * The space's finishFlag is read from task id's taskSpaceList in the store. first throws when
     * the space is absent.
     */
    fun spaceFinished(id: String, space: String) =
        task(id).getAsJsonArray("taskSpaceList").map { it.asJsonObject }
            .first { it.get("buildSpaceId").asString == space }.get("finishFlag").asInt == 1
}

/** My equipment tasks and their execution (jobs EQ-02 … EQ-22), from the workbench tile 我的任务. */
class EquipmentTaskTest : MyTaskScreens() {
    @Test
    fun EQ_02_mySpecialTasksByStatusTab() {
        val rv = specialTab()
        val a = rv.context as Activity
        val tabs = a.findViewById<TabLayout>(R.id.tab_fmts_status)
        // The five status tabs must appear in exactly this order.
        assertEquals(listOf("待办", "待开启", "已超期", "待审核", "已完成"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(texts(row(rv, "二次供水专项检查")).containsAll(listOf("供水系统", "阳光花园", "待执行", "申请延期")))
        tabs.getTabAt(1)!!.select()
        // Tab 1 must show an empty list.
        waitFor { rows(rv).isEmpty() }
    }

    @Test
    fun EQ_03_myTemporaryTasksByStatusTab() {
        val (a, _) = myTasks()
        a.findViewById<View>(R.id.tv_amem_temp_task).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view_fmtt)
        waitFor { rows(rv).any { texts(it).contains("临时清理设备间") } }
        val tabs = a.findViewById<TabLayout>(R.id.tab_fmtt_status)
        // The temporary list has four tabs, and the row offers 执行 while its status is 执行中.
        assertEquals(listOf("执行中", "待开启", "已超期", "已完成"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(texts(row(rv, "临时清理设备间")).containsAll(listOf("执行中", "执行")))
    }

    @Test
    fun EQ_04_returnATaskToThePool() {
        val (_, rv) = myTasks()
        click(card(rv), "退回")
        confirm()
        // Returning removes the executor on the server and deletes the local copy of 101.
        waitFor { rows(rv).none { texts(it).contains("1栋设备巡检") } }
        assertFalse(task("101").has("taskExecutorId"))
        assertTrue(TaskManager.queryTaskFromNative(101) == null)
    }

    @Test
    fun EQ_05_forwardATaskToAColleague() {
        val (a, rv) = myTasks()
        click(card(rv), "转单")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deal_people).performClick()
        // The value pickInPicker returns must not contain 张伟, who is user 1001, the signed-in
        // user.
        assertFalse("张伟" in pickInPicker(a, "李强"))
        actionDialog("人手不足")
        waitFor { task("101").get("taskExecutorId").asString == "1002" }
        // The first forwardTask body carries the typed reason as remarkInfo.
        assertEquals("人手不足", calls("app/task/forwardTask")[0].asJsonObject.get("remarkInfo").asString)
    }

    @Test
    fun EQ_06_applyToCloseATask() {
        val (_, rv) = myTasks()
        click(card(rv), "申请关闭")
        actionDialog("设备已拆除")
        // Applying to close moves 101 to status 4 and sets closeApply to 1.
        waitFor { task("101").get("taskStatus").asInt == 4 }
        assertEquals(1, task("101").get("closeApply").asInt)
    }

    @Test
    fun EQ_07_withdrawATaskUnderReview() {
        val (a, rv) = myTasks()
        a.findViewById<TabLayout>(R.id.tab_myTask).getTabAt(3)!!.select()
        waitFor { rows(rv).any { texts(it).contains("消防设施巡检") } }
        click(row(rv, "消防设施巡检"), "撤回")
        answerDialog(null)
        // Withdrawing 104 from review returns it to status 3 and removes auditStatus.
        waitFor { task("104").get("taskStatus").asInt == 3 }
        assertFalse(task("104").has("auditStatus"))
    }

    @Test
    fun EQ_08_scanASpaceCodeOpensItsExecution() {
        val (_, d) = executeSpace("101102")
        // The scanned code reaches the execution screen as the spaceId extra.
        assertEquals("101102", d.intent.getStringExtra("spaceId"))
        assertTrue(shows(d, "102室"))
    }

    @Test
    fun EQ_09_executeASpaceAndUploadIt() {
        val (a, d) = executeSpace("101102")
        tap(d.findViewById(R.id.tv_save))
        waitFor { d.isFinishing }
        handBack(a, d)
        // Only the saved space is finished. The task stays at status 3 because 101101 is still
        // open.
        waitFor { spaceFinished("101", "101102") }
        assertFalse(spaceFinished("101", "101101"))
        assertEquals(3, task("101").get("taskStatus").asInt)
    }

    @Test
    fun EQ_10_deviceReadingAndRunStatus() {
        val (_, d) = executeSpace("101101")
        val devices = d.findViewById<RecyclerView>(R.id.task_device_container)
        waitFor { rows(devices).any { texts(it).contains("1号水泵") } }
        row(devices, "1号水泵").performClick()
        val dev = nextOf(DeviceDetailActivity::class.java)
        waitShows(dev, "#SB-001 1号水泵")
        val meters = dev.findViewById<RecyclerView>(R.id.device_meter_container)
        (find(rows(meters)[0]) { it is EditText } as EditText).setText("12.5")
        // 备用 in the status list is sent back as runStatus 2.
        click(dev.findViewById<RecyclerView>(R.id.device_status_container), "备用")
        tap(dev.findViewById(R.id.tv_save))
        waitFor { dev.isFinishing }
        // The result carries device 1011 and runStatus 2, and the reading is stored locally in
        // deviceMeter under 电表.
        assertEquals(1011L, shadowOf(dev).resultIntent.getLongExtra("deviceId", 0))
        assertEquals(2, shadowOf(dev).resultIntent.getIntExtra("runStatus", 0))
        val session = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
        assertEquals("12.5", session.deviceMeterDao.loadAll().first { it.meterName == "电表" }.itemValue)
    }

    @Test
    fun EQ_11_spaceStandardsChecklist() {
        val (_, d) = executeSpace("101102")
        // The standards checklist is started after the execution screen opens, so nextOf skips to
        // it.
        val s = nextOf(StandardTaskActivity::class.java)
        val rv = s.findViewById<RecyclerView>(R.id.rv_ast_standard)
        waitFor { rows(rv).isNotEmpty() }
        assertTrue(texts(rows(rv)[0]).contains("收起"))
        val items = rows(rv)[0].findViewById<RecyclerView>(R.id.rc_ist_check)
        click(rows(items)[0], "合格")
        tap(s.findViewById(R.id.btn_save))
        waitFor { s.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        val session = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
        // Marking 合格 and saving stores checkFlag 1 on standard detail 10121, and sets isActive on
        // the execution screen's intent.
        assertEquals(1, session.standardDetailDao.loadAll().first { it.id == 10121 }.checkFlag)
        assertTrue(d.intent.getBooleanExtra("isActive", false))
    }

    @Test
    fun EQ_12_lastSpaceDoneSubmitsTheTask() {
        val (a, d) = executeSpace("101102")
        // With 101101 already finished locally, saving 101102 completes every space, so the task
        // is submitted with both nodes.
        TaskManager.queryTaskFromNative(101)!!.taskSpaceList.first { it.buildSpaceId == "101101" }
            .apply { finishFlag = 1; TaskManager.updateSpace(this) }
        tap(d.findViewById(R.id.tv_save))
        waitFor { d.isFinishing }
        handBack(a, d)
        waitFor { calls("app/task/submitTask").isNotEmpty() }
        waitFor { task("101").get("taskStatus").asInt == 4 }
        val nodes = calls("app/task/submitTask")[0].asJsonObject.getAsJsonArray("nodeList").map { it.asJsonObject.get("buildSpaceId").asString }
        assertTrue(nodes.containsAll(listOf("101101", "101102")))
    }

    @Test
    fun EQ_14_historyByStatusTabs() {
        val (a, _) = myTasks()
        click(a.findViewById<View>(R.id.title_bar_right), "历史任务")
        val h = nextOf(HistoryTaskActivity::class.java)
        val rv = h.findViewById<RecyclerView>(R.id.reccycler_history)
        waitFor { rows(rv).any { texts(it).contains("水泵房保养") } }
        val tabs = h.findViewById<TabLayout>(R.id.tab_title)
        // Each history tab shows its count in its label.
        assertEquals("已超期 1", tabs.getTabAt(0)!!.text.toString())
        assertEquals("已完成 1", tabs.getTabAt(1)!!.text.toString())
        tabs.getTabAt(1)!!.select()
        waitFor { rows(rv).size == 1 && texts(rows(rv)[0]).contains("上月照明巡检") }
    }

    @Test
    fun EQ_15_submitATemporaryTaskWithAPhoto() {
        val (a, _) = myTasks()
        a.findViewById<View>(R.id.tv_amem_temp_task).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view_fmtt)
        waitFor { rows(rv).any { texts(it).contains("临时清理设备间") } }
        click(row(rv, "临时清理设备间"), "执行")
        val s = nextOf(MyTaskSubmitActivity::class.java)
        assertTrue(shows(s, "临时清理设备间"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Clicking the last cell of rv_photo starts the camera screen, which is answered with a
        // photo path.
        rows(s.findViewById(R.id.rv_photo)).last().performClick()
        answer(s, Class.forName("com.sytevia.camera.MyCameraXActivity"), Intent().putExtra("path", photo()))
        type(s, R.id.et_work_summary, "设备间已清理")
        s.findViewById<View>(R.id.btn_save).performClick()
        // Saving asks for confirmation before the upload and the submission.
        confirm()
        waitFor { s.isFinishing }
        assertEquals(4, task("301").get("taskStatus").asInt)
        assertEquals("设备间已清理", task("301").get("taskWorkSummary").asString)
        // The task reaches status 4 with the typed summary, after the photo was uploaded.
        assertTrue(calls("file/file/uploadMultiType").isNotEmpty())
    }

    @Test
    fun EQ_16_applyForADelay() {
        val rv = specialTab()
        click(row(rv, "二次供水专项检查"), "申请延期")
        val d = ShadowDialog.getLatestDialog()
        val auditors = d.findViewById<RecyclerView>(R.id.rv_auditor)
        // The auditor list fills asynchronously, so the test waits for 李强 before clicking his
        // tv_auditor.
        waitFor { rows(auditors).any { r -> texts(r).any { it.contains("李强") } } }
        rows(auditors).first { r -> texts(r).any { it.contains("李强") } }.findViewById<View>(R.id.tv_auditor).performClick()
        // Spinner position 2 must be stored as delayDays 3.
        d.findViewById<Spinner>(R.id.sp_delay_date).setSelection(2)
        d.findViewById<EditText>(R.id.et_delay_reason).setText("等待配件到货")
        d.findViewById<View>(R.id.sure).performClick()
        waitFor { calls("app/task/applyTaskDelay").isNotEmpty() && !d.isShowing }
        val delay = StubServer.store().all("taskDelay").first { it.get("delayReason").asString == "等待配件到货" }
        // The stored application names 李强, user 1002, as its auditor.
        assertEquals("1002", delay.get("auditorId").asString)
        assertEquals("3", delay.get("delayDays").asString)
        // Once the application is made, the row offers 撤回延期 instead of 申请延期.
        waitFor { texts(row(rv, "二次供水专项检查")).contains("撤回延期") }
    }

    @Test
    fun EQ_17_withdrawADelayApplication() {
        // the seeded delay application 601 of task 201 waits for approval
        change("201") { addProperty("delayButtonFlag", 0); addProperty("withdrawDelayButtonFlag", 1) }
        val rv = specialTab()
        click(row(rv, "二次供水专项检查"), "撤回延期")
        answerDialog(null)
        // Withdrawing deletes the delay application, and the row offers 申请延期 again.
        waitFor { StubServer.store().all("taskDelay").isEmpty() }
        waitFor { texts(row(rv, "二次供水专项检查")).contains("申请延期") }
    }

    @Test
    fun EQ_18_taskDetailWithSpacesAndButtons() {
        val (_, rv) = myTasks()
        card(rv).performClick()
        val d = nextOf(TaskDetailActivity::class.java)
        waitShows(d, "1栋设备巡检")
        d.findViewById<View>(R.id.image_pull).performClick()
        val t = texts(settle(d))
        assertTrue(t.containsAll(listOf("101", "阳光花园", "日常任务", "设备巡检", "待执行", "扫码", "退回", "转单", "申请关闭")))
        val points = d.findViewById<RecyclerView>(R.id.task_point_container)
        // Both spaces of 101 are listed. The first row begins with its number 1、 followed by the
        // space path.
        assertEquals(2, points.adapter!!.itemCount)
        assertEquals(listOf("1、", "1栋>1层>101室"), texts(rows(points)[0]).take(2))
    }

    @Test
    fun EQ_19_acceptAPoolTask() {
        val d = detail(105, 1)
        waitShows(d, "A座空调巡检")
        click(d.findViewById<View>(R.id.ll_button), "领取")
        waitFor { d.isFinishing }
        assertEquals("1001", task("105").get("taskExecutorId").asString)
        // Claiming from the pool detail gives 101 to user 1001 with status 2 and finishes the
        // screen.
        assertEquals(2, task("105").get("taskStatus").asInt)
    }

    @Test
    fun EQ_20_assignAPoolTask() {
        val d = detail(105, 1)
        waitShows(d, "A座空调巡检")
        click(d.findViewById<View>(R.id.ll_button), "指派")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deal_people).performClick()
        // The staff picker is answered directly with 李强 (1002) in the selectedStaff list.
        answer(d, Class.forName("com.dz.module_work_order.view.activity.StaffSelectedActivity"),
            Intent().putExtra("selectedStaff", arrayListOf(Staff("1002", "李强", "13800000001"))))
        actionDialog("请今天完成")
        waitFor { d.isFinishing }
        assertEquals("1002", task("105").get("taskExecutorId").asString)
        assertEquals("李强", task("105").get("taskExecutorName").asString)
    }

    @Test
    fun EQ_21_auditATaskPassAndReject() {
        val d = detail(104, 2)
        waitShows(d, "消防设施巡检")
        click(d.findViewById<View>(R.id.ll_button), "驳回")
        actionDialog("照片不清晰")
        waitFor { d.isFinishing }
        // Rejecting sets auditStatus 2 and returns the task to status 3.
        assertEquals(2, task("104").get("auditStatus").asInt)
        assertEquals(3, task("104").get("taskStatus").asInt)
        // submitted again, then passed
        change("104") { addProperty("taskStatus", 4); addProperty("auditStatus", 0) }
        val p = detail(104, 2)
        waitShows(p, "消防设施巡检")
        click(p.findViewById<View>(R.id.ll_button), "通过")
        actionDialog("合格")
        waitFor { p.isFinishing }
        assertEquals(1, task("104").get("auditStatus").asInt)
        // Passing sets auditStatus 1 and status 5.
        assertEquals(5, task("104").get("taskStatus").asInt)
    }

    @Test
    fun EQ_21_passSendsTheHoursTyped() {
        // task 104 has no planned work-hour limit (spaceWorkHour)
        val p = detail(104, 2)
        waitShows(p, "消防设施巡检")
        click(p.findViewById<View>(R.id.ll_button), "通过")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.time).setText("3")
        actionDialog("合格")
        waitFor { p.isFinishing }
        // The hours typed in the pass dialog are sent as workHour in the first auditTask body.
        assertEquals("3", calls("app/task/auditTask")[0].asJsonObject.get("workHour").asString)
    }

    @Test
    fun EQ_22_projectStandardsAndRectification() {
        // One project standard of type 3 is added to task 101, so the detail has a standard type
        // row to open.
        change("101") { add("standardList", JsonParser.parseString(
            "[{\"id\":1019,\"standardId\":1019,\"taskId\":101,\"name\":\"班组到岗\",\"description\":\"班前人员到岗\",\"type\":3,\"businessRelation\":1,\"checkFlag\":0}]")) }
        val (_, rv) = myTasks()
        card(rv).performClick()
        val d = nextOf(TaskDetailActivity::class.java)
        waitShows(d, "1栋设备巡检")
        d.findViewById<View>(R.id.image_pull).performClick()
        rows(d.findViewById(R.id.task_standard_type_container))[0].performClick()
        val p = nextOf(ProjectStandardActivity::class.java)
        waitShows(p, "组织")
        p.findViewById<View>(R.id.tv_order).performClick()
        // tv_order starts the rectification screen of the work-order module with taskID 101.
        val order = shadowOf(app).nextStartedActivity
        assertEquals("com.dz.module_work_order.view.activity.ProblemRectificationActivity", order.component!!.className)
        assertEquals(101L, order.getLongExtra("taskID", 0))
        p.findViewById<View>(R.id.tv_save).performClick()
        waitFor { p.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
    }

    @Test
    fun EQ_errors_requiredFieldsAndRefusals() {
        val (a, rv) = myTasks()
        // apply to close without a note
        click(card(rv), "申请关闭")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast())
        // The close dialog is dismissed so that the next dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss()
        // forward to oneself
        click(card(rv), "转单")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deal_people).performClick()
        answer(a, Class.forName("com.dz.module_work_order.view.activity.StaffSelectedActivity"),
            Intent().putExtra("selectedStaff", arrayListOf(Staff("1001", "张伟", "13800000000"))))
        actionDialog("自己做")
        // Forwarding to 张伟, the signed-in user, is refused on screen.
        waitShows(a, "任务不可以转发给自己")
        // a code of no space of the task
        tapScan(card(rv))
        scan(a, "999999")
        // A code that matches no space of 101 is refused with a toast, and no close or forward
        // request was logged.
        waitFor { ShadowToast.getTextOfLatestToast() == "未查询到相关空间" }
        assertTrue(calls("app/task/applyCloseTask").isEmpty() && calls("app/task/forwardTask").isEmpty())
    }

    @Test
    fun EQ_errors_scanOutOfNodeOrderIsRefused() {
        // taskOperationOrder 1 makes the spaces follow node order, so scanning 101102 first is
        // refused.
        change("101") { addProperty("taskOperationOrder", 1) }
        val (a, rv) = myTasks()
        tapScan(card(rv))
        scan(a, "101102")
        waitShows(a, "请按节点顺序执行任务")
        // Every started intent is drained to check that the execution screen was not among them.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == AddressDetailActivity::class.java.name })
    }

    @Test
    fun EQ_errors_delayNeedsAnAuditorAndAReason() {
        val rv = specialTab()
        click(row(rv, "二次供水专项检查"), "申请延期")
        val d = ShadowDialog.getLatestDialog()
        // Checks run in order: first the auditor, then the reason. No applyTaskDelay request goes
        // out.
        d.findViewById<View>(R.id.sure).performClick()
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast())
        val auditors = d.findViewById<RecyclerView>(R.id.rv_auditor)
        waitFor { rows(auditors).isNotEmpty() }
        rows(auditors)[0].findViewById<View>(R.id.tv_auditor).performClick()
        d.findViewById<View>(R.id.sure).performClick()
        assertEquals("请输入延期原因", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/task/applyTaskDelay").isEmpty())
    }

    @Test
    fun EQ_errors_submitNeedsAPhotoAndASummary() {
        // The submit form for task 301 is opened directly with its extras.
        app.startActivity(Intent(app, MyTaskSubmitActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("taskId", 301L).putExtra("projectId", 1).putExtra("fragmentType", 6).putExtra("taskName", "临时清理设备间"))
        val s = next<MyTaskSubmitActivity>()
        s.findViewById<View>(R.id.btn_save).performClick()
        waitShows(s, "请至少拍一张照片或一段视频")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        rows(s.findViewById(R.id.rv_photo)).last().performClick()
        answer(s, Class.forName("com.sytevia.camera.MyCameraXActivity"), Intent().putExtra("path", photo()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the first snackbar goes
        s.findViewById<View>(R.id.btn_save).performClick()
        waitShows(s, "请填写工作总结")
        // Each missing part stops the save with its own message, and no submitTask request is
        // logged.
        assertTrue(calls("app/task/submitTask").isEmpty())
    }
}
