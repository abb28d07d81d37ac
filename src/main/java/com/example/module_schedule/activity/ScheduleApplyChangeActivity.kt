/*
 * Builds a shift-swap request form in which the user picks the person changing and the person
 * being changed, a date and shift for each, approvers, copy recipients and a note of up to 300
 * characters, then hands them to ApplyChangeViewModel to submit. Each person picker opens
 * ScheduleStaffSelectActivity with its own request code, and onActivityResult stores the returned
 * WorkerSelect in the ViewModel and clears that side's shift choice. Picking a date only fetches
 * shifts once that side's person is set; the results land in the side's LiveData, whose observer
 * selects the shift itself when exactly one comes back. A loading dialog is shown before each
 * ViewModel request and dismissed by the data, failure or success observers.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.viewmodule.ApplyChangeViewModel
import kotlinx.android.synthetic.main.activity_schedule_apply_change.*

class ScheduleApplyChangeActivity : BaseActivity<ApplyChangeViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_apply_change
    }

    override fun initView() {
        tv_apply_name.text = PreferenceManager.getUserName()
        bt_sure.setOnClickListener {
            commit()
        }

        // Caps the note at 300 characters. setText on an over-long text fires afterTextChanged
        // again, and that second pass sees exactly 300 characters and takes the else branch, so
        // the counter ends up reading " 300/300" either way.
        et_info.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 300) {
                    val it = s.toString().substring(0, 300)
                    et_info.setText(it)
                    // setText moves the cursor to the start, so it is placed back after the last
                    // kept character.
                    et_info.setSelection(it.lastIndex + 1)
                    tv_info_num.text = " 300/300"
                } else {
                    tv_info_num.text = " ${s.length}/300"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Request code 119 pairs with the branch in onActivityResult that sets the person
        // changing; "max" of 1 asks the picker for a single person.
        tv_change_name.setOnClickListener {
            val intent = Intent(this, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("max", 1)
            intent.putExtra("orgId", mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent, 119)
        }

        tv_change_date.setOnClickListener {
            // The date is written to the view before the person check, so it stays visible even
            // when no shift request is made; the user must pick the date again after choosing the
            // person to load shifts.
            showDateDialog {
                tv_change_date.text = it
                if (mViewModel?.changePeopleLive?.value == null) {
                    snackBar("请选择换班人")
                    return@showDateDialog
                }
                showLoadingDialog()
                // The LiveData passed in is the target for the loaded shifts, so this side's
                // results reach the shiftDataLive observer below, which dismisses the loading
                // dialog.
                mViewModel?.getShiftFromDate(it, mViewModel?.shiftDataLive!!, mViewModel?.changePeopleLive?.value?.userId!!.toString())
            }
        }

        // Lets the user choose among several shifts; the chosen index maps both to the shown name
        // and to the same position in shiftDataLive, since the name list is built in that order.
        tv_change_shift.setOnClickListener {
            if (mViewModel?.shiftDataLive?.value.isNullOrEmpty()) {
                snackBar("没有数据")
                return@setOnClickListener
            }

            val list = ArrayList<String>()
            for (data in mViewModel?.shiftDataLive?.value!!) {
                list.add(data.shiftName)
            }

            BottomDialog(this, "选择班次", list) {
                tv_change_shift.text = list[it]
                mViewModel?.selectShiftLive?.value = mViewModel?.shiftDataLive?.value!![it]
            }.show()
        }

        // Request code 118 pairs with the branch that sets the person being changed.
        tv_change_changed.setOnClickListener {
            val intent = Intent(this, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("max", 1)
            intent.putExtra("orgId", mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent, 118)
        }

        tv_changed_date.setOnClickListener {
            showDateDialog {
                tv_changed_date.text = it
                if (mViewModel?.changedPeopleLive?.value == null) {
                    snackBar("请选择被换班人")
                    return@showDateDialog
                }
                showLoadingDialog()
                // Same as the first side, but results go to changeShiftDataLive for the person
                // being changed.
                mViewModel?.getShiftFromDate(it, mViewModel?.changeShiftDataLive!!, mViewModel?.changedPeopleLive?.value?.userId!!.toString())
            }
        }

        tv_changed_shift.setOnClickListener {
            if (mViewModel?.changeShiftDataLive?.value.isNullOrEmpty()) {
                snackBar("没有数据")
                return@setOnClickListener
            }

            val list = ArrayList<String>()
            for (data in mViewModel?.changeShiftDataLive?.value!!) {
                list.add(data.shiftName)
            }

            BottomDialog(this, "选择班次", list) {
                tv_changed_shift.text = list[it]
                mViewModel?.selectChangedShiftLive?.value = mViewModel?.changeShiftDataLive?.value!![it]
            }.show()
        }

        // Approvers and copy recipients are sent without "max", so the picker may return several
        // people.
        tv_changed_examine.setOnClickListener {
            val intent = Intent(this, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("orgId", mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent, 117)
        }

        tv_changed_copy.setOnClickListener {
            val intent = Intent(this, ScheduleStaffSelectActivity::class.java)
            intent.putExtra("orgId", mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent, 116)
        }
    }

    override fun initData() {
        obserable()
    }

    private fun obserable() {
        // Dismisses the loading dialog on any failure so the form can be used again; no field is
        // reset.
        mViewModel?.failureMessage?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
        })

        // Exactly one shift for the date selects it at once; an empty, null or multi-item list
        // clears the selection and the shown text, so commit blocks until a shift is picked from
        // the bottom sheet. Setting this LiveData to null in onActivityResult also runs this
        // branch.
        mViewModel?.shiftDataLive?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
            if (it != null && it.size == 1) {
                mViewModel?.selectShiftLive?.value = it[0]
                tv_change_shift.text = it[0].shiftName
            } else {
                mViewModel?.selectShiftLive?.value = null
                tv_change_shift.text = ""
            }
        })

        mViewModel?.changeShiftDataLive?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
            if (it != null && it.size == 1) {
                mViewModel?.selectChangedShiftLive?.value = it[0]
                tv_changed_shift.text = it[0].shiftName
            } else {
                mViewModel?.selectChangedShiftLive?.value = null
                tv_changed_shift.text = ""
            }
        })

        // Reached after a successful commit: confirms with a toast and closes the form.
        mViewModel?.success?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
            ToastUtils.show("申请成功")
            finish()
        })

    }

    // Checks run in form order and the first empty field stops with its own message; copy
    // recipients and the note are optional. The text checks are followed by the ViewModel
    // selections, because a shift is only submitted through selectShiftLive and
    // selectChangedShiftLive, not through the shown text.
    fun commit() {
        if (tv_change_name.text.isNullOrEmpty()) {
            snackBar("换班人不能为空")
            return
        }
        if (tv_change_date.text.isNullOrEmpty()) {
            snackBar("换班日期不能为空")
            return
        }
        if (tv_change_shift.text.isNullOrEmpty()) {
            snackBar("换班班次不能为空")
            return
        }
        if (tv_change_changed.text.isNullOrEmpty()) {
            snackBar("被换班人不能为空")
            return
        }
        if (tv_changed_date.text.isNullOrEmpty()) {
            snackBar("被换日期不能为空")
            return
        }
        if (tv_changed_shift.text.isNullOrEmpty()) {
            snackBar("被换班次不能为空")
            return
        }
        if (tv_changed_examine.text.isNullOrEmpty()) {
            snackBar("审批人不能为空")
            return
        }

        if (mViewModel?.selectShiftLive?.value == null) {
            snackBar("换班班次不能为空")
            return
        }
        if (mViewModel?.selectChangedShiftLive?.value == null) {
            snackBar("被换班班次不能为空")
            return
        }

        // Note and both dates are copied into the ViewModel just before commit, so the ViewModel
        // holds form values only from this point on.
        mViewModel?.info = et_info.text.toString()
        mViewModel?.changeDate = tv_change_date.text.toString()
        mViewModel?.changedDate = tv_changed_date.text.toString()
        showLoadingDialog()
        mViewModel?.commit()
    }

    // Opens a date-only picker and passes a year-month-day string to the callback. Month and day
    // are padded to two digits: a month of 3 and a day of 7 give "<year>-03-07", with the year
    // left as picked.
    fun showDateDialog(listence: (String) -> Unit) {
        MinuteSelectedDialog(this, isShowTime = false).show().setOnSureClickListener { s1, s2, s3, s4, s5 ->
            // Each picked field ends with a unit character that is dropped here
            val year = s1.substring(0, s1.length - 1).toString()
            val month = s2.substring(0, s2.length - 1).toString()
            val day = s3.substring(0, s3.length - 1).toString()
            val hour = s4.substring(0, s4.length - 1).toString()
            val minute = s5.substring(0, s5.length - 1).toString()

            val dayss = if (day.length == 1) {
                "0$day"
            } else {
                day
            }

            val monthss = if (month.length == 1) {
                "0$month"
            } else {
                month
            }

            val houess = if (hour.length == 1) {
                "0$hour"
            } else {
                hour
            }

            val minutes = if (minute.length == 1) {
                "0$minute"
            } else {
                minute
            }

            val timeStart =
                year + "-" + monthss + "-" + dayss
            listence(timeStart)
        }
    }

    // The result is read from the "selectedStaff" extra whatever resultCode is; a cancelled picker
    // usually returns no data, so result is null and no branch changes anything.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = data?.extras?.get("selectedStaff")
        when (requestCode) {
            // Only the first person is used. The old shift list and selection are cleared because
            // they belonged to the previous person; the date text is kept, but shifts must be
            // fetched again by picking a date.
            119 -> {
                if (result is ArrayList<*>) {
                    if (!result.isNullOrEmpty()) {
                        val it = result[0]
                        if (it is WorkerSelect) {
                            mViewModel?.changePeopleLive?.value = it
                            tv_change_name.text = it.userName
                            mViewModel?.shiftDataLive?.value = null
                            mViewModel?.selectShiftLive?.value = null
                            tv_change_shift.text = ""
                        }
                    }
                }
            }

            // Same reset as for request code 119, applied to the person being changed and their
            // shift fields.
            118 -> {
                if (result is ArrayList<*>) {
                    if (!result.isNullOrEmpty()) {
                        val it = result[0]
                        if (it is WorkerSelect) {
                            tv_change_changed.text = it.userName
                            mViewModel?.changedPeopleLive?.value = it
                            mViewModel?.changeShiftDataLive?.value = null
                            mViewModel?.selectChangedShiftLive?.value = null
                            tv_changed_shift.text = ""
                        }
                    }
                }
            }

            // Approvers are stored as a whole list, and their names are joined with a trailing
            // ";", so A and B show as "A;B;".
            117 -> {
                if (result is ArrayList<*>) {
                    if (!result.isNullOrEmpty()) {
                        val list = result as ArrayList<WorkerSelect>
                        if (list.size > 0) {
                            mViewModel?.examinePeopleLive?.value = list
                            tv_changed_examine.text =
                                StringBuilder().apply {
                                    for (record in list) {
                                        if (record is WorkerSelect) {
                                            this.append(record.userName).append(";")
                                        }
                                    }
                                }.toString()
                        }
                    }
                }
            }

            // Copy recipients follow the same rules as the approvers; commit does not require this
            // field.
            116 -> {
                if (result is ArrayList<*>) {
                    if (!result.isNullOrEmpty()) {
                        val list = result as ArrayList<WorkerSelect>
                        if (list.size > 0) {
                            mViewModel?.copyPeopleLive?.value = list
                            tv_changed_copy.text =
                                StringBuilder().apply {
                                    for (record in list) {
                                        if (record is WorkerSelect) {
                                            this.append(record.userName).append(";")
                                        }
                                    }
                                }.toString()
                        }
                    }
                }
            }
        }

    }

    // Text shown as the screen title.
    override fun setTitle(): String? {
        return "换班申请"
    }

    // Both flags return true, so the base activity shows its status area and title bar here.
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

}
