/*
 * Lets the user pick staff for a shift on a given date, saving each pick to the server as it is
 * made instead of on a confirm button. initData reads the shift, date, limit and preselected ids
 * from the intent, then asks the view model for all workers. The workers observer seeds the view
 * model's selected-id collection and fills the list. A checkbox tap checks that collection and
 * calls add or delete behind a loading dialog; the success observers update the collection, redraw
 * and rewrite the count label, while the failure observer only hides the dialog and redraws.
 */
package com.example.module_schedule.activity

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.StaffPlanSelectAdapter
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.bean.WorkerSelect
import com.example.module_schedule.viewmodule.PlanStaffViewModule

class SchedulePlanStaffActivity : BaseActivity<PlanStaffViewModule>() {
    var staffAdapter: StaffPlanSelectAdapter? = null
    /**
     * Selection limit from the intent; 0 switches the count label to the form without a limit.
     */
    var max = 0
    var select: WorkerSelect? = null
    override fun initView() {
        // No confirm button or count label is shown, as every tap is saved straight away.
        findViewById<Button>(R.id.tv_sure).visibility = View.GONE
        findViewById<TextView>(R.id.tv_have_selected).visibility = View.GONE
        staffAdapter=StaffPlanSelectAdapter()
        findViewById<RecyclerView>(R.id.staff_container).apply {
            adapter=staffAdapter
        }
        staffAdapter?.addChildClickViewIds(R.id.checkbox)
        // The position indexes the adapter's list, which a search narrows.
        staffAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val worker = staffAdapter?.data?.get(position)
            if (worker==null){
                "选择的数据为空".snackBar()
                return@setOnItemChildClickListener
            }
            // Ids are stored as strings, so userId is converted before lookup; a null collection
            // also counts as not selected and leads to an add.
            val selectIds = getMViewModel()?.selectIdsLvie
            val b = selectIds?.contains(worker.userId.toString())

            if (b!=true){
                addPersonDateShift(worker.userId.toString())

            }else{
               delPersonDateShift(worker.userId.toString())
            }
        }
        // The full worker list from the view model is handed to the adapter for filtering by the
        // typed name; before workers load, the tap does nothing.
        findViewById<Button>(R.id.tv_search).setOnClickListener {
            staffAdapter?.let {
                val searchName =
                    findViewById<EditText>(R.id.et_search_bar).text.toString().trim()
                val workers = getMViewModel()?.workersLive?.value ?: return@setOnClickListener
                it.search(searchName, workers)

            }

        }
    }

     /**
      * The loading dialog is closed by the addSuccessLive or failureMessage observer.
      */
     fun addPersonDateShift(ids:String){
         showLoadingDialog()
         getMViewModel()?.addPersonDateShift(ids)

    }
    fun delPersonDateShift(ids:String){
        showLoadingDialog()
        getMViewModel()?.delPersonDateShift(ids)

    }


    override fun setTitle(): String {
        return "选择人员"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_staff_select
    }

    override fun initData() {

        val shiftManagerBean = intent.getParcelableExtra<ShiftManagerBean>("ShiftManagerBean")
        val date: String? = intent.getStringExtra("date")
        if (date!=null){
            getMViewModel()?.dateLvie?.value=date
            // Dates are compared as strings: sorting the pair puts the lexically smaller first,
            // which matches date order when both share the same fixed-width layout.
            var s = gety_m_d_String(System.currentTimeMillis())
            // Dates before today are read-only
            if (s!=date){
                var arrayOf = arrayOf("$s", "$date")
                arrayOf.sort()
                // A passed date that sorts first is earlier than today, so editing is turned off;
                // today or later keeps it on. This needs staffAdapter to have been created in
                // initView.
                if (arrayOf[0]==date){
                    staffAdapter?.setEnableEdit(false)

                }
            }
        }
        shiftManagerBean?.let {
            getMViewModel()?.shiftLive?.value = it
        }
        max = intent.getIntExtra("max", 0)
        staffAdapter?.setSelectMax(max)
        getMViewModel()?.getAllWorkers()
        obserableData()
    }

    fun obserableData() {
        getMViewModel()?.workersLive?.observe(this) {
            // Each time the worker list arrives, the stored selection is replaced by the ids in
            // this comma-separated extra; without the extra the collection is left as it is.
            val selectIds = intent.getStringExtra("selected")
            if ((!TextUtils.isEmpty(selectIds))) {
                val split = selectIds?.split(",")
            getMViewModel()?.selectIdsLvie?.clear()
                split?.let { it-> getMViewModel()?.selectIdsLvie?.addAll(split)}

            }
            staffAdapter?.setSelectedIds(getMViewModel()?.selectIdsLvie)
            staffAdapter?.setNewInstance(it)

        }
        // The selection collection is unchanged on failure, so redrawing shows the rows from the
        // stored selection again.
        getMViewModel()?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            staffAdapter?.notifyDataSetChanged()
        }
        getMViewModel()?.addSuccessLive?.observe(this) {
            dismissLoadingDialog()
            getMViewModel()?.selectIdsLvie?.add(it)
            staffAdapter?.setSelectedIds(getMViewModel()?.selectIdsLvie)
            staffAdapter?.notifyDataSetChanged()
            // Example: with max 5 and 3 ids selected the label reads 已选择：3/5人; with max 0 it reads
            // 已选择：3 人.
            var integer = getMViewModel()?.selectIdsLvie?.size ?: 0
            if (max > 0) {
                findViewById<TextView>(R.id.tv_have_selected).setText("已选择：" + integer + "/" + max + "人")
            } else {
                findViewById<TextView>(R.id.tv_have_selected).setText("已选择：" + integer + " 人")
            }

        }
        getMViewModel()?.delSuccessLive?.observe(this) {
            dismissLoadingDialog()
            // The emitted value is an id string, removed from the selection before the adapter
            // redraws.
            getMViewModel()?.selectIdsLvie?.remove(it)
            staffAdapter?.setSelectedIds( getMViewModel()?.selectIdsLvie )
            staffAdapter?.notifyDataSetChanged()
            var integer = getMViewModel()?.selectIdsLvie?.size ?: 0
            if (max > 0) {
                findViewById<TextView>(R.id.tv_have_selected).setText("已选择：" + integer + "/" + max + "人")
            } else {
                findViewById<TextView>(R.id.tv_have_selected).setText("已选择：" + integer + " 人")
            }
        }

    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

}
