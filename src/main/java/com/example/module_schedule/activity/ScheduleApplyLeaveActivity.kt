/*
 * Runs a leave-request form. The leave person, approvers and copy recipients are picked in
 * ScheduleStaffSelectActivity, and each pick comes back through onActivityResult under its own
 * request code. Start and end dates come from a minute picker, cut down to year-month-day. Each
 * choice is stored in ApplyLeaveViewModel and echoed into its TextView. Shifts can be loaded only
 * once start time, end time and leave person are set, and they arrive through shiftLive into a
 * bottom dialog. commit checks the visible fields in order, passes the reason text to the view
 * model and calls its commit; the success observer then closes the screen.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.viewmodule.ApplyLeaveViewModel

import java.io.Serializable
import java.util.ArrayList

/**
 * 请假申请
 */
class ScheduleApplyLeaveActivity:BaseActivity<ApplyLeaveViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_apply_leave
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_apply_name).text = PreferenceManager.getUserName()

        findViewById<Button>(R.id.bt_sure).setOnClickListener {
            commit()
        }
        val tv_info_levea = findViewById<EditText>(R.id.et_info_levea)

        // Keeps the reason at no more than 300 characters and shows a live "n/300" counter.
        tv_info_levea.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Pasting 305 characters cuts the text to its first 300. setText fires this watcher
            // again with length 300, which goes to the else branch. setSelection puts the cursor
            // at the end because setText resets it.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 300){
                    val newText = s.subSequence(0, 300)

                    findViewById<EditText>(R.id.et_info_levea).setText(newText)
                    findViewById<EditText>(R.id.et_info_levea).setSelection(newText.lastIndex + 1)
                    findViewById<TextView>(R.id.tv_info_levea_num).text = " 300/300"
                } else {
                    findViewById<TextView>(R.id.tv_info_levea_num).text = " ${s!!.length}/300"
                }
            }
        })

        findViewById<TextView>(R.id.tv_leave_name).setOnClickListener {
            var intent = Intent(this@ScheduleApplyLeaveActivity, ScheduleStaffSelectActivity::class.java)
            // Request code 119 sends the result to the single leave-person branch of
            // onActivityResult; max is passed as 1.
            intent.putExtra("max",1)
            // orgId is null when orgLive has no value yet.
            intent.putExtra("orgId",getMViewModel()?.orgLive?.value?.id as Serializable?)
            startActivityIfNeeded(intent,119)
        }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            // The picked date goes both to the view model, which the shift check reads, and to the
            // TextView, which commit reads.
            showDateDialog {
                getMViewModel()?.startTime = it
                findViewById<TextView>(R.id.tv_start_time).text = it
            }

        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            showDateDialog {
                getMViewModel()?.endTime = it
                findViewById<TextView>(R.id.tv_end_time).text = it
            }

        }
        findViewById<TextView>(R.id.tv_level_shift).setOnClickListener {
            // The checks run in order, so only the first missing value is reported.
            if (getMViewModel()?.startTime.isNullOrEmpty()){
                "开始时间不能为空".snackBar()
                return@setOnClickListener
            }
            if (getMViewModel()?.endTime.isNullOrEmpty()){
                "结束时间不能为空".snackBar()
                return@setOnClickListener
            }
            if (getMViewModel()?.endTime.isNullOrEmpty()){
                "结束时间不能为空".snackBar()
                return@setOnClickListener
            }
            if (getMViewModel()?.selectPeople?.value==null){
                "请假人不能为空".snackBar()
                return@setOnClickListener
            }
            // The loading dialog shown here is dismissed by the shiftLive or failureMessage
            // observer.
            showLoadingDialog()
            getMViewModel()?.getShiftFromDate("${getMViewModel()?.selectPeople?.value!!.userId}")


        }
        findViewById<TextView>(R.id.tv_examine).setOnClickListener {

            var intent = Intent(this@ScheduleApplyLeaveActivity, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("orgId",getMViewModel()?.orgLive?.value?.id as Serializable?)
            // Request code 117 stores the result as approvers; 116 below stores it as copy
            // recipients. Neither passes max.
            startActivityIfNeeded(intent,117)
        }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            var intent = Intent(this@ScheduleApplyLeaveActivity, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("orgId",getMViewModel()?.orgLive?.value?.id as Serializable?)
            startActivityIfNeeded(intent,116)
        }
    }

    override fun initData() {
        // Each shift list builds labels such as "Day(08:00~17:00)" from "08:00:00"/"17:00:00". The
        // labels keep the list's order, so a tapped position picks the matching shift object for
        // selectShiftLive.
        getMViewModel()?.shiftLive?.observe(this){
            dismissLoadingDialog()

            var list = ArrayList<String>()

            it.forEach {
                list.add("${it.shiftName}(${getFotmatDate(it.workStartTime)}~${getFotmatDate(it.workEndTime)})")
            }


            var bottomDialog = BottomDialog(this@ScheduleApplyLeaveActivity,"选择班次",list, { position ->
                findViewById<TextView>(R.id.tv_level_shift).text = list[position]
                    getMViewModel()?.selectShiftLive?.value = it.get(position)
                }


            )
                bottomDialog.show()
        }

        // A failure only removes the loading dialog; the form stays open for another try.
        getMViewModel()?.failureMessage?.observe(this){
            dismissLoadingDialog()
        }
        // Reached after commit: a toast is shown and the activity finishes.
        getMViewModel()?.success?.observe(this){

            dismissLoadingDialog()
            ToastUtils.show("申请成功")
            finish()
        }
    }

    /**
     * Drops seconds only when the value has exactly three colon-separated parts: "08:30:00"
     * becomes "08:30". "08:30", or a value with no colon, is returned unchanged.
     */
    fun getFotmatDate(s:String):String{
        var date = s
        if (date.contains(":")){
            var split = date.split(":")
            if (split.size==3){
                date = "${split[0]}:${split[1]}"
            }
        }
        return date
    }

    /**
     * Fields are checked in screen order and the first empty one stops with a snackbar. Copy
     * recipients are not required. Only the reason is copied into the view model here; the pickers
     * have already stored the other values.
     */
    fun commit() {

        var req_name = findViewById<TextView>(R.id.tv_leave_name).text
        if (req_name.isNullOrEmpty()){
            "请假人不能为空".snackBar()
            return
        }
        var start_time = findViewById<TextView>(R.id.tv_start_time).text
        if (start_time.isNullOrEmpty()){
            "开始时间不能为空".snackBar()
            return
        }
        var end_time = findViewById<TextView>(R.id.tv_end_time).text
        if (end_time.isNullOrEmpty()){
            "结束时间不能为空".snackBar()
            return
        }
        var req_shift = findViewById<TextView>(R.id.tv_level_shift).text
        if (req_shift.isNullOrEmpty()){
            "请假班次不能为空".snackBar()
            return
        }
        var req_info = findViewById<EditText>(R.id.et_info_levea).text
        if (req_info.isNullOrEmpty()){
            "请假事由不能为空".snackBar()
            return
        }

        var examine_people = findViewById<TextView>(R.id.tv_examine).text
        if (examine_people.isNullOrEmpty()){
            "审批人不能为空".snackBar()
            return
        }
        getMViewModel()?.info = findViewById<EditText>(R.id.et_info_levea).text.toString()
        showLoadingDialog()
        getMViewModel()?.commit()


    }


    /**
     * The callback receives only the date part. Hour and minute are trimmed but not added to the
     * result.
     */
    fun showDateDialog(listence:(date:String)->Unit){


        MinuteSelectedDialog(this).show().setOnSureClickListener { year, month, day, hour, min ->

            // each value carries a trailing unit character, which is cut off
            var year =  year.substring(0,year.length-1)
            var month =  month.substring(0,month.length-1)
            var day =  day.substring(0,day.length-1)
            var hour =  hour.substring(0,hour.length-1)
            var min =  min.substring(0,min.length-1)
            var date: String = ""

            // Month and day are padded to two digits: month "3" and day "12" give year-03-12.
            date = "${year}-" +
            (if (month.length == 1) "0" + month else month) +
            "-"+
            (if (day.length == 1) "0" + day else day)



            listence.invoke(date)

        }



    }


    /**
     * resultCode is not checked. A missing extra, or one that is not a non-empty ArrayList, leaves
     * the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val selectedStaff = data?.extras?.get("selectedStaff")
        when(requestCode){
            119 ->{
                if (selectedStaff is ArrayList<*> && selectedStaff.isNotEmpty()){
                    // Only the first selected element is used, and only if it is a WorkerSelect;
                    // its userName fills the leave-person field that commit checks.
                    if (selectedStaff.size>0 && selectedStaff[0] is WorkerSelect){
                        var workerSelect = selectedStaff[0] as WorkerSelect
                        getMViewModel()?.selectPeople?.value = workerSelect
                        findViewById<TextView>(R.id.tv_leave_name).text = workerSelect.userName
                    }
                }

            }
            117 ->{
                if (selectedStaff is ArrayList<*> && selectedStaff.isNotEmpty()){
                    if (selectedStaff.size>0){
                        // The whole returned list is stored for the view model, while the display
                        // below skips any element that is not a WorkerSelect.
                        getMViewModel()?.examinePeopleLive?.value = selectedStaff as ArrayList<WorkerSelect>

                        var stringBuffer = StringBuilder()
                        selectedStaff.forEach {
                            if (it is WorkerSelect){
                                stringBuffer.append(it.userName)
                                stringBuffer.append(";")
                            }
                        }

                        // Names are joined with a trailing separator: two approvers A and B show
                        // as "A;B;".
                        findViewById<TextView>(R.id.tv_examine).text = stringBuffer.toString()
                    }
                }

            }
            116 ->{
                if (selectedStaff is ArrayList<*> && selectedStaff.isNotEmpty()){
                    if (selectedStaff.size>0){
                        // Same handling as the approver branch, but stored in copyPeopleLive and
                        // shown in the copy field.
                        getMViewModel()?.copyPeopleLive?.value = selectedStaff as ArrayList<WorkerSelect>

                        var stringBuffer = StringBuilder()
                        selectedStaff.forEach {
                            if (it is WorkerSelect){
                                stringBuffer.append(it.userName)
                                stringBuffer.append(";")
                            }
                        }

                        findViewById<TextView>(R.id.tv_copy).text = stringBuffer.toString()
                    }
                }

            }
        }

    }

    /**
     * The title bar text is supplied here; isHaveTitles and isHaveStatus return true to enable it
     * and the status area.
     */
    override fun setTitle(): String {

        return "请假申请"
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }


}
