/*
 * Binds a list of complaint, praise and suggestion orders to RecyclerView rows. Each row shows the
 * order's fields, a nested three-column image grid and action buttons. Callers fill the list with
 * setData and register an OnItemHandlerListener. The deal and finish buttons pass the bound order
 * to that listener, while the phone icon, a row tap and an image tap each start an activity
 * directly. Which action button appears depends on the order status and on permission codes read
 * once, when the adapter is created.
 */
package com.evlevia.module_customer_service.view.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ComplaintOrder
import com.evlevia.module_customer_service.view.activity.ComplaintSuggestionDetailActivity
import com.luck.picture.lib.ImageScanActivity

class ComplaintSuggestionListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater = LayoutInflater.from(context)
    var dataList = ArrayList<ComplaintOrder>()
    /**
     * Comma-separated permission codes, split once at construction, so a later change to the
     * stored value is not seen until a new adapter is built; only complainHandle and
     * complainFinish are checked below.
     */
    private val powers: List<String> = PreferenceManager.getWorkOrderPower().split(",")

    private var itemHandlerListener: OnItemHandlerListener? = null

    /**
     * Indexed by order.type, so type must be 0 to 3; index 0 gives an empty label.
     */
    private val typeStr = arrayListOf("", "【表扬】", "【投诉】", "【建议】")
    /**
     * ARGB colors that line up index by index with typeStr; they are Long literals, which is why
     * toInt() is needed when they are applied.
     */
    private val typeColor = arrayListOf(0xFF333333, 0xFF29B349, 0xFFFF0000, 0xFFFF9800)

    /**
     * Indexed by order.status, so status must be 0, 1 or 2.
     */
    private val status = arrayListOf("待处理", "处理中", "已处理")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            R.layout.item_module_customer_service_complaint_suggestion,
            parent, false
        )
        return ComplaintSuggestionItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ComplaintSuggestionItemViewHolder
        setItem(holder)
    }

    private fun setItem(holder: ComplaintSuggestionItemViewHolder) {
        // The row is looked up by the holder's layoutPosition, and the same lookup is repeated at
        // click time inside the handlers.
        val order = dataList[holder.layoutPosition]
        with(holder) {
            tvProject.text = "所属项目： ${order.projectName}"
            tvSubmitTime.text = "提交时间：${order.createTime}"
            tvSubmitPerson.text = "提交人员： ${order.clientName}"
            tvDescribeDetail.text = "描述内容：${order.reason}"
            orderType.text = typeStr[order.type]
            tvStatus.text = status[order.status]
            orderType.setTextColor(typeColor[order.type].toInt())
            // A missing thumbnail list is filled with the full image list by writing back into the
            // order itself, so the fallback stays for later binds.
            if (order.thumbImgUrl == null) {
                order.thumbImgUrl = order.imgUrl
            }
            // A new image adapter and grid layout manager are created on every bind, so nothing
            // from a recycled row's previous order carries over.
            val adapter = ComplaintSuggestionListImageListAdapter(context)
            imageContainer.adapter = adapter
            imageContainer.layoutManager = GridLayoutManager(context, 3)
            adapter.setOnImageClickListener { position: Int, path: String, view: View ->
                scanImage(position, path, holder.layoutPosition, view)
            }

            // Null or empty thumbnails hide the grid; otherwise the comma-separated string becomes
            // one cell per entry, so "a,b,c" fills one row of three.
            if (!TextUtils.isEmpty(order.thumbImgUrl)) {
                imageContainer.visibility = View.VISIBLE
                adapter.setData(order.thumbImgUrl!!)
            } else {
                imageContainer.visibility = View.GONE
            }

            // Status 0 can show only the deal button and status 1 only the finish button, each
            // gated by its permission code; any other status hides both.
            when (order.status) {
                0 -> {
                    //待处理
                    tvDeal.visibility = if (powers.contains("complainHandle")) View.VISIBLE else View.GONE
                    tvFinish.visibility = View.GONE
                }
                1 -> {
                    //处理中
                    tvDeal.visibility = View.GONE
                    tvFinish.visibility = if (powers.contains("complainFinish")) View.VISIBLE else View.GONE
                }
                else -> {
                    //已处理
                    tvDeal.visibility = View.GONE
                    tvFinish.visibility = View.GONE
                }
            }

            ivCallPhone.setOnClickListener {
                CommonTagDialog(context)
                    .show(content = "您要联系该客户么？")
                    .setOnSureClickListener {
                        // The phone number is read from dataList at click time, not from the order
                        // captured during binding.
                        val uri: Uri = Uri.parse("tel:${dataList[holder.layoutPosition].clientPhone}")
                        val intent = Intent()
                        // With CALL_PHONE granted, the number is called at once; without it, the
                        // dialer opens with the number filled in.
                        intent.action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                        intent.data = uri
                        context.startActivity(intent)
                    }
            }

            itemView.setOnClickListener {
                val intent = Intent(context, ComplaintSuggestionDetailActivity::class.java)
                // The detail screen receives the order id as a String extra under the key "id".
                intent.putExtra("id",order.id.toString())
                context.startActivity(intent)
            }

            tvDeal.setOnClickListener {
                itemHandlerListener?.dealOrder(order)
            }

            tvFinish.setOnClickListener {
                itemHandlerListener?.finishOrder(order)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * position is the cell index in the row's grid and itemPosition is the row index. The viewer
     * gets the full imgUrl list, not the thumbnails, plus the tapped view's on-screen x and y.
     */
    private fun scanImage(
        position: Int,
        path: String,
        itemPosition: Int,
        v: View
    ) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val intent = Intent(context, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", dataList[itemPosition].imgUrl)
        intent.putExtra("location", location)
        context.startActivity(intent)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ComplaintOrder>, ifRefresh: Boolean = true) {
        if (ifRefresh) dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class ComplaintSuggestionItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imageContainer: RecyclerView = v.findViewById(R.id.image_container)
        var tvDeal: TextView = v.findViewById(R.id.tv_deal)
        var tvFinish: TextView = v.findViewById(R.id.tv_finish)

        var orderType: TextView = v.findViewById(R.id.order_type)
        var tvProject: TextView = v.findViewById(R.id.tv_project)
        var tvSubmitTime: TextView = v.findViewById(R.id.tv_submit_time)
        var tvSubmitPerson: TextView = v.findViewById(R.id.tv_submit_person)
        var tvDescribeDetail: TextView = v.findViewById(R.id.tv_describe_detail)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)
        var ivCallPhone: ImageView = v.findViewById(R.id.iv_call_phone)
    }

    fun setOnHandlerListener(listener: OnItemHandlerListener) {
        itemHandlerListener = listener
    }

    /**
     * Implemented by the screen that owns the adapter; it receives the order bound to the row
     * whose button was tapped.
     */
    interface OnItemHandlerListener {
        fun dealOrder(order: ComplaintOrder)
        fun finishOrder(order: ComplaintOrder)
    }
}
