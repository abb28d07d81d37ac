/*
 * Staff selection list whose checkboxes reflect a list of selected WorkerSelect objects.
 * addOrRemove toggles an item within the limit set by setSelectMax and redraws every row, and
 * getSelectList hands the result back. search only swaps the rows on show and leaves the selection
 * alone, so picks survive filtering.
 */
package com.example.module_schedule.adapter

import android.text.TextUtils
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.utils.snackBar
import com.example.module_schedule.R
import com.example.module_schedule.bean.WorkerSelect

class StaffSelectAdapter : BaseQuickAdapter<WorkerSelect, BaseViewHolder>(R.layout.item_schedule_staff_select) {
    var max: Int = 0
    var enable: Boolean = true
    /**
     * contains and remove rely on WorkerSelect's equals, so a worker object from a new load counts
     * as selected only if equals treats the two as the same.
     */
    var selectedDataList: ArrayList<WorkerSelect> = arrayListOf()
    override fun convert(holder: BaseViewHolder, item: WorkerSelect) {
        holder.setText(R.id.tv_name, item.userName)
        holder.setText(R.id.staff_position, item.orgName)
        if (item.userName != null) holder.setText(R.id.tv_text, item.userName!![0].toString())
        holder.setGone(R.id.type_text, true)
        val checkBox = holder.getView<CheckBox>(R.id.checkbox)
        if (selectedDataList != null) checkBox.isChecked = selectedDataList.contains(item)
        if (enable)
            holder.setVisible(R.id.checkbox, true)
        else
            holder.setGone(R.id.checkbox, true)
    }


    /**
     * Same filtering as StaffPlanSelectAdapter.search: an empty param shows the full list,
     * otherwise rows are kept when the name or phone contains param.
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

    fun isAdd(item: WorkerSelect): Boolean {
        return !selectedDataList.contains(item)
    }

    fun addOrRemove(item: WorkerSelect) {
        if (selectedDataList.contains(item)) {
            selectedDataList.remove(item)
        } else
            when (max) {
                0 -> {
                    selectedDataList.add(item)
                }
                1 -> {
                    selectedDataList.clear()
                    selectedDataList.add(item)
                }
                else -> {
                    if (selectedDataList.size < max) selectedDataList.add(item) else
                        "最多只能选$max".snackBar()
                }
            }
        notifyDataSetChanged()
    }

    fun setSelectMax(num: Int) {
        this.max = num
    }

    fun setEnableEdit(b: Boolean = true) {
        this.enable = b
    }

    /**
     * Returns the live list rather than a copy, so any change the caller makes also changes which
     * rows show as checked.
     */
    fun getSelectList(): ArrayList<WorkerSelect> {
        return selectedDataList
    }
}
