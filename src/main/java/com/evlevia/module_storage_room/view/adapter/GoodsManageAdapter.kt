/*
 * Drives a fixed seven-row storage-room dashboard list. Rows 0–4 are shortcut tiles that open
 * stock screens, and rows 5 and 6 are summary cards that show per-status counts for entry and
 * outbound records. getItemViewType splits positions into the two view types, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches on the holder class. The adapter
 * owns both count lists, which setEnterCountList and setLeaveCountList replace before rebinding
 * everything. Tapping a count cell opens the matching record screen with the cell's index in a
 * "page" extra.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.StatusCount
import com.evlevia.module_storage_room.view.activity.EntryStorageRoomRecordActivity
import com.evlevia.module_storage_room.view.activity.NewGoodsActivity
import com.evlevia.module_storage_room.view.activity.OutboundGoodsRecordActivity

class GoodsManageAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * setAppView indexes this list by layoutPosition, so its five labels must stay in the same
     * order as positions 0–4 and the routes in the click handler.
     */
    private val appStr = arrayListOf("出库", "新增入库", "出库记录", "入库记录", "新增物料")
    /**
     * These back the two summary cards. Only the first five items are ever shown, and any extras
     * are ignored.
     */
    private var enterCountList = ArrayList<StatusCount>()
    private var leaveCountList = ArrayList<StatusCount>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType returns 0 only for positions 0..4, and any other value gets the record
        // layout.
        return if (viewType == 0) {
            //App
            AppViewHolder(inflater.inflate(R.layout.item_module_storage_room_app, parent, false))
        } else {
            //入库统计、出库统计
            RecordViewHolder(
                inflater.inflate(
                    R.layout.item_module_storage_room_record,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AppViewHolder) {
            setAppView(holder)
        } else if (holder is RecordViewHolder) {
            setRecordView(holder)
        }
    }

    /**
     * Position 5 binds enterCountList with ClickListener, and position 6 binds leaveCountList with
     * ClickListenerTwo. Any other record position is left with the cleared cells.
     */
    private fun setRecordView(holder: RecordViewHolder) {
        // Because i++ in the when yields the old value, i is already one ahead inside a branch, so
        // i - 1 gives back the item's index. For example, for the third item the when sees 2, i
        // becomes 3, and the listener gets page 2.
        var i = 0
        // Holders are recycled and the lists can shrink, so the cells are cleared first. With
        // three statuses, cells four and five would otherwise keep the text and listeners from an
        // earlier bind.
        clearRecordCells(holder)
        if (holder.layoutPosition == 5) {
            holder.typeStr.text = "入库记录"
            holder.groupFive.visibility = View.VISIBLE
            // A sixth or later item matches no branch, so the loop keeps running but writes
            // nothing.
            for (count in enterCountList) {
                when (i++) {
                    0 -> {
                        holder.textOne.text = count.statusName
                        holder.numOne.text = count.num.toString()
                        // The page passed on is the zero-based index of this status in
                        // enterCountList.
                        holder.textOne.setOnClickListener(ClickListener(i -1))
                        holder.numOne.setOnClickListener(ClickListener(i -1))
                    }
                    1 -> {
                        holder.textTwo.text = count.statusName
                        holder.numTwo.text = count.num.toString()
                        holder.textTwo.setOnClickListener(ClickListener(i -1))
                        holder.numTwo.setOnClickListener(ClickListener(i -1))
                    }
                    2 -> {
                        holder.textThree.text = count.statusName
                        holder.numThree.text = count.num.toString()
                        holder.textThree.setOnClickListener(ClickListener(i -1))
                        holder.numThree.setOnClickListener(ClickListener(i -1))
                    }
                    3 -> {
                        holder.textFour.text = count.statusName
                        holder.numFour.text = count.num.toString()
                        holder.textFour.setOnClickListener(ClickListener(i -1))
                        holder.numFour.setOnClickListener(ClickListener(i -1))
                    }
                    4 -> {
                        holder.textFive.text = count.statusName
                        holder.numFive.text = count.num.toString()
                        holder.textFive.setOnClickListener(ClickListener(i -1))
                        holder.numFive.setOnClickListener(ClickListener(i -1))
                    }
                }
            }
        } else if (holder.layoutPosition == 6) {
            holder.typeStr.text = "出库记录"
            holder.groupFive.visibility = View.VISIBLE
            // This uses the same slot mapping as the entry card, but the clicks go to
            // ClickListenerTwo and the outbound record screen.
            for (count in leaveCountList) {
                when (i++) {
                    0 -> {
                        holder.textOne.text = count.statusName
                        holder.numOne.text = count.num.toString()
                        holder.textOne.setOnClickListener(ClickListenerTwo(i -1))
                        holder.numOne.setOnClickListener(ClickListenerTwo(i -1))
                    }
                    1 -> {
                        holder.textTwo.text = count.statusName
                        holder.numTwo.text = count.num.toString()
                        holder.textTwo.setOnClickListener(ClickListenerTwo(i -1))
                        holder.numTwo.setOnClickListener(ClickListenerTwo(i -1))
                    }
                    2 -> {
                        holder.textThree.text = count.statusName
                        holder.numThree.text = count.num.toString()
                        holder.textThree.setOnClickListener(ClickListenerTwo(i -1))
                        holder.numThree.setOnClickListener(ClickListenerTwo(i -1))
                    }
                    3 -> {
                        holder.textFour.text = count.statusName
                        holder.numFour.text = count.num.toString()
                        holder.textFour.setOnClickListener(ClickListenerTwo(i -1))
                        holder.numFour.setOnClickListener(ClickListenerTwo(i -1))
                    }
                    4 -> {
                        holder.textFive.text = count.statusName
                        holder.numFive.text = count.num.toString()
                        holder.textFive.setOnClickListener(ClickListenerTwo(i -1))
                        holder.numFive.setOnClickListener(ClickListenerTwo(i -1))
                    }
                }
            }
        }
    }

    /**
     * Blanks all ten label and number cells and detaches their listeners. typeStr is not reset,
     * because both record positions overwrite it on every bind.
     */
    private fun clearRecordCells(holder: RecordViewHolder) {
        for (view in listOf(
            holder.textOne, holder.numOne, holder.textTwo, holder.numTwo,
            holder.textThree, holder.numThree, holder.textFour, holder.numFour,
            holder.textFive, holder.numFive
        )) {
            view.text = ""
            view.setOnClickListener(null)
        }
    }

    private fun setAppView(holder: AppViewHolder) {
        // With the item count fixed at 7 and only positions 0–4 using this holder, the index
        // always stays within appStr.
        holder.tvName.text = appStr[holder.layoutPosition]
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row is bound.
            when (holder.layoutPosition) {
                0 -> {
                    // Positions 0–3 navigate by ARouter path strings, and these must match the
                    // routes declared on the target activities.
                    ARouter.getInstance().build("/module_storage_room/OutboundGoodsActivity")
                        .navigation()
                }
                1 -> {
                    ARouter.getInstance().build("/module_storage_room/EntryStorageRoomActivity")
                        .navigation()
                }
                2 -> {
                    ARouter.getInstance().build("/module_storage_room/OutboundGoodsRecordActivity")
                        .navigation()
                }
                3 -> {
                    ARouter.getInstance()
                        .build("/module_storage_room/EntryStorageRoomRecordActivity").navigation()
                }
                4 -> {
                    // Position 4 skips the router and starts NewGoodsActivity with an explicit
                    // Intent built from the adapter's context.
                    val intent = Intent(context, NewGoodsActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Copies the caller's items into the adapter's own list, so later changes to the argument
     * don't show up. notifyDataSetChanged then rebinds all seven rows, including the shortcut
     * tiles.
     */
    fun setEnterCountList(list: List<StatusCount>) {
        this.enterCountList.clear()
        this.enterCountList.addAll(list)
        notifyDataSetChanged()
    }

    fun setLeaveCountList(list: List<StatusCount>) {
        this.leaveCountList.clear()
        this.leaveCountList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The count is fixed at five tiles plus two cards, whatever the lists hold. An empty list
     * still shows its card, with blank cells.
     */
    override fun getItemCount(): Int {
        return 7
    }

    override fun getItemViewType(position: Int): Int {
        // For example, position 3 maps to 0 (a tile) and position 5 maps to 1 (a card).
        return if (position in 0..4) 0 else 1
    }

    class AppViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView = v.findViewById(R.id.tv_name)
    }

    /**
     * typeStr is the card title, and there are five label and number pairs. groupFive is a
     * separate view that setRecordView makes visible for both cards.
     */
    class RecordViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var typeStr: TextView = v.findViewById(R.id.type_str)

        var numOne: TextView = v.findViewById(R.id.num_one)
        var numTwo: TextView = v.findViewById(R.id.num_two)
        var numThree: TextView = v.findViewById(R.id.num_three)
        var numFour: TextView = v.findViewById(R.id.num_four)

        var textOne: TextView = v.findViewById(R.id.text_one)
        var textTwo: TextView = v.findViewById(R.id.text_two)
        var textThree: TextView = v.findViewById(R.id.text_three)
        var textFour: TextView = v.findViewById(R.id.text_four)

        var groupFive: View = v.findViewById(R.id.group_five)
        var numFive: TextView = v.findViewById(R.id.num_five)
        var textFive: TextView = v.findViewById(R.id.text_five)

    }

    /**
     * This is an inner class so it can use the adapter's context. It opens the entry record
     * screen, passing the slot index as "page".
     */
    inner class ClickListener(var page: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(context, EntryStorageRoomRecordActivity::class.java)
            intent.putExtra("page", page)
            context.startActivity(intent)
        }

    }

    /**
     * This is the outbound counterpart of ClickListener, opening OutboundGoodsRecordActivity with
     * the same "page" extra.
     */
    inner class ClickListenerTwo(var page: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(context, OutboundGoodsRecordActivity::class.java)
            intent.putExtra("page", page)
            context.startActivity(intent)
        }

    }
}
