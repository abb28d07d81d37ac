/*
 * Shows a list of push messages and, when a row is tapped, opens the screen that matches the
 * message type. Callers fill the list through setDataList, which either appends a page or replaces
 * everything, and ifHaveData reports whether any rows are held. Binding reads the current row from
 * dataList by the holder's layoutPosition, both when drawing and again when clicked. The title can
 * be overridden by the getSchedule table, which also picks the type passed to the schedule review
 * screen. A tap marks the message read and rebinds the row, so its unread dot disappears.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_home.bean.Message
import com.zh.module_home.R

class MessageListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from the constructor's context and reused for every row that is inflated.
     */
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * Backing list for every row; it is changed only by setDataList and by the click handler,
     * which flips isRead.
     */
    private val dataList = ArrayList<Message>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            layoutInflater.inflate(R.layout.item_module_home_message, parent, false)
        // Each row uses the same layout and holder, since viewType is never checked.
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemView(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * With isRefresh false the new items are appended after the existing ones, for example a
     * 20-row list plus a 10-item page gives 30 rows; with true the old rows are dropped first.
     */
    fun setDataList(list: List<Message>, isRefresh: Boolean = false) {
        if (isRefresh) {
            dataList.clear()
        }
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    private fun setItemView(holder: ItemViewHolder) {
        // A msgType found in getSchedule replaces the server title with the table's label; a type
        // that is missing, or null, gives null and falls back to the item's own title.
        if(!getSchedule()[dataList[holder.layoutPosition].msgType].isNullOrEmpty()){
            holder.title.text = getSchedule()[dataList[holder.layoutPosition].msgType]
        } else {
            holder.title.text = dataList[holder.layoutPosition].title
        }
        holder.time.text = dataList[holder.layoutPosition].createDate
        holder.content.text = dataList[holder.layoutPosition].content
        // pushType "1" and "2" get their own icons, and any other value, null included, falls back
        // to the launcher icon.
        if(dataList[holder.layoutPosition].pushType == "1"){
            holder.icon.setImageResource(R.mipmap.icon_system)
        } else if (dataList[holder.layoutPosition].pushType == "2") {
            //服务信息
            holder.icon.setImageResource(R.mipmap.icon_service)
        } else {
            holder.icon.setImageResource(R.mipmap.ic_launcher)
        }

        // Only isRead exactly "0" shows the unread dot; any other value hides it.
        holder.dot.visibility =
            if (dataList[holder.layoutPosition].isRead == "0") View.VISIBLE else View.GONE

        // The listener reads layoutPosition when the tap happens rather than using the bind-time
        // position, so it follows the row if items have shifted since binding.
        holder.itemView.setOnClickListener {
            // Every detail-screen route below needs a non-empty msgId, and only the first branch
            // that matches is taken.
            if(dataList[holder.layoutPosition].msgId != null && dataList[holder.layoutPosition].msgId!!.isNotEmpty()){
                if(dataList[holder.layoutPosition].msgType == "cleanOrder"){
                    ARouter.getInstance().build("/module_xiao_xing/OrderDetailActivity")
                        .withString("pushRecordId",dataList[holder.layoutPosition].id)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType == "orderDetail"){
                    ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                        .withString("pushRecordId",dataList[holder.layoutPosition].id)
                        .withString("workOrderId",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType == "complaintComplaint"){
                    ARouter.getInstance().build("/module_customer_service/ComplaintSuggestionDetailActivity")
                        .withString("pushRecordId",dataList[holder.layoutPosition].id)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType?.contains("feedBack-101") == true) {
                    ARouter.getInstance().build("/module_customer_service/CommonComplaintDetailActivity")
                        .withInt("fragmentType",1)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType?.contains("feedBack-102") == true) {
                    ARouter.getInstance().build("/module_customer_service/CommonComplaintDetailActivity")
                        .withInt("fragmentType",4)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType?.contains("feedBack-103") == true) {
                    ARouter.getInstance().build("/module_customer_service/CommonComplaintDetailActivity")
                        .withInt("fragmentType", 4)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType?.contains("feedBack-104") == true) {
                    ARouter.getInstance().build("/module_customer_service/ConsultingDetailActivity")
                        .withInt("fragmentType", 5)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(!getSchedule()[dataList[holder.layoutPosition].msgType].isNullOrEmpty()){
                    // The label is checked for "换班", then "请假", then "加班". For example,
                    // "QJ-CC-110" maps to "抄送-请假", which contains "请假", so type is 1, and "HB-112"
                    // gives 0.
                    val type = when {
                        getSchedule()[dataList[holder.layoutPosition].msgType]!!.contains("换班") ->
                            0
                        getSchedule()[dataList[holder.layoutPosition].msgType]!!.contains("请假") ->
                            1
                        getSchedule()[dataList[holder.layoutPosition].msgType]!!.contains("加班") ->
                            2
                        else -> 0
                    }
                    ARouter.getInstance().build("/module_schedule/ScheduleExamineDetailActivity")
                        .withInt("type",type)
                        .withString("id",dataList[holder.layoutPosition].msgId)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType == "specialPlanDetail"){
                    // This screen takes id as an Int, so msgId is parsed here, unlike the other
                    // branches that pass it as a string.
                    ARouter.getInstance().build("/module_equipment_management/PlanAuditDetailActivity")
                        .withString("pushRecordId",dataList[holder.layoutPosition].id)
                        .withInt("id",dataList[holder.layoutPosition].msgId?.toInt()?:Int.MIN_VALUE)
                        .navigation()
                } else if(dataList[holder.layoutPosition].msgType == "delayTaskDetail"){
                    ARouter.getInstance().build("/module_equipment_management/EquipmentTaskManageActivity")
                        .withString("pushRecordId",dataList[holder.layoutPosition].id)
                        .withString("pushTaskId",dataList[holder.layoutPosition].msgId)
                        .navigation()
                }
            }
            // The H5 check sits outside the msgId guard, so a web link opens even when msgId is
            // null or empty.
            if(dataList[holder.layoutPosition].msgType == "H5"){
                ARouter.getInstance().build("/module_home/CommonWebViewActivity")
                    .withString("url",dataList[holder.layoutPosition].url)
                    .navigation()
            }
            // The row is marked read on every tap, even when no route matched, and
            // notifyItemChanged rebinds it so the dot is hidden.
            dataList[holder.layoutPosition].isRead = "1"
            notifyItemChanged(holder.layoutPosition)
        }
    }


    /**
     * Returns true once at least one message has been added.
     */
    fun ifHaveData(): Boolean {
        return dataList.size > 0
    }

    /**
     * Looks up each child view once per holder so that rebinding does not search the layout again.
     */
    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.iv_icon)
        var title: TextView = view.findViewById(R.id.tv_title)
        var time: TextView = view.findViewById(R.id.tv_time)
        var content: TextView = view.findViewById(R.id.tv_content)
        var dot: View = view.findViewById(R.id.dot)
    }

    fun getScheduleType() {
    }


    /**
     * Builds a new map on each call, and setItemView calls it several times per bind and click;
     * the keys are msgType codes and the values are display labels.
     */
    fun getSchedule():HashMap<String,String> {
        val schedule = HashMap<String,String>()
        schedule["QJ-110"] = "请假"
        schedule["JB-111"] = "加班"
        schedule["HB-112"] = "换班"
        schedule["QJ-CC-110"] = "抄送-请假"
        schedule["JB-CC-111"] = "抄送-加班"
        schedule["HB-CC-112"] = "抄送-换班"
        return schedule
    }

}
