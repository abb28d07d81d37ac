/*
 * Lists environments by name and reports a tapped one to a listener. setData replaces the whole
 * list and redraws it. Each bind sets the name and attaches a click handler. The handler looks up
 * the environment by the holder's layout position at the moment of the tap, not at bind time.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.home.Environment
import com.zh.module_home.R

class EnvironmentSelectorAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dataList = ArrayList<Environment>()

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var environmentSelectedListener: ((Environment) -> Unit?)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_home_environment,
            parent,
            false
        )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        setItem(holder as ItemViewHolder)
    }

    private fun setItem(holder: ItemViewHolder) {
        holder.name.text = dataList[holder.layoutPosition].name
        holder.itemView.setOnClickListener {
            // Does nothing until setOnEnvironmentSelectedListener has been called. The listener's
            // return value is ignored.
            environmentSelectedListener?.let { it(dataList[holder.layoutPosition]) }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not shown here until setData is called again.
     */
    fun setData(dataList: ArrayList<Environment>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnEnvironmentSelectedListener(listener: (Environment) -> Unit) {
        environmentSelectedListener = listener
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView

        init {
            name = v.findViewById(R.id.name)
        }
    }

}
