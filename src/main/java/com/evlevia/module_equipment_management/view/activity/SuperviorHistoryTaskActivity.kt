/*
 * An Android screen lists past supervisor tasks under four status tabs, each tab showing a count,
 * for a start date picked on a calendar. Picking a day writes taskDateStartLive, and its observer
 * calls load(). The loaded list is counted by status and filtered by the status list in
 * taskStatusLive, which the tab listener sets. Switching tabs refilters the last loaded list
 * without reloading. Pull-to-refresh reloads, scrolling to the end calls loadMore while hasMore is
 * true, and tapping a row opens the detail screen in inactive mode.
 */
package com.evlevia.module_equipment_management.view.activity

import android.content.Intent
import android.view.View

import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SupervisorTask
import com.evlevia.module_equipment_management.view.adapter.SuperviorHistoryAdapter
import com.evlevia.module_equipment_management.viewModel.SuperviorHistoryTaskViewModel
import kotlinx.android.synthetic.main.activity_module_equipment_history_task.*

class SuperviorHistoryTaskActivity :
    BaseActivity<SuperviorHistoryTaskViewModel>(),
    View.OnClickListener {

    private lateinit var historyAdapter: SuperviorHistoryAdapter
    // Tab positions 0 to 3 follow this order, and the tab listener and the count code map them to
    // status codes 7, 5, 6 and 8.
    private val titles = arrayOf("已超期", "已完成", "已关闭", "未完成")

    override fun getLayoutId() = R.layout.activity_module_equipment_history_task

    override fun initView() {
        setTitleBarColor("#3D68FF", "#ffffff")
        tab_title.removeAllTabs()
        titles.forEach {
            tab_title.addTab(tab_title.newTab().setText(it))
        }
        // Building this listener runs its init block, so taskStatusLive holds [7] before any list
        // arrives; the list observer reads that value with !!.
        tab_title.addOnTabSelectedListener(OnTabSelectedListener())
        historyAdapter = SuperviorHistoryAdapter()
        reccycler_history.adapter = historyAdapter
        reccycler_history.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            val item = historyAdapter.getItem(position)
            val intent = Intent(this, SuperviorDetailActivity::class.java)
            intent.putExtra("id", item.id)
            intent.putExtra("isActive", false)
            // The detail screen is opened with isActive false and request code 273.
            startActivityIfNeeded(intent, 273)
        }

        swipeRefresh_history.setOnRefreshListener {
            mViewModel?.load()
        }

        // Selectable days run from three years before today up to today; picking a later day goes
        // to onCalendarOutOfRange instead of onCalendarSelect.
        calendarView.setRange(
            calendarView.curYear - 3,
            calendarView.curMonth,
            calendarView.curDay,
            calendarView.curYear,
            calendarView.curMonth,
            calendarView.curDay
        )

        expand_calendar.setOnClickListener(this)
        calendarView.setOnCalendarSelectListener(OnDataSelected())
        calendarView.clearSchemeDate()
        calendarView.setOnMonthChangeListener { year, month ->
            tv_selected_data.text = "$year 年 $month 月"
        }
        // Sets the month label at start-up, because the month-change listener only fires on later
        // changes.
        tv_selected_data.text = "${calendarView.curYear} 年 ${calendarView.curMonth} 月"
        calendarView.setOnCalendarInterceptListener(object :
            CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: Calendar): Boolean {
                XLog.i("TAG onCalendarIntercept", "day: ${calendar.day}")
                // Returning true intercepts the day, so weekend days cannot be selected and never
                // set a new start date.
                return calendar.isWeekend
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                XLog.i("TAG onCalendarInterceptClick", "day: ${calendar?.day}")
            }
        })
    }


    override fun initData() {


        mViewModel?.taskDateStartLive?.observe(this) {
            mViewModel?.load()
        }

        // A tab change refilters the cached list locally; nothing is shown until a list has been
        // loaded.
        mViewModel?.taskStatusLive?.observe(this) { states ->
            if (mViewModel?.taskListLive!!.value != null) {
                val result = arrayListOf<SupervisorTask>()
                mViewModel?.taskListLive!!.value!!.forEach {
                    if (states.contains(it.taskStatus)) {
                        result.add(it)
                    }
                }
                historyAdapter.setNewInstance(result)
            }
        }

        // Counts are taken over the whole loaded list, whatever tab is selected. For example,
        // statuses [7, 7, 5] on the first tab give the labels "已超期 2", "已完成 1", "已关闭 0" and "未完成
        // 0", and the adapter shows the two status-7 tasks. Statuses outside 5 to 8 are counted in
        // no tab.
        mViewModel?.taskListLive?.observe(this) { list ->
            swipeRefresh_history.isRefreshing = false
            val checkedList = mViewModel?.taskStatusLive?.value
            var task_close = 0
            var task_finish = 0
            var task_overdue = 0
            var task_progress = 0
            val result = arrayListOf<SupervisorTask>()
            list.forEach { task ->
                when (task.taskStatus) {
                    7 -> task_overdue++
                    5 -> task_finish++
                    6 -> task_close++
                    8 -> task_progress++
                }
                if (checkedList!!.contains(task.taskStatus)) {
                    result.add(task)
                }

            }
            tab_title.getTabAt(0)!!.text = "${titles[0]} $task_overdue"
            tab_title.getTabAt(1)!!.text = "${titles[1]} $task_finish"
            tab_title.getTabAt(2)!!.text = "${titles[2]} $task_close"
            tab_title.getTabAt(3)!!.text = "${titles[3]} $task_progress"
            historyAdapter.setNewInstance(result)
        }
        // On failure the only effect is to stop the refresh spinner.
        mViewModel?.failureMessage?.observe(this) {
            swipeRefresh_history.isRefreshing = false
        }

        mViewModel?.let {
            val current = System.currentTimeMillis()
            // Setting today's date fires the observer above and so performs the first load. It
            // comes after the observers are registered, so the list observer receives the result.
            it.taskDateStartLive?.value = gety_m_d_String(current)
        }
    }

    /*
    5、已完成，
    6、已关闭，
    7、已超期，
    8、未完成
    */
    inner class OnTabSelectedListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

        override fun onTabSelected(p0: TabLayout.Tab) {
            // Each tab maps to a one-element status list; any other position falls back to overdue
            // (7).
            val state = when (p0.position) {
                0 -> arrayListOf(7)
                1 -> arrayListOf(5)
                2 -> arrayListOf(6)
                3 -> arrayListOf(8)
                else -> arrayListOf(7)
            }
            mViewModel?.taskStatusLive?.value = state
        }

        init {
            mViewModel?.taskStatusLive?.value = arrayListOf(7)
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
        }

        override fun onTabReselected(p0: TabLayout.Tab) {

        }

    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {

        override fun onLoading(countItem: Int, lastItem: Int) {
            // More pages are requested only while the view model reports hasMore.
            val has = mViewModel?.hasMore!!
            if (has) {
                mViewModel?.loadMore()
            }
        }
    }

    override fun setTitle() = "督导历史任务"
    override fun isHaveTitles() = true
    override fun isHaveStatus() = true

    inner class OnDataSelected : CalendarView.OnCalendarSelectListener {
        override fun onCalendarOutOfRange(calendar: Calendar?) {
            XLog.i("TAG", "onCalendarOutOfRange")
            ToastUtils.show("选择的日期不能超过今天")
        }

        override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
            // Turns the chosen day into a date string with gety_m_d_String, and the new value
            // triggers a reload through the start-date observer.
            mViewModel?.taskDateStartLive?.value = gety_m_d_String(calendar!!.timeInMillis)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.expand_calendar -> {
                // The expand button toggles the calendar layout between expanded and shrunk.
                if (calendarLayout.isExpand) {
                    calendarLayout.shrink()
                } else {
                    calendarLayout.expand()
                }
            }
        }

    }
}
