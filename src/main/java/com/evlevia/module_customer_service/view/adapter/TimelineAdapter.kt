/*
 * Shows a list of ActionRecord entries as a vertical timeline in a RecyclerView. Each row shows
 * time, status name, memo and info text, a three-column grid of thumbnails, and an optional file
 * name. setData replaces or extends the internal list and redraws every row, and binding reads the
 * record at the holder's layout position. Image and file taps go to callbacks set through
 * setOnImageClickListener and setOnFileClickListener. These are read when the tap happens, so they
 * can be set after rows are bound.
 */
package com.evlevia.module_customer_service.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ActionRecord

class TimelineAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val dataList = ArrayList<ActionRecord>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflate =
            inflater.inflate(R.layout.item_customer_service_time_line, parent, false)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItemView(holder as ItemViewHolder)
    }

    @SuppressLint("SetTextI18n")
    private fun setItemView(holder: ItemViewHolder) {
        val dataBean = dataList[holder.layoutPosition]
        holder.tvTime.text = dataBean.createTime
        holder.tvProcess.text = dataBean.cssFeedbackStatusName
        holder.tvAction.text = dataBean.memo
        holder.workOrderProcessDescribe.text = dataBean.info

        // A fresh image adapter and grid layout are made on every bind, so a recycled row never
        // shows the previous record's thumbnails; when thumbImgUrl is null, setData is not called
        // on it.
        val imageAdapter =
            ComplaintSuggestionListImageListAdapter(context)
        holder.imageContainer.layoutManager = GridLayoutManager(context, 3)
        holder.imageContainer.adapter = imageAdapter
        dataBean.thumbImgUrl?.let {
            imageAdapter.setData(it)
        }
        // The tapped thumbnail's position and url come from the image adapter, while the record's
        // imgUrl is passed on unchanged as the third argument.
        imageAdapter.setOnImageClickListener { position, url, view ->
            imageClickListener?.invoke(position, url, dataBean.imgUrl, view)
        }
        // The file name shown is the last path segment of the file URL
        holder.tvFile.visibility =
            if (TextUtils.isEmpty(dataBean.fileUrl)) View.GONE else {
                // For example, "files/2/report.pdf" gives the name "report.pdf"; a URL ending in
                // "/" yields an empty name.
                val split = dataBean.fileUrl.split("/")
                if (split.isNotEmpty()) {
                    holder.tvFile.text = split[split.size - 1]
                    holder.tvFile.setOnClickListener {
                        fileClickListener?.invoke(dataBean.fileUrl, split[split.size - 1])
                    }
                }
                View.VISIBLE
            }

        // The first row hides the line above its marker, so the timeline starts without a stub.
        if (holder.layoutPosition == 0) {
            holder.topLine.visibility = View.GONE

        } else {
            holder.topLine.visibility = View.VISIBLE
        }
        // The check uses the current list size, so after an append, notifyDataSetChanged rebinds
        // the former last row and shows its bottom line again.
        if (holder.layoutPosition == (dataList.size - 1)) {
            holder.bottomLineTwo.visibility = View.GONE
        } else {
            holder.bottomLineTwo.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ActionRecord>, isRefresh: Boolean = true) {
        // Passing false appends to the existing records, for example when paging; the default true
        // replaces them. Either way the whole list is redrawn.
        if (isRefresh) {
            dataList.clear()
        }
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    private var imageClickListener: ((Int, String, String?, View) -> Unit)? = null
    fun setOnImageClickListener(listener: (position: Int, url: String, imageUrl: String?, view: View) -> Unit) {
        imageClickListener = listener
    }

    private var fileClickListener: ((url: String, fileName: String) -> Unit)? = null
    fun setOnFileClickListener(listener: (url: String, fileName: String) -> Unit) {
        fileClickListener = listener
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var topLine: View = v.findViewById(R.id.v_top_line)
        var bottomLine: View = v.findViewById(R.id.v_bottom_line)
        var bottomLineTwo: View = v.findViewById(R.id.v_bottom_line_two)
        var tvTime: TextView = v.findViewById(R.id.tv_time)
        var ivTag: ImageView = v.findViewById(R.id.iv_tag)
        var workOrderProcessDescribe: TextView =
            v.findViewById(R.id.tv_work_order_process_describe)
        var groupDetail: Group = v.findViewById(R.id.group_detail)
        var tvProcess: TextView = v.findViewById(R.id.tv_process)
        var imageContainer: RecyclerView = v.findViewById(R.id.image_container)
        var tvAction: TextView = v.findViewById(R.id.tv_action)
        var tvFile: TextView = v.findViewById(R.id.tv_file)
    }
}
