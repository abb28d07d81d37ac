/*
 * Shows three fixed labels as single-choice toggle buttons. A chosen cell is blue with white text
 * and the others are gray. A click toggles selectedPosition and rebinds all cells, and callers
 * read selectedPosition afterwards to get the choice.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_customer_service.R

class ProblemBelongingsAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * -1 means no choice. It is publicly readable but set only by a cell click.
     */
    var selectedPosition = -1
        private set

    private var types = arrayListOf("甲方", "供应商", "其他")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_customer_service_selected_button, parent, false)
        return ServiceZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemViewHolder(holder as ServiceZoneViewHolder)
    }

    override fun getItemCount(): Int {
        return types.size
    }

    private fun setItemViewHolder(holder: ServiceZoneViewHolder) {
        val view = holder.itemView as TextView
        view.text = types[holder.layoutPosition]
        if (selectedPosition == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_blue)
            view.setTextColor(Color.WHITE)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.corner_x4_gray)
            // This is an opaque ARGB dark gray. The literal is a Long because it exceeds the Int
            // range, hence toInt.
            view.setTextColor(0xff333333.toInt())
        }
        holder.itemView.setOnClickListener {
            // Tapping the chosen cell again resets to -1. With 1 chosen, tapping 0 gives 0.
            selectedPosition = if (selectedPosition == holder.layoutPosition) {
                -1
            } else {
                holder.layoutPosition
            }
            // Everything is rebound so the old selection loses its blue background.
            notifyDataSetChanged()
        }
    }

    class ServiceZoneViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
