/*
 * Shows one row per key of a map from a standard type code to its Standard list. Each row shows a
 * type label and the size of that list. setData replaces the map and redraws the rows. A row click
 * calls the no-argument callback from setItemClickListence, so the listener is not told which row
 * was tapped.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.equipment.Standard
import com.evlevia.module_equipment_management.R

class TaskTypeListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    //数据集合
    private var dataMap = HashMap<Int, ArrayList<Standard>>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_task_type, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = dataMap.size

    private var fragmentType = 1

    fun setFragmentType(fragmentType: Int) {
        this.fragmentType = fragmentType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ItemViewHolder
        setItem(holder)
    }

    private fun setItem(holder: ItemViewHolder) {
        val standardType = holder.standardType
        val list = arrayListOf("", "空间", "设备", "组织", "人员", "其他")
        // The key also serves as an index into the label list, so keys must lie in 0..5: key 2
        // shows 设备, and any other value throws. Keys and values are read from the same unchanged
        // map, so one position pairs a key with its own list.
        standardType.text = list[dataMap.keys.toList()[holder.layoutPosition]]
        val standardTypeNum = holder.standardTypeNum
        // The count is the size of that key's Standard list, so a key with 4 standards shows "4".
        standardTypeNum.text = dataMap.values.toList()[holder.layoutPosition].size.toString()

        holder.itemView.setOnClickListener {
            listencer?.let {
                it()
            }
        }
    }

    fun setData(data: HashMap<Int, ArrayList<Standard>>) {
        this.dataMap.clear()
        this.dataMap.putAll(data)
        notifyDataSetChanged()
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var standardType: TextView = v.findViewById(R.id.standard_type)
        var standardTypeNum: TextView = v.findViewById(R.id.standard_type_num)
    }

    private var listencer: (() -> Unit)? = null

    fun setItemClickListence(listencer: () -> Unit) {
        this.listencer = listencer
    }
}
