/*
 * Shows a tree of WorkorderBuildTree nodes as a flat, indented list, where tapping a row expands
 * or collapses its children and a checkbox picks at most one node. Expanding inserts a node's
 * direct children right after its row. Collapsing gathers every descendant into the shared `list`
 * through getAllInfo, clears their expand flags and removes them from `data`. The selection is
 * kept in `select` and matched by id on each bind.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkorderBuildTree

class BuildTreeAdapter : BaseQuickAdapter<WorkorderBuildTree, BaseViewHolder>(R.layout.item_tree_list) {

    // 选中单独的label
    var select: WorkorderBuildTree? = null

    // 批量删除
    val list = ArrayList<WorkorderBuildTree>()

    fun dp2px(context: Context, dpVal: Float): Int {
        // Adding 0.5 rounds to the nearest pixel, e.g. 15 dp at density 2.0 gives 30.5, truncated
        // to 30.
        return (dpVal * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun convert(holder: BaseViewHolder, item: WorkorderBuildTree) {
        holder.setText(R.id.tv_name_tree, item.name)
        if (item.children.isNullOrEmpty()) {
            holder.setGone(R.id.im_right, true)
        } else {
            holder.setGone(R.id.im_right, false)
        }
        val content = holder.getView<View>(R.id.ll_content)
        val checkbox = holder.getView<CheckBox>(R.id.checkBox)
        val layoutParams = checkbox.layoutParams as ConstraintLayout.LayoutParams
        // 默认一级缩进大小
        layoutParams.leftMargin = dp2px(context, 15f) + dp2px(context, 20f) * item.level
        checkbox.layoutParams = layoutParams
        if (item.isExpand) {
            holder.setImageResource(R.id.im_right, R.mipmap.icon_point_bottom)
        } else {
            holder.setImageResource(R.id.im_right, R.mipmap.icon_point_right)
        }
        content.setOnClickListener {
            if (item.children != null && item.children.isNotEmpty()) {
                val workorderBuildTree = item.children[0]
                // The first child being present in the list is what marks this node as currently
                // expanded.
                if (data.contains(workorderBuildTree)) {
                    item.isExpand = false
                    // Clearing first means only this node's descendants are removed, including any
                    // nested rows that were expanded.
                    list.clear()
                    getAllInfo(item)
                    list.forEach { it.isExpand = false }
                    data.removeAll(list)
                } else {
                    item.isExpand = true
                    // Only direct children are inserted, so grandchildren stay hidden until their
                    // own parent is tapped.
                    data.addAll(holder.adapterPosition + 1, item.children)
                }
                notifyDataSetChanged()
            }

        }
        if (select != null) {
            if (select!!.id == item.id) {
                checkbox.isChecked = true
            } else {
                checkbox.isChecked = false
            }
        } else {
            checkbox.isChecked = false
        }
        checkbox.setOnClickListener {
            // Tapping the checked row clears the selection, and the full refresh unchecks
            // whichever row was checked before.
            if (select != null && select!!.id == item.id) {
                select = null
            } else {
                select = item
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Walks depth-first, appending every descendant but not the node itself.
     */
    fun getAllInfo(info: WorkorderBuildTree) {
        if (info.children != null && info.children.isNotEmpty()) {
            list.addAll(info.children)
            for (data in info.children) {
                getAllInfo(data)
            }
        }
    }
}
