/*
 * Shows a list of ButtonType entries as text buttons, each labelled with the entry's name. A click
 * passes that entry and the clicked view to the one listener set through setItemClickListener,
 * while setData swaps the contents and redraws every row.
 */
package com.dz.module_release_management.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_release_management.R
import com.dz.module_release_management.bean.ButtonType

class MoreButtonAdapter(
    context: Context,
    var dataList : ArrayList<ButtonType>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setItemClickListener is called, so clicks before that do nothing.
     */
    private var itemClickListener:((ButtonType, View)->Unit)? =null
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ButtonViewHolder(inflater.inflate(R.layout.item_module_release_pop_button,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ButtonViewHolder)
    }

    private fun setItem(holder: ButtonViewHolder){
        holder.btn.text = dataList[holder.layoutPosition].name
        holder.itemView.setOnClickListener {
            // Looks the position up at click time rather than bind time, so the entry still
            // matches the row if rows shifted after binding.
            itemClickListener?.invoke(dataList[holder.layoutPosition],it)
        }
    }
    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setItemClickListener(listener:(ButtonType, View)->Unit){
        itemClickListener = listener
    }

    fun setData(list:ArrayList<ButtonType>){
        // Changes the list given to the constructor in place instead of replacing the reference,
        // so anyone holding that list sees the new contents.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class ButtonViewHolder(v: View): RecyclerView.ViewHolder(v){
        var btn: TextView = v.findViewById(R.id.tv_btn)
    }
}
