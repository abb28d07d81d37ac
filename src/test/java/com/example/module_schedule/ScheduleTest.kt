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

    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** The 排班 tile of the workbench, loaded. */
    private fun manager(): ScheduleManagerActivity {
        loginWithProjects()
        val m = routed<ScheduleManagerActivity>("/module_schedule/ScheduleManagerActivity")
        until { m.view<View>(R.id.bg_team).visibility == View.VISIBLE && m.view<View>(R.id.bg_today).visibility == View.VISIBLE }
        return m
    }

    /** The day the month calendar selects on opening: today, or its month's first weekday when today is a weekend. */
    private val shownDay: String = java.util.Calendar.getInstance().run {
        if (get(java.util.Calendar.DAY_OF_WEEK) in listOf(java.util.Calendar.SATURDAY, java.util.Calendar.SUNDAY)) {
            set(java.util.Calendar.DAY_OF_MONTH, 1)
            while (get(java.util.Calendar.DAY_OF_WEEK) in listOf(java.util.Calendar.SATURDAY, java.util.Calendar.SUNDAY)) add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        SimpleDateFormat("yyyy-MM-dd").format(time)
    }

    private fun my(): ScheduleMyActivity {
        loginWithProjects()
        if (shownDay != today) StubServer.store().insert("shiftCalendar", com.google.gson.JsonParser.parseString(
            """{"userId": 1001, "shiftId": 801, "shiftName": "早班", "shiftDate": "$shownDay", "projectId": 1, "orgId": 10}""").asJsonObject)
        val m = routed<ScheduleMyActivity>("/module_schedule/ScheduleMyActivity")
        until { m.text(R.id.tv_sub_my) == "示例物业" && rows(m.view(R.id.recycler_my)).isNotEmpty() }
        return m
    }

    private fun apply(screen: Int): android.app.Activity {
        val m = my()
        m.titleButton("申请")
        val a = follow<ScheduleApplyActivity>(m)
        a.click(screen)
        return a
    }

    @Test
    fun SC_01_homeShowsProjectOrganisationTodayAndTeams() {
        val m = manager()
        assertEquals("阳光花园", m.text(R.id.tv_project))
        assertEquals("示例物业", m.text(R.id.tv_sub))
        assertEquals("全部3,未排班1人", m.text(R.id.tv_all_people))
        assertEquals("1个", m.text(R.id.tv_team_num))
        assertEquals(listOf("排班计划", "班次管理", "班组管理", "审批"), rows(m.view(R.id.gridview)))
        assertEquals(listOf("早班 08:00~16:00 1 8h", "晚班 16:00~22:00 1 6h"), rows(m.view(R.id.gridview_today)))
        assertEquals(listOf("工程一组 2"), rows(m.view(R.id.gridview_teams)))
    }

    @Test
    fun SC_08_myScheduleShowsTodaysShift() {
        val m = my()
        assertEquals("阳光花园", m.text(R.id.tv_project))
        assertEquals(listOf("早班 工作时间：08:00:00~16:00:00 8h 休息时间：12:00-13:00"), rows(m.view(R.id.recycler_my)))
        assertEquals(shownDay, StubServer.calls("app/wps/userShiftWorkRecord/list").last().asJsonObject["shiftDate"].asString)
        assertTrue(StubServer.calls("app/wps/shiftCalendar/showSinglePersonShiftCalendar").isNotEmpty())
    }

    /** 审批 of the schedule home, showing leave applications. */
    private fun approvals(): ScheduleExamineActivity {
        val m = manager()
        tapIn(m.view(R.id.gridview), "审批")
        val e = follow<ScheduleExamineActivity>(m)
        e.click(R.id.ll_type)
        pick("请假")
        until { rows(e.view(R.id.recycler_examine)).isNotEmpty() }
        return e
    }

    @Test
    fun SC_23_applicationRecordsScreenShowsItsTitle() {
        loginWithProjects()
        assertEquals("申请记录", start<ScheduleApplyRecordActivity>(Intent()).text(com.dz.module_base.R.id.tv_title))
    }
}
