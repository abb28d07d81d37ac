/*
 * Shows a tree of goods categories as nested lists. When a row is selected, it builds a fresh
 * child adapter one level deeper inside its own RecyclerView from the row's childList. Only the
 * top level gets a synthetic first entry with id -1. A tap selects the row, redraws this level and
 * reports the row's id through onTypeSelectedListener. Child adapters forward their ids to the
 * parent's listener, so the listener set on the top adapter hears selections from every depth.
 */
package com.dz.module_work_order.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType

class GoodsTypeListAdapter(
    private val context: Context,
    var selectedPosition: Int = -1
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    private val goodsCategoryList = ArrayList<FixType>()
    private var selectedTypeIds = ArrayList<Int>()
    private var level: Int = 1
    private var onTypeSelectedListener: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_service_type, parent, false)
        return GoodsTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemView(holder as GoodsTypeViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsCategoryList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setItemView(holder: GoodsTypeViewHolder) {
        holder.type.text = goodsCategoryList[holder.layoutPosition].name
        // At level 1 the selected row gets a white background and a blue tag, while other rows are
        // grey. Deeper levels ignore selection here and give the tag a random colour with alpha
        // 100 on every bind.
        if (level == 1) {
            if (holder.layoutPosition == selectedPosition) {
                holder.itemView.setBackgroundColor(Color.WHITE)
                holder.leftTag.setBackgroundColor(0xFF5077FF.toInt())
            } else {
                holder.itemView.setBackgroundColor(0xFFf2f2f2.toInt())
                holder.leftTag.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            holder.leftTag.setBackgroundColor(Color.argb((100), (Math.random() * 255).toInt(), (Math.random() * 255).toInt(), (Math.random() * 255).toInt()))
        }
        holder.type.setTextColor(if (holder.layoutPosition == selectedPosition) 0xFF5077FF.toInt() else 0xFF666666.toInt())
        // Rows that are not selected drop their layout manager and adapter, so a recycled holder
        // shows no stale children. The child list is rebuilt each time the selected row is bound,
        // which resets the child's own selection to -1.
        if (holder.layoutPosition == selectedPosition) {
            val goodsTypeBeans = goodsCategoryList[holder.layoutPosition].childList
            if (goodsTypeBeans != null) {
                holder.typeContainer.layoutManager = LinearLayoutManager(context)
                val adapter = GoodsTypeListAdapter(context)
                holder.typeContainer.adapter = adapter
                adapter.setOnTypeSelectedListener {
                    onTypeSelectedListener?.invoke(it)
                }
                adapter.setData(goodsTypeBeans, level = level + 1)
            }
        } else {
            holder.typeContainer.layoutManager = null
            holder.typeContainer.adapter = null
        }
        holder.type.setOnClickListener {
            selectedPosition = holder.layoutPosition
            notifyDataSetChanged()
            // A row with a null id changes the selection but reports nothing.
            onTypeSelectedListener?.let { listener ->
                goodsCategoryList[holder.layoutPosition].id?.let { listener.invoke(it) }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(dataList: List<FixType>, isRefresh: Boolean = true, level: Int = 1) {
        this.level = level
        if (isRefresh) {
            goodsCategoryList.clear()
            //第一级列表加上不限
            if (level == 1) {
                goodsCategoryList.add(FixType(-1, "全部"))
            }
            goodsCategoryList.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    fun setOnTypeSelectedListener(listener: (Int) -> Unit) {
        onTypeSelectedListener = listener
    }

    private class GoodsTypeViewHolder : RecyclerView.ViewHolder {
        var type: TextView
        var typeContainer: RecyclerView
        var leftTag: View

        constructor(v: View) : super(v) {
            type = v.findViewById(R.id.type)
            typeContainer = v.findViewById(R.id.rec_type_container)
            leftTag = v.findViewById(R.id.left_tag)
        }
    }
}
