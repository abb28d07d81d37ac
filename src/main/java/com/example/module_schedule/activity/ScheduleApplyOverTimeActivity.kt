/*
 * Collects an overtime request form. The applicant's name comes from preferences. The person,
 * approvers and copy recipients are picked in ScheduleStaffSelectActivity, the dates come from a
 * minute picker, and the shift comes from a list the view model fetches. Each picker writes both
 * its visible TextView and the matching view model state, and commit() validates only the
 * TextViews before copying the reason text into the view model. Request codes 119, 117 and 116 tie
 * each launched picker to its branch in onActivityResult, and the loading dialogs shown before
 * view model calls are dismissed by the observers registered in initData.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.viewmodule.ApplyOvertimeViewModel

class ScheduleApplyOverTimeActivity : BaseActivity<ApplyOvertimeViewModel>() {
    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "加班申请"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_overtime
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_apply_name).text = PreferenceManager.getUserName()
        findViewById<Button>(R.id.bt_sure).setOnClickListener { commit() }
        // The reason field is capped at 300 characters here rather than by the layout, and the
        // counter label shows the current length out of 300.
        val text = findViewById<EditText>(R.id.et_info_levea)
        text.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // On overflow the text is cut back to its first 300 characters, so pasting 320
                // characters leaves 300, puts the cursor at index 300 and shows " 300/300". The
                // setText call fires afterTextChanged again, which then takes the else branch
                // because the length is now exactly 300.
                if(p0?.length!! > 300){
                    val sub = p0.subSequence(0, 300)
                    findViewById<EditText>(R.id.et_info_levea).setText(sub)
                    findViewById<EditText>(R.id.et_info_levea).setSelection(sub.lastIndex+1)
                    findViewById<TextView>(R.id.tv_info_levea_num).text = " 300/300"
                }else{
                    findViewById<TextView>(R.id.tv_info_levea_num).text = " ${p0.length}/300"
                }
            }

        })
        findViewById<TextView>(R.id.tv_leave_name).setOnClickListener {
            // The max extra of 1 is passed only for this picker, and its result returns under
            // request code 119, where only the first entry is read.
            val intent1 = Intent(this,ScheduleStaffSelectActivity::class.java)
            intent1.putExtra("max",1)
            intent1.putExtra("orgId",mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent1,119)
        }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showDateDialog {
                mViewModel?.startTime = it
                findViewById<TextView>(R.id.tv_start_time).text = it
            }
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            showDateDialog {
                mViewModel?.endTime = it
                findViewById<TextView>(R.id.tv_end_time).text = it
            }
        }
        // A shift lookup needs the start time, end time and selected person already held in the
        // view model, and each missing value stops with a snackbar before any loading dialog
        // appears.
        findViewById<TextView>(R.id.tv_level_shift).setOnClickListener {
            if(mViewModel?.startTime.isNullOrEmpty()){
                snackBar("开始时间不能为空")
                return@setOnClickListener
            }
            if(mViewModel?.endTime.isNullOrEmpty()){
                snackBar("结束时间不能为空")
                return@setOnClickListener
            }
            if(mViewModel?.endTime.isNullOrEmpty()){
                snackBar("结束时间不能为空")
                return@setOnClickListener
            }
            if(mViewModel?.selectPeople?.value == null){
                snackBar("请假人不能为空")
                return@setOnClickListener
            }
            showLoadingDialog()
            mViewModel?.let {
                // Shifts are requested by the selected person's userId as a string, and the
                // loading dialog is closed by the shiftLive or failureMessage observer in
                // initData.
                it.getShiftFromDate(mViewModel?.selectPeople?.value!!.userId.toString())
            }
        }
        // No max extra is passed here, and every returned entry is kept under request code 117.
        findViewById<TextView>(R.id.tv_examine).setOnClickListener {
            val intent = Intent(this,ScheduleStaffSelectActivity::class.java)
            intent.putExtra("orgId",mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent,117)
        }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val intent = Intent(this@ScheduleApplyOverTimeActivity,ScheduleStaffSelectActivity::class.java)
            intent.putExtra("orgId",mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent,116)
        }
    }

    override fun initData() {
        // Each shift becomes a label such as "Name(08:00~17:00)". The picked index serves both the
        // label list and the original shift list, which stay aligned because they are built in the
        // same order.
        mViewModel?.shiftLive?.observe(this, Observer {
            dismissLoadingDialog()
            val shiftList = arrayListOf<String>()
            for(shift in it){
                shiftList.add("${shift.shiftName}(${getFotmatDate(shift.workStartTime)}~${getFotmatDate(shift.workEndTime)})")
            }
            BottomDialog(this,"选择班次", shiftList){ index ->
                findViewById<TextView>(R.id.tv_level_shift).text = shiftList[index]
                mViewModel?.selectShiftLive?.value = it[index]
            }.show()
        })
        // A failure only closes the loading dialog, leaving the form as filled in so it can be
        // retried.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })
        // A successful commit shows a toast and closes the form.
        mViewModel?.success?.observe(this, Observer {
            dismissLoadingDialog()
            ToastUtils.show("申请成功")
            finish()
        })
    }
    /**
     * Only a three-part time loses its seconds, so "08:30:00" becomes "08:30", while "08:30" or
     * text without a colon is returned unchanged.
     */
    fun getFotmatDate(s:String):String{
        if(s.contains(":")){
            val arr = s.split(":")
            if(arr.size == 3){
                return "${arr[0]}:${arr[1]}"
            }
        }
        return s
    }
    /**
     * 验证提交
     */
    fun commit(){
        // Validation reads the displayed TextViews, not view model fields, and stops at the first
        // empty one in screen order.
        if(findViewById<TextView>(R.id.tv_leave_name).text.isNullOrEmpty()){
            snackBar("请假人不能为空")
            return
        }
        if(findViewById<TextView>(R.id.tv_start_time).text.isNullOrEmpty()){
            snackBar("开始时间不能为空")
            return
        }
        if(findViewById<TextView>(R.id.tv_end_time).text.isNullOrEmpty()){
            snackBar("结束时间不能为空")
            return
        }
        if(findViewById<TextView>(R.id.tv_level_shift).text.isNullOrEmpty()){
            snackBar("请假班次不能为空")
            return
        }
        if(findViewById<EditText>(R.id.et_info_levea).text.isNullOrEmpty()){
            snackBar("请假事由不能为空")
            return
        }
        if(findViewById<TextView>(R.id.tv_examine).text.isNullOrEmpty()){
            snackBar("审批人不能为空")
            return
        }
        // info is set only after every check passes, and it is already limited to 300 characters
        // by the text watcher.
        mViewModel?.info = findViewById<EditText>(R.id.et_info_levea).text.toString()
        showLoadingDialog()
        mViewModel?.commit()
    }
    /**
     * 选择日期，以 yyyy-MM-dd 形式回调
     */
    fun showDateDialog(listence: (String) -> Unit){
        // Each picker value arrives with a one-character suffix that is cut off, and single-digit
        // parts are zero-padded. For example, month "3" plus suffix becomes "03", and day "7"
        // becomes "07", giving "year-03-07" to the callback.
        MinuteSelectedDialog(this, 0, null, 0, 0,false).show().setOnSureClickListener{ year, month, day, hour, minute ->
            val yearStr = year.subSequence(0,year.length-1).toString()
            val monthStr = month.subSequence(0,month.length-1).toString()
            val dayStr = day.subSequence(0,day.length-1).toString()
            val hourStr = hour.subSequence(0,hour.length-1).toString()
            val minuteStr = minute.subSequence(0,minute.length-1).toString()
            val day1 = if(dayStr.length == 1){"0$dayStr"}else{dayStr}
            val month1 = if(monthStr.length == 1){"0$monthStr"}else{monthStr}
            val hour1 = if(hourStr.length == 1){"0$hourStr"}else{hourStr}
            val minute1 = if(minuteStr.length == 1){"0$minuteStr"}else{minuteStr}
            val date = "$yearStr-$month1-$day1"
            listence(date)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code reads the same "selectedStaff" extra, so a cancelled picker, a
        // missing extra or a non-list value leaves the form unchanged.
        val list = data?.extras?.get("selectedStaff")
        when(requestCode){
            119->{
                // Only the first element is used, and only if it is a WorkerSelect, so the view
                // model and label always hold one person.
                if(list is ArrayList<*>){
                    if(list.isNotEmpty() && list.size > 0){
                        val select = list[0]
                        if(select is WorkerSelect){
                            mViewModel?.selectPeople?.value = select
                            findViewById<TextView>(R.id.tv_leave_name).text = select.userName
                        }
                    }
                }
            }
            117->{
                if(list is ArrayList<*>){
                    if(list.isNotEmpty() && list.size > 0){
                        // The whole list is stored in the view model, while the label joins the
                        // names with each followed by ";", so approvers A and B show "A;B;".
                        mViewModel?.examinePeopleLive?.value = list as ArrayList<WorkerSelect>?
                        val result = StringBuilder()
                        for(po in list){
                            if(po is WorkerSelect){
                                result.append(po.userName)
                                result.append(";")
                            }
                        }
                        findViewById<TextView>(R.id.tv_examine).text = result.toString()
                    }
                }
            }
            116->{
                if(list is ArrayList<*>){
                    if(list.isNotEmpty() && list.size > 0){
                        // Copy recipients follow the same rule as approvers: the full list goes to
                        // copyPeopleLive and the label shows the semicolon-joined names.
                        mViewModel?.copyPeopleLive?.value = list as ArrayList<WorkerSelect>?
                        val result = StringBuilder()
                        for(po in list){
                            if(po is WorkerSelect){
                                result.append(po.userName)
                                result.append(";")
                            }
                        }
                        findViewById<TextView>(R.id.tv_copy).text = result.toString()
                    }
                }
            }
        }
    }
}
