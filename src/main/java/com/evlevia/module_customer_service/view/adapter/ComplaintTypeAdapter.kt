/*
 * Shows a tree of complaint types. A row with children nests another ComplaintTypeAdapter, which
 * taps expand or collapse, and a row without children shows a checkbox. Each parent passes its
 * selection list to the child adapters it creates by reference, so a leaf toggle at any depth
 * edits one list. Each child's listener calls its parent's listener, so the top-level callback
 * fires. Rows bound before setSelectedList is called keep the old list until they are bound again.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ComplaintType

class ComplaintTypeAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)
    private val dataList = arrayListOf<ComplaintType>()
    /**
     * setSelectedList replaces this reference, so it may be the caller's own list, and toggles
     * made here show up there.
     */
    private var selectedDataList = arrayListOf<ComplaintType>()

    private var selectedListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_customer_service_complaint_type, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItems(holder as ItemViewHolder)
    }

    override fun getItemCount() = dataList.size

    private fun setItems(holder: ItemViewHolder) {
        // A new child adapter is created on every bind, so nested levels are rebuilt from the
        // type's childList and the current selection reference each time.
        val type = dataList[holder.layoutPosition]

        holder.content.text = type.name
        holder.childContainer.layoutManager = LinearLayoutManager(context)
        val linkageChildAdapter = ComplaintTypeAdapter(context)
        holder.childContainer.adapter = linkageChildAdapter
        selectedDataList?.let { linkageChildAdapter.setSelectedList(selectedDataList) }
        type.childList?.let { linkageChildAdapter.setData(it) }
        // Forwards leaf toggles up one level per adapter until they reach the top-level listener.
        linkageChildAdapter.setOnGoodsTypeSelectedListener {
            selectedListener?.invoke()
        }

        //不是最后一层
        if (type.childList != null && type.childList!!.size > 0) {
            holder.point.visibility = View.VISIBLE
            holder.checkbox.visibility = View.GONE
            // isExpand is stored on the ComplaintType itself, so a row's expansion survives
            // recycling and rebinding.
            if (type.isExpand) {
                holder.childContainer.visibility = View.VISIBLE
                holder.point.setImageResource(R.mipmap.icon_point_down)
            } else {
                holder.childContainer.visibility = View.GONE
                holder.point.setImageResource(R.mipmap.icon_point_right)
            }
        } else {
            holder.point.visibility = View.GONE
            holder.checkbox.visibility = View.VISIBLE
        }
        // This relies on ComplaintType equality. Parent rows still get a checked state even though
        // their checkbox is hidden.
        holder.checkbox.isChecked = selectedDataList.contains(type)

        // On a parent row a tap only flips its expansion. On a leaf row a tap adds the type to the
        // shared list or removes it, then notifies the listener.
        holder.itemView.setOnClickListener {
            if (type.childList != null && type.childList!!.size > 0) {
                //下级
                type.isExpand = !type.isExpand
                if (type.isExpand) {
                    holder.childContainer.visibility = View.VISIBLE
                    holder.point.setImageResource(R.mipmap.icon_point_down)
                } else {
                    holder.childContainer.visibility = View.GONE
                    holder.point.setImageResource(R.mipmap.icon_point_right)
                }
            } else {
                //选择逻辑
                if (selectedDataList.contains(type)) {
                    selectedDataList.remove(type)
                } else {
                    selectedDataList.add(type)
                }
                selectedListener?.invoke()
            }
        }
    }

    fun setData(dataList: ArrayList<ComplaintType>) {
        // The items are copied into this adapter's own list, so later changes to the argument are
        // not seen until setData is called again.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnGoodsTypeSelectedListener(listener: () -> Unit) {
        this.selectedListener = listener
    }

    /**
     * Both getters return the live shared selection list itself.
     */
    fun getSelectedList(): ArrayList<ComplaintType> = selectedDataList
    fun getSelectedData(): ArrayList<ComplaintType> = selectedDataList

    fun setSelectedList(selectedList: ArrayList<ComplaintType>) {
        this.selectedDataList = selectedList
    }


    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var checkbox: CheckBox = v.findViewById(R.id.checkbox)
        var content: TextView = v.findViewById(R.id.content)
        var point: ImageView = v.findViewById(R.id.point)
        var childContainer = v.findViewById<RecyclerView>(R.id.child_container)
    }

}
