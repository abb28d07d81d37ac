/*
 * Shows Standard records as expandable cards, each listing its check details in a nested list with
 * qualified/unqualified buttons. update converts the Standards into ExtendStandard rows, whose
 * expanded flag survives rebinds, and opens the first row. Each bind builds a fresh
 * StandardCheckItemAdapter over the row's details. After setCanActive(true), button taps write
 * checkFlag on the detail object, redraw that nested item and recount the card's unqualified
 * label.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dz.module_database.equipment.Standard
import com.dz.module_database.equipment.StandardDetail
import com.evlevia.module_equipment_management.R

class StandardTaskAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * update replaces this list as a whole rather than changing it in place.
     */
    var dataList = arrayListOf<ExtendStandard>()
    private var isActive = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_standard_task, parent, false)
        return StandardTaskHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getItem(position: Int): ExtendStandard {
        return dataList[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StandardTaskHolder
        setItem(holder, position)
    }

    private fun setItem(holder: StandardTaskHolder, position: Int) {
        val item = getItem(position)
        // Null parts become empty strings, so code A1 with no type name and target T gives
        // "A1//T".
        holder.tvTitle.text =
            "${item.standardCode ?: ""}/${item.serviceTypeName ?: ""}/${item.target ?: ""}"
        // Counts details whose checkFlag is not 1, so null counts as unqualified: flags 1, 0 and
        // null give 2.
        holder.tvUnqualified.text = "不合格(${item.detailList.count {
            it.checkFlag != 1
        }})"
        holder.tvExpand.setOnClickListener {
            item.expanded = !item.expanded
            // Rebinds only this card; the branch below then reads the toggled flag.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
        holder.rvCheckItem.visibility = if (item.expanded) {
            holder.tvExpand.text = "收起"
            holder.tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.mipmap.icon_point_up,
                0
            )
            View.VISIBLE
        } else {
            holder.tvExpand.text = "展开"
            holder.tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.mipmap.icon_point_down,
                0
            )
            View.GONE
        }
        // A new nested adapter is built on every bind. It gets a copy of the list, but the copy
        // holds the same StandardDetail objects, so edits made through it reach item.detailList.
        val adapter = StandardCheckItemAdapter()
        holder.rvCheckItem.adapter = adapter
        adapter.setNewInstance(item.detailList.toMutableList())
        adapter.addChildClickViewIds(R.id.tv_unqualified, R.id.tv_qualified)
        adapter.setOnItemChildClickListener { a, view, vPosition ->
            if (!isActive) return@setOnItemChildClickListener
            val d = item.detailList[vPosition]
            when (view.id) {
                R.id.tv_qualified -> {
                    d.checkFlag = 1
                }
                R.id.tv_unqualified -> {
                    d.checkFlag = 0
                }
            }
            @Suppress("UNCHECKED_CAST")
            (a as BaseQuickAdapter<StandardDetail, *>).setData(vPosition, d)
            // Updates only the label, so the whole card is not rebound.
            holder.tvUnqualified.text = "不合格(${item.detailList.count {
                it.checkFlag != 1
            }})"
        }
    }

    fun update(data: List<Standard>) {
        val result = arrayListOf<ExtendStandard>()
        for (s in data) {
            // Any exception while reading the detail list is caught, and that Standard gets an
            // empty list, which shows a count of 0.
            val detailList = try {
                s.detailList
            } catch (e: Exception) {
                arrayListOf<StandardDetail>()
            }
            result.add(
                ExtendStandard(
                    standardCode = s.standardCode,
                    serviceTypeName = s.serviceTypeName,
                    target = s.target,
                    detailList = detailList
                )
            )
        }
        dataList = ArrayList(result)
        if (dataList.size > 0) {
            // Only the first card is set to expanded here; the others keep whatever expanded value
            // ExtendStandard gives them.
            dataList[0].expanded = true
        }
        notifyDataSetChanged()
    }

    fun setCanActive(isActive: Boolean) {
        this.isActive = isActive
        notifyDataSetChanged()
    }
}
