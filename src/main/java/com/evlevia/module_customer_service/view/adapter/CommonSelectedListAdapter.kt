/*
 * A generic RecyclerView adapter that shows each entry as a TextView and reports taps by row
 * index. It keeps its own copy of the items but only uses it for the row count. Row text comes
 * from the dataEngine callback, which receives a position, and taps go to selectedListener. Both
 * setData and setDataEngine trigger a full rebind.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R

class CommonSelectedListAdapter<E>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    private var dataList = arrayListOf<E>()

    private var selectedListener: ((index: Int)->Unit)? = null

    private var dataEngine: ((index: Int)->String)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The item layout's root must be a TextView, because setItemViewHolder casts itemView to
        // TextView.
        return ServiceZoneViewHolder(inflater.inflate(R.layout.item_customer_service_project, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(viewHolder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        val view = holder.itemView as TextView
        /**
         * With no engine set, the text is left as it is, so a recycled row keeps its previous
         * text.
         */
        dataEngine?.let {
            view.text = it(holder.layoutPosition)
        }
        /**
         * The position is read when the tap happens, so the listener gets the row's current index
         * rather than the index it had when bound.
         */
        view.setOnClickListener {
            selectedListener?.also {
                it(holder.layoutPosition)
            }
        }
    }

    fun setData(list: ArrayList<E>) {
        // The list is copied, so later changes to the caller's list do not affect the count until
        // setData is called again.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnSelectedListener(listener: (index: Int)->Unit) {
        selectedListener = listener
    }

    fun setDataEngine(engine: (index: Int)->String) {
        this.dataEngine = engine
        // Rebinding makes rows already on screen take their text from the new engine.
        notifyDataSetChanged()
    }

}
