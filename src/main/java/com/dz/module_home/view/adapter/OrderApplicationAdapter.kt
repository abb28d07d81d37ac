/*
 * Shows an ordered list of MenuBean entries that can be reordered by drag and deleted. Through the
 * DragListener callbacks, notifyItemChange hides the dragged entry by its id, onMoveItem reorders
 * the backing list, and onDragEnd rebinds everything and reports the old position. Binding gives
 * the first row rounded top corners and the last row rounded bottom corners. When a move or a
 * delete touches those ends, the affected rows are rebound so the corners stay correct. A long
 * press and a tap on the delete icon only forward the event to callbacks the caller registers.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dz.module_base.widget.drag.DragListener
import com.dz.module_database.home.MenuBean
import com.zh.module_home.R

class OrderApplicationAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DragListener {
    var context = context
    private val inflater = LayoutInflater.from(context)
    private var applicationList = arrayListOf<MenuBean>()
    /**
     * Id of the entry being dragged; setItem hides any row whose bean.id equals it.
     */
    private var dragItemId = -1
    private var beginDragListener: ((View, MenuBean) -> Unit)? = null
    private var delOnClickListener: ((MenuBean) -> Unit)? = null
    private var movedListener: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_module_home_app_order, parent, false)
        return OrderApplicationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val od = holder as OrderApplicationViewHolder
        setItem(od)
    }

    /**
     * 设置item
     */
    private fun setItem(holder: OrderApplicationViewHolder) {
        val bean = applicationList[holder.layoutPosition]
        holder.itemView.visibility = if (dragItemId == bean.id) View.GONE else View.VISIBLE
        holder.tvName.text = bean.name
        // A local image resource takes precedence over imgUrl. Both paths show the same gray
        // placeholder while loading.
        if (bean.imgResource != null) {
            Glide.with(context).load(bean.imgResource)
                .placeholder(R.mipmap.icon_module_home_gray).into(holder.ivIcon)
        } else {
            Glide.with(context).load(bean.imgUrl).placeholder(R.mipmap.icon_module_home_gray)
                .into(holder.ivIcon)
        }

        // The first branch wins when there is only one row, so a single entry gets top corners and
        // its bottom view stays hidden.
        when (holder.layoutPosition) {
            0 -> {
                holder.top.visibility = View.VISIBLE
                holder.bottom.visibility = View.GONE
                holder.bg.setBackgroundResource(R.drawable.top_corner_x10)
            }
            applicationList.size - 1 -> {
                holder.bg.setBackgroundResource(R.drawable.bottom_corner_x10)
                holder.bottom.visibility = View.VISIBLE
                holder.top.visibility = View.GONE
            }
            else -> {
                holder.bg.setBackgroundColor(Color.WHITE)
                holder.top.visibility = View.GONE
                holder.bottom.visibility = View.GONE
            }
        }
        holder.ivDel.setOnClickListener {
            delOnClickListener?.invoke(bean)
        }

        // The long press is consumed (true) only when a begin-drag callback is set; otherwise it
        // returns false.
        holder.itemView.setOnLongClickListener {
            beginDragListener?.let {
                it.invoke(holder.itemView, applicationList[holder.layoutPosition])
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }

    override fun getItemCount(): Int = applicationList.size

    override fun onMoveItem(from: Int, to: Int): Boolean {
        // The item is inserted into the list after it has already shrunk. In [A,B,C,D], moving 1
        // to 3 removes B to leave [A,C,D], then inserts it at 3 to give [A,C,D,B].
        applicationList.add(to, applicationList.removeAt(from))
        notifyItemMoved(from, to)
        // A move that involves the first or last slot changes which rows need corner backgrounds,
        // so everything is rebound.
        if (from == 0 || to == 0 || to == applicationList.size - 1 || from == applicationList.size - 1) {
            notifyDataSetChanged()
        }
        return true
    }

    /**
     * Stores the id for setItem to compare against, then rebinds only the given position.
     */
    override fun notifyItemChange(item: Int, dragItemId: Int) {
        this.dragItemId = dragItemId
        notifyItemChanged(item)
    }

    /**
     * Returns -1 when the object is not in the list.
     */
    override fun getPosition(obj: Any?): Int = applicationList.indexOf(obj)

    override fun onDragEnd(oldPosition: Int) {
        notifyDataSetChanged()
        movedListener?.invoke(oldPosition)
    }

    fun setData(list: List<MenuBean>, isRefresh: Boolean = true) {
        if (isRefresh) applicationList.clear()
        applicationList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so the caller's edits change the adapter without any notify
     * call.
     */
    fun getData() = applicationList

    fun setBeginDragListener(listener: (View, MenuBean) -> Unit) {
        beginDragListener = listener
    }

    fun setOnDelOnClickListener(listener: (MenuBean) -> Unit) {
        delOnClickListener = listener
    }

    /**
     * The bean must be in the list; if it is not, indexOf returns -1 and removeAt(-1) throws.
     */
    fun deleteItem(bean : MenuBean){
        val index = applicationList.indexOf(bean)
        applicationList.removeAt(index)
        notifyItemRemoved(index)
        // After the first row is removed, the new first row is rebound to get top corners. With 3
        // rows, deleting index 0 leaves 2 and rebinds row 0.
        if (index == 0 && applicationList.isNotEmpty()) notifyItemChanged(0)
        // The index equals the new size only when the last row was removed. With 3 rows, deleting
        // index 2 leaves size 2 and rebinds row 1 for bottom corners.
        if (index == applicationList.size && index > 0) notifyItemChanged(index - 1)
    }

    class OrderApplicationViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        var ivIcon: ImageView = v.findViewById(R.id.iv_icon)
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var ivDel: ImageView = v.findViewById(R.id.iv_del)
        var bg: View = v.findViewById(R.id.bg)
        var top: View = v.findViewById(R.id.top)
        var bottom: View = v.findViewById(R.id.bottom)
        var groupApp: View = v.findViewById(R.id.group_app)
    }


    fun setOnMovedListener(listener: (Int) -> Unit) {
        this.movedListener = listener
    }

}
