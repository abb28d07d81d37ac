/*
 * Shows task devices in a RecyclerView, one row per Device with its name, code, optional run
 * status and a finished or unfinished tag. setData fills the private list, sorts it by finishFlag
 * and redraws the whole view. Each bind then reads its device from that list. A click callback
 * registered through setOnDeviceClickListener is looked up only when a row is clicked, so it can
 * be set before or after data arrives.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_database.equipment.Device
import com.evlevia.module_equipment_management.R

class TaskDeviceListAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private  var inflater: LayoutInflater = LayoutInflater.from(context)
    private var deviceList=ArrayList<Device>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_equipment_task_device, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount() = deviceList.size

    private fun setItem(holder: ItemViewHolder) {
        // Reads the device at the holder's layoutPosition rather than at the position argument, so
        // that index must exist in deviceList.
        val device = deviceList[holder.layoutPosition]

        holder.tvDeviceName.text = device.deviceName

        holder.tvNum.text = "#${device.deviceCode}"

        // TextUtils.isEmpty is true for both null and empty text. Both branches set visibility, so
        // a recycled row never keeps the previous device's status.
        if (TextUtils.isEmpty(device.runStatusName)) {
            holder.tvStatus.visibility = View.GONE
        } else {
            holder.tvStatus.visibility = View.VISIBLE
            holder.tvStatus.text = device.runStatusName
        }
        setFinishTag(device, holder)

        // Each bind makes a new lambda that captures this row's device. The listener field is read
        // at click time, so a later setOnDeviceClickListener still applies.
        holder.itemView.setOnClickListener {
            deviceClickListener?.invoke(device)
        }
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvNum: TextView = v.findViewById(R.id.tv_num)
        var tvDeviceName: TextView = v.findViewById(R.id.tv_device_name)
        var tvStatus: TextView = v.findViewById(R.id.tv_status_tag)
        var finishTag :TextView = v.findViewById(R.id.finish_tag)
    }

    private fun setDeviceCode(holder: ItemViewHolder, item: Device) {
        holder.tvNum.text =
            "#" + if (item.deviceCode.length > 6) {
                item.deviceCode.substring(item.deviceCode.length - 6, item.deviceCode.length)
            } else {
                item.deviceCode
            }
    }


    private fun setFinishTag(item: Device, holder: ItemViewHolder) {
        // Only a flag of exactly 1 gets the green finished label; 0 or any other value gets the
        // grey unfinished one.
        if (item.finishFlag == 1){
            holder.finishTag.text = "已完成"
            holder.finishTag.setTextColor(Color.parseColor("#6BC839"))
        }else{
            holder.finishTag.text = "未完成"
            holder.finishTag.setTextColor(Color.parseColor("#888888"))
        }

    }

    /**
     * 设置数据
     * @param isRefresh true表示清空原来的列表
     */
     fun setData(data:List<Device>,isRefresh: Boolean=true) {
        // With isRefresh false the new data is appended, and the combined list is re-sorted, so
        // appended rows can land ahead of older ones.
        if(isRefresh) deviceList.clear()
        deviceList.addAll(data)
        sort()
        notifyDataSetChanged()
    }

    fun sort() {
        if (deviceList.isNotEmpty()&&deviceList.size >1){
            // sortBy is ascending and stable. For example, flags [1,0,1,0] become [0,0,1,1], and
            // each group keeps its original order, so flag-0 devices come first.
            deviceList.sortBy { it.finishFlag }
        }

    }
    fun getData():List<Device>{
        // Returns the adapter's own list instance, so it reflects later setData calls.
        return deviceList
    }

    private var deviceClickListener: ((Device) -> Unit)? = null

    /**
     * 设备列表item项点击的监听
     */
    fun setOnDeviceClickListener(listener: (Device) -> Unit){ deviceClickListener=listener }
}
