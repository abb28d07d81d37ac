/*
 * Shows a list of fault types. Leaf entries (endFlag true) toggle in and out of a shared
 * selection. Other entries pass their position to a click callback so the caller can open the next
 * level. The caller fills the rows with setData, which copies into an internal list and redraws.
 * It may seed the selection with setSelectedFixTypeList. Each bind reads both lists to set the
 * text and the checkbox state, and to choose whether the checkbox or the arrow shows.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType

class FixTypeListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList = ArrayList<FixType>()
    var context: Context = context
    /**
     * Selected leaf types, matched by FixType equality. setData does not clear this list, so it
     * persists when the shown list changes, and the caller reads it directly.
     */
    val selectedFixTypeList = ArrayList<FixType>()

    //点击不是最后一级的列表，跳转到下级列表
    private var onItemClickListener: ((Int)->Unit)?= null

    //选择自定义的报障类型
    private var onAddTypeListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_module_work_order_fix_type, parent, false)
        return FixTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as FixTypeViewHolder)
    }

    /**
     * Uses layoutPosition, and reads it again inside the click listener, so a click acts on the
     * row's current position rather than the position at bind time.
     */
    private fun setItem(holder: FixTypeViewHolder) {
        holder.tvName.text = dataList[holder.layoutPosition].name
        holder.checkbox.isChecked = selectedFixTypeList.contains(dataList[holder.layoutPosition])
        holder.itemView.setOnClickListener {
            //点击的是最后一级列表
            if (dataList[holder.layoutPosition].endFlag == true) {
                if (selectedFixTypeList.contains(dataList[holder.layoutPosition])) {
                    selectedFixTypeList.remove(dataList[holder.layoutPosition])
                    holder.checkbox.isChecked = false
                } else {
                    selectedFixTypeList.add(dataList[holder.layoutPosition])
                    holder.checkbox.isChecked = true
                }
            } else {//点击了不是最后一级的列表
                onItemClickListener?.invoke(holder.layoutPosition)

            }
        }
        if (dataList[holder.layoutPosition].endFlag == true) {
            holder.checkbox.visibility = View.VISIBLE
            holder.iconPointRight.visibility = View.GONE
        } else {
            holder.checkbox.visibility = View.GONE
            holder.iconPointRight.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnAddTypeListener(listener: () -> Unit) {
        this.onAddTypeListener=listener
    }

    fun setData(list: ArrayList<FixType>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Replaces the selection without notifying, so visible checkboxes change only when their rows
     * are next bound.
     */
    fun setSelectedFixTypeList(list: ArrayList<FixType>) {
        selectedFixTypeList.clear()
        selectedFixTypeList.addAll(list)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.onItemClickListener = listener
    }

    class FixTypeViewHolder : RecyclerView.ViewHolder {
        lateinit var iconPointRight: ImageView
        lateinit var tvName: TextView
        lateinit var checkbox: CheckBox

        constructor(v: View) : super(v) {
            iconPointRight = v.findViewById(R.id.icon_point_right)
            tvName = v.findViewById(R.id.tv_name)
            checkbox = v.findViewById(R.id.checkbox)
        }
    }
}
