/*
 * Shows a category list in which only the selected row expands, building a nested
 * GoodsTypeListAdapter one level deeper for that row's sonList. A click stores the row as
 * selectedPosition, rebinds all rows and passes the category id to the listener. Nested adapters
 * forward their ids through the parent's listener, so the top-level listener hears picks from any
 * depth. The level passed to setData chooses the styling and, at level 1 only, prepends an entry
 * with id -1.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsCategory

/**
 * selectedPosition -1 matches no row, so nothing is highlighted or expanded until a click. Nested
 * adapters are made with this default, so a row's children start unselected whenever it rebinds.
 */
class GoodsTypeListAdapter(private val context: Context, var selectedPosition: Int = -1) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private val goodsCategoryList = ArrayList<GoodsCategory>()
    private var selectedTypeIds = ArrayList<Int>()
    private var onTypeSelectedListener: ((Int) -> Unit)? = null
    /**
     * Set by setData: 1 marks the top list, and each nested list gets its parent's level plus one.
     */
    private var level = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoodsTypeViewHolder(
            inflater.inflate(
                R.layout.item_module_storage_room_goods_type,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemView(holder as GoodsTypeViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsCategoryList.size
    }

    private fun setItemView(holder: GoodsTypeViewHolder) {
        holder.type.text = goodsCategoryList[holder.layoutPosition].name
        if (level == 1) {
            // Only level 1 rows mark the selected row through background and tag colors.
            if (holder.layoutPosition == selectedPosition) {
                holder.itemView.setBackgroundColor(Color.WHITE)
                holder.leftTag.setBackgroundColor(-0xaf8801)
            } else {
                holder.itemView.setBackgroundColor(-0xd0d0e)
                holder.leftTag.setBackgroundColor(0)
            }
        } else {
            // Deeper levels get a tag with alpha 100 and each channel from 0 to 254, since
            // random() stays below 1; a new color is drawn on every bind.
            holder.leftTag.setBackgroundColor(
                Color.argb(
                    100,
                    (Math.random() * 255).toInt(),
                    (Math.random() * 255).toInt(),
                    (Math.random() * 255).toInt()
                )
            )
        }
        holder.type.setTextColor(if (holder.layoutPosition == selectedPosition) -0xaf8801 else -0x99999a)

        // Only the selected category shows its sub-categories in a nested list
        if (holder.layoutPosition == selectedPosition) {
            goodsCategoryList[holder.layoutPosition].sonList?.let {
                holder.typeContainer.layoutManager = LinearLayoutManager(context)
                val adapter = GoodsTypeListAdapter(context)
                holder.typeContainer.adapter = adapter
                adapter.setOnTypeSelectedListener { id ->
                    onTypeSelectedListener?.invoke(id)
                }
                // Passing level + 1 means the nested list gets no prepended entry and uses the
                // deeper styling.
                adapter.setData(it, level = level + 1)
            }
        } else {
            // Clearing both on unselected rows stops a recycled view from showing the children of
            // the category it last held.
            holder.typeContainer.layoutManager = null
            holder.typeContainer.adapter = null
        }
        holder.type.setOnClickListener {
            // notifyDataSetChanged rebinds every row, which collapses the old selection and
            // expands the new one.
            selectedPosition = holder.layoutPosition
            notifyDataSetChanged()
            // At level 1, position 0 is the prepended entry, so clicking it reports -1, and
            // dataList element i sits at position i + 1.
            onTypeSelectedListener?.invoke(goodsCategoryList[holder.layoutPosition].id)
        }
    }

    fun setData(
        dataList: List<GoodsCategory>,
        isRefresh: Boolean = true,
        level: Int = 1
    ) {
        this.level = level
        // With isRefresh false the old rows are kept and dataList is ignored; only level changes
        // before the rebind.
        if (isRefresh) {
            goodsCategoryList.clear()
            // The top level starts with an "all" entry
            if (level == 1) {
                goodsCategoryList.add(GoodsCategory(-1, name = "全部"))
            }
            goodsCategoryList.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    fun setOnTypeSelectedListener(listener: (Int) -> Unit) {
        this.onTypeSelectedListener = listener
    }

    private class GoodsTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var type: TextView = v.findViewById(R.id.type)
        var typeContainer: RecyclerView = v.findViewById(R.id.rec_type_container)
        var leftTag: View = v.findViewById(R.id.left_tag)
    }
}
