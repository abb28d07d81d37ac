/*
 * Binds rest periods to rows that show a start time, an end time and a delete button, and offers a
 * helper that opens a minute picker and writes the chosen time into a given TextView. Deleting
 * removes the row's item from the adapter's own data list and redraws every row.
 */
package com.example.module_schedule.adapter

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.example.module_schedule.R
import com.example.module_schedule.bean.RestTimeBean

class RestTimeAdapter : BaseQuickAdapter<RestTimeBean, BaseViewHolder>(R.layout.item_add_rest_time) {
    override fun convert(holder: BaseViewHolder, item: RestTimeBean) {
        holder.setText(R.id.tv_rest_start, item.startTime)
        holder.setText(R.id.tv_rest_end, item.endTime)
        val tvDetele = holder.getView<TextView>(R.id.tv_detele)
        tvDetele.setOnClickListener {
            // adapterPosition is read when the click happens, so the item removed is the one the
            // row shows at that moment, not the one it was first bound with.
            data.removeAt(holder.adapterPosition)
            notifyDataSetChanged()
        }
    }

    fun showResteDialog(context: Context, tv: TextView) {
        MinuteSelectedDialog(context, onlyTime = true).show().setOnSureClickListener { s, s2, s3, s4, s5 ->
            // each value ends with a unit character; drop it and show hour:minute
            val m = s.subSequence(0, s.length - 1).toString()
            val mm = s2.subSequence(0, s2.length - 1).toString()
            val h = s3.subSequence(0, s3.length - 1).toString()
            val hh = s4.subSequence(0, s4.length - 1).toString()
            val timeS = s5.subSequence(0, s5.length - 1).toString()
            // Only the fourth and fifth values are used, each padded to two digits, so "9" and "5"
            // give "09:05".
            val endTime = (if (hh.length == 1) "0$hh" else hh) + ":" +
                    (if (timeS.length == 1) "0$timeS" else timeS)
            tv.text = endTime
        }

    }
}
