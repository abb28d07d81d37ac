/*
 * Lists meter reading items in editable rows and writes each typed value back into its
 * DeviceMeter. Rows are grouped visually by meterId: only the first row of a run of equal ids
 * shows the meter name and divider. setDeviceValue swaps the EditText's watcher on every bind,
 * trims the input, then refreshes the normal/abnormal label through setIsException. setData loads
 * or appends rows, and setIsActive switches editing on or off; both redraw the whole list.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.equipment.DeviceMeter
import com.evlevia.module_equipment_management.R

/**
 * 抄表类型列表
 */
class DeviceMeterListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing list owned by the adapter; deviceMeterList below exposes the same objects read-only,
     * so values typed into rows are visible there.
     */
    private val deviceMeters = ArrayList<DeviceMeter>()
    /**
     * When false, the value fields cannot take focus, so rows cannot be edited.
     */
    private var isActive = true

    val deviceMeterList: List<DeviceMeter> get() = deviceMeters

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View =
            inflater.inflate(R.layout.item_equipment_task_device_meter, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int = deviceMeters.size

    private fun setItem(holder: ItemViewHolder) {
        // Any exception thrown during binding is caught here, such as from the numeric parse in
        // setIsException, and the row keeps whatever was already set.
        try {
            val item = deviceMeters[holder.layoutPosition]
            holder.run {
                tvDeviceMeterName.text = item.meterName
                tvRegularName.text = item.itemName
                tvRegularNum.text = "正常 ${item.startRange} - ${item.endRange}${item.unitName}"

                setDeviceValue(item, this)

                // Hides the meter name and divider when the previous row has the same meterId. For
                // example, ids [5, 5, 7] show a header on rows 0 and 2 only. This assumes rows
                // with equal ids are adjacent.
                if (layoutPosition > 0 && (item.meterId == deviceMeters[layoutPosition - 1].meterId)) {
                    tvDeviceMeterName.visibility = View.GONE
                    line1.visibility = View.GONE
                } else {
                    tvDeviceMeterName.visibility = View.VISIBLE
                    line1.visibility = View.VISIBLE
                }
            }

        } catch (e: Exception) {

        }

    }


    private fun setDeviceValue(item: DeviceMeter, holder: ItemViewHolder) {
        //移除复用视图上之前绑定的监听，避免写入其他条目
        (holder.etNum.tag as? TextWatcher)?.let { holder.etNum.removeTextChangedListener(it) }
        // The text is set before the new watcher is attached, so filling a recycled row does not
        // trigger a write back.
        holder.etNum.setText(if (TextUtils.isEmpty(item.itemValue)) "" else item.itemValue)
        setIsException(item, holder)
        holder.etNum.setFocusable(isActive)
        holder.etNum.setFocusableInTouchMode(isActive)
        // Each bind creates its own watcher that captures this item, so edits reach the row's
        // current DeviceMeter.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Normalises the input. A leading dot clears the field, and decimals are cut to
                // two places, so "12.345" becomes "12.34". Each setText here runs this watcher
                // again on the new text.
                if (!TextUtils.isEmpty(s)) {
                    //验证第一位是否是点，处理
                    var oldStr: String = s.toString()
                    if (oldStr.startsWith(".")) {
                        holder.etNum.setText("")
                    } else if (oldStr.contains(".")) {
                        //小数位保留两位
                        val split = oldStr.split(".")
                        if (split.size > 1) {
                            val decimalStr: String = split[1]
                            if (!TextUtils.isEmpty(decimalStr) && decimalStr.length > 2) {
                                val newStr: String =
                                    split[0] + "." + decimalStr.substring(0, 2)
                                holder.etNum.setText(newStr)
                                holder.etNum.setSelection(newStr.length)
                            }
                        }
                    }
                    //处理第一位是0
                    if (oldStr.length > 1) {
                        //第2个字符不是.的时候
                        if (oldStr[0] == '0' && oldStr[1] != '.') {
                            // Drops one leading zero when the next character is not a dot: "05"
                            // becomes "5", while "0.5" is kept.
                            oldStr = oldStr.substring(1)
                            holder.etNum.setText(oldStr)
                            holder.etNum.setSelection(oldStr.length)
                        }
                    }
                }
                // The value is read back from the EditText rather than from s, so the stored value
                // is the text after any rewrite above.
                val num = holder.etNum.text.toString();
                item.itemValue = num
                setIsException(item, holder)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        holder.etNum.addTextChangedListener(watcher)
        // The tag keeps this watcher so the next bind of this holder can remove it.
        holder.etNum.tag = watcher
    }

    internal fun setIsException(item: DeviceMeter, holder: ItemViewHolder) {
        if(TextUtils.isEmpty(item.itemValue)){
            holder.isException.text = ""
            holder.isException.setTextColor(Color.parseColor("#6BC839"))
            holder.isException.setBackgroundResource(R.drawable.corner_x3_green)
            return
        }
        if (item.itemValue.toDouble() > item.endRange || item.itemValue.toDouble() < item.startRange) {
            holder.isException.text = "异常"
            holder.isException.setTextColor(Color.parseColor("#D55342"))
            holder.isException.setBackgroundResource(R.drawable.corner_x3_red)
        } else {
            holder.isException.text = "正常"
            holder.isException.setTextColor(Color.parseColor("#6BC839"))
            holder.isException.setBackgroundResource(R.drawable.corner_x3_green)
        }
    }


    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvDeviceMeterName: TextView = v.findViewById(R.id.tv_device_meter_name) //抄表类型名称
        var tvRegularName: TextView = v.findViewById(R.id.tv_regular_name) //抄表项名
        var tvRegularNum: TextView = v.findViewById(R.id.tv_regular_num) //抄表数范围
        var isException: TextView = v.findViewById(R.id.is_exception) //是否异常
        var etNum: EditText = v.findViewById(R.id.et_num) //具体值
        var line1: View = v.findViewById(R.id.line1)
    }

    /**
     * With isRefresh true the list is replaced; with false the new items are appended to the end.
     * Either way every row is rebound.
     */
    fun setData(list: List<DeviceMeter>, isRefresh: Boolean = true) {
        if (isRefresh) {
            this.deviceMeters.clear()
        }
        deviceMeters.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A null argument keeps the current state but still rebinds every row, which reapplies
     * focusability.
     */
    fun setIsActive(isActive: Boolean? = true) {
        if (isActive != null) {
            this.isActive = isActive
        }
        notifyDataSetChanged()
    }

    fun onTextChanged(it: Editable) {
    }

}
