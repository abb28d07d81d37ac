/*
 * Shows staff members as rows that the user can tick, up to a set maximum, with an optional letter
 * header per group and a search by name or phone. setData fills both the shown list and a kept
 * full list. search filters the full list and pushes the result into the shown list through
 * updateData, so the full list survives filtering. Ticks live in their own list and are checked
 * again on every bind, so they persist across searches. Each tap toggles a tick, redraws that row,
 * then reports its position to the listener from setOnItemSelected.
 */
package com.dz.module_work_order.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff

class StaffSelectedListAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Rows currently shown; updateData replaces them wholesale during search.
     */
    val dataList = ArrayList<Staff>()
    /**
     * Full list as built by setData; search always filters this, never the shown rows.
     */
    private val orgDataList = ArrayList<Staff>()
    /**
     * Ticked staff, matched to rows with contains, so membership depends on how Staff compares for
     * equality.
     */
    private val selectedDataList = ArrayList<Staff>()
    private var itemClickListener: ((Int) -> Unit)? = null
    /**
     * A tap that would tick beyond this count does nothing; it starts at 0, so setMaxNum must be
     * called before any row can be ticked.
     */
    private var maxNum = 0

    private var isShowTypeTag = true

    /**
     * Returns the live list itself, so changes made by the caller alter the ticks the adapter
     * shows.
     */
    val selectedData: ArrayList<Staff>
        get() = selectedDataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_module_work_order_staff_new, parent, false)
        return StaffViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as StaffViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("SetTextI18n")
    private fun setItem(holder: StaffViewHolder) {
        // Uses the first character of the name as a badge letter, so the name must not be empty.
        holder.tvText.text = dataList[holder.layoutPosition].name[0].toString()
        holder.tvName.text = dataList[holder.layoutPosition].name
        // The flag is force-unwrapped, so a null orderReceiveFlag throws during binding.
        holder.tvStatus.text =
            if (dataList[holder.layoutPosition].orderReceiveFlag!!) "可接单" else "不可接单"
        holder.staffPosition.text = getStaffPositionText(dataList[holder.layoutPosition])
        holder.checkbox.isChecked = selectedDataList.contains(dataList[holder.layoutPosition])

        // Show the initial-letter header only on the first item of each letter group
        if (isShowTypeTag) {
            // For pingYing values A, A, B the header shows on rows 0 and 2; if the list is not
            // grouped by pingYing, one letter heads several runs.
            if (holder.layoutPosition == 0 || !dataList[holder.layoutPosition].pingYing.equals(
                    dataList[holder.layoutPosition - 1].pingYing
                )
            ) {
                holder.typeText.text = dataList[holder.layoutPosition].pingYing
                holder.typeText.visibility = View.VISIBLE
            } else {
                holder.typeText.visibility = View.GONE
            }

        } else {
            holder.typeText.visibility = View.GONE
        }

        // The position is read at tap time from layoutPosition, so the listener stays correct
        // after rows move.
        holder.itemView.setOnClickListener {
            if (!selectedDataList.contains(dataList[holder.layoutPosition])) {
                // With maxNum 3 and three ticked, tapping a fourth row returns early with no
                // redraw and no callback; unticking is still allowed.
                if (selectedDataList.size >= maxNum) return@setOnClickListener
                selectedDataList.add(dataList[holder.layoutPosition])
            } else {
                selectedDataList.remove(dataList[holder.layoutPosition])
            }
            notifyItemChanged(holder.layoutPosition)
            itemClickListener?.invoke(holder.layoutPosition)
        }

    }

    /**
     * Only true clears; false or null appends the new staff after the existing rows in both lists.
     */
    fun setData(list: List<Staff>, isRefresh: Boolean? = true) {
        if (isRefresh == true) {
            dataList.clear()
            orgDataList.clear()
        }
        dataList.addAll(list)
        orgDataList.addAll(list)
        notifyDataSetChanged()
    }

    // Builds "org/position"; when the org name is missing the separator is dropped
    private fun getStaffPositionText(staff: Staff): String {
        val text = "${staff.orgName ?: ""}/${staff.positionName ?: ""}"
        // Examples: null org with "Manager" gives "/Manager", then "Manager"; both null gives "";
        // replace drops every slash, not just the leading one.
        return if (text.trim().startsWith("/")) text.replace("/", "") else text
    }

    /**
     * Adds without clearing and without checking maxNum, so repeated calls can add the same staff
     * twice.
     */
    fun setSelectedData(selectedData: List<Staff>) {
        selectedDataList.addAll(selectedData)
        notifyDataSetChanged()
    }

    class StaffViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvText: TextView = v.findViewById(R.id.tv_text)
        val tvName: TextView = v.findViewById(R.id.tv_name)
        val tvStatus: TextView = v.findViewById(R.id.tv_status)
        val staffPosition: TextView = v.findViewById(R.id.staff_position)
        val checkbox: CheckBox = v.findViewById(R.id.checkbox)
        val typeText: TextView = v.findViewById(R.id.type_text)
    }

    fun setOnItemSelected(listener: (Int) -> Unit) {
        this.itemClickListener = listener
    }

    fun setMaxNum(num: Int) {
        maxNum = num
    }

    /**
     * Replaces only the shown rows; the full list is left as it is.
     */
    fun updateData(list: List<Staff>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    // Filters the original list by name or mobile phone
    fun search(param: String) {
        if (TextUtils.isEmpty(param)) {
            updateData(orgDataList)
            return
        }
        val list = ArrayList<Staff>()
        orgDataList.forEach {
            // Case-sensitive substring match; a null phone counts as no match.
            if (it.name.contains(param) || it.mobilePhone?.contains(param) == true) {
                list.add(it)
            }
        }
        updateData(list)
    }

    /**
     * Takes effect on the next bind, since no redraw is requested here.
     */
    fun setIsShowTypeTag(isShowTypeTag: Boolean) {
        this.isShowTypeTag = isShowTypeTag
    }

}
