/*
 * Shows overtime approval applications as cards in a RecyclerView. updateDate fills or extends the
 * backing list and redraws everything. Each bind goes through setItemHolder, which fills the texts
 * and turns timestamps into whole-hour figures. It then sets label and button visibility, first
 * from the application status and then from the linked repair order's status. Pass and reject taps
 * go to the registered listener, and tapping the card opens WorkOrderDetailActivity.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.utils.getM_S_String
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity

import java.text.SimpleDateFormat

class OvertimeApproveListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList = arrayListOf<WorkOrder>()
    /**
     * Every timestamp parsed below must match this pattern; parse throws ParseException otherwise,
     * and nothing here catches it.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Stays null until setOnContentButtonClickListener is called; the click lambdas use ?. so taps
     * before that do nothing.
     */
    private var mOnContentButtonClickListener: OnContentButtonClickListener? = null
    private var statusColors = arrayListOf(
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(
            R.layout.item_module_work_order_order_approve,
            parent, false
        )
        return WorkOrderItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns WorkOrderItemViewHolder.
        setItemHolder(holder as WorkOrderItemViewHolder, position)

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The blocks run in order and later ones override earlier visibility. The status block hides
     * the remainder views for status 2, and the repair-order block last replaces the status text
     * and hides the buttons. Reordering them changes what a card shows.
     */
    private fun setItemHolder(it: WorkOrderItemViewHolder, position: Int) {
        val order = dataList[position]
        it.tvTime.text = order.createTime
        it.tvOrderNum.text = order.repairOrderVo?.id
        it.tvStaff.text = order.createTime
        // The bracketed type prefix is added only when a type name exists; with no repairOrderVo
        // at all the text becomes null.
        it.tvOrderDetail.text = if (order.repairOrderVo?.customerRepairTypeName != null) {
            "[${order.repairOrderVo?.customerRepairTypeName}]  ${order.repairOrderVo?.info}"
        } else {
            order.repairOrderVo?.info
        }
        it.tvApproveReason.text = order.applyInfo
        if (order.latestFinishTime != null) {
            if (order.repairOrderVo?.latestFinishTime != null) {

                // Integer division truncates. For example, a requested finish of 18:00 against an
                // original 14:30 on the same day is 12,600,000 ms, giving 3 hours.
                val timeDiff =
                    (simpleDateFormat.parse(order.latestFinishTime).time - simpleDateFormat.parse(
                        order.repairOrderVo?.latestFinishTime
                    ).time) / 1000 / 3600
                it.tvApproveTime.text = "${timeDiff}小时"
                it.tvApproveTime.text = "${order.applicationTime}小时"

                // Visibility follows the computed difference: any gap under one hour truncates to
                // 0 and hides both the value and its label.
                if (timeDiff == 0L) {
                    it.tvApproveTime.visibility = View.GONE
                    it.tvApproveTimeStr.visibility = View.GONE
                } else {
                    it.tvApproveTime.visibility = View.VISIBLE
                    it.tvApproveTimeStr.visibility = View.VISIBLE
                }

            } else {
                it.tvApproveTime.text = "0小时"
                // Every branch sets visibility explicitly, because holders are recycled and would
                // otherwise keep another row's state.
                it.tvApproveTime.visibility = View.GONE
                it.tvApproveTimeStr.visibility = View.GONE
            }
        } else {
            it.tvApproveTime.text = "0小时"
            it.tvApproveTime.visibility = View.GONE
            it.tvApproveTimeStr.visibility = View.GONE
        }
        if (order.latestFinishTime != null) {
            // A positive interval means the deadline is still ahead of the device clock.
            val interval = simpleDateFormat.parse(order.latestFinishTime).time - System.currentTimeMillis()
            if (interval > 0) {
                it.tvRemainderTime.visibility = View.VISIBLE
                it.tvRemainderTimeStr.visibility = View.VISIBLE
                // This is whole hours only: 5,400,000 ms gives 1, and anything under an hour shows
                // 0.
                val intervalHour = interval / 1000 / 3600
                val intervalH = if (intervalHour != 0L) intervalHour.toString() else ""
                val intervalM = getM_S_String(interval)
               //只显示小时
                it.tvRemainderTime.text = "${intervalHour}小时"

            } else {
                // After the deadline, a pending (status 1) card keeps the space with INVISIBLE,
                // while other statuses collapse it with GONE.
                if (order.status==1){
                    it.tvRemainderTime.visibility = View.INVISIBLE
                    it.tvRemainderTimeStr.visibility = View.INVISIBLE

                }else{
                    it.tvRemainderTime.visibility = View.GONE
                    it.tvRemainderTimeStr.visibility = View.GONE

                }

                it.tvRemainderTime.text = "0小时"
            }
        } else {
            it.tvRemainderTime.text = "0小时"
            it.tvRemainderTime.visibility = View.GONE
            it.tvRemainderTimeStr.visibility = View.GONE
        }


        // Each branch sets button visibility as a side effect and yields the status text. Any
        // status other than 2 or 3 is shown like 1, with both buttons.
        it.tvStatus.text = when (order.status) {
            1 -> {
                it.btPass.visibility = View.VISIBLE
                it.btreject.visibility = View.VISIBLE
                "待审批"
            }
            2 -> {
                it.btPass.visibility = View.GONE
                it.btreject.visibility = View.GONE
                it.tvRemainderTime.visibility = View.GONE
                it.tvRemainderTimeStr.visibility = View.GONE

                "已驳回"}
            3 -> {
                it.btPass.visibility = View.GONE
                it.btreject.visibility = View.GONE
                "已通过"
            }
            else -> {
                it.btPass.visibility = View.VISIBLE
                it.btreject.visibility = View.VISIBLE
                "待审批"
            }
        }


        // The tag is reset on every bind and made visible only by the two branches below.
        it.tvTimeTag.visibility = View.GONE
        // Repair order statuses that need no approval once the order has expired
        val orderStatus = arrayListOf<Int>(
            7,
            8,
            11,
            12,
            9,
        )
        // A repair order with status 7 is labelled not overdue and loses its buttons, whatever its
        // expireFlag.
        if (order.repairOrderVo?.status==7){


            it.tvStatus.text="无需审批"
            it.tvTimeTag.text="未超期"
            it.btPass.visibility = View.GONE
            it.btreject.visibility = View.GONE
            it.tvRemainderTime.visibility = View.GONE
            it.tvRemainderTimeStr.visibility = View.GONE

            it.tvTimeTag.visibility = View.VISIBLE
        }else if (order.repairOrderVo?.expireFlag==true && order.repairOrderVo!=null && orderStatus.contains( order.repairOrderVo?.status)){
            it.tvStatus.text="无需审批"
            it.tvTimeTag.text="已超期"
            it.btPass.visibility = View.GONE
            it.btreject.visibility = View.GONE
            it.tvRemainderTime.visibility = View.GONE
            it.tvRemainderTimeStr.visibility = View.GONE

            it.tvTimeTag.visibility = View.VISIBLE
        }
        // Listeners are reassigned on each bind, so a recycled view reports the order and position
        // it was last bound with.
        it.btPass.setOnClickListener { v ->
            mOnContentButtonClickListener?.pass(v, position, order)
        }
        it.btreject.setOnClickListener { v ->
            mOnContentButtonClickListener?.reject(v, position, order)
        }
        it.itemView.setOnClickListener {
            val intent = Intent(context, WorkOrderDetailActivity::class.java)
            // The detail screen is keyed by repairOrderId, not by the application itself, and
            // opened with actions disabled.
            intent.putExtra("workOrderId", order.repairOrderId)
            intent.putExtra("ifCanAction", false)
            context.startActivity(intent)

        }

    }

    private fun itemClickHandler(
        progressButton: ProgressButton,
        view: View,
        position: Int
    ) {
        when (progressButton.type) {
            "21" -> {

            }
            "22" -> {

            }
        }
    }


    /**
     * Child views are looked up once when the holder is created, not on every bind.
     */
    class WorkOrderItemViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvTime: TextView = view.findViewById(R.id.tv_time)
        var tvStatus: TextView = view.findViewById(R.id.tv_status)
        var tvOrderNum: TextView = view.findViewById(R.id.tv_order_num)

        var tvStaff: TextView = view.findViewById(R.id.tv_staff)
        var tvOrderDetail: TextView = view.findViewById(R.id.tv_order_detail)
        var tvApproveTime: TextView = view.findViewById(R.id.tv_approve_time)
        var tvApproveReason: TextView = view.findViewById(R.id.tv_approve_reason)
        var tvRemainderTime: TextView = view.findViewById(R.id.tv_remainder_time)
        var btPass: TextView = view.findViewById(R.id.bt_pass)
        var btreject: TextView = view.findViewById(R.id.bt_reject)
        var tvRemainderTimeStr: TextView = view.findViewById(R.id.tv_remainder_time_str)
        var tvApproveTimeStr: TextView = view.findViewById(R.id.tv_approve_time_str)
        var tvTimeTag: TextView = view.findViewById(R.id.tv_time_tag)

    }

    /**
     * Returns the adapter's live list; changes made through it are not shown until the adapter is
     * notified.
     */
    fun getData(): ArrayList<WorkOrder> {
        return dataList
    }

    /**
     * When isRefresh is true the list is replaced (cleared first); otherwise the new items are
     * appended, as for paging. An empty input with refresh clears the list.
     */
    fun updateDate(dataList0: ArrayList<WorkOrder>, isRefresh: Boolean) {
        if (isRefresh) {
            dataList.clear()
        }
        dataList.addAll(dataList0)
        notifyDataSetChanged()
    }

    /**
     * Receives taps on the pass and reject buttons, together with the bound position and order.
     */
    interface OnContentButtonClickListener {
        fun pass(v: View, position: Int, order: WorkOrder)
        fun reject(v: View, position: Int, order: WorkOrder)
    }

    fun setOnContentButtonClickListener(mOnContentButtonClickListener: OnContentButtonClickListener) {
        this.mOnContentButtonClickListener = mOnContentButtonClickListener
    }
}
