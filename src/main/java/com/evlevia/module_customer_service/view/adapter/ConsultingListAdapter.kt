/*
 * Shows a customer-service conversation as a RecyclerView: an optional work order at the top,
 * followed by consultation records, each drawn with one of five layouts. setOrder and
 * setConsultationRecordList both rebuild dataList from the stored order and the stored copy of the
 * records, so they can be called in either order and the order always stays at index 0.
 * getItemViewType picks a layout from the element's class, its contentType and whether creatorId
 * matches the saved user id. onCreateViewHolder maps that type to a holder class, and
 * onBindViewHolder dispatches on the holder class. Tapping an order opens its detail screen with
 * the current fragmentType, and tapping a picture opens a full-screen viewer.
 */
package com.evlevia.module_customer_service.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.bean.ConsultationRecord
import com.evlevia.module_customer_service.view.activity.CommonComplaintDetailActivity
import com.luck.picture.lib.ImageScanActivity

class ConsultingListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context
    private val inflater: LayoutInflater
    /**
     * Mixed list of CommonOrder and ConsultationRecord items; getItemViewType and the binders cast
     * by this content, so an element of any other type would throw ClassCastException.
     */
    private val dataList = arrayListOf<Any>()
    /**
     * Copy of the last record list passed in, kept so setOrder can append the records again after
     * clearing dataList.
     */
    private val consultationRecordList = arrayListOf<ConsultationRecord>()
    /**
     * 5dp converted to pixels once and used as the corner radius for picture thumbnails.
     */
    private val corner: Int
    private var commonOrder: CommonOrder? = null
    /**
     * Passed unchanged to the detail screen as the "fragmentType" extra; it is 0 until
     * setFragmentType is called.
     */
    private var fragmentType = 0

    init {
        this.context = context
        inflater = LayoutInflater.from(context)
        corner = dip2px(this.context, 5f)
    }

    /**
     * Types 2 and 4 both use ConsultingViewHolder, while 3 and any other value use
     * ImageViewHolder, so the two layouts in each pair share the same binding code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            1 -> {
                val view = inflater.inflate(R.layout.item_module_customer_service_consulting_one, parent, false)
                OrderViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(R.layout.item_module_customer_service_consulting_two, parent, false)
                ConsultingViewHolder(view)
            }
            3 -> {
                val view = inflater.inflate(R.layout.item_module_customer_service_consulting_three, parent, false)
                ImageViewHolder(view)
            }
            4 -> {
                val view = inflater.inflate(R.layout.item_module_customer_service_consulting_four, parent, false)
                ConsultingViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_module_customer_service_consulting_five, parent, false)
                ImageViewHolder(view)
            }
        }
    }

    /**
     * Dispatches by holder class, not by viewType; the binders read their item through
     * holder.layoutPosition rather than the position argument.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is OrderViewHolder){
            setOrderView(holder)
        }else if(holder is ConsultingViewHolder) {
            setConsultingView(holder)
        } else {
            setImageItem(holder as ImageViewHolder)
        }
    }

    /**
     * Example: a record with contentType 1 from another user gives 3, and contentType 0 from the
     * current user gives 4; any other combination, such as contentType 1 from the current user or
     * an unknown contentType, falls through to 5.
     */
    override fun getItemViewType(position: Int): Int {
        return if(dataList[position] is CommonOrder) {
            1
        } else {
            val item = dataList[position] as ConsultationRecord
            // creatorId is turned into a string so it can be compared with the stored user id.
            val userId = item.creatorId.toString()
            val isSelf = userId == PreferenceManager.getUserId()
            if(item.contentType == 0 && !isSelf) {
                // 文字消息
                2
            } else if(item.contentType == 1 && !isSelf) {
                // 图片消息
                3
            } else if(item.contentType == 0 && isSelf) {
                4
            } else {
                5
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    private fun setImageItem(holder: ImageViewHolder) {
        val data = dataList[holder.layoutPosition] as ConsultationRecord
        holder.tvName.text = data.creatorName
        holder.tvTime.text = data.createTime
        // The thumbnail is loaded here, but the click opens imgUrl; when imgUrl is null, the click
        // does nothing.
        Glide.with(context)
            .load(data.thumbImgUrl)
            .centerCrop()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
            .error(R.mipmap.icon_loading_failed)
            .into(holder.ivImage)
        holder.ivImage.setOnClickListener {
            data.imgUrl?.let { path ->
                scanImage(0, path, holder.ivImage)
            }
        }
    }

    private fun setConsultingView(holder: ConsultingViewHolder) {
        val data = dataList[holder.layoutPosition] as ConsultationRecord
        holder.tvName.text = data.creatorName
        holder.tvContent.text = data.message
        holder.tvTime.text = data.createTime
    }

    private fun setOrderView(holder: OrderViewHolder) {
        val data = dataList[holder.layoutPosition] as CommonOrder
        holder.tvName.text = data.creatorName
        holder.tvContent.text = data.info
        holder.tvTime.text = data.createTime

        // A fresh nested adapter and a 3-column GridLayoutManager are attached on each bind, and
        // images are filled in only when thumbImgUrl is not null.
        val adapter = ComplaintSuggestionListImageListAdapter(context)
        holder.imageContainer.adapter = adapter
        holder.imageContainer.layoutManager = GridLayoutManager(context, 3)
        data.thumbImgUrl?.let {
            adapter.setData(it)
        }
        // Both the content block and the whole row open the same detail screen with the order id.
        holder.content.setOnClickListener {
            val intent = Intent(context, CommonComplaintDetailActivity::class.java)
            intent.putExtra("id", data.id)
            intent.putExtra("fragmentType", fragmentType)
            context.startActivity(intent)
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, CommonComplaintDetailActivity::class.java)
            intent.putExtra("id", data.id)
            intent.putExtra("fragmentType", fragmentType)
            context.startActivity(intent)
        }
    }

    /**
     * 设置工单案件
     */
    fun setOrder(data: Any) {
        // Rebuilding keeps the order at index 0 with the stored records after it; data must be a
        // CommonOrder, otherwise the cast throws.
        dataList.clear()
        commonOrder = data as CommonOrder
        dataList.add(0, data)
        dataList.addAll(consultationRecordList)
        notifyDataSetChanged()
    }

    /**
     * 设置咨询记录
     */
    fun setConsultationRecordList(list: ArrayList<ConsultationRecord>) {
        // Replaces the records but keeps any order set earlier at the top; the list contents are
        // copied, so later changes to the caller's list do not show until this is called again.
        consultationRecordList.clear()
        dataList.clear()
        consultationRecordList.addAll(list)
        commonOrder?.let {
            dataList.add(0, it)
        }
        dataList.addAll(consultationRecordList)
        notifyDataSetChanged()
    }

    /**
     * Sends the view's on-screen x and y as a two-element IntArray under "location", together with
     * the position and the image url.
     */
    private fun scanImage(position: Int, path: String, v: View) {
        val imageViewX = IntArray(2)
        v.getLocationOnScreen(imageViewX)
        val intent = Intent(context, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", path)
        intent.putExtra("location", imageViewX)
        context.startActivity(intent)
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it are not shown until
     * a setter or notify call runs.
     */
    fun getData(): ArrayList<Any> {
        return dataList
    }

    fun setFragmentType(fragmentType: Int) {
        this.fragmentType = fragmentType
    }

    /**
     * 客服咨询 Image
     */
    class ImageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var headImage: ImageView = v.findViewById(R.id.head_image)
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var tvTime: TextView = v.findViewById(R.id.tv_time)
        var ivImage: ImageView = v.findViewById(R.id.iv_image)

    }

    /**
     * 客服咨询 Text
     */
    class ConsultingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var headImage: ImageView = v.findViewById(R.id.head_image)
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var tvContent: TextView = v.findViewById(R.id.tv_content)
        var tvTime: TextView = v.findViewById(R.id.tv_time)
    }

    /**
     * 客服咨询 工单案件
     */
    class OrderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var headImage: ImageView = v.findViewById(R.id.head_image)
        var tvName: TextView = v.findViewById(R.id.tv_name)
        var tvContent: TextView = v.findViewById(R.id.tv_content)
        var imageContainer: RecyclerView = v.findViewById(R.id.image_container)
        var tvTime: TextView = v.findViewById(R.id.tv_time)
        var content: LinearLayoutCompat = v.findViewById(R.id.content)
    }
}
