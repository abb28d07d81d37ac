/*
 * Each StandardExpandBean row shows categoryDetailName as a tappable header with a nested
 * RecyclerView below it. The nested list is filled from item.descs through a
 * SuperviorExpandAdapter. Tapping the header shows the nested list or hides it.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.StandardExpandBean

class SuperviorStandardAdapter :
    BaseQuickAdapter<StandardExpandBean, BaseViewHolder>(R.layout.item_superviordetail_standard) {
    override fun convert(holder: BaseViewHolder, item: StandardExpandBean) {
        holder.setText(R.id.tv_standad_select, item.categoryDetailName)
        val recycler_standard_expand = holder.getView<RecyclerView>(R.id.recycler_standard_expand)
        // A new nested adapter is made on every bind, so a recycled row never shows the descs of a
        // previous item.
        val adapter = SuperviorExpandAdapter()
        recycler_standard_expand.adapter = adapter
        adapter.setNewInstance(item.descs)
        val btn_standard_select = holder.getView<TextView>(R.id.tv_standad_select)
        btn_standard_select.setOnClickListener {
            // Decides from the current visibility: a GONE list becomes visible, and any other
            // state, including INVISIBLE, becomes GONE.
            if (recycler_standard_expand.visibility == View.GONE) {
                holder.setVisible(R.id.recycler_standard_expand, true)
            } else {
                holder.setGone(R.id.recycler_standard_expand, true)
            }
        }

    }

}
