/*
 * Shows a category tree as nested RecyclerViews: each row hosts another GoodsTypeAdapter for its
 * sonList, recursing as deep as the data goes. Every nested adapter receives the parent's
 * selectedList object itself, so all levels share one list, and the click handlers keep it to a
 * single entry. Each nested adapter forwards its selection callback to its parent's listener, so a
 * pick at any depth reaches the top-level listener. Expansion state lives on each GoodsCategory in
 * isExpand, so it survives rebinding.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsCategory

class GoodsTypeAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var goodsTypeList = ArrayList<GoodsCategory>()
    /**
     * Public so a parent can pass in its own instance; clicks clear and refill it in place rather
     * than reassigning it, which keeps every level pointing at the same list.
     */
    var selectedList = ArrayList<GoodsCategory>()
    /**
     * The callback carries no arguments, so the chosen category is only available through
     * selectedList.
     */
    private var goodsTypeSelectedListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoodsTypeViewHolder(
            inflater.inflate(
                R.layout.item_module_storage_room_goods_type_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as GoodsTypeViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsTypeList.size
    }

    private fun setItemViewHolder(holder: GoodsTypeViewHolder) {
        // The category is picked by layoutPosition at bind time; the click handlers below capture
        // this goodsCategory rather than re-reading the position.
        val goodsCategory = goodsTypeList[holder.layoutPosition]
        holder.tvName.text = goodsCategory.name

        // A fresh layout manager and child adapter are built on every bind, so nothing from a
        // recycled row's previous category carries over into the nested list.
        holder.childContainer.layoutManager = LinearLayoutManager(context)
        val adapter = GoodsTypeAdapter(context)
        holder.childContainer.adapter = adapter
        // Assigning the reference, not a copy, makes the child's clear and add calls act on this
        // same list.
        selectedList?.let { adapter.selectedList = it }
        goodsCategory.sonList?.let { adapter.setData(it) }
        // Chains the callback upward: a selection three levels deep fires the child's listener,
        // which fires this adapter's listener, and so on to the root.
        adapter.setOnGoodsTypeSelectedListener {
            goodsTypeSelectedListener?.invoke()
        }

        // A category counts as expandable only when sonList is non-null and non-empty; an empty
        // list shows no arrow and behaves as a leaf on click.
        if (goodsCategory.sonList != null && goodsCategory.sonList!!.size > 0) {
            holder.ivIcon.visibility = View.VISIBLE
            if (goodsCategory.isExpand) {
                holder.childContainer.visibility = View.VISIBLE
                holder.ivIcon.setImageResource(R.mipmap.icon_point_down)
            } else {
                holder.childContainer.visibility = View.GONE
                holder.ivIcon.setImageResource(R.mipmap.icon_point_right)
            }
        } else {
            holder.ivIcon.visibility = View.GONE
        }
        // Checked state comes from membership in the shared list, compared with GoodsCategory's
        // equality.
        holder.checkbox.isChecked = selectedList?.contains(goodsCategory)?:false
        holder.tvName.setOnClickListener {
            // Categories with children toggle expansion; leaf categories are selected
            if (goodsCategory.sonList != null && goodsCategory.sonList!!.size > 0) {
                // Flipping the flag on the model instead of notifying keeps the row from rebinding
                // and recreating its child adapter; the next bind reads isExpand and restores the
                // same state.
                goodsCategory.isExpand = !goodsCategory.isExpand
                if (goodsCategory.isExpand) {
                    holder.childContainer.visibility = View.VISIBLE
                    holder.ivIcon.setImageResource(R.mipmap.icon_point_down)
                } else {
                    holder.childContainer.visibility = View.GONE
                    holder.ivIcon.setImageResource(R.mipmap.icon_point_right)
                }
            } else {
                // Clearing before adding keeps single selection across the whole tree, since every
                // level shares this list.
                selectedList?.clear()
                selectedList?.add(goodsCategory)
                goodsTypeSelectedListener?.invoke()
            }
        }
        // Checkbox clicks select even a category that has children, unlike clicks on the name.
        holder.checkbox.setOnClickListener {
            selectedList?.clear()
            selectedList?.add(goodsCategory)
            goodsTypeSelectedListener?.invoke()
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to dataList do not show
     * until setData is called again.
     */
    fun setData(dataList: ArrayList<GoodsCategory>) {
        goodsTypeList.clear()
        goodsTypeList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnGoodsTypeSelectedListener(listener: () -> Unit) {
        goodsTypeSelectedListener = listener
    }

    class GoodsTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var ivIcon: ImageView = v.findViewById(R.id.iv_icon)
        var childContainer: RecyclerView = v.findViewById(R.id.child_container)
        var checkbox: CheckBox = v.findViewById(R.id.checkbox)
    }
}
