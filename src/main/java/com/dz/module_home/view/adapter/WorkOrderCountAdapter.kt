/*
 * Shows work order count tiles and opens a filtered work order list when one is tapped. setData
 * replaces the tiles and setTimeRange stores a value passed along on navigation. Binding sets each
 * tile's count, label and count color, then attaches a click listener that routes through ARouter
 * to one list screen. Both the color and the filter extras are picked by exact match on the item's
 * name. Names outside the four fixed labels get no color call and do nothing when clicked.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_home.bean.WorkOrderCount
import com.zh.module_home.R

/**
 * 工单统计数量适配器
 */
class WorkOrderCountAdapter(context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val dataList = ArrayList<WorkOrderCount>()
    /**
     * Stays 1 until setTimeRange is called; it is sent as the "timeRange" extra on every
     * navigation.
     */
    private var timeRange = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view  = inflater.inflate(R.layout.item_module_home_work_order_count,parent,false)
        return CountItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setCountItem(holder as CountItemHolder)
    }


    private fun setCountItem(holder: CountItemHolder){
        // The count is shown as the string it arrives as, with no formatting.
        holder.num.text = dataList[holder.layoutPosition].count
        holder.text.text = dataList[holder.layoutPosition].name
        when(dataList[holder.layoutPosition].name){
            "总工单数"->holder.num.setTextColor(Color.parseColor("#FF038C7F"))
            "异常" ->holder.num.setTextColor(Color.parseColor("#FFFF3142"))
            "进行中" ->holder.num.setTextColor(Color.parseColor("#FFFF9D01"))
            "已完成" ->holder.num.setTextColor(Color.parseColor("#FFFF6000"))
        }
        // A new listener is set on every bind, replacing the old one. It reads dataList and
        // timeRange when clicked, so it uses the current item and the latest time range.
        holder.itemView.setOnClickListener {
            when(dataList[holder.layoutPosition].name){
                "总工单数"->{
                    // "count" is always sent as "0", and this case passes every status from 1 to
                    // 12.
                    ARouter.getInstance()
                        .build("/module_work_order/MineWorkOrderListActivity")
                        .withString("name",dataList[holder.layoutPosition].name)
                        .withString("count","0")
                        .withIntegerArrayList("status",arrayListOf(1,2,3,4,5,6,7,8,9,10,11,12))
                        .withInt("timeRange",timeRange)
                        .navigation()
                }

                "进行中" ->{
                    // Passes only statuses 3 to 6 to the same screen.
                    ARouter.getInstance()
                        .build("/module_work_order/MineWorkOrderListActivity")
                        .withString("name",dataList[holder.layoutPosition].name)
                        .withString("count","0")
                        .withIntegerArrayList("status",arrayListOf(3,4,5,6))
                        .withInt("timeRange",timeRange)
                        .navigation()
                }

                "已完成"->{
                    // Passes statuses 7, 8, 11 and 12.
                    ARouter.getInstance()
                        .build("/module_work_order/MineWorkOrderListActivity")
                        .withString("name",dataList[holder.layoutPosition].name)
                        .withString("count","0")
                        .withIntegerArrayList("status",arrayListOf(7,8,11,12))
                        .withInt("timeRange",timeRange)
                        .navigation()
                }

                "异常"->{
                    // Uses the "errStatus" key instead of "status", with values 21 and 22.
                    ARouter.getInstance()
                        .build("/module_work_order/MineWorkOrderListActivity")
                        .withString("name",dataList[holder.layoutPosition].name)
                        .withString("count","0")
                        .withIntegerArrayList("errStatus",arrayListOf(21,22))
                        .withInt("timeRange",timeRange)
                        .navigation()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Always replaces the whole list; passing an empty list clears all tiles.
     */
    fun setData(list:ArrayList<WorkOrderCount>){
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * No rebind is needed, because the value is read only inside the click listeners.
     */
    fun setTimeRange(timeRange:Int){
        this.timeRange = timeRange
    }

    /**
     * The lateinit fields are assigned in init, so they are always set before any bind.
     */
    class CountItemHolder(v: View): RecyclerView.ViewHolder(v) {
        lateinit var num:TextView
        lateinit var text:TextView

        init {
            num = v.findViewById(R.id.num)
            text = v.findViewById(R.id.text)
        }

    }
}
