/*
 * Renders project chips like the warehouse filter does, but keeps the selection as project ids in
 * selects rather than on the items. A chip is blue when its id is in selects. When more is set,
 * position 5 shows "更多".
 */
package com.evlevia.module_storage_room.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_database.home.Project
import com.evlevia.module_storage_room.R

class FilterProjectAdapter : BaseQuickAdapter<Project, BaseViewHolder>(R.layout.item_storage_room_filter) {
    val selects = arrayListOf<Int>()
    var more = false
    override fun convert(holder: BaseViewHolder, item: Project) {
        val textView = holder.getView<TextView>(R.id.tv_name_filter)
        textView.text = item.name
        if (isCheck(item)) {
            textView.setBackgroundResource(R.drawable.stroke_blue_x5)
        } else {
            textView.setBackgroundResource(R.drawable.stroke_grey_x5)
        }
        // with more items available, the sixth cell shows the "more" entry
        if (more && holder.layoutPosition == 5) {
            textView.text = "更多"
        }
    }

    /**
     * Replaces the selected ids. Rows already bound keep their old background until they are
     * rebound.
     */
    fun setSelect(ids: ArrayList<Int>) {
        selects.clear()
        selects.addAll(ids)

    }

    /**
     * Scans selects in order and returns true on the first id that equals project.id. For example,
     * with selects [3, 7], a project with id 7 returns true and a project with id 5 returns false.
     */
    fun isCheck(project: Project): Boolean {
        // selects is a val that starts as an empty list, so in practice this check only catches
        // the empty case.
        if (selects.isNullOrEmpty()) {
            return false
        }
        selects.forEach {
            if (it == project.id) {
                return true
            }
        }
        return false

    }

}
