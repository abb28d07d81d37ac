/*
 * Shows staff rows with a name, an organisation, a first-letter avatar and an optional checkbox
 * whose state comes from a list of selected user ids. Set the ids and edit mode before the rows
 * are drawn. convert reads these fields each time a row binds, and the setters here do not redraw
 * anything.
 */
package com.example.module_schedule.adapter

import android.text.TextUtils
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.WorkerSelect

class StaffPlanSelectAdapter : BaseQuickAdapter<WorkerSelect, BaseViewHolder>(R.layout.item_schedule_staff_select) {
    var max: Int = 0
    var enable: Boolean = true
    /**
     * Holds userId values as strings. convert checks item.userId.toString() against them.
     */
    var selectedDataList: ArrayList<String> = arrayListOf()
    override fun convert(holder: BaseViewHolder, item: WorkerSelect) {
        holder.setText(R.id.tv_name, item.userName)
        holder.setText(R.id.staff_position, item.orgName)
        if (item.userName != null) holder.setText(R.id.tv_text, item.userName!![0].toString())
        holder.setGone(R.id.type_text, true)
        val checkBox = holder.getView<CheckBox>(R.id.checkbox)
        if (enable) {
            holder.setVisible(R.id.checkbox, true)
            checkBox.isChecked = false
            checkBox.isChecked = selectedDataList.contains(item.userId.toString())
        } else
            holder.setGone(R.id.checkbox, true)
    }


    /**
     * A null or empty param brings back the full list. Any other param keeps the workers whose
     * userName or userPhone contains it as a case-sensitive substring. userName must be non-null
     * here because of the !!.
     */
    fun search(param: String, orgDataList: ArrayList<WorkerSelect>) {
        if (TextUtils.isEmpty(param))
            this.setNewInstance(orgDataList)
        else {
            val list = ArrayList<WorkerSelect>()
            orgDataList.forEach { workerSelect ->
                if (workerSelect.userName!!.contains(param) || workerSelect.userPhone?.contains(param) == true) list.add(
                    workerSelect
                )
            }
            this.setNewInstance(list)
        }
    }

    fun setSelectMax(num: Int) {
        this.max = num
    }

    fun setEnableEdit(b: Boolean = true) {
        this.enable = b
    }

    /**
     * Copies the ids into the existing list instead of keeping the caller's list. Null or empty
     * input just clears the list. Rows are not redrawn, so call this before loading data or
     * refresh afterwards.
     */
    fun setSelectedIds(data: java.util.ArrayList<String>?) {
        if (data != null && data.isNotEmpty()) {
            selectedDataList.clear()
            selectedDataList.addAll(data)
        } else selectedDataList.clear()
    }

}
