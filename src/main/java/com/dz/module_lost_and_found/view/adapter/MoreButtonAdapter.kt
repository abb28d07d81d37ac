/*
 * Shows a list of ButtonType entries as text buttons in a RecyclerView and reports taps to one
 * listener set by the caller. Each row comes from one layout and shows its entry's name. Each
 * click handler looks up its entry by the holder's position at the moment of the tap.
 */
package com.dz.module_lost_and_found.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.ButtonType

/**
 * dataList is held by reference, so setData and any caller that edits the same list change one
 * shared backing list.
 */
class MoreButtonAdapter(context: Context,var dataList: ArrayList<ButtonType>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var itemClickListener: ((ButtonType, View) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view=inflater.inflate(R.layout.item_module_lost_and_found_pop_button,parent,false)
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ButtonViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: ButtonViewHolder){
        holder.btn.text = dataList[holder.layoutPosition].name

        // Reading layoutPosition inside the click, not at bind time, gives the callback the entry
        // now in that row. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(dataList[holder.layoutPosition],it)
        }

    }

    class ButtonViewHolder(v: View): RecyclerView.ViewHolder(v){
        var btn: TextView = v.findViewById(R.id.tv_btn)
    }

    fun setItemClickListener(listener: (btn: ButtonType, v:View) -> Unit){
        itemClickListener = listener
    }

    fun setData(list: ArrayList<ButtonType>){
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
