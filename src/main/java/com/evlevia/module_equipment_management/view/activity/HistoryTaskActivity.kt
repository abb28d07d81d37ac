/*
 * Shows a list of history tasks for one chosen day, filtered by a status tab whose label also
 * carries that status's count. Picking a calendar day writes a date string into taskDateStartLive,
 * and its observer calls load(). The loaded taskListLive is then counted and filtered by the
 * status list in taskStatusLive. Switching tabs changes taskStatusLive, which refilters the list
 * already held without reloading. Swipe refresh reloads, scrolling to the end calls loadMore while
 * hasMore is true, and tapping a task opens TaskDetailActivity. initData attaches every observer
 * before it sets today's date, which starts the first load.
 */
package com.evlevia.module_equipment_management.view.activity

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_database.equipment.Task
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.adapter.EquipmentHistoryAdapter
import com.evlevia.module_equipment_management.viewModel.HistoryTaskViewModel
import kotlinx.android.synthetic.main.activity_module_equipment_history_task.*

class HistoryTaskActivity : BaseActivity<HistoryTaskViewModel>(), View.OnClickListener {
    private lateinit var historyAdapter: EquipmentHistoryAdapter
    // Index i here must match index i of the status lists in onTabSelected and the counters in the
    // list observer: 7, 5, 6, 8.
    private var titles = arrayOf("已超期", "已完成", "已关闭", "未完成")

    override fun getLayoutId(): Int = R.layout.activity_module_equipment_history_task

    override fun initView() {
        setTitleBarColor("#3D68FF", "#ffffff")
        tab_title.removeAllTabs()
        for (title in titles) {
            tab_title.addTab(tab_title.newTab().setText(title))
        }
        // The listener is attached after the tabs are added. Its init block sets taskStatusLive to
        // [7], so the first tab's filter exists before any list arrives.
        tab_title.addOnTabSelectedListener(OnTabSelectedListener())

        historyAdapter = EquipmentHistoryAdapter()
        reccycler_history.adapter = historyAdapter
        // Paging is driven from this scroll listener, not by the adapter.
        reccycler_history.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        historyAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is Task) {
                val intent = Intent(this, TaskDetailActivity::class.java).apply {
                    // Only the task id is passed, so the detail screen finds the task by that id.
                    putExtra("id", item.id)
                    putExtra("fragmentType", 4)
                }
                startActivityIfNeeded(intent, 0x111)
            }
        })
        swipeRefresh_history.setOnRefreshListener {
            mViewModel?.load()
        }
        // Only the three years up to today can be picked. Choosing a later day calls
        // onCalendarOutOfRange, which shows a toast.
        calendarView.setRange(calendarView.curYear - 3, calendarView.curMonth, calendarView.curDay, calendarView.curYear, calendarView.curMonth, calendarView.curDay)
        expand_calendar.setOnClickListener(this) //展开
        calendarView.setOnCalendarSelectListener(OnDataSelected())
        calendarView.clearSchemeDate()
        calendarView.setOnMonthChangeListener { year, month ->
            tv_selected_data.text = "$year 年 ${month} 月"
        }
        tv_selected_data.text = "${calendarView.curYear} 年 " + "${calendarView.curMonth} 月"

        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: com.haibin.calendarview.Calendar): Boolean {
                XLog.i("TAG onCalendarIntercept", "day: " + calendar.day)
                // Returning true for weekend days blocks them from being selected. Clicks on them
                // are only logged.
                return calendar.isWeekend
            }

            override fun onCalendarInterceptClick(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                XLog.i("TAG onCalendarInterceptClick", "day: " + calendar?.day)
            }
        })
    }

    override fun initData() {
        mViewModel?.apply {
            // Every new date reloads the list from the view model.
            taskDateStartLive.observe(this@HistoryTaskActivity, Observer {
                load()
            })
            taskStatusLive.observe(this@HistoryTaskActivity, Observer {
                // With no list loaded yet, nothing is filtered here. The next taskListLive update
                // applies the current statuses instead.
                if (taskListLive.value != null) {
                    val localStatusData = arrayListOf<Task>();
                    for (task in taskListLive.value!!) {
                        if (it.contains(task.taskStatus)) {
                            localStatusData.add(task)
                        }
                    }
                    historyAdapter.setNewInstance(localStatusData)
                }
            })
            taskListLive.observe(this@HistoryTaskActivity, Observer { it ->
                swipeRefresh_history.isRefreshing=false
                // The counts cover the whole loaded list, whatever tab is active. For example,
                // statuses 7, 7 and 5 give labels ending in 2, 1, 0 and 0.
                var s = 0;var i = 0;var c = 0;var p = 0
                val statusToCountTab = taskStatusLive.value
                val localStatusData = arrayListOf<Task>();
                for (task in it) {
                    when (task.taskStatus) {
                        7 -> s++
                        5 -> i++
                        6 -> c++
                        8 -> p++
                    }
                    // The !! relies on the listener's init having already set taskStatusLive.
                    if (statusToCountTab!!.contains(task.taskStatus)) {
                        localStatusData.add(task)
                    }
                }
                tab_title.getTabAt(0)!!.text = titles?.get(0) + " " + s
                tab_title.getTabAt(1)!!.text = titles?.get(1) + " " + i
                tab_title.getTabAt(2)!!.text = titles?.get(2) + " " + c
                tab_title.getTabAt(3)!!.text = titles?.get(3) + " " + p
                historyAdapter.setNewInstance(localStatusData)
            })
            // A failure only stops the refresh spinner. The list and tab counts stay as they were.
            failureMessage.observe(this@HistoryTaskActivity, Observer {
                swipeRefresh_history.isRefreshing=false
            })
            // This is set last so the date observer above is already active and runs the first
            // load.
            taskDateStartLive.value = gety_m_d_String(System.currentTimeMillis())
        }
    }

    inner class OnTabSelectedListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        init {
            mViewModel?.taskStatusLive?.value = arrayListOf<Int>(7)
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {}

        override fun onTabReselected(p0: TabLayout.Tab?) {}

        override fun onTabSelected(p0: TabLayout.Tab?) {
            // The tab position picks a one-element status list: position 1 gives [5], position 3
            // gives [8].
            mViewModel?.taskStatusLive?.value = arrayListOf(arrayListOf<Int>(7), arrayListOf<Int>(5), arrayListOf<Int>(6), arrayListOf<Int>(8))[p0!!.position]
        }

    }

    inner class OnDataSelected : CalendarView.OnCalendarSelectListener {
        override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
            XLog.i("TAG", "onCalendarOutOfRange")
            ToastUtils.show("选择的日期不能超过今天")
        }

        override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
            // Dates are turned into year-month-day strings before they reach the view model.
            mViewModel?.taskDateStartLive?.value = gety_m_d_String(calendar!!.timeInMillis)
        }

    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            // The !! throws if the view model is missing, and no load is requested once hasMore is
            // false.
            if (mViewModel?.hasMore!!) mViewModel?.loadMore()
        }
    }


    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "历史任务"

    override fun isHaveStatus(): Boolean = true


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.expand_calendar -> {
                // Each click on expand_calendar toggles the calendar between its expanded and
                // shrunk states.
                if (calendarLayout.isExpand) {
                    calendarLayout.shrink()
                } else {
                    calendarLayout.expand()
                }
            }
        }
    }
}
