/*
 * Shows GoodWarehouse names as a single-choice list of text rows and highlights the row at
 * selectedPosition. A tap on a row stores its position, passes that item to the listener from
 * setOnSelectedListener, and redraws every row so only one is highlighted. setData resets the
 * choice to the first item, while setUnClickData keeps the current index. isSelectedAble can lock
 * the choice, and then taps only show a toast.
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
import com.dz.module_base.bean.storageRoom.GoodWarehouse
import com.evlevia.module_storage_room.R

class WarehouseAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater
    private val warehouseList = ArrayList<GoodWarehouse>()
    /**
     * Index into warehouseList of the highlighted row. It starts at 0, so the first item is
     * highlighted until a tap or setData changes it.
     */
    private var selectedPosition = 0
    /**
     * Stays null until setOnSelectedListener is called. It receives the item only after
     * selectedPosition has been updated.
     */
    private var goodsWarehouseListener: ((GoodWarehouse) -> Unit)? = null
    /**
     * When false, a tap changes neither the selection nor the listener.
     */
    var isSelectedAble: Boolean = true

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The root of this layout must be a TextView, because setItemViewHolder casts itemView to
        // one.
        val view = inflater.inflate(R.layout.item_zxing_storage_room_unit, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return warehouseList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        val textView = holder.itemView as TextView
        textView.text = warehouseList[holder.layoutPosition].warehouseName

        if (selectedPosition == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            textView.setTextColor(Color.WHITE)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            textView.setTextColor(-0xcccccd)
        }

        // The click listener is set again on every bind and reads holder.layoutPosition only when
        // the click happens.
        holder.itemView.setOnClickListener {
            if (!isSelectedAble) {
                Toast.makeText(this@WarehouseAdapter.context, "您已选择商品，想要重新选择请先取消该商品", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            selectedPosition = holder.layoutPosition
            goodsWarehouseListener?.invoke(warehouseList[selectedPosition])
            // Redraws all rows so the row that was selected before goes back to the gray style.
            notifyDataSetChanged()
        }
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * The list must not be empty, because index 0 of an empty list throws.
     */
    fun getSelectedItem(): GoodWarehouse {
        return warehouseList[selectedPosition]
    }

    /**
     * Returns the first entry, whatever is selected.
     */
    fun getBaseWarehouse(): GoodWarehouse {
        return warehouseList[0]
    }

    fun setData(list: ArrayList<GoodWarehouse>) {
        // Resets the selection before the list is replaced, so a new list of 3 items starts with
        // item 0 highlighted. Neither setter notifies the adapter, so the caller must refresh it.
        selectedPosition = 0
        warehouseList.clear()
        warehouseList.addAll(list)
    }

    /**
     * selectedPosition is left as it is, so the same index stays highlighted in the new list.
     */
    fun setUnClickData(list: ArrayList<GoodWarehouse>) {
        warehouseList.clear()
        warehouseList.addAll(list)
    }

    fun setOnSelectedListener(listener: (GoodWarehouse) -> Unit) {
        this.goodsWarehouseListener = listener
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
