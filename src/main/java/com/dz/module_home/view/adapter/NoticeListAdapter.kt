/*
 * Shows notices in a RecyclerView and opens a detail screen when a row is tapped. setDataList
 * either appends to the backing list or replaces it, and it also stores a single notice URL that
 * every row shares. Binding fills a row with a fixed system icon, the title, the publish time and
 * the publisher. A tap starts NoticeDetailActivity with the row's notice id and the stored URL.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_home.bean.NoticeBean
import com.dz.module_home.view.activity.NoticeDetailActivity
import com.zh.module_home.R

class NoticeListAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context = context
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Rows in display order; setDataList appends to this list unless it is asked to refresh.
     */
    private val dataList = arrayListOf<NoticeBean>()
    /**
     * One URL shared by every row. Each setDataList call overwrites it, so an append that leaves
     * the parameter at its default replaces any earlier URL.
     */
    private var noticeUrl = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            layoutInflater.inflate(R.layout.item_module_home_notice_list_item, parent, false)
        return NoticeItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as NoticeItemViewHolder
        // Binding reads holder.layoutPosition instead of the position argument.
        setNoticeItem(viewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * With isRefresh false the new items are appended: 10 existing rows plus 5 new ones gives 15
     * rows.
     */
    fun setDataList(list: List<NoticeBean>, isRefresh : Boolean = false, noticeUrl : String = "") {
        if (isRefresh) dataList.clear()
        dataList.addAll(list)
        this.noticeUrl = noticeUrl
        notifyDataSetChanged()
    }


    /**
     * 消息Item
     */
    private fun setNoticeItem(holder: NoticeItemViewHolder) {
        // 图标
        holder.icon.setImageResource(R.mipmap.icon_system)
        //标题
        holder.title.text = dataList[holder.layoutPosition].title
        //时间
        holder.time.text = dataList[holder.layoutPosition].publishTime
        //内容
        holder.content.text = dataList[holder.layoutPosition].publishPerson

        //点击事件
        holder.itemView.setOnClickListener {
            // The index is read when the row is tapped rather than when it is bound, so the id
            // belongs to the row's current position.
            val intent = Intent(context, NoticeDetailActivity::class.java)
            intent.putExtra("noticeId", dataList[holder.layoutPosition].id)
            intent.putExtra("noticeUrl", noticeUrl)
            context.startActivity(intent)
        }
    }

    /**
     * 消息列表类型ViewHolder
     *
     * @constructor
     *
     * @param v view
     */
    class NoticeItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var icon: ImageView = v.findViewById(R.id.iv_icon)
        var title: TextView = v.findViewById(R.id.tv_title)
        var time: TextView = v.findViewById(R.id.tv_time)
        var content: TextView = v.findViewById(R.id.tv_content)
    }


}
