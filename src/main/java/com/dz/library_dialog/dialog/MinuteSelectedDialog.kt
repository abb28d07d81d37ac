/*
 * Shows a bottom-anchored dialog with five scroll wheels for year, month, day, hour and minute,
 * and hands the chosen labels to a callback. The constructor builds the dialog, fills each wheel
 * from the get* builders and opens the wheels on the current date and time. In beginYear the month
 * list starts at beginMonth, and in that month the day list starts at beginDay. The year and month
 * listeners rebuild the month and day lists as the selection moves, so the stored lists always
 * match what the wheels show. show() displays the dialog, and the sure button passes the five
 * selected labels to the function given to setOnSureClickListener.
 */
package com.dz.library_dialog.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dz.library_dialog.R
import com.dz.library_dialog.view.loopview.LoopListener
import com.dz.library_dialog.view.loopview.LoopView
import java.util.Calendar

/**
 * @describe 滚动选择时间,精确到分钟
 **/
class MinuteSelectedDialog constructor(
    private val mContext: Context?,
    var beginYear: Int = 1979,
    var tag: String? = "请选择时间",
    var beginMonth: Int=1,
    var beginDay: Int=1,
    var showHourAndMinute: Boolean? = false,
    var justShowHourAndMinue: Boolean? = false,
    var showHour: Boolean? = false,
    // Names some callers use for the flags above: isShowTime and cancelListener (storage filter,
    // like its sibling filters that pass showHourAndMinute = true) mean showHourAndMinute,
    // isShowHour means showHour, onlyTime means justShowHourAndMinue.
    isShowTime: Boolean? = null,
    isShowHour: Boolean? = null,
    onlyTime: Boolean? = null,
    cancelListener: Boolean? = null
) {
    private var mDialog: Dialog? = null
    /**
     * The label lists are fields because the wheel listeners replace monthList and dayList, and
     * the sure click must index the lists that are currently on the wheels.
     */
    private var yearList: List<String>? = null
    private var monthList: List<String>? = null
    private var dayList: List<String>? = null
    private var hourList: List<String>? = null
    private var minuteList: List<String>? = null
    /**
     * Stays null until setOnSureClickListener is called; while it is null, the sure button only
     * dismisses the dialog.
     */
    private var sureListener: (
        (
        yearStr: String,
        monthStr: String,
        dayStr: String,
        hourStr: String,
        minuteStr: String
    ) -> Unit)? = null

    init {
        // Precedence is isShowTime, then cancelListener, then the showHourAndMinute argument; a
        // null alias leaves the next value in place.
        showHourAndMinute = isShowTime ?: cancelListener ?: showHourAndMinute
        showHour = isShowHour ?: showHour
        justShowHourAndMinue = onlyTime ?: justShowHourAndMinue
        // Callers that pass 0 mean "no limit"; the month and day lists must start at 1 so an index
        // maps to the month / day it shows.
        if (beginYear < 1) beginYear = 1979
        if (beginMonth < 1) beginMonth = 1
        if (beginDay < 1) beginDay = 1
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_minute_selected, null)
        mDialog = Dialog(mContext!!, R.style.BottomDialogStyle)
        mDialog?.setCancelable(true)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.setContentView(view)
        // The attributes are read, changed and written back, so the dialog spans the full width,
        // sizes to its content and sits at the bottom.
        val window = mDialog?.window
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.bottomDialogAnimStyle)
        window?.attributes = params


        var year: LoopView = view.findViewById(R.id.year)
        var month: LoopView = view.findViewById(R.id.month)
        var day: LoopView = view.findViewById(R.id.day)
        var hour: LoopView = view.findViewById(R.id.hour)
        var minute: LoopView = view.findViewById(R.id.minute)
        var tagTv: TextView = view.findViewById(R.id.tv_tag)
        // Only VISIBLE or GONE is ever set here, so a wheel that no flag touches keeps the
        // visibility from its layout.
        if (showHourAndMinute ?: false) {
            hour.visibility = View.VISIBLE
            minute.visibility = View.VISIBLE
        } else if(showHour ?: false){
            hour.visibility = View.VISIBLE
        }

        // This runs after the other flags, so it wins: the date wheels are hidden and the time
        // wheels shown whatever the other flags say.
        if (justShowHourAndMinue ?: false) {
            year.visibility = View.GONE
            month.visibility = View.GONE
            day.visibility = View.GONE
            hour.visibility = View.VISIBLE
            minute.visibility = View.VISIBLE
        }
        year.setNotLoop()
        month.setNotLoop()
        day.setNotLoop()
        hour.setNotLoop()
        minute.setNotLoop()

        // This single snapshot also supplies today's month and day to the listeners, so they use
        // the construction time rather than the time of the scroll.
        val calendar = Calendar.getInstance()
        // As in the listeners below, only beginYear starts at beginMonth and only its beginMonth
        // starts at beginDay; the month wheel opens on today's month, or beginMonth if later.
        val firstMonth = if (calendar[Calendar.YEAR] == beginYear) beginMonth else 1
        val openMonth = maxOf(calendar[Calendar.MONTH] + 1, firstMonth)
        // Example: if beginYear is the current year, beginMonth is 5, beginDay is 10 and today is
        // in month 3, then firstMonth is 5 and openMonth is 5. The day list then starts at 10.
        val firstDay = if (calendar[Calendar.YEAR] == beginYear && openMonth == beginMonth) beginDay else 1
        yearList = getYear()
        monthList = getMonth(firstMonth)
        // Days of the month the month wheel starts on (getDay takes a 1-based month).
        dayList = getDay(
            calendar[Calendar.YEAR],
            openMonth,
            firstDay
        )
        hourList = getHour()
        minuteList = getMinute()
        year.items = yearList
        month.items = monthList
        day.items = dayList
        hour.items = hourList
        minute.items = minuteList

        year.initPosition = calendar[Calendar.YEAR] - beginYear
        // monthList starts at firstMonth, so a month's index is its offset from firstMonth.
        month.initPosition = openMonth - firstMonth
        val dayPosition = calendar[Calendar.DAY_OF_MONTH] - firstDay
        // Continuing that example, if today's day is 3, dayPosition is -7. That is outside the
        // list, so the wheel opens on its first entry.
        day.initPosition = if (dayPosition in dayList!!.indices) dayPosition else 0
        // The hour list is "0时".."23时" and the minute list "0分".."59分", so the index is the value.
        hour.initPosition = calendar[Calendar.HOUR_OF_DAY]
        minute.initPosition = calendar[Calendar.MINUTE]
        tagTv.text = tag ?: "请选择时间"
        //选择器滚动监听
        year.listener = LoopListener { index ->
            val yearStr = yearList!![index].subSequence(0, yearList!![index].length - 1).toString()
            val yearInt = Integer.parseInt(yearStr)

            // For any year other than beginYear the month list starts at 1, so the 0-based
            // Calendar.MONTH of the snapshot is exactly the index of today's month.
            if (yearInt != beginYear) {
                monthList = getMonth(1)
                month.items = monthList
                month.initPosition = calendar[Calendar.MONTH]
            } else {
                monthList = getMonth(beginMonth)
                month.items = monthList
                month.initPosition = 0
            }

            // The day list is built for the same month the month wheel was just moved to, which
            // keeps the two wheels consistent. If today's day does not exist in that month, for
            // example day 31 in a 30-day month, the wheel falls back to index 0.
            if (yearInt != beginYear) {
                dayList = getDay(yearInt, calendar[Calendar.MONTH] + 1, 1)
                day.items = dayList
                val dayPosition = calendar[Calendar.DAY_OF_MONTH] - 1
                if (dayPosition < dayList!!.size) {
                    day.initPosition = dayPosition
                } else {
                    day.initPosition = 0
                }
            } else {
                dayList = getDay(yearInt, beginMonth, beginDay)
                day.items = dayList
                day.initPosition = 0
            }
        }

        // The year comes from the year wheel's current selection, so the day count also follows
        // leap years. Only the pair (beginYear, beginMonth) starts its day list at beginDay.
        month.listener = LoopListener { index ->
            val year_position: Int = year.selectedItem
            val yearStr: String = yearList!![year_position].subSequence(
                0,
                yearList!![year.selectedItem].length - 1
            ).toString()
            val yearInt = Integer.parseInt(yearStr)
            val monthStr: String = monthList!![index].subSequence(
                0,
                monthList!![index].length - 1
            ).toString()
            val monthInt = Integer.parseInt(monthStr)

            if(yearInt == beginYear && monthInt == beginMonth){
                dayList = getDay(yearInt, monthInt, beginDay)
                day.items = dayList
                day.initPosition = 0
            } else {
                dayList = getDay(yearInt, monthInt, 1)
                day.items = dayList
                val dayPosition = calendar[Calendar.DAY_OF_MONTH] - 1
                if (dayPosition < dayList!!.size) {
                    day.initPosition = dayPosition
                } else {
                    day.initPosition = 0
                }
            }
        }


        //取消
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { mDialog?.dismiss() }
        //确定
        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            // The dialog is dismissed before the callback runs. All five labels are passed with
            // their suffix characters, and they are passed whether or not a wheel is visible.
            mDialog?.dismiss()
            sureListener?.invoke(
                yearList!![year.selectedItem],
                monthList!![month.selectedItem],
                dayList!![day.selectedItem],
                hourList!![hour.selectedItem],
                minuteList!![minute.selectedItem]
            )
        }
    }

    /**
     * Returns this so calls can be chained. The sure listener is read at click time, so it can
     * also be set after show().
     */
    fun show(): MinuteSelectedDialog {
        mDialog?.show()
        return this
    }

    /**
     * Replaces any earlier listener. It returns Unit, so it cannot be chained.
     */
    fun setOnSureClickListener(listener: (
        yearStr: String,
        monthStr: String,
        dayStr: String,
        hourStr: String,
        minuteStr: String
    ) -> Unit) {
        this.sureListener = listener
    }

    private fun getYear(): List<String>? {
        val list = ArrayList<String>()
        // The bound is exclusive, so the year just below it is the last entry.
        for (i in beginYear until 2041) {
            list.add(i.toString() + "年")
        }
        return list
    }

    /**
     * The parameter shadows the beginMonth property, so the argument alone sets where the list
     * starts.
     */
    private fun getMonth(beginMonth: Int): List<String>? {
        val list = ArrayList<String>()
        for (i in beginMonth .. 12){
            list.add(i.toString() + "月")
        }
        return list
    }

    private fun getDay(year: Int, month: Int, beginDay: Int): List<String>? {
        val list = ArrayList<String>()
        val maxDays = getDaysByYearMonth(year, month)
        // If beginDay is larger than the month's length the range is empty and so is the returned
        // list.
        for (i in beginDay .. maxDays){
            list.add(i.toString() + "日")
        }
        return list
    }

    private fun getHour(): List<String>? {
        val list = ArrayList<String>()
        for (i in 0..23){
            list.add(i.toString() + "时")
        }
        return list
    }

    private fun getMinute(): List<String>? {
        val list = ArrayList<String>()
        for (i in 0..59){
            list.add(i.toString() + "分")
        }
        return list
    }

    private fun getDaysByYearMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DATE, 1)
        // roll changes only the DATE field, so stepping back from the 1st wraps to the last day of
        // the same month instead of the previous month. For example, a leap-year February gives
        // 29.
        calendar.roll(Calendar.DATE, -1)
        val maxDate = calendar[Calendar.DATE]
        return maxDate
    }


}
