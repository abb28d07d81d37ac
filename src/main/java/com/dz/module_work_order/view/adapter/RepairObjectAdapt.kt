/*
 * Lists ProjectDeviceInfo items with a code, a name, a grade label and a check box, and keeps the
 * checked items in selectList. Each check change adds or removes its item and reports the new
 * selection size through listence. Check states are restored from selectList on bind, so
 * selections survive view recycling. clearChecked empties the selection and rebinds every row.
 */
package com.dz.module_work_order.view.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.bean.ProjectDeviceInfo
import com.dz.module_work_order.R

class RepairObjectAdapt : BaseQuickAdapter<ProjectDeviceInfo, BaseViewHolder>(R.layout.item_module_work_order_device) {
    var listence: ((Int) -> Unit)? = null

    /**
     * Lookups use contains and remove, so matching depends on ProjectDeviceInfo equality.
     */
    public var selectList: ArrayList<ProjectDeviceInfo> = ArrayList<ProjectDeviceInfo>()


    override fun convert(holder: BaseViewHolder, item: ProjectDeviceInfo) {
        holder.setText(R.id.tv_title, item.deviceCode).setText(R.id.tv_name, item.name)

        // The label is shown by default. Grade 0 hides it, grades 1 to 4 get fixed labels, and any
        // other value shows its number with a suffix, so grade 7 shows "7" plus the suffix.
        holder.setGone(R.id.tv_grade, false)
        when (item.grade) {
            0 -> {
                holder.setGone(R.id.tv_grade, true)
            }
            1 -> {
                holder.setText(R.id.tv_grade, "一类")
            }
            2 -> {
                holder.setText(R.id.tv_grade, "二类")
            }
            3 -> {
                holder.setText(R.id.tv_grade, "三类")
            }
            4 -> {
                holder.setText(R.id.tv_grade, "四类")
            }
            else -> {
                holder.setText(R.id.tv_grade, item.grade.toString() + "类")
            }
        }

        val check = holder.getView<CheckBox>(R.id.check)

        // The old listener is detached first; otherwise setting isChecked on a recycled box would
        // fire it and add or remove the item it was bound to before.
        check.setOnCheckedChangeListener(null)
        check.isChecked = selectList.contains(item)

        // Only the last row hides its divider. For example, with 5 items the row at position 4 has
        // no line.
        if (itemCount == holder.layoutPosition + 1) {
            holder.setGone(R.id.line, true)
        } else {
            holder.setVisible(R.id.line, true)
        }

        check.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // This guard keeps duplicates out of the selection if the box is checked again.
                if (!selectList.contains(item)) {
                    selectList.add(item)
                }
            } else {
                selectList.remove(item)
            }
            listence?.invoke(selectList.size)
        }
    }

    public fun setCheckedChangeListence(mListence: (Int) -> Unit) {
        listence = mListence
    }


    fun clearChecked() {
        selectList.clear()
        notifyDataSetChanged()
    }
}
