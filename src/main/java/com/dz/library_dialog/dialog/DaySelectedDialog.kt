/*
 * Shows a bottom-sheet picker with three non-looping wheels for year, month and day, and reports
 * the chosen labels through a callback. The lists are built as suffixed strings such as "5月". Each
 * wheel listener parses the number back by dropping the last character and then rebuilds the
 * dependent lists. When the selected year (and month) equals beginYear (and beginMonth), the lists
 * start at beginMonth and beginDay. Otherwise months start at 1 and days at 1, and today's month
 * and day are preselected where they fit.
 */
package com.dz.library_dialog.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.dz.library_dialog.R
import com.dz.library_dialog.view.loopview.LoopView
import java.util.Calendar

/**
 * beginYear, beginMonth and beginDay are the earliest selectable date, and tag is the caption text
 * shown on the dialog.
 */
class DaySelectedDialog(
    private val mContext: Context?,
    var beginYear: Int = 1979,
    var tag: String = "请选择生日",
    var beginMonth: Int = 1,
    var beginDay: Int = 1
) {
    private var mDialog: Dialog? = null
    private var sureListener: ((String, String, String) -> Unit)? = null

    /**
     * The three lists are replaced whenever a wheel changes, and the confirm handler reads the
     * current ones by the wheels' selected indices.
     */
    private var yearList: List<String>? = null
    private var monthList: List<String>? = null
    private var dayList: List<String>? = null


    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_day_selected, null)
        mDialog = Dialog(mContext!!, R.style.BottomDialogStyle)
        mDialog?.setCancelable(true)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.setContentView(view)

        val dialogWindow = mDialog?.window
        var lp = dialogWindow?.attributes

        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT

        // The window is anchored to the bottom of the screen at full width.
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(R.style.bottomDialogAnimStyle)
        dialogWindow?.attributes = lp

        val year = view.findViewById<LoopView>(R.id.year)
        val month = view.findViewById<LoopView>(R.id.month)
        val day = view.findViewById<LoopView>(R.id.day)
        val tag = view.findViewById<TextView>(R.id.tv_tag)
        // 设置不能循环滚动
        year.setNotLoop()
        month.setNotLoop()
        day.setNotLoop()
        // 初始化当前时间数据
        val instance = Calendar.getInstance()
        // 初始化数据内容
        yearList = getYear()
        monthList = getMonth(beginMonth)
        dayList = getDay(instance.get(Calendar.YEAR), beginMonth, beginDay)

        year.setItems(yearList)
        month.setItems(monthList)
        day.setItems(dayList)

        // The year list starts at beginYear, so the current year's index is its offset from
        // beginYear; with the default 1979 this is the current year minus 1979.
        year.setInitPosition(instance.get(Calendar.YEAR) - beginYear)
        month.setInitPosition(0)
        day.setInitPosition(0)

        tag.text = this.tag

        year.setListener {
            val yearS = yearList!![it]
            // Dropping the final "年" leaves digits, for example "2001年" becomes 2001.
            val yearT = yearS.subSequence(0, yearList!![it].length - 1).toString().toInt()

            // Only the first year restricts months to start at beginMonth; for example, with
            // beginMonth 3 the list is 3月..12月 and index 0 is 3月.
            if (yearT == beginYear) {
                monthList = getMonth(beginMonth)
                month.setItems(monthList)
                month.setInitPosition(0)
            } else {
                monthList = getMonth(1)
                month.setItems(monthList)
                // Calendar.MONTH is zero-based, and the month list here starts at 1月, so the index
                // lands on the current month.
                month.setInitPosition(instance.get(Calendar.MONTH))
            }

            if (yearT == beginYear) {
                dayList = getDay(yearT, beginMonth, beginDay)
                day.setItems(dayList)
                day.setInitPosition(0)
            } else {
                // Calendar.MONTH 从 0 开始，getDay 需要 1 开始的月份
                dayList = getDay(yearT, instance.get(Calendar.MONTH) + 1, 1)
                day.setItems(dayList)
                // Today's day-of-month is preselected only when that index exists; for example, on
                // the 31st with a 30-day list, index 30 is not below 30, so position 0 is used.
                if (instance.get(Calendar.DAY_OF_MONTH) - 1 < dayList!!.size) {
                    day.setInitPosition(instance.get(Calendar.DAY_OF_MONTH) - 1)
                } else {
                    day.setInitPosition(0)
                }
            }
        }

        month.setListener {
            val yearS = yearList!![year.selectedItem]
            val yearT = yearS.subSequence(0, yearList!![year.selectedItem].length - 1).toString().toInt()
            val monthS = monthList!![it]
            val monthT = monthS.subSequence(0, monthList!![it].length - 1).toString().toInt()

            // Both year and month must equal the start values for days to begin at beginDay; any
            // other month lists days from 1.
            if (yearT == beginYear && monthT == beginMonth) {
                dayList = getDay(yearT, monthT, beginDay)
                day.setItems(dayList)
                day.setInitPosition(0)
            } else {
                dayList = getDay(yearT, monthT, 1)
                day.setItems(dayList)
                if (instance.get(Calendar.DAY_OF_MONTH) - 1 < dayList!!.size) {
                    day.setInitPosition(instance.get(Calendar.DAY_OF_MONTH) - 1)
                } else {
                    day.setInitPosition(0)
                }
            }
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            mDialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            mDialog?.dismiss()
            // The dialog is dismissed before the callback runs, and the callback receives the
            // suffixed labels such as "2001年", "3月", "15日", not numbers.
            sureListener?.invoke(
                yearList!![year.selectedItem],
                monthList!![month.selectedItem],
                dayList!![day.selectedItem]
            )
        }
    }

    fun show(): DaySelectedDialog {
        mDialog?.show()
        return this
    }

    /**
     * Unlike show, this returns nothing, so it cannot be chained.
     */
    fun setOnSureClickListener(listener: (String, String, String) -> Unit) {
        this.sureListener = listener
    }

    /**
     * 获取年份
     */
    private fun getYear(): List<String> {
        val result = ArrayList<String>()
        // The range is inclusive at both ends, so beginYear 1979 yields 62 entries ending at
        // "2040年".
        for (i in beginYear..2040) {
            result.add("${i}年")
        }
        return result
    }

    /**
     * 获取月份
     */
    private fun getMonth(startMonth: Int): List<String> {
        val result = ArrayList<String>()
        for (i in startMonth..12) {
            result.add("${i}月")
        }
        return result
    }

    /**
     * 获取当月从起始日到最大日期的日期
     */
    private fun getDay(year: Int, month: Int, startDay: Int): List<String> {
        val result = ArrayList<String>()
        // For example, year 2024 and month 2 give a maximum of 29, so startDay 1 yields 1日..29日.
        val maxDay = getDaysByYearMonth(year, month)
        for (i in startDay..maxDay) {
            result.add("${i}日")
        }
        return result
    }

    /**
     * 根据年和月获取当月的最大天数
     */
    private fun getDaysByYearMonth(year: Int, month: Int): Int {
        val date = Calendar.getInstance()
        date[Calendar.YEAR] = year
        date[Calendar.MONTH] = month - 1
        date[Calendar.DAY_OF_MONTH] = 1
        // roll changes DATE without carrying into the month, so stepping back one day from the 1st
        // wraps to the last day of the same month.
        date.roll(Calendar.DATE, -1)
        return date[Calendar.DAY_OF_MONTH]
    }

}
