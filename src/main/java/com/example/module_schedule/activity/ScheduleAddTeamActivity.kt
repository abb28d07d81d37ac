/*
 * Creates or edits a team: the screen gathers a name, an optional description and a set of staff,
 * stores them in TeamViewModel's LiveData fields and asks the view model to add or update. Staff
 * come back from ScheduleStaffSelectActivity under request code 119 and are kept in selectLive as
 * one comma-separated id string. A TeamInfo passed as the teamInfo extra switches the screen to
 * edit mode, and its presence in teamInfoLive later picks update over add. The screen closes once
 * successLive fires.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.bean.TeamInfo
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.viewmodule.TeamViewModel
import kotlinx.android.synthetic.main.activity_schedule_team.*

class ScheduleAddTeamActivity : BaseActivity<TeamViewModel>() {

    val TAG = "ScheduleClassActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_team
    }

    override fun initView() {
        // Passes the current id string and the organisation id to the staff picker; its result
        // returns through onActivityResult under the same code 119.
        tv_addMan.setOnClickListener {
            val intent = Intent(this, ScheduleStaffSelectActivity::class.java)
            mViewModel?.selectLive?.value?.let { intent.putExtra("selected", it) }
            intent.putExtra("orgId", mViewModel?.orgLive?.value?.id)
            startActivityIfNeeded(intent, 119)
        }
        et_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Caps the name at 15 characters by replacing the text and moving the cursor to
                // the end. The setText call runs this watcher again, but that pass sees 15
                // characters and stops. Pasting 20 characters keeps the first 15, with the cursor
                // at 15.
                if (s.length > 15) {
                    s.subSequence(0, 15).let {
                        et_name.setText(it)
                        et_name.setSelection(it.lastIndex + 1)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        bt_sure.setOnClickListener {
            if (TextUtils.isEmpty(et_name.text)) {
                snackBar("班组名称不能为空")
                return@setOnClickListener
            }
            // selectLive holds the joined id string, so an empty string also blocks saving.
            if (mViewModel?.selectLive?.value.isNullOrEmpty()) {
                snackBar("班组人员不能为空")
                return@setOnClickListener
            }
            // The view model reads the name and description from these LiveData fields, so they
            // must be set before addTeam or updateTeam.
            mViewModel?.nameLive?.value = et_name.text.toString()
            mViewModel?.infoLive?.value = et_info.text.toString()
            showLoadingDialog()
            // Only initData sets teamInfoLive, in edit mode, so a null value here means a new
            // team.
            if (mViewModel?.teamInfoLive?.value == null) mViewModel?.addTeam() else mViewModel?.updateTeam()
        }
    }

    override fun initData() {
        // Edit mode prefills the fields and seeds selectLive, so saving without picking staff
        // again keeps the existing members.
        intent.getParcelableExtra<TeamInfo>("teamInfo")?.let {
            setToolTvTitle("编辑班组")
            et_name.setText(it.name)
            if (!TextUtils.isEmpty(it.info)) et_info.setText(it.info)
            // Counts members from the id string: "4,9,12" splits into three and shows 3 人, and a
            // string without commas counts as one.
            if (!it.personIds.isNullOrEmpty()) {
                if (it.personIds!!.contains(",")) {
                    val list = it.personIds!!.split(",")
                    tv_select_num.text = "${list.size} 人"
                } else tv_select_num.text = "1 人"
            }
            mViewModel?.selectLive?.value = it.personIds
            mViewModel?.teamInfoLive?.value = it
        }

        mViewModel?.run {
            failureMessage?.observe(this@ScheduleAddTeamActivity, {
                dismissLoadingDialog()
            })
            // Both outcomes dismiss the loading dialog shown on save, but only success closes the
            // screen, so a failed save can be retried.
            successLive?.observe(this@ScheduleAddTeamActivity, {
                dismissLoadingDialog()
                finish()
            })
        }
    }

    override fun isHaveTitles() = true

    override fun isHaveStatus() = true

    override fun setTitle() = "新建班组"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            119 -> {
                //班组人员选择返回
                val extra = data?.extras?.get("selectedStaff")
                // Joins the returned workers' userIds with commas, so ids 5, 8 and 13 become
                // "5,8,13". A result without this list, such as null data from a cancelled pick,
                // leaves the current selection unchanged.
                if (extra is ArrayList<*>) {
                    val list = extra as ArrayList<WorkerSelect>
                    tv_select_num.text = "${list.size} 人"
                    val builder = StringBuilder()
                    list.forEach { workerSelect ->
                        if (TextUtils.isEmpty(builder)) builder.append(workerSelect.userId)
                        else {
                            builder.append(",")
                            builder.append(workerSelect.userId)
                        }
                    }
                    mViewModel?.selectLive?.value = builder.toString()
                }
            }
        }
    }
}
