/*
 * Shows an organization tree as a flat list: expanding a node inserts its direct children right
 * after it, and collapsing removes its whole visible subtree. No expanded flag is stored, so a
 * node counts as expanded when its first child is in the adapter data. The shared `list` is filled
 * by getAllInfo and must be cleared before each collapse. Checking a row's checkbox passes that
 * row's item to `listener`.
 */
package com.example.module_schedule.adapter

import android.widget.CheckBox
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.OrganizationInfo

class TreeListAdapter : BaseQuickAdapter<OrganizationInfo, BaseViewHolder>(R.layout.item_tree_list) {

    var listener: ((info: OrganizationInfo) -> Unit)? = null
    val list = ArrayList<OrganizationInfo>()

    override fun convert(holder: BaseViewHolder, item: OrganizationInfo) {
        holder.setText(R.id.tv_name_tree, item.name)
        // The arrow points down when the first child is present in `data`, and right otherwise.
        if (item.children?.isNotEmpty() == true) {
            holder.setGone(R.id.im_right, false)
            holder.setImageResource(
                R.id.im_right,
                if (data.contains(item.children!![0])) R.mipmap.icon_point_bottom else R.mipmap.icon_point_right
            )
        } else {
            holder.setGone(R.id.im_right, true)
        }
        val ll_content_tree = holder.getView<LinearLayout>(R.id.ll_content_tree)
        val checkBox = holder.getView<CheckBox>(R.id.checkBox)
        ll_content_tree.apply {
            setOnClickListener {
                if (item.children?.isNotEmpty() == true) {
                    // Expanded when the first child is already shown: collapse the whole subtree
                    if (data.contains(item.children!![0])) {
                        list.clear()
                        getAllInfo(item)
                        // With A expanded to B and B expanded to C, the data is [A,B,C];
                        // collapsing A collects [B,C] and removes both, so deeper rows disappear
                        // as well.
                        data.removeAll(list)
                        holder.setImageResource(R.id.im_right, R.mipmap.icon_point_right)
                    } else {
                        // Only direct children are inserted, so grandchildren stay hidden until
                        // their own parent is expanded.
                        data.addAll(holder.adapterPosition + 1, item.children!!)
                        holder.setImageResource(R.id.im_right, R.mipmap.icon_point_bottom)
                    }
                    notifyDataSetChanged()
                }
            }
        }
        checkBox.apply {
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    listener?.let {
                        it(item)
                    }
                }
            }
        }
    }

    fun setSelectListence(listener: ((info: OrganizationInfo) -> Unit)) {
        this.listener = listener
    }

    // Collects all descendants of the given node into list
    fun getAllInfo(info: OrganizationInfo) {
        if (info.children?.isNotEmpty() == true) {
            list.addAll(info.children!!)
            for (e in info.children!!) {
                getAllInfo(e);
            }
        }

    }
}
