/*
 * Shows a month calendar and the shift list for the picked day, and opens the staff arrangement
 * screen when a shift row is tapped. Picking a day stores a date string in selectDataLive, whose
 * observer calls loadShift to show a loading dialog and ask the view model for that day's shifts.
 * The result comes back through shiftManagerLive and fills the adapter. onResume asks for
 * shiftListLive, which feeds setNums and is searched by getShift when a row is tapped. If shifts
 * arrive before any date is set, today's date is written instead, which starts a load.
 */
package com.example.module_schedule.activity

import android.content.Intent
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.ShiftPlanAdapter
import com.example.module_schedule.bean.ShiftBean
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.viewmodule.SchedulePlanViewModel
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_schedule_plan.*

class SchedulePlanActivity : BaseActivity<SchedulePlanViewModel>() {


    var planAdapter: ShiftPlanAdapter? = null
    override fun getLayoutId() = R.layout.activity_schedule_plan

    override fun initView() {
        planAdapter = ShiftPlanAdapter()
        recycler_plan.adapter = planAdapter
        // Rapid repeat taps are dropped. For a ShiftManagerBean row, the user ids of the matching
        // ShiftBean, the date and the row are passed on to SchedulePlanStaffActivity.
        planAdapter?.setOnItemClickListener { adapter, view, position -> //员工排班点击
            if (SingleClick.isDouble()) {
                return@setOnItemClickListener
            }
            val data = adapter.getItem(position)
            if (data is ShiftManagerBean) {
                val shift = getShift(data)
                val personList = shift?.personList
                //查看员工时间段的安排
                val intent = Intent(this, SchedulePlanStaffActivity::class.java)
                if (!personList.isNullOrEmpty()) {
                    val selected = StringBuilder()
                    for (bean in personList) {
                        selected.append(bean.userId)
                        selected.append(",")
                    }
                    // The loop leaves a trailing comma, which substring(0, lastIndex) removes: ids
                    // 3 and 7 give "3,7," and then "3,7". When no person is listed, no "selected"
                    // extra is sent.
                    intent.putExtra("selected", selected.substring(0, selected.lastIndex))
                }
                intent.putExtra("date", mViewModel?.dateLive?.value)
                intent.putExtra("ShiftManagerBean", data)
                startActivityIfNeeded(intent, 119);
            }

        }
        calendarView.setOnCalendarSelectListener(OnDataSelected())
        calendarView.clearSchemeDate()
        calendarView.setMonthViewScrollable(true)
        calendarView.setOnMonthChangeListener { year, month ->
            tv_date_title.text = "$year 年 $month 月"
        }
        tv_date_title.text = "${calendarView.getCurYear()} 年 ${calendarView.getCurMonth()} 月"
        // Returning true for weekend days makes the calendar refuse them as selections. A click on
        // such a day goes only to onCalendarInterceptClick, which just logs it.
        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: Calendar): Boolean {
                XLog.i("TAG onCalendarIntercept", "day: " + calendar.day)
                return calendar.isWeekend//禁掉无效日期
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                XLog.i("TAG onCalendarInterceptClick", "day: " + calendar?.day)
            }
        })
    }

    // Linear search of shiftListLive for the ShiftBean whose shiftId equals the row's id. It
    // returns null when the list is null or empty or nothing matches. The !! expects both the view
    // model and shiftListLive to exist.
    fun getShift(item: ShiftManagerBean): ShiftBean? {
        if (mViewModel?.shiftListLive!!.value.isNullOrEmpty()) {
            return null;
        }
        for (bean in mViewModel?.shiftListLive!!.value!!) {
            if (item.id == bean.shiftId) return bean
        }
        return null
    }


    override fun initData() {
        im_expand.setOnClickListener {
            XLog.i("TAG,", "isExpand: " + calendarLayout.isExpand);
            if (calendarLayout.isExpand) {
                calendarLayout.shrink();
                im_expand.setImageResource(R.mipmap.icon_point_bottom)
            } else {
                calendarLayout.expand()
                im_expand.setImageResource(R.mipmap.icon_point_up)
            }
        }
        tv_back_today.setOnClickListener {
            calendarView.scrollToCurrent()
        }

        // On failure the loading dialog opened by loadShift is closed, so it does not stay on
        // screen.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
        mViewModel?.shiftListLive?.observe(this) {
            dismissLoadingDialog()
            planAdapter?.setNums(it)
        }
        // Every change of the selected date causes one request for that date's shifts.
        mViewModel?.selectDataLive?.observe(this) {
            loadShift(it)
        };
        mViewModel?.shiftManagerLive?.observe(this) {
            // 获取日期，如果没有选中，则获取当前日期
            val value = mViewModel?.selectDataLive?.value
            // With no date chosen yet, today's date is built with month and day padded to two
            // digits, e.g. month 3 and day 9 give "-03-09". Writing it to selectDataLive fires the
            // observer above, which loads the shifts, so only the else branch calls loadShift
            // directly.
            if (value == null) {
                val sb = StringBuilder()
                sb.append(calendarView.curYear)
                sb.append("-")
                if (calendarView.curMonth < 10) {
                    sb.append("0" + calendarView.curMonth)
                } else {
                    sb.append(calendarView.curMonth)
                }
                sb.append("-")
                if (calendarView.curDay < 10) {
                    sb.append("0" + calendarView.curDay)
                } else {
                    sb.append(calendarView.curDay)
                }
                mViewModel?.selectDataLive?.value = sb.toString()
            } else {
                loadShift(value)
            }
            planAdapter?.setNewInstance(it)
        }
    }

    // This runs on each return to the foreground, e.g. after the staff screen closes, so shift
    // counts are refreshed.
    override fun onResume() {
        super.onResume()
        //获取当前的排班计划
        mViewModel?.getShiftList()
    }

    fun loadShift(date: String) {
        //根据选择的时间查询排班计划
        showLoadingDialog()
        mViewModel?.getShiftFromDate(date)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    val TAG: String = "ScheduleManagerActivity"
    override fun isHaveStatus() = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle() = "排班计划"
    // Both in-range and out-of-range picks turn the calendar's millis into a date string with
    // gety_m_d_String. The !! expects the library to pass a non-null Calendar.
    inner class OnDataSelected : CalendarView.OnCalendarSelectListener {
        override fun onCalendarOutOfRange(calendar: Calendar?) {
            XLog.i("TAG", "onCalendarOutOfRange")
            mViewModel?.selectDataLive?.value = gety_m_d_String(calendar!!.timeInMillis)
        }

        override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
            mViewModel?.selectDataLive?.value = gety_m_d_String(calendar!!.timeInMillis)
        }
    }

}
