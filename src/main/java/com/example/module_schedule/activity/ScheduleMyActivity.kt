/*
 * Shows the signed-in person's shift calendar for a chosen project and organisation, and lists the
 * shift records of the selected day. On start, the project list kept in the shared helper is
 * pushed into projectLive. Its observer then picks the first project and requests that project's
 * organisations, and the first organisation becomes selectOrganiLive. Each organisation change
 * reloads the current month's shifts. shiftDateLive marks the shift days on the calendar, and any
 * change to selectDataLive loads that day's records into the adapter. A loading dialog is shown
 * before each request and dismissed by the matching result observer or by failureMessage.
 */
package com.example.module_schedule.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.getFirstDayOfMonth
import com.dz.module_base.utils.getLastDayOfMonth
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.MyShiftAdapter
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.dialog.BottomTreeDialog
import com.example.module_schedule.utils.ScheduleDataHelp
import com.example.module_schedule.viewmodule.MyScheduleViewModel
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_schedule_my.*

@Route(path = "/module_schedule/ScheduleMyActivity")
class ScheduleMyActivity : BaseActivity<MyScheduleViewModel>() {

    // Created in initView and filled only by the myShiftBeanLive observer through setNewInstance.
    var adapter: MyShiftAdapter?=null
    companion object{
        /**
         * Kept in the companion object, so every instance of this activity shares one helper; it
         * holds the selected project and organisation, and onDestroy clears it.
         */
        var myScheduleHelp:ScheduleDataHelp=ScheduleDataHelp()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_my
    }

