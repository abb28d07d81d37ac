/*
 * Lets the user pick staff from an organisation and hands the picks back to the caller. initData
 * reads orgId, the limit and preselected ids from the intent and asks the view model for workers;
 * the workers observer marks preselected workers in the adapter and shows the list. Taps only
 * change the adapter's own selection and the count label, and the confirm button returns that
 * selection as the "selectedStaff" result with RESULT_OK before finishing.
 */
package com.example.module_schedule.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.StaffSelectAdapter
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.viewmodule.StaffSelectedViewModule
import java.io.Serializable

class ScheduleStaffSelectActivity : BaseActivity<StaffSelectedViewModule>() {
    var staffAdapter: StaffSelectAdapter? = null
    var max = 0
    override fun initView() {
        staffAdapter = StaffSelectAdapter()
        findViewById<RecyclerView>(R.id.staff_container).apply {
            adapter = staffAdapter
        }
        staffAdapter?.addChildClickViewIds(R.id.checkbox)
        staffAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val worker = adapter.data.get(position) as WorkerSelect
            staffAdapter?.addOrRemove(worker)
            // The label is rebuilt from the adapter's selection after every tap; with max 4 and 2
            // picked it reads 已选择：2/4人.
            val integer = staffAdapter?.getSelectList()?.size
            if (max > 0) {
                findViewById<TextView>(R.id.tv_have_selected).setText("已选择：" + integer + "/" + max + "人")
            } else {
                findViewById<TextView>(R.id.tv_have_selected).setText("已选择：" + integer + " 人")
            }
        }
        findViewById<Button>(R.id.tv_search).setOnClickListener {
            staffAdapter?.let {
                val searchName =
                    findViewById<EditText>(R.id.et_search_bar).text.toString().trim()
                // Filtering uses the full worker list from the view model; before it loads, the
                // tap does nothing.
                getMViewModel()?.workersLive?.value?.let { workers -> it.search(searchName, workers) }

            }

        }
        findViewById<Button>(R.id.tv_sure).setOnClickListener {
            val intent = Intent()
            // Passing the list as a Serializable extra lets the caller read it back with
            // getSerializableExtra under the same key.
            intent.putExtra("selectedStaff", staffAdapter?.getSelectList() as Serializable?)
            setResult(Activity.RESULT_OK, intent)
          finish()
        }
    }

    override fun setTitle(): String {
        return "选择人员"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_staff_select
    }

    override fun initData() {
        // orgId defaults to 0 when the caller passes none.
        val orgId = intent.getLongExtra("orgId", 0)
        getMViewModel()?.orgIdLive?.value = orgId
        max = intent.getIntExtra("max", 0)
        staffAdapter?.setSelectMax(max)
        getMViewModel()?.getAllWorkers()
        obserableData()
    }

    fun obserableData() {
        getMViewModel()?.workersLive?.observe(this) {
            val selectIds = intent.getStringExtra("selected")
            if ((!TextUtils.isEmpty(selectIds))) {
                // "selected" is a comma-separated list of user ids
                val ids = selectIds!!.split(",")
                // addOrRemove toggles, so it is called only for workers whose id appears in the
                // list, marking them selected before the list is shown.
                for (item in it) {
                    if (ids.contains(item.userId.toString())) {
                        staffAdapter?.addOrRemove(item)
                    }
                }
            }
            staffAdapter?.setNewInstance(it)

        }
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

}
