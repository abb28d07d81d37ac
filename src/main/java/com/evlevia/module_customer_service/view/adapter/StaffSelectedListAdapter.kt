/*
 * Lists staff for picking, with a letter header for each group, text search, and a cap on how many
 * can be chosen. orgDataList keeps everything loaded, while dataList is what is currently shown:
 * either all of it or a search result. selectedDataList holds picks by object, so selections
 * survive across searches. A click adds or removes a pick, with additions allowed only below
 * maxNum, and then reports the row index.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.Staff

class StaffSelectedListAdapter (context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemClickListener: ((Int) -> Unit)? = null


    private val dataList = arrayListOf<Staff>()
    private val orgDataList = arrayListOf<Staff>()
    private val selectedDataList = arrayListOf<Staff>()
    /**
     * Defaults to 0, which blocks every new pick until setMaxNum is called. Existing picks can
     * still be removed.
     */
    private var maxNum: Int = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StaffViewHolder {
        return StaffViewHolder(
            inflater.inflate(
                R.layout.item_module_customer_service_staff,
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

        // The avatar text is the first character of the name, so the name must be non-empty.
        holder.tvText.text = dataList[holder.layoutPosition].name[0].toString()
        holder.tvName.text = dataList[holder.layoutPosition].name

        holder.tvStatus.text =
            if (dataList[holder.layoutPosition].orderReceiveFlag) "可接单" else "不可接单"
        holder.staffPosition.text = getStaffPositionText(dataList[holder.layoutPosition])

        holder.checkbox.isChecked = selectedDataList.contains(dataList[holder.layoutPosition])

        // A header shows when the row is first or its pingYing differs from the row above. This
        // groups rows only when the list is ordered by pingYing. The read at position - 1 is
        // reached only when the position is above 0.
        if (holder.layoutPosition == 0 || dataList[holder.layoutPosition].pingYing != dataList[holder.layoutPosition - 1].pingYing) {
            holder.typeText.also {
                it.text = dataList[holder.layoutPosition].pingYing
                it.visibility = View.VISIBLE
            }
        } else {
            holder.typeText.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { v ->
            if (!selectedDataList.contains(dataList[holder.layoutPosition])) {
                if (selectedDataList.size < maxNum) {
                    selectedDataList.add(dataList[holder.layoutPosition])
                } else {
                    // At the cap the click is dropped, with no redraw and no listener call.
                    return@setOnClickListener
                }
            } else {
                selectedDataList.remove(dataList[holder.layoutPosition])
            }
            notifyItemChanged(holder.layoutPosition)
           // The index points into dataList, so after a search it refers to the filtered list, not
           // orgDataList.
           itemClickListener?.invoke(holder.layoutPosition)
        }

    }

    /**
     * Only an explicit true, which is the default, clears the lists first. false or null appends
     * to both lists.
     */
    fun setData(list: List<Staff>, isRefresh: Boolean ? = true) {
        if (isRefresh == true) {
            dataList.clear()
            orgDataList.clear()
        }
        dataList.addAll(list)
        orgDataList.addAll(list)
        notifyDataSetChanged()

    }

    fun updateData(list: List<Staff>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()

    }

    fun getDataList():List<Staff> {
        return dataList
    }

    private fun getStaffPositionText(staff: Staff): String {
        val text = (staff.orgName ?: "") + "/" + (staff.positionName ?: "")
        // Drops the separator when orgName is missing. For example, a null org and "Manager" give
        // "/Manager", which becomes "Manager", and both null give "". replace removes every "/",
        // including any inside the names.
        return if (text.trim().startsWith("/")) text.replace("/", "") else text
    }

    fun search (param:String) {
        if(TextUtils.isEmpty(param)) {
            updateData(orgDataList)
            return
        }
        // Matching is a case-sensitive substring test on name or mobilePhone. A null mobilePhone
        // never matches.
        val list = orgDataList.filter { d -> d.name.contains(param) || d.mobilePhone?.contains(param) == true  }
        updateData(list)
    }

    /**
     * Returns the live list, so changes made by the caller alter the adapter's selection.
     */
    fun getSelectedData():ArrayList<Staff> {
       return selectedDataList
    }

    fun setSelectedData(selectedData: List<Staff>) {
        // Adds to the existing picks with no cap or duplicate check.
        selectedDataList.addAll(selectedData)
        notifyDataSetChanged()
    }

    fun setOnItemSelected(listener:(Int) -> Unit) {
        itemClickListener = listener
    }

    fun setMaxNum(num: Int) {
        maxNum = num
    }

    class StaffViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvText: TextView = v.findViewById(R.id.tv_text)
        val tvName: TextView = v.findViewById(R.id.tv_name)
        val tvStatus: TextView = v.findViewById(R.id.tv_status)
        val staffPosition: TextView = v.findViewById(R.id.staff_position)
        val checkbox: CheckBox = v.findViewById(R.id.checkbox)
        val typeText: TextView = v.findViewById(R.id.type_text)
    }

}
