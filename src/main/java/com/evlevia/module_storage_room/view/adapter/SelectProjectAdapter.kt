/*
 * Lists projects, each with a checkmark icon, and tracks which are chosen in the selects list.
 * Tapping the icon adds or removes that project and rebinds only its row.
 */
package com.evlevia.module_storage_room.view.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.home.Project
import com.evlevia.module_storage_room.R

class SelectProjectAdapter : BaseQuickAdapter<Project, BaseViewHolder>(R.layout.item_storage_room) {
    var selects = ArrayList<Project>()
    override fun convert(holder: BaseViewHolder, item: Project) {
        holder.setText(R.id.tv_content_selectStore, item.name)
        val iv = holder.getView<ImageView>(R.id.checked_selectStore)
        // contains relies on Project equality, so an equal but distinct Project counts as
        // selected.
        if (selects.contains(item)){
            iv.setImageResource(R.drawable.ic_checked)
        }else{
            iv.setImageResource(R.drawable.ic_uncheck)
        }

        iv.setOnClickListener {
            // Toggles membership: a selected project is removed and an unselected one is added.
            if (selects.contains(item))  selects.remove(item) else  selects.add(item)
            notifyItemChanged(holder.layoutPosition)
        }
    }
    /**
     * Returns the live list, not a copy.
     */
    fun getSelectList():ArrayList<Project>{
        return selects
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old icons until they are
     * rebound.
     */
    fun setSelectList(list:ArrayList<Project>){
        selects.clear()
        selects.addAll(list)
    }

}
