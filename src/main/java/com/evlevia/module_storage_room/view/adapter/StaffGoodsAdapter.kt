/*
 * Builds a fixed five-row staff menu in a RecyclerView: rows 0 to 3 are shortcut entries that each
 * open an activity, and row 4 summarises apply records by status. The row type from
 * getItemViewType decides which holder onCreateViewHolder inflates, and onBindViewHolder then
 * dispatches on the holder's class to the matching set method. Status counts arrive through
 * setApplyCountList, which stores them in applyCountList and rebinds every row. Tapping a status
 * slot opens ApplyGoodsRecordActivity with that slot's index as the "page" extra.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.StatusCount
import com.evlevia.module_storage_room.view.activity.ApplyGoodsActivity
import com.evlevia.module_storage_room.view.activity.ApplyGoodsRecordActivity
import com.evlevia.module_storage_room.view.activity.MyGoodsStorageRoomActivity
import com.evlevia.module_storage_room.view.activity.UseGoodsRecordActivity

/**
 * The context is used both to inflate rows and to start every activity opened from a click.
 */
class StaffGoodsAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Labels for rows 0 to 3 in order; setAppView indexes this list by layout position, so its
     * order must match the activity order in the click handler there.
     */
    private var appStr: ArrayList<String> = arrayListOf("物料箱", "申领物料", "申领记录", "消料记录")

    /**
     * Holds the adapter's own copy of the status counts; only indices 0 to 4 are ever shown.
     */
    private var applyCountList = arrayListOf<StatusCount>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val inflate =
                    inflater.inflate(R.layout.item_module_storage_room_app, parent, false)
                AppViewHolder(inflate)
            }
            1 -> {
                val inflate =
                    inflater.inflate(R.layout.item_module_storage_room_record, parent, false)
                RecordViewHolder(inflate)
            }
            else -> {
                val inflate =
                    inflater.inflate(R.layout.item_module_storage_room_normal_goods, parent, false)
                GoodsViewHolder(inflate)
            }
        }
    }

    /**
     * Dispatches on the holder class rather than the position, because the class was already
     * chosen from the view type in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AppViewHolder) {
            setAppView(holder)
        } else if (holder is RecordViewHolder) {
            setRecordView(holder)
        } else if (holder is GoodsViewHolder) {
            setGoodsViewHolder(holder)
        }
    }

    private fun setGoodsViewHolder(holder: GoodsViewHolder) {
        // Sets groupTop's visibility on every bind, so a recycled holder never keeps the value
        // from its previous position.
        holder.groupTop.visibility = if (holder.layoutPosition == 5) VISIBLE else GONE
    }

    private fun setRecordView(holder: RecordViewHolder) {
        // Only position 4 gets content, and the record row type is only returned for that
        // position.
        when (holder.layoutPosition) {
            4 -> {
                holder.typeStr.text = "申领记录"
                holder.groupFive.visibility = VISIBLE
                // Only the first five entries fill slots. Entries past index 4 are ignored, and
                // slots with no entry are cleared first.
                listOf(
                    holder.textOne, holder.numOne, holder.textTwo, holder.numTwo,
                    holder.textThree, holder.numThree, holder.textFour, holder.numFour,
                    holder.textFive, holder.numFive
                ).forEach {
                    it.text = ""
                    it.setOnClickListener(null)
                }
                // Each entry's index becomes the page its ClickListener sends, e.g. tapping the
                // third slot's name or number starts ApplyGoodsRecordActivity with page 2.
                applyCountList.forEachIndexed { index, statusCount ->
                    when (index) {
                        0 -> {
                            holder.textOne.text = statusCount.statusName
                            holder.numOne.text = statusCount.num.toString()

                            holder.textOne.setOnClickListener(ClickListener(index))
                            holder.numOne.setOnClickListener(ClickListener(index))
                        }
                        1 -> {
                            holder.textTwo.text = statusCount.statusName
                            holder.numTwo.text = statusCount.num.toString()

                            holder.textTwo.setOnClickListener(ClickListener(index))
                            holder.numTwo.setOnClickListener(ClickListener(index))

                        }
                        2 -> {
                            holder.textThree.text = statusCount.statusName
                            holder.numThree.text = statusCount.num.toString()

                            holder.textThree.setOnClickListener(ClickListener(index))
                            holder.numThree.setOnClickListener(ClickListener(index))

                        }
                        3 -> {
                            holder.textFour.text = statusCount.statusName
                            holder.numFour.text = statusCount.num.toString()

                            holder.textFour.setOnClickListener(ClickListener(index))
                            holder.numFour.setOnClickListener(ClickListener(index))

                        }
                        4 -> {
                            holder.textFive.text = statusCount.statusName
                            holder.numFive.text = statusCount.num.toString()

                            holder.textFive.setOnClickListener(ClickListener(index))
                            holder.numFive.setOnClickListener(ClickListener(index))

                        }
                    }
                }
            }
        }
    }

    /**
     * A new instance is made for each view, and page is fixed when it is constructed.
     */
    inner class ClickListener(var page: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            context.startActivity(
                Intent(context, ApplyGoodsRecordActivity::class.java).apply { putExtra("page", page) }
            )
        }

    }

    private fun setAppView(holder: AppViewHolder) {
        // For example, position 1 shows appStr[1], and its click opens ApplyGoodsActivity.
        holder.tvName.text = appStr[holder.layoutPosition]
        // The listener reads layoutPosition at click time instead of capturing it at bind time, so
        // it uses the row's current position. Position 2 opens ApplyGoodsRecordActivity without a
        // page extra, unlike the status slots.
        holder.itemView.setOnClickListener {
            when (holder.layoutPosition) {
                0 -> {
                    context.startActivity(Intent(context, MyGoodsStorageRoomActivity::class.java))
                }
                1 -> {
                    context.startActivity(Intent(context, ApplyGoodsActivity::class.java))
                }
                2 -> {
                    context.startActivity(Intent(context, ApplyGoodsRecordActivity::class.java))
                }
                3 -> {
                    context.startActivity(Intent(context, UseGoodsRecordActivity::class.java))
                }
            }
        }
    }

    /**
     * Copies the entries into applyCountList, so later changes to the caller's list don't show
     * until this is called again; notifyDataSetChanged then rebinds all five rows and refreshes
     * the record row's slots.
     */
    fun setApplyCountList(list: List<StatusCount>) {
        applyCountList.clear()
        applyCountList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The count is fixed and never depends on data, so an empty applyCountList still shows the
        // record row with blank slots.
        return 5
    }

    // Positions 0..3 are app entries, 4 is the apply record row
    override fun getItemViewType(position: Int): Int {
        // Any other position maps to type 2, the goods row.
        return when (position) {
            in 0..3 -> 0
            4 -> 1
            else -> 2
        }
    }


    /**
     * Caches the record row's views: a title, a group view, and five name/number pairs matched by
     * suffix, e.g. textThree with numThree.
     */
    class RecordViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var typeStr: TextView = v.findViewById(R.id.type_str)

        var numOne: TextView = v.findViewById(R.id.num_one)
        var numTwo: TextView = v.findViewById(R.id.num_two)
        var numThree: TextView = v.findViewById(R.id.num_three)
        var numFour: TextView = v.findViewById(R.id.num_four)
        var numFive: TextView = v.findViewById(R.id.num_five)

        var textOne: TextView = v.findViewById(R.id.text_one)
        var textTwo: TextView = v.findViewById(R.id.text_two)
        var textThree: TextView = v.findViewById(R.id.text_three)
        var textFour: TextView = v.findViewById(R.id.text_four)
        var textFive: TextView = v.findViewById(R.id.text_five)


        var groupFive: View = v.findViewById(R.id.group_five)

    }

    class AppViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView = v.findViewById(R.id.tv_name)
    }

    class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var groupTop: View = v.findViewById(R.id.group_top)
    }
}
