/*
 * Lists staff as checkable rows for picking. Each row shows an initial, the name, the order status
 * and org/position text, with a letter header at the start of each pingYing group. orgDataList
 * keeps everything passed to setData while dataList holds what is shown, so search can filter and
 * later restore the full set. Clicks toggle membership in selectedDataList, limited by maxNum, and
 * report the position to the listener set by setOnItemSelected; selectedData exposes the result.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.Staff

class StaffSelectedListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val inflater: LayoutInflater
    private val dataList = ArrayList<Staff>()
    /**
     * Full unfiltered set; search filters from this list, never from the shown dataList.
     */
    private val orgDataList = ArrayList<Staff>()
    private val selectedDataList = ArrayList<Staff>()
    private var itemClickListener: ((Int) -> Unit)? = null

    /**
     * Starts at 0, which blocks every new selection until setMaxNum is called.
     */
    private var maxNum = 0

    constructor(context: Context) : super() {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StaffViewHolder(
            inflater.inflate(
                R.layout.item_module_xiao_xing_staff,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as StaffViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: StaffViewHolder) {
        val name = dataList[holder.layoutPosition].name
        // The avatar text is the first character of the name.
        holder.tvText.text = name[0].toString()
        holder.tvName.text = dataList[holder.layoutPosition].name
        holder.tvStatus.text =
            if (dataList[holder.layoutPosition].orderReceiveFlag) {
                "可接单"
            } else {
                "不可接单"
            }
        holder.staffPosition.text = getStaffPositionText(dataList[holder.layoutPosition])
        holder.checkbox.isChecked = selectedDataList.contains(dataList[holder.layoutPosition])
        // A header appears on the first row and wherever pingYing differs from the row above, so
        // each run of adjacent equal values gets one header. The else branch hides it again on
        // recycled views.
        if (holder.layoutPosition == 0 || dataList[holder.layoutPosition].pingYing != dataList[holder.layoutPosition - 1].pingYing) {
            holder.typeText.text = dataList[holder.layoutPosition].pingYing
            holder.typeText.visibility = View.VISIBLE
        }else{
            holder.typeText.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // Membership is checked with List.contains, i.e. Staff equality, the same test used to
            // bind the checkbox above.
            if (!selectedDataList.contains(dataList[holder.layoutPosition])) {
                // Items already selected can still be deselected at the cap; only additions are
                // refused.
                if (selectedDataList.size >= maxNum) return@setOnClickListener
                selectedDataList.add(dataList[holder.layoutPosition])
            } else {
                selectedDataList.remove(dataList[holder.layoutPosition])
            }
            notifyItemChanged(holder.layoutPosition)
            // The listener is called after the toggle and the rebind request, with the clicked
            // position.
            itemClickListener?.let { it(holder.layoutPosition) }
        }
    }

    fun setData(list: List<Staff>, isRefresh: Boolean? = true) {
        // With isRefresh false the new items are appended to both lists instead of replacing them.
        if (isRefresh == true) {
            dataList.clear()
            orgDataList.clear()
        }
        dataList.addAll(list)
        orgDataList.addAll(list)
        notifyDataSetChanged()
    }

    val selectedData: ArrayList<Staff>
        get() = selectedDataList

    private fun getStaffPositionText(staff: Staff): String {
        // Example: orgName null and positionName "Manager" gives "/Manager", which starts with "/"
        // and so becomes "Manager".
        var text = (staff.orgName ?: "") + "/"
        text += staff.positionName ?: ""
        if (text.trim().startsWith("/")) {
            text = text.replace("/", "")
        }
        return text
    }

    fun setSelectedData(selectedData: List<Staff>) {
        // Adds to the current selection rather than replacing it.
        selectedDataList.addAll(selectedData)
        notifyDataSetChanged()
    }

    fun setOnItemSelected(listener: (Int) -> Unit) {
        this.itemClickListener = listener
    }

    class StaffViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvText: TextView = v.findViewById(R.id.tv_text)
        val tvName: TextView = v.findViewById(R.id.tv_name)
        val tvStatus: TextView = v.findViewById(R.id.tv_status)
        val staffPosition: TextView = v.findViewById(R.id.staff_position)
        val checkbox: CheckBox = v.findViewById(R.id.checkbox)
        val typeText: TextView = v.findViewById(R.id.type_text)
    }

    fun setMaxNum(num: Int) {
        maxNum = num
    }

    fun updateData(list: List<Staff>) {
        // Replaces only the shown list; orgDataList and the selection are kept, so selected staff
        // stay checked when they reappear after a search.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun search(param: String) {
        if (TextUtils.isEmpty(param)) {
            updateData(orgDataList)
            return
        }
        val list = ArrayList<Staff>()
        orgDataList.forEach {
            // Matches a case-sensitive substring of the name or, when present, of the mobile phone
            // number.
            if (it.name.contains(param) || (it.mobilePhone != null && it.mobilePhone!!.contains(
                    param
                ))
            ) {
                list.add(it)
            }
        }
        updateData(list)
    }

    /**
     * Returns the shown, possibly filtered list itself, not orgDataList.
     */
    fun getDataList(): List<Staff> {
        return dataList
    }
}
