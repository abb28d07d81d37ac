/*
 * Shows a list of units as single-choice chips and tracks the choice by index in selectedPosition.
 * Binding paints the chip at selectedPosition blue with white text and the others gray. A click
 * moves the selection and rebinds all rows, unless isSelectedAble is false or the unit is in
 * unClickUnitList, in which case a toast is shown instead. setData replaces the list,
 * setSelectedItem selects by id, and the getters read the current or the first unit.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.bean.storageRoom.Unit
import com.evlevia.module_storage_room.R

class UnitAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    private var unitList = arrayListOf<Unit>()
    private var unClickUnitList = arrayListOf<Unit>()

    /**
     * This index is never checked against the list size, so getSelectedItem throws if it points
     * past the end, including on an empty list.
     */
    private var selectedPosition = 0

    var isSelectedAble = true


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = inflater.inflate(R.layout.item_zxing_storage_room_unit, parent, false)
        return ServiceZoneViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return unitList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        // The inflated layout root must be a TextView, or this cast throws.
        val view = holder.itemView as TextView
        view.text = unitList[holder.layoutPosition].name
        if (selectedPosition == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            view.setTextColor(Color.WHITE)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            view.setTextColor(-0xcccccd)
        }
        holder.itemView.setOnClickListener {
            if (isSelectedAble) {
                // Membership is decided by Unit's equality.
                if (unClickUnitList.contains(unitList[holder.layoutPosition])){
                    Toast.makeText(
                        context,
                        "商品剩余量不足 1 ${unitList[holder.layoutPosition].name}",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    selectedPosition = holder.layoutPosition
                    notifyDataSetChanged()
                }
            } else {
                Toast.makeText(context, "您已选择商品，想要重新选择请先取消该商品", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun getSelectedItem(): Unit {
        return unitList[selectedPosition]
    }
    /**
     * JvmName renames these getters so they don't clash on the JVM with the getSelectedItem and
     * getBaseUnit functions.
     */
    val selectedItem: Unit @JvmName("selectedItemValue") get() = getSelectedItem()
    val baseUnit: Unit? @JvmName("baseUnitValue") get() = getBaseUnit()

    fun setSelectedItem(id: Int) {
        // forEachIndexed is inline, so return leaves setSelectedItem at the first matching id;
        // with no match the selection stays and nothing is rebound.
        unitList.forEachIndexed { index, unit ->
            if (unit.id == id) {
                selectedPosition = index
                notifyDataSetChanged()
                return
            }
        }
    }

    fun getBaseUnit(): Unit {
        // The base unit is the first in the list; this throws on an empty list.
        return unitList[0]
    }

    /**
     * position defaults to 0, while null keeps the previous selectedPosition even if the new list
     * is shorter.
     */
    fun setData(list: ArrayList<Unit>, position: Int? = 0) {
        unitList.clear()
        unitList.addAll(list)
        if (position != null) {
            selectedPosition = position
        }
        notifyDataSetChanged()
    }

    /**
     * This doesn't rebind, but the list is checked at click time, so the change applies from the
     * next tap.
     */
    fun setUnClickData(list: List<Unit>){
        unClickUnitList.clear()
        unClickUnitList.addAll(list)
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
