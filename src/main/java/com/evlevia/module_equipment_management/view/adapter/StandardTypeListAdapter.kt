/*
 * Shows one row for each key of a map from an integer category to a list of Standard records, with
 * a category label and counts of qualified and unqualified records. setData copies the caller's
 * entries into dataMap and rebinds every row. Binding picks the row's key and list by position and
 * counts the list's checkFlag values. Tapping a row opens StandardListDialog with that same list,
 * the label and the current isActive flag. When the dialog is dismissed, the counts are worked out
 * again from that list.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.equipment.Standard
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.dialog.StandardListDialog

class StandardTypeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {


    val context: Context
    /**
     * Read when a row is tapped and passed to the dialog, so a change affects only dialogs opened
     * afterwards.
     */
    private var isActive: Boolean = false
    private var inflater: LayoutInflater
    /**
     * Holds its own entries but shares the ArrayList values with the caller and with any open
     * dialog, so changes to those lists show up in later counts.
     */
    private var dataMap: HashMap<Int, ArrayList<Standard>> = HashMap()


    constructor(context: Context) : super() {
        this.context = context
        this.inflater = LayoutInflater.from(context)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvUnqualified: TextView = v.findViewById(R.id.tv_unqualified)
        var tvQualified: TextView = v.findViewById(R.id.tv_qualified)
        var tvCheckTag: TextView = v.findViewById(R.id.tv_check_tag)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_standard_type, parent, false)
        return ItemViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder; the row is
        // then looked up by layoutPosition, not by position.
        setItem(holder as ItemViewHolder)
    }


    override fun getItemCount(): Int {
        return dataMap.size
    }


    @SuppressLint("SetTextI18n")
    private fun setItem(holder: ItemViewHolder) {
        // The key picks a label by index, so keys must be 0 to 5 or this throws
        // IndexOutOfBoundsException. Keys and values are listed from the same unchanged map, so
        // index i of both lists refers to the same entry, and rows follow the map's iteration
        // order.
        holder.tvCheckTag.text = listOf("", "空间", "设备", "组织", "人员", "其他")[dataMap.keys.toList()[holder.layoutPosition]]
        var standardList: ArrayList<Standard> = dataMap.values.toList()[holder.layoutPosition]
        setStandard(standardList, holder)
        holder.itemView.setOnClickListener {
            Log.i("TAG", "setItem: ${standardList}")
            StandardListDialog(context, standardList, holder.tvCheckTag.text.toString())
                    .show()
                    .setCanActive(isActive)
                    .setDismissListener {
                        // Counts again from the same list object when the dialog closes, so edits
                        // made to its items inside the dialog show up in the row.
                        setStandard(standardList, holder)
                    }
        }

    }


    /**
     * 合格不合格数量显示
     */
    @SuppressLint("SetTextI18n")
    fun setStandard(standardList: ArrayList<Standard>, holder: StandardTypeListAdapter.ItemViewHolder) {
        // Only checkFlag == 1 counts as qualified, and every other value counts as unqualified;
        // for flags [1, 0, 2] this shows 合格: 1 and 不合格: 2, and an empty list shows 0 for both.
        var unqualified = 0
        var qualified = 0
        standardList.forEach {
            if (it.checkFlag == 1) {
                qualified++
            } else {
                unqualified++
            }
        }
        holder.tvUnqualified.text = "不合格: $unqualified"
        holder.tvQualified.text = "合格: $qualified"
    }


    fun setData(data: HashMap<Int, ArrayList<Standard>>) {
        dataMap.clear()
        dataMap.putAll(data)
        // The whole map is replaced, so all rows are rebound rather than single items.
        notifyDataSetChanged()
    }


    fun setCanActive(isActive: Boolean) {
        this.isActive = isActive
        notifyDataSetChanged()
    }
}
