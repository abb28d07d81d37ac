/*
 * Shows a repair report as a list of step rows, one per OrderBean, whose itemType picks the row
 * layout, followed by one blank footer row. Callers add beans through addData, which skips beans
 * already present and then redraws the list. getData and getNewestStep read beans back by type and
 * write each bean's list index into currentPosition. onCreateViewHolder maps the type to a holder
 * class, and onBindViewHolder dispatches on that class to a set method that fills the row from the
 * bean at the holder's layoutPosition. Each data row hides its bottom divider when it is the last
 * data row.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.OrderBean

class XReportRepairAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context = context
    private val inflater = LayoutInflater.from(context)
    /**
     * Rows in display order; index i is also adapter position i, because the footer comes after
     * all of them.
     */
    private val dataList: ArrayList<OrderBean> = ArrayList()
    /**
     * Set by setOnItemClickListener; while null, taps on location, fix type and user info rows do
     * nothing.
     */
    private var mOnItemClickListener: ((OrderBean) -> Unit)? = null

    /**
     * Types 1 to 5 give the user info, location, fix type, image and voice layouts. Any other
     * type, including the footer's 10, gets the blank layout. For example, a bean with itemType 3
     * gets a FixTypeHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val view = inflater.inflate(R.layout.item_module_work_order_x_report_repair_location, parent, false)
                LocationViewHolder(view)
            }
            3 -> {
                val view = inflater.inflate(R.layout.item_module_work_order_x_report_repair_fix_type, parent, false)
                FixTypeHolder(view)
            }
            4 -> {
                val view = inflater.inflate(R.layout.item_module_work_order_x_report_repair_image, parent, false)
                ImageViewHolder(view)
            }
            5 -> {
                val view = inflater.inflate(R.layout.item_module_work_order_x_report_repair_voice, parent, false)
                VoiceViewHolder(view)
            }
            1 -> {
                val view = inflater.inflate(R.layout.item_module_work_order_x_report_repair_user_info, parent, false)
                UserInfoViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_module_work_order_x_report_repair_blank, parent, false)
                BlankViewHolder(view)
            }
        }
    }


    /**
     * Picks the filler by holder class rather than by position; BlankViewHolder matches no branch,
     * so the footer keeps its inflated layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LocationViewHolder -> {
                setLocationViewHolder(holder)
            }
            is FixTypeHolder -> {
                setFixTypeHolder(holder)
            }
            is ImageViewHolder -> {
                setImageViewHolder(holder)
            }
            is VoiceViewHolder -> {
                setVoiceViewHolder(holder)
            }
            is UserInfoViewHolder -> {
                setUserInfoViewHolder(holder)
            }
            is TextViewHolder -> {
                setTextViewHolder(holder)
            }
        }
    }

    private fun setVoiceViewHolder(holder: VoiceViewHolder) {
        // The footer follows the data, so layoutPosition + 1 == size marks the last data row; with
        // 3 beans, position 2 hides its divider.
        if (holder.layoutPosition+1 == dataList.size){
            holder.lineBottom.visibility = View.GONE
        }else{
            holder.lineBottom.visibility = View.VISIBLE
        }
    }

    private fun setUserInfoViewHolder(holder: UserInfoViewHolder) {
        holder.userName.text = dataList[holder.layoutPosition].clientName
        holder.phoneNum.text = dataList[holder.layoutPosition].clientPhone
        // layoutPosition is read when the tap happens, not at bind time, so the listener gets the
        // bean currently shown in that row.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.invoke(dataList[holder.layoutPosition])
        }
        if (holder.layoutPosition+1 == dataList.size){
            holder.lineBottom.visibility = View.GONE
        }else{
            holder.lineBottom.visibility = View.VISIBLE
        }
    }

    private fun setLocationViewHolder(holder: LocationViewHolder) {
        val address = dataList[holder.layoutPosition].address ?: ""
        val name = dataList[holder.layoutPosition].name ?: ""
        // When the address is null or empty only the name is shown; otherwise address and name are
        // joined by two spaces.
        holder.tvAddress.text = if (address.isEmpty()) name else "$address  $name"
        // Region and floor names are inserted as they are, so a null one appears as the text null;
        // only the space name falls back to empty.
        holder.tvLocation.text = "${dataList[holder.layoutPosition].buildRegionName} ${dataList[holder.layoutPosition].buildFloorName} ${dataList[holder.layoutPosition].buildSpaceName ?: ""}"
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.invoke(dataList[holder.layoutPosition])
        }
        if (holder.layoutPosition+1 == dataList.size){
            holder.lineBottom.visibility = View.GONE
        }else{
            holder.lineBottom.visibility = View.VISIBLE
        }
    }

    private fun setImageViewHolder(holder: ImageViewHolder) {
        // A new four-column grid manager and image adapter are made on every bind, replacing
        // whatever a reused holder showed before.
        holder.imageContainer.layoutManager = GridLayoutManager(context, 4)
        val adapter = XReportRepairImageAdapter(context)
        holder.imageContainer.adapter = adapter
        holder.imageContainer.isNestedScrollingEnabled = false
        dataList[holder.layoutPosition].imageList?.let {
            adapter.addImages(it)
        }
        // The inner adapter reports a deletion by index, and that same index is removed from this
        // bean's imageList.
        adapter.setOnDeleteImageListener {
            dataList[holder.layoutPosition].imageList?.removeAt(it)
        }
        if (holder.layoutPosition+1 == dataList.size){
            holder.lineBottom.visibility = View.GONE
        }else{
            holder.lineBottom.visibility = View.VISIBLE
        }
    }

    private fun setTextViewHolder(holder: TextViewHolder) {
        if (holder.layoutPosition+1 == dataList.size){
            holder.lineBottom.visibility = View.GONE
        }else{
            holder.lineBottom.visibility = View.VISIBLE
        }
    }

    private fun setFixTypeHolder(holder: FixTypeHolder) {
        // Each label is followed by the bean's value; a null value appears as the text null.
        holder.fixType.text = "维修类型：${dataList[holder.layoutPosition].fixTypeName}"
        holder.importance.text = "要紧程度：${dataList[holder.layoutPosition].importance}"
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.invoke(dataList[holder.layoutPosition])
        }
        if (holder.layoutPosition+1 == dataList.size){
            holder.lineBottom.visibility = View.GONE
        }else{
            holder.lineBottom.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // One more than the data size, for the blank footer row.
        return dataList.size+1
    }

    override fun getItemViewType(position: Int): Int {
        // the extra last row is a blank footer
        return if (position == dataList.size)
            // 10 lies outside 1 to 5, so onCreateViewHolder gives this row the blank layout.
            10
        else
            dataList[position].itemType
    }

    /**
     * contains relies on OrderBean's equals to detect duplicates; the whole list is redrawn even
     * when nothing was added.
     */
    fun addData(itemBean: OrderBean) {
        if (!dataList.contains(itemBean)) {
            dataList.add(itemBean)
        }
        notifyDataSetChanged()
    }

    /**
     * Scans in order, writing each visited bean's index into currentPosition, and returns the
     * first bean of the given type. If none matches, it returns a new bean that is not added to
     * the list; for type 4 that bean gets an empty list and dataList.size - 1.
     */
    fun getData(itemType: Int): OrderBean {
        for (i in dataList.indices) {
            dataList[i].currentPosition = i
            if (dataList[i].itemType == itemType) {
                return dataList[i]
            }
        }
        return if (itemType == 4) {
            OrderBean(null, null, null, null, null, null,
                    null, null, null, null, null, null,
                    null, null, null, null, null, null,
                    ArrayList(), null, null, itemType, dataList.size - 1)
        } else
            OrderBean(null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, itemType, null)
    }

    fun setOnItemClickListener(listener: (OrderBean) -> Unit) {
        this.mOnItemClickListener = listener
    }

    /**
     * Starts from a placeholder of type 1 with currentPosition 0. A bean replaces the pick when
     * its itemType exceeds the pick's currentPosition and it is not type 4 or 5, and the new
     * pick's currentPosition becomes its index. For types [1,2,3,4], index 0 (1 > 0), then index 1
     * (2 > 0), then index 2 (3 > 1) are picked, and type 4 is skipped; the result is the type 3
     * bean.
     */
    fun getNewestStep(): OrderBean {
        var stepBean = OrderBean(null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null, ArrayList(), null,
                null, 1, 0)
        for (i in dataList.indices) {
            if (dataList[i].itemType > stepBean.currentPosition!!
                    && dataList[i].itemType != 4
                    && dataList[i].itemType != 5) {
                stepBean = dataList[i]
                stepBean.currentPosition = i
            }
        }
        return stepBean
    }

    /**
     * Each holder looks up its views once, so binding only has to set values.
     */
    class LocationViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvAddress: TextView = v.findViewById(R.id.tv_address)
        var tvLocation: TextView = v.findViewById(R.id.tv_location)
        var lineBottom:View = v.findViewById(R.id.line_bottom)
    }

    class FixTypeHolder(v: View) : RecyclerView.ViewHolder(v) {
        var fixType: TextView = v.findViewById(R.id.tv_fix_type)
        var importance: TextView = v.findViewById(R.id.tv_importance)
        var lineBottom:View = v.findViewById(R.id.line_bottom)
    }

    class ImageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imageContainer: RecyclerView = v.findViewById(R.id.rc_image_container)
        var lineBottom:View = v.findViewById(R.id.line_bottom)
    }

    class VoiceViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var lineBottom:View = v.findViewById(R.id.line_bottom)
    }

    class TextViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var type: TextView = v.findViewById(R.id.type)
        var content: TextView = v.findViewById(R.id.content)
        var lineBottom:View = v.findViewById(R.id.line_bottom)
    }

    class UserInfoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var userName:TextView = v.findViewById(R.id.user_name)
        var phoneNum:TextView = v.findViewById(R.id.phone_num)
        var lineBottom:View = v.findViewById(R.id.line_bottom)
    }

    /**
     * Footer holder; it has no views to fill.
     */
    class BlankViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
