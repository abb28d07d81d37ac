/*
 * Drives the schedule module's screens under Robolectric against StubServer. Each screen is opened
 * by its route or by following the intent the previous screen started. Tests then assert on
 * visible rows, snackbar messages, toasts and the records the server store ends up holding. The
 * helpers manager(), my() and apply() log in with projects first and wait until their screen has
 * drawn its first replies, so tests built on them start from a loaded screen. Replies arrive off
 * the main thread, so every check that depends on the server goes through until, which keeps
 * running the main looper until its condition holds.
 */
package com.example.module_schedule

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.example.module_schedule.activity.ScheduleAddClassActivity
import com.example.module_schedule.activity.ScheduleAddTeamActivity
import com.example.module_schedule.activity.ScheduleApplyActivity
import com.example.module_schedule.activity.ScheduleApplyChangeActivity
import com.example.module_schedule.activity.ScheduleApplyLeaveActivity
import com.example.module_schedule.activity.ScheduleApplyOverTimeActivity
import com.example.module_schedule.activity.ScheduleApplyRecordActivity
import com.example.module_schedule.activity.ScheduleClassManagerActivity
import com.example.module_schedule.activity.ScheduleExamineActivity
import com.example.module_schedule.activity.ScheduleExamineDetailActivity
import com.example.module_schedule.activity.ScheduleManagerActivity
import com.example.module_schedule.activity.ScheduleMyActivity
import com.example.module_schedule.activity.SchedulePlanActivity
import com.example.module_schedule.activity.SchedulePlanStaffActivity
import com.example.module_schedule.activity.ScheduleTeamsManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Date

/** Schedules: home grid, plan, shifts, teams, my schedule, applications and approvals. */
class ScheduleTest : ScreenTest() {

    /**
     * Formatted from the host clock as yyyy-MM-dd, the same form as the shiftDate strings in the
     * store, so tests can compare them directly.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** The 排班 tile of the workbench, loaded. */
    private fun manager(): ScheduleManagerActivity {
        // Projects must be stored before routing. With login() alone the home shows an empty
        // project name and never asks for the organisation list, as
        // SC_01_withoutProjectsTheHomeOpensEmpty checks.
        loginWithProjects()
        val m = routed<ScheduleManagerActivity>("/module_schedule/ScheduleManagerActivity")
        // Visibility of both bg_team and bg_today is the readiness signal here; asserting before
        // both show would read grids that are not yet filled.
        until { m.view<View>(R.id.bg_team).visibility == View.VISIBLE && m.view<View>(R.id.bg_today).visibility == View.VISIBLE }
        return m
    }

