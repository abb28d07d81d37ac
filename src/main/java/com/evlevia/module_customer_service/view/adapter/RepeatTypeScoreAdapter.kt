/*
 * Shows a list of FastReplyBean entries as toggle buttons, and any number of them can be selected
 * at once. Each click flips the item's membership in selectedList, reports its replyContent to the
 * listener, and rebinds every row so the colours follow the selection. getAllSelectedString later
 * joins the selected texts in list order.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.FastReplyBean

class RepeatTypeScoreAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    private var itemSelectedListener:((String) -> Unit) ? =null

    private var dataList:ArrayList<FastReplyBean> = arrayListOf()
    /**
     * Holds the selected entries. Membership is tested against dataList with contains, so it
     * follows FastReplyBean's equality. setData replaces dataList but does not clear this list.
     */
    private var selectedList =  ArrayList<FastReplyBean>()


    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ServiceZoneViewHolder {
        return ServiceZoneViewHolder(inflater.inflate(R.layout.item_customer_service_selected_button, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
      return dataList.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        (holder.itemView as TextView).also {
            it.text = dataList[holder.layoutPosition].replyContent
            if (selectedList.contains(dataList[holder.layoutPosition])) {
                holder.itemView.setBackgroundResource(R.drawable.border_x50_blue_two)
                it.setTextColor(0xFF5077FF.toInt())
            } else {
                holder.itemView.setBackgroundResource(R.drawable.border_x50_gray_two)
                it.setTextColor(0xFF333333.toInt())
            }

            holder.itemView.setOnClickListener {
                // holder.layoutPosition is read at click time rather than captured at bind time,
                // so the toggle acts on the row's current index.
                if (selectedList.contains(dataList[holder.layoutPosition])) {
                    selectedList.remove(dataList[holder.layoutPosition])
                } else {
                    selectedList.add(dataList[holder.layoutPosition])
                }
                // The listener gets the text on both select and deselect, so the argument alone
                // does not tell which one happened.
                itemSelectedListener?.invoke(dataList[holder.layoutPosition].replyContent)
                notifyDataSetChanged()
            }
        }
    }

    fun setOnItemSelectedListener(listener:(String) -> Unit) {
        this.itemSelectedListener = listener
    }

    /**
     * Walks dataList rather than selectedList, so the output follows display order joined with
     * "-". For example, if A, B and C are shown and C then A were clicked, the result is "A-C".
     * With nothing selected the result is an empty string.
     */
    fun getAllSelectedString():String {
        var data = ""
        dataList.forEach {
            if (selectedList.contains(it)) {
                if (data.isEmpty()) {
                    data = it.replyContent
                } else {
                    data += "-" + it.replyContent
                }
            }
        }
      return data
    }

    fun setData(list:ArrayList<FastReplyBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
