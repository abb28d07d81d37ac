/*
 * Creates or edits a work shift: a name, a start and end time, a list of rest periods and an
 * enabled switch. initData checks for a "data" extra and, if present, fills the fields and the
 * view model and parses the stored rest string into adapter rows. The pickers return zero-padded
 * "HH:mm" strings, so plain string comparison matches clock order. sure validates the form, writes
 * each value into the view model's LiveData and then calls addShift or updataShift, depending on
 * whether an existing shift was loaded. The observers hide the loading dialog, and close the
 * screen on success.
 */
package com.example.module_schedule.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.RestTimeAdapter
import com.example.module_schedule.bean.RestTimeBean
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.viewmodule.AddClassViewModule
import kotlinx.android.synthetic.main.activity_schedule_add_class.*

class ScheduleAddClassActivity : BaseActivity<AddClassViewModule>() {
    override fun getLayoutId(): Int = R.layout.activity_schedule_add_class

    val TAG = "ScheduleClassActivity"

    var restAdapter: RestTimeAdapter? = null

    override fun setTitle(): String = "新建班次"

    override fun isHaveTitles(): Boolean  = true

    override fun isHaveStatus(): Boolean = true

    override fun initView() {
        // Caps the name at 15 characters by cutting the text and putting the cursor at the end.
        // The setText call fires this watcher again, but the length is then exactly 15, so it does
        // not loop.
        et_name.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 15){
                    val length = s.subSequence(0, 15)
                    et_name.setText(length)
                    et_name.setSelection(length.lastIndex + 1)
                }
            }

        })
        // A new start time is rejected if it equals or sorts after an end time that is already
        // set, e.g. start "19:00" against end "18:00". If no end time is set yet, any start is
        // accepted.
        tv_work_time.setOnClickListener {
            showDateDialog{
                val end = tv_offline_time.text.toString()
                if (end.isNotEmpty()){
                    if (end == it){
                        snackBar("上班时间和下班时间不能相同")
                        return@showDateDialog
                    }
                    if (end < it){
                        snackBar("上班时间必须小于下班时间")
                        return@showDateDialog
                    }
                }
                tv_work_time.text = it
            }
        }
        // An end time can only be picked once a start time exists, because the check below needs
        // both values.
        tv_offline_time.setOnClickListener {
            if (tv_work_time.text.isNullOrEmpty()){
                snackBar("先选择上班时间")
                return@setOnClickListener
            }
            showDateDialog{
                if (tv_work_time.text.toString() == it){
                    snackBar("上班时间和下班时间不能相同")
                    return@showDateDialog
                }
                // Sorting the two strings shows their order: for start "18:00" and pick "09:00"
                // the result is ["09:00","18:00"]. array[0] is then the pick, so it is rejected.
                // Equal values were already caught above.
                val array = arrayOf(tv_work_time.text.toString(),it)
                array.sort()
                if (array[0] == it){
                    snackBar("上班时间必须小于下班时间")
                    return@showDateDialog
                }
                tv_offline_time.text = it
            }

        }
        bt_sure.setOnClickListener {
            sure()
        }
        //休息时间段
        restAdapter = RestTimeAdapter()
        recycler_reset.adapter = restAdapter
        // Each tap appends a row with blank times; sure refuses to save while any row is still
        // blank.
        tv_add_rest.setOnClickListener {
            //添加休息时间段
            restAdapter?.addData(RestTimeBean("",""))
        }

        restAdapter?.addChildClickViewIds(R.id.tv_rest_start,R.id.tv_rest_end)
        // The tapped row's bean is changed in place and the list is redrawn, so the adapter data
        // is the only store of rest periods until sure joins them.
        restAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position]
            if (data is RestTimeBean){
                if (view.id == R.id.tv_rest_start){
                    //选择起始时间
                    showResteDialog {
                        // On a new row the end time is still "", so resetRight skips its checks
                        // and accepts any start time.
                        if (!resetRight(it,data.endTime)){
                            return@showResteDialog
                        }
                        data.startTime = it
                        restAdapter?.notifyDataSetChanged()
                    }
                }else if (view.id == R.id.tv_rest_end){
                    //选择结束时间
                    showResteDialog {
                        if (!resetRight(data.startTime,it)){
                            return@showResteDialog
                        }
                        data.endTime = it
                        restAdapter?.notifyDataSetChanged()
                    }
                }
            }

        }

    }

    // Returns true when either bound is empty, so one side can be set before the other. Otherwise
    // it rejects equal values or an end that sorts before the start, and shows a message.
    fun resetRight(start:String,end:String):Boolean{
        if (start.isNotEmpty() && end.isNotEmpty()){
            if (start == end){
                snackBar("休息开始时间和结束时间不能相同")
                return false
            }
            val array = arrayOf(start,end)
            array.sort()
            if (array[0] == end){
                snackBar("休息结束时间必须大于开始时间")
                return false
            }
        }
        return true
    }

    override fun initData() {
        // A non-null extra means edit mode; its bean also becomes shiftManagerBean, which later
        // steers sure to the update call.
        val parcelableExtra = intent.getParcelableExtra<ShiftManagerBean>("data")
        if (parcelableExtra != null){
            setToolTvTitle("编辑班次")
            mViewModel?.shiftManagerBean?.value = parcelableExtra
            et_name.setText(parcelableExtra.name)
            // take(5) drops the seconds, e.g. "08:30:00" becomes "08:30", which matches the picker
            // format; sure appends ":00" again.
            tv_work_time.text = parcelableExtra.workStartTime?.take(5)
            tv_offline_time.text = parcelableExtra.workEndTime?.take(5)
            // isEnable uses 1 for enabled; any other value leaves the switch off.
            switchButton.isChecked = parcelableExtra.isEnable == 1
            mViewModel?.isEnableLive?.value = parcelableExtra.isEnable
            mViewModel?.restTimeLive?.value = parcelableExtra.restTime

            if (!TextUtils.isEmpty(parcelableExtra.restTime)) {
                parcelableExtra.restTime?.let {
                    // Parses entries such as "12:00-13:00,17:30-18:00" into two rows. Empty
                    // entries and entries without "-" are skipped.
                    val split = it.split(",")
                    if (split.isNotEmpty()) {
                        val list = arrayListOf<RestTimeBean>()
                        split.forEach {
                            if (!TextUtils.isEmpty(it) && it.contains("-")) {
                                val reset = it.split("-")
                                if (reset.isNotEmpty()) {
                                    list.add(RestTimeBean(reset[0], reset[1]))
                                }
                            }
                        }
                        // Replaces the adapter rows with the parsed list; this depends on
                        // restAdapter having been created in initView, otherwise the rows are
                        // dropped.
                        restAdapter?.setNewInstance(list)
                    }
                }

            }
        }
        // The observers are registered after the prefill, whether or not a shift was passed in.
        obserable()
    }

    fun obserable() {
        mViewModel?.projectLive?.observe(this){
            tv_project.text = it.name
        }

        mViewModel?.orgLive?.observe(this){
            tv_sub.text = it.name
        }

        // On failure only the loading dialog is hidden, so the user stays on the form and can
        // retry.
        mViewModel?.failureMessage?.observe(this){
            dismissLoadingDialog()
        }

        // On success the screen closes.
        mViewModel?.successLive?.observe(this){
            dismissLoadingDialog()
            finish()
        }
    }

    // Validates the form, copies its values into the view model, then sends either an add or an
    // update request.
    fun sure() {
        if (TextUtils.isEmpty(et_name.text)){
            snackBar("名称不能为空")
            return
        }
        if (TextUtils.isEmpty(tv_work_time.text)){
            snackBar("上班时间不能为空")
            return
        }
        if (TextUtils.isEmpty(tv_offline_time.text)){
            snackBar("下班时间不能为空")
            return
        }

        // Joins the rows as "start-end," and cuts off the trailing comma. If there are no rows,
        // restTimeLive keeps its earlier value, which in edit mode is the stored restTime.
        restAdapter?.data?.let {
            if (it.isNotEmpty()){
                val builder = StringBuilder()
                it.forEach {
                    if (it.startTime.isNullOrEmpty() || it.endTime.isNullOrEmpty()){
                        snackBar("休息时间不能为空")
                        // This return leaves sure itself, because forEach is inline, so nothing is
                        // saved.
                        return
                    }
                    builder.append(it.startTime+"-"+it.endTime)
                    builder.append(",")
                }
                mViewModel?.restTimeLive?.value = builder.subSequence(0, builder.lastIndex).toString()
            }
        }

        mViewModel?.nameLive?.value = et_name.text.toString()
        // Adds seconds back to the times, e.g. "08:30" becomes "08:30:00".
        mViewModel?.workStartTimeLive?.value = tv_work_time.text.toString()+":00"
        mViewModel?.workEndTimeLive?.value = tv_offline_time.text.toString()+":00"
        // When both of these fields have text, this single pair replaces the rest string built
        // from the list above.
        if (!TextUtils.isEmpty(tv_rest_start.text) && !TextUtils.isEmpty(tv_rest_end.text)){
            mViewModel?.restTimeLive?.value = tv_rest_start.text.toString() +"-"+tv_rest_end.text.toString()

        }
        // The switch is mapped to 1 or 0, the same encoding that initData reads.
        if (switchButton.isChecked){
            mViewModel?.isEnableLive?.value = 1
        }else{
            mViewModel?.isEnableLive?.value = 0
        }
        showLoadingDialog()
        // This is non-null only when initData loaded an existing shift, so its presence chooses
        // between the add and update calls.
        val shiftManagerBean = mViewModel?.shiftManagerBean?.value
        if (shiftManagerBean == null){
            //添加
            mViewModel?.addShift()
        }else{
            //修改
            mViewModel?.updataShift()
        }
    }


    // Each value from the dialog has its last character removed and is padded to two digits, e.g.
    // "8" becomes "08". Only the hour and minute reach the callback.
    fun showDateDialog(linstenct:(String)->Unit){
        MinuteSelectedDialog(this, isShowTime = true).show().setOnSureClickListener { year, month, day, hour, minute ->
          val year =  year.subSequence(0,year.length-1).toString()
          var month =  month.subSequence(0,month.length-1).toString()
          var day =  day.subSequence(0,day.length-1).toString()
          var hour =  hour.subSequence(0,hour.length-1).toString()
          var minute =  minute.subSequence(0,minute.length-1).toString()

            if (day.length == 1){
                day = "0$day"
            }
            if (month.length == 1){
                month = "0$month"
            }
            if (hour.length == 1){
                hour = "0$hour"
            }

            if (minute.length == 1){
                minute = "0$minute"
            }

            // The zero padding is what lets callers compare these "HH:mm" strings lexically.
            val date = "$hour:$minute"
            linstenct(date)
        }
    }

    // Works like showDateDialog, but is used for the rest rows, and its callback gets the same
    // "HH:mm" form.
    fun showResteDialog(linstenct:(String)->Unit){
        MinuteSelectedDialog(this, isShowTime = true).show().setOnSureClickListener { year, month, day, hour, minute ->
            val year =  year.subSequence(0,year.length-1).toString()
            var month =  month.subSequence(0,month.length-1).toString()
            var day =  day.subSequence(0,day.length-1).toString()
            var hour =  hour.subSequence(0,hour.length-1).toString()
            var minute =  minute.subSequence(0,minute.length-1).toString()

            if (day.length == 1){
                day = "0$day"
            }
            if (month.length == 1){
                month = "0$month"
            }
            if (hour.length == 1){
                hour = "0$hour"
            }
            if (minute.length == 1){
                minute = "0$minute"
            }
            val date = "$hour:$minute"
            linstenct(date)
        }
    }
}