    /** The day the month calendar selects on opening: today, or its month's first weekday when today is a weekend. */
    private val shownDay: String = java.util.Calendar.getInstance().run {
        // Worked example: if today is a Sunday and the month's 1st is a Saturday, the day is set
        // to 1 and then advanced past Saturday and Sunday to the 3rd.
        if (get(java.util.Calendar.DAY_OF_WEEK) in listOf(java.util.Calendar.SATURDAY, java.util.Calendar.SUNDAY)) {
            set(java.util.Calendar.DAY_OF_MONTH, 1)
            // The loop ends after at most two steps, because a month's first days hold at most two
            // weekend days in a row.
            while (get(java.util.Calendar.DAY_OF_WEEK) in listOf(java.util.Calendar.SATURDAY, java.util.Calendar.SUNDAY)) add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        // Uses the same format as today, so my() can tell whether the calendar will open on a day
        // other than today.
        SimpleDateFormat("yyyy-MM-dd").format(time)
    }

    private fun my(): ScheduleMyActivity {
        loginWithProjects()
        // When the calendar will select a weekday other than today, a 早班 record for user 1001 on
        // that day is added. The list for the selected day then shows the row SC_08 expects.
        if (shownDay != today) StubServer.store().insert("shiftCalendar", com.google.gson.JsonParser.parseString(
            """{"userId": 1001, "shiftId": 801, "shiftName": "早班", "shiftDate": "$shownDay", "projectId": 1, "orgId": 10}""").asJsonObject)
        val m = routed<ScheduleMyActivity>("/module_schedule/ScheduleMyActivity")
        // Waits for both the organisation name and at least one shift row, so callers see the
        // finished first load.
        until { m.text(R.id.tv_sub_my) == "示例物业" && rows(m.view(R.id.recycler_my)).isNotEmpty() }
        return m
    }

    /**
     * Returns the apply screen itself, not the screen opened by clicking [screen]; callers follow
     * that screen's started intent.
     */
    private fun apply(screen: Int): android.app.Activity {
        val m = my()
        m.titleButton("申请")
        // follow fails unless the last activity the schedule screen started is
        // ScheduleApplyActivity.
        val a = follow<ScheduleApplyActivity>(m)
        a.click(screen)
        return a
    }

    @Test
    fun SC_01_homeShowsProjectOrganisationTodayAndTeams() {
        val m = manager()
        assertEquals("阳光花园", m.text(R.id.tv_project))
        assertEquals("示例物业", m.text(R.id.tv_sub))
        // Counts are checked as the displayed text, which includes the unscheduled-people count.
        assertEquals("全部3,未排班1人", m.text(R.id.tv_all_people))
        assertEquals("1个", m.text(R.id.tv_team_num))
        assertEquals(listOf("排班计划", "班次管理", "班组管理", "审批"), rows(m.view(R.id.gridview)))
        assertEquals(listOf("早班 08:00~16:00 1 8h", "晚班 16:00~22:00 1 6h"), rows(m.view(R.id.gridview_today)))
        assertEquals(listOf("工程一组 2"), rows(m.view(R.id.gridview_teams)))
    }

    @Test
    fun SC_01_withoutAnOrganisationTheGridStaysShut() {
        loginWithProjects()
        // The organisation collection is emptied after login but before routing, so the screen
        // loads with no organisation at all.
        StubServer.store().coll("orgProject").clear()
        val m = routed<ScheduleManagerActivity>("/module_schedule/ScheduleManagerActivity")
        // Waits for the request itself rather than the screen, because nothing visible changes
        // when the list comes back empty.
        until { StubServer.calls("app/bdp/orgProject/getProjectOrgList").isNotEmpty() }
        tapIn(m.view(R.id.gridview), "排班计划")
        assertEquals("没有组织数据", message(m))
        // A null next intent shows the grid tap was refused and opened nothing.
        assertNull(shadowOf(m).nextStartedActivity)
    }

    @Test
    fun SC_01_withoutProjectsTheHomeOpensEmpty() {
        login()
        val m = routed<ScheduleManagerActivity>("/module_schedule/ScheduleManagerActivity")
        // A plain settle is used instead of until, since no reply is expected to arrive.
        settle()
        assertEquals("", m.text(R.id.tv_project))
        assertTrue(StubServer.calls("app/bdp/orgProject/getProjectOrgList").isEmpty())
    }

    @Test
    fun SC_02_planCalendarCountsPeoplePerShift() {
        val m = manager()
        tapIn(m.view(R.id.gridview), "排班计划")
        val plan = follow<SchedulePlanActivity>(m)
        // The first wait needs two rows and at least two range requests. The second keeps polling
        // until the rows carry their exact texts, so an assert does not catch them mid-update.
        until { rows(plan.view(R.id.recycler_plan)).size == 2 && StubServer.calls("app/wps/shiftCalendar/shiftListByDateRange").size >= 2 }
        until { rows(plan.view(R.id.recycler_plan)) == listOf("早班 08:00:00~16:00:00 8h 1", "晚班 16:00:00~22:00:00 6h 1") }
        // Checks only that the title ends in 月; its full value depends on the current month.
        assertTrue(plan.text(R.id.tv_date_title).endsWith("月"))
    }

    /** 排班计划 › 早班: the staff list of today's morning shift, loaded. */
    private fun morningShiftStaff(): SchedulePlanStaffActivity {
        val m = manager()
        tapIn(m.view(R.id.gridview), "排班计划")
        val plan = follow<SchedulePlanActivity>(m)
        // Waits for the 早班 row to show a count of 1 before tapping it, so the staff screen opens
        // from a loaded plan.
        until { rows(plan.view(R.id.recycler_plan)).any { it.startsWith("早班") && it.endsWith(" 1") } }
        tapIn(plan.view(R.id.recycler_plan), "早班")
        val staff = follow<SchedulePlanStaffActivity>(plan)
        // All three staff rows must be drawn before tests tap any checkbox by name.
        until { rows(staff.view(R.id.staff_container)).size == 3 }
        return staff
    }

    @Test
    fun SC_03_assignAndClearAPersonOnAShift() {
        val staff = morningShiftStaff()
        // Ticking 王芳 assigns her to today's morning shift; the wait looks for her record (userId
        // 1003) in the store.
        tapIn(staff.view(R.id.staff_container), "王芳", R.id.checkbox)
        until { StubServer.store().all("shiftCalendar").any { it["userId"].asString == "1003" && it["shiftDate"].asString == today } }
        tapIn(staff.view(R.id.staff_container), "张伟", R.id.checkbox)
        // Unticking 张伟, already on the shift, sends exactly one clear request, and his record for
        // today must be gone.
        until { StubServer.calls("app/wps/shiftCalendar/clearPersonDateShift").size == 1 }
        assertTrue(StubServer.store().all("shiftCalendar").none { it["userId"].asString == "1001" && it["shiftDate"].asString == today })
    }

    @Test
    fun SC_03_searchThenTickTakesTheShownPerson() {
        val staff = morningShiftStaff()
        // Typing alone does not filter; the list is searched only when tv_search is clicked.
        staff.type(R.id.et_search_bar, "李")
        staff.click(R.id.tv_search)
        tapIn(staff.view(R.id.staff_container), "李强", R.id.checkbox)
        until { StubServer.store().all("shiftCalendar").any { it["userId"].asString == "1002" && it["shiftDate"].asString == today } }
        // No clear request follows, so ticking a filtered row only assigns and leaves others on
        // the shift.
        assertTrue(StubServer.calls("app/wps/shiftCalendar/clearPersonDateShift").isEmpty())
    }

    @Test
    fun SC_04_shiftTypesListed() {
        val m = manager()
        tapIn(m.view(R.id.gridview), "班次管理")
        val list = follow<ScheduleClassManagerActivity>(m)
        until { rows(list.view(R.id.recycler_manager)).size == 3 }
        // The third row is 夜班, shown with 已关闭; SC_05 toggles this same shift.
        assertEquals("夜班 22:00:00~06:00:00 8h 已关闭", rows(list.view(R.id.recycler_manager))[2])
    }

    @Test
    fun SC_05_editAShiftTypeAndRefuseANamelessOne() {
        val m = manager()
        tapIn(m.view(R.id.gridview), "班次管理")
        val list = follow<ScheduleClassManagerActivity>(m)
        list.titleButton("新建班次")
        val blank = follow<ScheduleAddClassActivity>(list)
        // Saving the blank form is refused with a snackbar on the form, and the list screen
        // underneath stays unchanged.
        blank.click(R.id.bt_sure)
        assertEquals("名称不能为空", message(blank))
        // The list is waited for before tapping 夜班, since tapIn fails when no row shows the text.
        until { rows(list.view(R.id.recycler_manager)).size == 3 }
        tapIn(list.view(R.id.recycler_manager), "夜班")
        val edit = follow<ScheduleAddClassActivity>(list)
        assertEquals("编辑班次", edit.text(com.dz.module_base.R.id.tv_title))
        edit.type(R.id.et_name, "通宵班")
        // performClick flips the switch. Since 夜班 is listed as closed, the saved isEnable then
        // reads 1.
        edit.view<CompoundButton>(R.id.switchButton).performClick()
        edit.click(R.id.bt_sure)
        until { edit.isFinishing }
        // The edited shift is read back by its key 803. The untouched start time confirms that
        // fields the form did not change are kept.
        val saved = StubServer.store().get("shiftManage", "803")
        assertEquals("通宵班", saved["name"].asString)
        assertEquals(1, saved["isEnable"].asInt)
        assertEquals("22:00:00", saved["workStartTime"].asString)
    }

    @Test
    fun SC_06_teamsListed() {
        val m = manager()
        tapIn(m.view(R.id.gridview), "班组管理")
        val teams = follow<ScheduleTeamsManagerActivity>(m)
        until { rows(teams.view(R.id.recycler_team)) == listOf("工程一组 2 负责1栋、2栋") }
    }

    @Test
    fun SC_07_addATeamWithMembers() {
        val m = manager()
        tapIn(m.view(R.id.gridview), "班组管理")
        val teams = follow<ScheduleTeamsManagerActivity>(m)
        teams.titleButton("新建班组")
        val add = follow<ScheduleAddTeamActivity>(teams)
        add.click(R.id.bt_sure)
        // Validation checks the name first; the members check is reached only after a name is
        // typed.
        assertEquals("班组名称不能为空", message(add))
        add.type(R.id.et_name, "客服组")
        add.click(R.id.bt_sure)
        assertEquals("班组人员不能为空", message(add))
        add.click(R.id.tv_addMan)
        // The picker opens from tv_addMan, and choosePerson passes its result back to the add
        // screen, which then shows the count.
        choosePerson(add, "王芳")
        assertEquals("1 人", add.text(R.id.tv_select_num))
        add.click(R.id.bt_sure)
        until { add.isFinishing }
        // Members are stored as a string of ids; one person gives "1003".
        assertTrue(StubServer.store().all("teamManage").any { it["name"].asString == "客服组" && it["personIds"].asString == "1003" })
    }

    @Test
    fun SC_08_myScheduleShowsTodaysShift() {
        val m = my()
        assertEquals("阳光花园", m.text(R.id.tv_project))
        assertEquals(listOf("早班 工作时间：08:00:00~16:00:00 8h 休息时间：12:00-13:00"), rows(m.view(R.id.recycler_my)))
        // The last work-record request must ask for shownDay, not today, which is why my() seeds
        // that day on weekends.
        assertEquals(shownDay, StubServer.calls("app/wps/userShiftWorkRecord/list").last().asJsonObject["shiftDate"].asString)
        assertTrue(StubServer.calls("app/wps/shiftCalendar/showSinglePersonShiftCalendar").isNotEmpty())
    }

    @Test
    fun SC_08_swipingIntoTheNextYearLoadsThatYearsMonth() {
        val m = my()
        val calendar = m.view<View>(R.id.calendarView)
        val nextYear = java.util.Calendar.getInstance()[java.util.Calendar.YEAR] + 1
        while (!m.text(R.id.tv_date_title).startsWith("$nextYear")) {
            // A synthetic swipe from x 600 to x 100 within 50 ms is repeated until the title shows
            // next year.
            calendar.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 600f, 100f, 0))
            calendar.onTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 100f, 100f, 0))
        }
        val calls = { StubServer.calls("app/wps/shiftCalendar/showSinglePersonShiftCalendar") }
        // Waits for a request whose end date is a January 31st, because requests for earlier
        // months may still be the last ones for a moment.
        until { calls().last().asJsonObject["endShiftDate"].asString.endsWith("-01-31") }
        val asked = calls().last().asJsonObject
        // The month request spans the whole of January of the new year.
        assertEquals("$nextYear-01-01", asked["startShiftDate"].asString)
        assertEquals("$nextYear-01-31", asked["endShiftDate"].asString)
    }

    @Test
    fun SC_09_applyScreenOpensEachApplicationAndTheRecords() {
        // Opens the records screen through tv_record. The same apply screen is then reused for the
        // other three entries.
        val a = apply(R.id.tv_record)
        val records = follow<ScheduleExamineActivity>(a)
        assertEquals("申请记录", records.text(com.dz.module_base.R.id.tv_title))
        for ((id, screen) in listOf(R.id.tv_exchange to ScheduleApplyChangeActivity::class.java,
                R.id.tv_apply to ScheduleApplyLeaveActivity::class.java, R.id.tv_workover to ScheduleApplyOverTimeActivity::class.java)) {
            // Each click adds one started intent, and nextStartedActivity takes it, so each check
            // sees only its own click.
            a.click(id)
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun SC_10_applyForAShiftChange() {
        val change = follow<ScheduleApplyChangeActivity>(apply(R.id.tv_exchange))
        change.click(R.id.bt_sure)
        // With nothing filled in, the first refusal names the missing person to swap with.
        assertEquals("换班人不能为空", message(change))
        change.click(R.id.tv_change_name); choosePerson(change, "张伟")
        // confirmPicker accepts the picker's current choice; the saved shiftDate is expected to
        // equal today.
        change.click(R.id.tv_change_date); confirmPicker()
        // The shift label is filled from a reply once person and date are set, so it is waited
        // for, not asserted.
        until { change.text(R.id.tv_change_shift) == "早班" }
        change.click(R.id.tv_change_changed); choosePerson(change, "李强")
        change.click(R.id.tv_changed_date); confirmPicker()
        until { change.text(R.id.tv_changed_shift) == "晚班" }
        // The approver chosen here, 王芳, is stored as curApprovalPersonId 1003.
        change.click(R.id.tv_changed_examine); choosePerson(change, "王芳")
        change.click(R.id.bt_sure)
        until { change.isFinishing }
        val saved = StubServer.store().all("staffChangeShiftRecord").single()
        assertEquals("张伟 早班 $today → 李强 晚班", "${saved["shiftPersonName"].asString} ${saved["shiftName"].asString} ${saved["shiftDate"].asString} → ${saved["changeShiftPersonName"].asString} ${saved["changeShiftName"].asString}")
        assertEquals(1003, saved["curApprovalPersonId"].asInt)
    }

    @Test
    fun SC_10_anotherPersonDropsTheShiftChosenBefore() {
        val change = follow<ScheduleApplyChangeActivity>(apply(R.id.tv_exchange))
        change.click(R.id.tv_change_name); choosePerson(change, "张伟")
        change.click(R.id.tv_change_date); confirmPicker()
        until { change.text(R.id.tv_change_shift) == "早班" }
        // Choosing another person must clear both the shown shift and the view model's selected
        // shift, so the earlier person's shift cannot be submitted.
        change.click(R.id.tv_change_name); choosePerson(change, "李强")
        assertEquals("", change.text(R.id.tv_change_shift))
        assertNull(change.getMViewModel()?.selectShiftLive?.value)
    }

    @Test
    fun SC_11_applyForLeave() {
        val leave = follow<ScheduleApplyLeaveActivity>(apply(R.id.tv_apply))
        // Asking for the shift before any time is set is refused with the start-time message.
        leave.click(R.id.tv_level_shift)
        assertEquals("开始时间不能为空", message(leave))
        leave.click(R.id.tv_leave_name); choosePerson(leave, "张伟")
        leave.click(R.id.tv_start_time); confirmPicker()
        leave.click(R.id.tv_end_time); confirmPicker()
        leave.click(R.id.tv_level_shift)
        // The shift choices come from this request's reply, and pick then waits for the dialog
        // built from it.
        until { StubServer.calls("app/wps/userShiftWorkRecord/getUserTimeRangeShift").isNotEmpty() }
        pick("早班(08:00~16:00)")
        leave.type(R.id.et_info_levea, "看病")
        leave.click(R.id.tv_examine); choosePerson(leave, "李强")
        leave.click(R.id.bt_sure)
        until { leave.isFinishing }
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast())
        val saved = StubServer.store().all("staffLeaveRecord").last()
        // Start and end both take the picker's current choice, which the test expects to give a
        // leave of 1 day.
        assertEquals("张伟 早班 1 看病", "${saved["leavePersonName"].asString} ${saved["shiftName"].asString} ${saved["leaveDays"].asString} ${saved["info"].asString}")
    }

    @Test
    fun SC_12_applyForOvertimeOnAShiftNotWorked() {
        val over = follow<ScheduleApplyOverTimeActivity>(apply(R.id.tv_workover))
        over.click(R.id.tv_leave_name); choosePerson(over, "张伟")
        over.click(R.id.tv_start_time); confirmPicker()
        over.click(R.id.tv_end_time); confirmPicker()
        over.click(R.id.tv_level_shift)
        // Overtime asks for shifts the person does not work in the range, so 晚班 is offered here
        // where leave offered 早班.
        until { StubServer.calls("app/wps/userShiftWorkRecord/getUserTimeRangeNoShift").isNotEmpty() }
        pick("晚班(16:00~22:00)")
        over.type(R.id.et_info_levea, "抢修")
        over.click(R.id.tv_examine); choosePerson(over, "李强")
        over.click(R.id.bt_sure)
        until { over.isFinishing }
        assertEquals("晚班", StubServer.store().all("staffOvertimeRecord").last()["shiftName"].asString)
    }

    /** 审批 of the schedule home, showing leave applications. */
    private fun approvals(): ScheduleExamineActivity {
        val m = manager()
        tapIn(m.view(R.id.gridview), "审批")
        val e = follow<ScheduleExamineActivity>(m)
        // Approvals are filtered by type through a bottom dialog; 请假 selects leave applications.
        e.click(R.id.ll_type)
        pick("请假")
        until { rows(e.view(R.id.recycler_examine)).isNotEmpty() }
        return e
    }

    @Test
    fun SC_13_approvalsByTypeAndStatus() {
        val e = approvals()
        // Exactly one leave application is expected, pending and applied for by 李强.
        assertTrue(rows(e.view(R.id.recycler_examine)).single().startsWith("请假 待审批 申请编号： QJ202405010851 申请人： 李强"))
        e.click(R.id.ll_status)
        pick("已通过")
        // Waits until the page request carries approvalStatus, which proves the status filter
        // reached the server.
        until { StubServer.calls("app/wps/staffLeaveRecord/page").last().asJsonObject["searchParam"].asJsonObject.has("approvalStatus") }
        // The adapter's itemCount is checked directly, so an empty result is seen without
        // measuring rows.
        until { e.view<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_examine).adapter!!.itemCount == 0 }
    }

    @Test
    fun SC_14_approveALeaveApplication() {
        val e = approvals()
        // The row's tv_one button starts the approval, and the following dialog is confirmed with
        // 确定.
        tapIn(e.view(R.id.recycler_examine), "QJ202405010851", R.id.tv_one)
        pick("确定")
        until { ShadowToast.getTextOfLatestToast() == "已同意" }
        // After the 已同意 toast, the stored record holds approvalStatus 5, and its row is redrawn as
        // 已通过.
        assertEquals(5, StubServer.store().get("staffLeaveRecord", "851")["approvalStatus"].asInt)
        until { rows(e.view(R.id.recycler_examine)).single().startsWith("请假 已通过") }
    }

    @Test
    fun SC_15_withdrawMyOvertimeApplication() {
        val records = follow<ScheduleExamineActivity>(apply(R.id.tv_record))
        records.click(R.id.ll_type)
        pick("加班")
        until { rows(records.view(R.id.recycler_examine)).any { it.contains("JB202405020861") } }
        // The row's tv_tree button withdraws the application; after 已撤回 the stored status is 4.
        tapIn(records.view(R.id.recycler_examine), "JB202405020861", R.id.tv_tree)
        pick("确定")
        until { ShadowToast.getTextOfLatestToast() == "已撤回" }
        assertEquals(4, StubServer.store().get("staffOvertimeRecord", "861")["approvalStatus"].asInt)
    }

    @Test
    fun SC_16_detailWithApprovalProgress() {
        val e = approvals()
        tapIn(e.view(R.id.recycler_examine), "QJ202405010851")
        val detail = follow<ScheduleExamineDetailActivity>(e)
        until { detail.text(R.id.tv_people_name) == "李强" }
        // The detail shows the stored day count and one progress row for 张伟 with an empty remark.
        assertEquals("2", detail.text(R.id.tv_daynums))
        assertEquals(listOf("张伟 备注："), rows(detail.view(R.id.recycler_progress)))
        // the message list opens the same screen by its route
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/module_schedule/ScheduleExamineDetailActivity")
            .withInt("type", 1).withString("id", "851").navigation(detail)
        // The route must resolve to the same detail activity the list tap opened.
        assertEquals(ScheduleExamineDetailActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun SC_23_applicationRecordsScreenShowsItsTitle() {
        loginWithProjects()
        // Starts the records screen directly with an empty intent, so the title comes from the
        // screen itself and not from extras.
        assertEquals("申请记录", start<ScheduleApplyRecordActivity>(Intent()).text(com.dz.module_base.R.id.tv_title))
    }
}
