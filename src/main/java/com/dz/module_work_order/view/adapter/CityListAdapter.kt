/*
 * Shows a list of City rows, each with a name, an optional letter header and a selected mark.
 * setData replaces the rows and the current city together and redraws everything. setItem colours
 * a row by comparing its id with the current city's id. It shows a header letter by comparing the
 * first character of the row's pingying with the previous row's. A tap passes that row's City to
 * the listener set through setOnItemClickListener.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.City

class CityListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Receives the tapped City; while null, taps do nothing.
     */
    private var itemClickListener: ((City) -> Unit)? = null
    private val dataList: MutableList<City> = ArrayList()
    /**
     * Matched against each row by id in setItem to pick the highlighted row.
     */
    private var currentCity: City? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_work_order_city, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: ItemViewHolder, position: Int) {

        holder.city.text = dataList[position].name
        //如果是已选区域则做特殊显示
        if (currentCity?.id == dataList[position].id) {
            holder.city.setTextColor(0xff3fa4ff.toInt())
            holder.selectedTag.visibility = View.VISIBLE
        } else {
            holder.city.setTextColor(0xff333333.toInt())
            holder.selectedTag.visibility = View.GONE
        }

        //处理显示
        if (position == 0) {
            holder.pingYin.text = dataList[position].pingying.first().toString()
        } else if (dataList[position].pingying.first()
                .toString() != dataList[position - 1].pingying.first().toString()
        ) {
            holder.pingYin.text = dataList[position].pingying.first().toString()
        } else {
            // Cleared explicitly because a reused holder may still hold a letter from an earlier
            // row.
            holder.pingYin.text = ""
        }
        holder.itemView.setOnClickListener { itemClickListener?.invoke(dataList[position]) }
    }

    /**
     * Copies the given items into the adapter's own list, so later edits to the caller's list do
     * not show. Leaving currentCity at its null default removes any earlier highlight.
     */
    fun setData(dataList: List<City>, currentCity: City? = null) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        this.currentCity = currentCity
        notifyDataSetChanged()
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var pingYin: TextView = view.findViewById(R.id.tv_ping_yin)
        var city: TextView = view.findViewById(R.id.tv_city)
        var selectedTag: ImageView = view.findViewById(R.id.iv_selected_tag)
    }

    fun setOnItemClickListener(listener: (City) -> Unit) {
        this.itemClickListener = listener
    }
}
