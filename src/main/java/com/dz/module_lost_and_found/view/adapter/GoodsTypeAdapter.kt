/*
 * Shows a tree of goods types as nested lists. A row with children shows an arrow and holds a new
 * GoodsTypeAdapter in its own RecyclerView; a leaf row shows a checkbox instead. Every nested
 * adapter is given the parent's selectedList object, so the whole tree shares one selection.
 * Tapping a leaf clears that list, adds the leaf and fires the listener. Each child adapter's
 * listener calls its parent's, so the callback climbs up to the root adapter.
 */
package com.dz.module_lost_and_found.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.GoodsType

class GoodsTypeAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    private var inflater = LayoutInflater.from(context)
    private var goodsTypeList = ArrayList<GoodsType>()
    /**
     * Shared by reference with every nested adapter; it holds at most one type, because a leaf tap
     * clears it before adding.
     */
    private var selectedList: ArrayList<GoodsType>? = ArrayList()
    private var goodsTypeSelectedListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoodsTypeViewHolder(inflater.inflate(R.layout.item_lost_and_found_goods_type, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as GoodsTypeViewHolder)
    }

    override fun getItemCount(): Int = goodsTypeList.size

    private fun setItemViewHolder(holder: GoodsTypeViewHolder) {
        // The item is picked by layoutPosition, not the position argument; the click handler below
        // captures this same type object.
        val type = goodsTypeList[holder.layoutPosition]
        holder.tvName.text = type.name
        holder.childContainer.layoutManager = LinearLayoutManager(context)
        // A fresh child adapter is built on every bind, so lasting state sits on the GoodsType
        // objects (isExpand) and in the shared list, not in the adapters.
        val adapter = GoodsTypeAdapter(context)
        holder.childContainer.adapter = adapter
        // The child gets this same list object, not a copy, so a pick made deep in the tree shows
        // up here too.
        selectedList?.let { adapter.setSelectedList(it) }
        adapter.setData(type.childList)
        adapter.setOnGoodsTypeSelectedListener {
            goodsTypeSelectedListener?.invoke()
        }

        if ((type.childList?.size ?: 0) > 0) {
            holder.ivIcon.visibility = View.VISIBLE
            holder.checkbox.visibility = View.GONE
            if (type.isExpand) {
                holder.childContainer.visibility = View.VISIBLE
                holder.ivIcon.setImageResource(R.mipmap.icon_point_down)
            } else {
                holder.childContainer.visibility = View.GONE
                holder.ivIcon.setImageResource(R.mipmap.icon_point_right)
            }
        } else {
            holder.ivIcon.visibility = View.GONE
            holder.checkbox.visibility = View.VISIBLE
        }
        // contains uses GoodsType equality; the flag is set on every row, though only leaf rows
        // show the checkbox.
        holder.checkbox.isChecked = selectedList?.contains(type) == true
        holder.tvName.setOnClickListener {
            if ((type.childList?.size ?: 0) > 0) {
                // Expansion is stored on the data object itself, so it survives rebinding and
                // scrolling.
                type.isExpand = !type.isExpand
                if (type.isExpand) {
                    holder.childContainer.visibility = View.VISIBLE
                    holder.ivIcon.setImageResource(R.mipmap.icon_point_down)
                } else {
                    holder.childContainer.visibility = View.GONE
                    holder.ivIcon.setImageResource(R.mipmap.icon_point_right)
                }
            } else {
                selectedList?.clear()
                selectedList?.add(type)
                goodsTypeSelectedListener?.invoke()
            }
        }
    }

    fun setData(dataList: ArrayList<GoodsType>) {
        goodsTypeList.clear()
        goodsTypeList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnGoodsTypeSelectedListener(listener: () -> Unit) {
        this.goodsTypeSelectedListener = listener
    }

    /**
     * Private, but setItemViewHolder can call it on child adapters because Kotlin privacy is per
     * class.
     */
    private fun setSelectedList(selectedList: ArrayList<GoodsType>?) {
        this.selectedList = selectedList
    }

    fun getSelectedList(): ArrayList<GoodsType> {
        // selectedList starts non-null, and the only call to setSelectedList passes a non-null
        // list, so this assertion holds.
        return selectedList!!
    }

    class GoodsTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName = v.findViewById<TextView>(R.id.tv_name)
        var ivIcon = v.findViewById<ImageView>(R.id.iv_icon)
        var childContainer = v.findViewById<RecyclerView>(R.id.child_container)
        var checkbox = v.findViewById<CheckBox>(R.id.checkbox)
    }
}