    override fun isHaveStatus(): Boolean {
        return true
    }
    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "我的排班"
    }
    override fun initView() {
        // Setting this value means the projectLive observer registered in obserable receives it
        // once it is active, which starts the project, then organisation, then month-load chain.
        mViewModel?.projectLive?.value= myScheduleHelp.getProject()
        addAddBtn()
        findViewById<ConstraintLayout>(R.id.const_project).setOnClickListener {
        showProjectDialog()
    }
        findViewById<ConstraintLayout>(R.id.const_org).setOnClickListener {
            showCompanyDialog()
        }

        calendarView.setOnCalendarSelectListener(OnDataSelected())
        calendarView.clearSchemeDate()
        // On each month swipe the title is updated and that month's full range is requested; both
        // bounds come from helpers that must return non-null, because of the !! operator.
        calendarView.setOnMonthChangeListener { year, month ->

            tv_date_title.text="${year} 年 $month 月"
            var firstDay=getFirstDayOfMonth(month, year)!!
            var endDay=getLastDayOfMonth(month, year)!!
            load(firstDay,endDay)
        }
        tv_date_title.text="${calendarView.curYear} 年 ${calendarView.curMonth} 月"
        // Returning isWeekend blocks weekend days from being selected; taps on them go to
        // onCalendarInterceptClick, which only logs.
        calendarView.setOnCalendarInterceptListener(object :CalendarView.OnCalendarInterceptListener{
            override fun onCalendarIntercept(calendar: Calendar):Boolean {
                XLog.i("TAG onCalendarIntercept","day: ${calendar.day}")
                return calendar.isWeekend }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                XLog.i("TAG onCalendarInterceptClick","day: ${calendar?.day}")
            }

        })
        tv_back_today.setOnClickListener {
            calendarView.scrollToCurrent()
        }



        adapter= MyShiftAdapter()
        recycler_my.adapter=adapter
        // Toggles the calendar between its expanded and shrunk layouts, and the arrow icon is
        // swapped to match the new state.
        im_expand_my.setOnClickListener {
            XLog.i("TAG,","isExpand: ${calendarLayout_my.isExpand}")
            if (calendarLayout_my.isExpand){
                calendarLayout_my.shrink()
                im_expand_my.setImageResource(R.mipmap.icon_point_bottom)
            }else{
                calendarLayout_my.expand()
                im_expand_my.setImageResource(R.mipmap.icon_point_up)
            }
        }
    }

    override fun initData() {
        obserable()
        // Loads the shifts for the calendar's current month when the screen starts, independently
        // of the organisation chain triggered by projectLive.
        var fistDay= getFirstDayOfMonth(calendarView.curMonth)!!
        var endDay=getLastDayOfMonth(calendarView.curMonth)!!
        load(fistDay,endDay)
    }
    fun obserable(){
        // Picks the first project of the list and requests its organisations. An empty or missing
        // list is ignored; the first entry must be non-null.
        mViewModel?.projectLive?.observe(this,{
            if (it.isNullOrEmpty()) return@observe
            var project= mViewModel?.projectLive?.value?.get(0)
            mViewModel?.selectProjectLive?.value=project
            this.showLoadingDialog()
            mViewModel?.getProjectOrgList(project!!.id)
        })
        // Always dismisses the loading dialog, and selects the first organisation; if the list is
        // null or empty, null is selected.
        mViewModel?.orgListLive?.observe(this,{
            this.dismissLoadingDialog()
            var company= it?.firstOrNull()
            mViewModel?.selectOrganiLive?.value=company
        })
        // The selection is mirrored into the shared helper, which the apply button checks, and the
        // calendar jumps back to today before the current month is reloaded.
        mViewModel?.selectOrganiLive?.observe(this,{
            myScheduleHelp.selectOrgani=it
            tv_sub_my.text=it?.name
            calendarView.scrollToCurrent()
            var fistDay= getFirstDayOfMonth(calendarView.curMonth)!!
            var endDay=getLastDayOfMonth(calendarView.curMonth)!!
            load(fistDay,endDay)


        })
        mViewModel?.selectProjectLive?.observe(this,{
            myScheduleHelp.selectProject=it
            tv_project.text=it?.name

        })
        mViewModel?.failureMessage?.observe(this,{
            this.dismissLoadingDialog()
        })

        // Receives the month's shift days; this observer also sets the initial selected date,
        // which then fires the day-record load.
        mViewModel?.shiftDateLive?.observe(this,{
            this.dismissLoadingDialog()
            //非手动拉数据赋值一下日期
            if (mViewModel?.selectDataLive?.value==null) {
               // The date is built as year-MM-dd with zero padding, e.g. curMonth 7 and curDay 5
               // give "-07-05" after the year. It is only set while no date is selected, so a date
               // the user picked is not overwritten.
               var stringBuilder = StringBuilder()
                stringBuilder.append("${calendarView.curYear}-")
                if (calendarView.curMonth < 10) {
                    stringBuilder.append("0${calendarView.curMonth}")
                } else {
                    stringBuilder.append("${calendarView.curMonth}")
                }
                stringBuilder.append("-")
                if (calendarView.curDay < 10) {
                    stringBuilder.append("0${calendarView.curDay}")
                } else {
                    stringBuilder.append("${calendarView.curDay}")
                }
                mViewModel?.selectDataLive?.value=stringBuilder.toString()

            }

            // Existing marks are cleared before the empty check, so an empty result leaves the
            // calendar unmarked instead of showing the previous month's marks.
            calendarView.clearSchemeDate()
            if (it.isNullOrEmpty()){
                return@observe
            }
            var map = HashMap<String, Calendar>();
            for (myShiftCalendar in it){
                var shiftDate=myShiftCalendar.shiftDateStr
                // Only strings that split into exactly three dash-separated parts are marked; the
                // parts are read as year, month and day, and toInt throws if a part is not
                // numeric.
                if (!shiftDate.isNullOrEmpty()&&shiftDate.contains("-")){
                    var list=shiftDate.split("-")
                    if (list.size==3){
                        var calendar:Calendar= Calendar()
                        calendar.year=list[0].toInt()
                        calendar.month=list[1].toInt()
                        calendar.day=list[2].toInt()
                        // When a shift has no flag text, the fixed one-character label is shown
                        // instead.
                        if (myShiftCalendar.shiftFlagStr.isNullOrEmpty()){
                            calendar.scheme="班"
        
                        }else{
                            calendar.scheme=myShiftCalendar.shiftFlagStr
                        }
                        calendar.schemeColor=ContextCompat.getColor(this,R.color.red_one)
                        calendar.addScheme(Calendar.Scheme())

                        // The map is keyed by the calendar's string form, so two shifts on the
                        // same date leave only the later one.
                        map[calendar.toString()] =calendar


                    }

                }

            }

            calendarView.addSchemeDate(map);



        })
        // Every new selected date, whether set in code or by a tap, triggers one request for that
        // day's records.
        mViewModel?.selectDataLive?.observe(this,{
            loadShift(it)

        })
        mViewModel?.myShiftBeanLive?.observe(this,{
            this.dismissLoadingDialog()


            // The adapter's data is replaced, not appended, with each day's result.
            adapter?.setNewInstance(it)

        })





    }

    private fun load(start:String,end:String){
        this.showLoadingDialog()
        mViewModel?.getshowSinglePersonShiftCalendar(start, end)

    }

    private fun loadShift(dateStr:String){
        this.showLoadingDialog()
        mViewModel?.getPersonalRecordFromDate(dateStr)
    }

    // Both callbacks turn the tapped day into a date string through gety_m_d_String and push it
    // into selectDataLive, so an out-of-range tap still loads records.
    inner class OnDataSelected:CalendarView.OnCalendarSelectListener{
        override fun onCalendarOutOfRange(calendar: Calendar?) {
            XLog.i("TAG","onCalendarOutOfRange")
            mViewModel?.selectDataLive?.value=gety_m_d_String(calendar!!.timeInMillis)

        }

        override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
            //点击标记或者非标记日期都可以

            mViewModel?.selectDataLive?.value=gety_m_d_String(calendar!!.timeInMillis)



        }

    }

    // Names are added in the same order as the projects, so the index the dialog returns points to
    // the matching project in list1.
    fun showProjectDialog(){
        var list1= mViewModel?.projectLive?.value
        if (list1.isNullOrEmpty()){
            snackBar("没有项目数据")
            return
        }
        var list= ArrayList<String>()
        for (project in list1){
            list.add(project.name)
        }

        BottomDialog(this,"选择项目", list ){
            tv_project.text=list[it]
            var project=list1[it]
            mViewModel?.selectProjectLive?.value=project
            this.showLoadingDialog()
            // Choosing a project reruns the same chain as startup: the organisation list reloads
            // and its first entry becomes selected.
            mViewModel?.getProjectOrgList(project.id)
        }.show()

    }

    // Offers the loaded organisation list in a tree dialog; picking an entry sets
    // selectOrganiLive, which reloads the month.
    fun showCompanyDialog(){
        var list=mViewModel?.orgListLive?.value
        if (list.isNullOrEmpty()) {
            snackBar("没有组织数据")
            return
        }
        var listAll=ArrayList<OrganizationInfo>();

        // The dialog gets a new ArrayList holding the same elements, not the LiveData's list
        // object.
        listAll.addAll(list)

        BottomTreeDialog(this, "选择组织",listAll){
            mViewModel?.selectOrganiLive?.value=it
        }.show()


    }

    // Adds a text button to the title bar's right container, with a right margin converted from dp
    // to pixels.
    private fun addAddBtn() {


        val view = TextView(this)
        view.text = "申请"
        view.textSize = 16f
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(this, R.color.blue))
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(this, 15f)
        view.layoutParams = layoutParams
        findViewById<LinearLayout>(R.id.title_bar_right).addView(view)
        view.setOnClickListener {
            // Ignores rapid repeat taps, and refuses to open the apply screen until an
            // organisation has been selected.
            if (SingleClick.isDouble()) {
                return@setOnClickListener
            }
            if (myScheduleHelp.selectOrgani == null) {

                snackBar("没有组织数据")
                return@setOnClickListener
            }

            startActivity(Intent(this, ScheduleApplyActivity::class.java))
        }
    }


    // Resets the shared helper's state when this screen is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        myScheduleHelp.clear()
    }
}
