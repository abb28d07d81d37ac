/*
 * Shows a list of Standard records, each with a description, optional target and action lines, a
 * qualified/unqualified button pair and a collapsible detail block. setData fills or extends the
 * adapter's own list and setCanActive decides whether the buttons respond. Both trigger a full
 * rebind, and setItem reads every row from the record at the holder's layout position. Tapping a
 * button writes checkFlag straight into the Standard object itself, so any other holder of that
 * object sees the change.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.equipment.Standard
import com.evlevia.module_equipment_management.R

class StandardListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * setData copies the caller's elements into this list rather than keeping the caller's list,
     * so later changes to that list do not show until setData is called again.
     */
    private var dataList: ArrayList<Standard> = ArrayList()
    /**
     * While false, setItem removes the button listeners, so the flags are read-only; it stays
     * false until setCanActive(true).
     */
    private var isActive = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_task_standard, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        setItem(holder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: ItemViewHolder) {
        val item = dataList[holder.layoutPosition]
        holder.tvStandard.text = item.description
        holder.tvDetail.text = item.description
        // A null or empty target hides the line with GONE so it takes no space. Recycled holders
        // may carry either state, so both branches set visibility explicitly.
        if (!TextUtils.isEmpty(item.target)) {
            holder.tvTarget.text = item.target
            holder.tvTarget.visibility = View.VISIBLE
        } else {
            holder.tvTarget.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(item.action)) {
            holder.tvAction.text = item.action
            holder.tvAction.visibility = View.VISIBLE
        } else {
            holder.tvAction.visibility = View.GONE
        }
        // Only a flag of exactly 1 highlights the qualified button; null, 0 or any other value
        // highlights the unqualified one, so an unchecked record shows as unqualified.
        if (item.checkFlag != null && item.checkFlag == 1) {
            holder.tvQualified.setTextColor(Color.parseColor("#6BC839"))
            holder.tvQualified.setBackgroundResource(R.drawable.corner_x3_green)
            holder.tvUnqualified.setTextColor(Color.parseColor("#666666"))
            holder.tvUnqualified.setBackgroundResource(R.drawable.border_x3_gray_one)
        } else {
            holder.tvUnqualified.setTextColor(Color.parseColor("#D55342"))
            holder.tvUnqualified.setBackgroundResource(R.drawable.corner_x3_red)
            holder.tvQualified.setTextColor(Color.parseColor("#666666"))
            holder.tvQualified.setBackgroundResource(R.drawable.border_x3_gray_one)
        }
        // Listeners are cleared in the inactive branch because a recycled holder may still carry
        // listeners from an earlier active bind.
        if (isActive) {
            holder.tvUnqualified.setOnClickListener {
                item.checkFlag = 0
                // A full rebind re-applies the button styling above from the new flag.
                notifyDataSetChanged()
            }
            holder.tvQualified.setOnClickListener {
                item.checkFlag = 1
                notifyDataSetChanged()
            }
        } else {
            holder.tvUnqualified.setOnClickListener(null)
            holder.tvQualified.setOnClickListener(null)
        }
        // Expansion state lives only in the view's visibility, not in the data. The
        // if-expression's result becomes the new visibility, and the label text and arrow icon are
        // swapped to match.
        holder.tvExpand.setOnClickListener {
            holder.groupExpand.visibility = if (holder.groupExpand.visibility == View.VISIBLE) {
                holder.tvExpand.text = "展开"
                // Relative compound drawables need API 17, so on older devices only the label text
                // changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.mipmap.icon_point_down,
                        0
                    )
                }
                View.GONE
            } else {
                holder.tvExpand.text = "收起"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.mipmap.icon_point_up,
                        0
                    )
                }
                View.VISIBLE
            }
        }
    }

    fun setData(
        dataList: List<Standard>,
        isRefresh: Boolean = true,
    ) {
        // With isRefresh false the new rows are appended: 3 existing rows plus 2 new ones gives 5.
        if (isRefresh) {
            this.dataList.clear()
        }
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setCanActive(isActive: Boolean) {
        this.isActive = isActive
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per inflated layout. cons_detail is the block shown or hidden
     * by the expand toggle.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvStandard: TextView = v.findViewById(R.id.tv_standard)
        var tvUnqualified: TextView = v.findViewById(R.id.tv_unqualified)
        var tvQualified: TextView = v.findViewById(R.id.tv_qualified)
        var tvExpand: TextView = v.findViewById(R.id.tv_expand)

        var tvDetail: TextView = v.findViewById(R.id.tv_detail)

        var tvTarget: TextView = v.findViewById(R.id.tv_target)

        var tvAction: TextView = v.findViewById(R.id.tv_action)

        var groupExpand: ConstraintLayout = v.findViewById(R.id.cons_detail)
    }

}
