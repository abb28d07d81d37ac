/*
 * Shows notices in a banner. onCreateHolder inflates item_module_home_notice into a NoticeHolder,
 * and onBindView writes the title of the entry at that position into the holder's content view.
 */
package com.dz.module_home.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_home.bean.NoticeBean
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils
import com.zh.module_home.R

class NoticeAdapter(data: ArrayList<NoticeBean>) : BannerAdapter<NoticeBean, RecyclerView.ViewHolder>(data) {
    override fun onBindView(holder: RecyclerView.ViewHolder?, data: NoticeBean, position: Int, size: Int) {
        // The cast to NoticeHolder holds because onCreateHolder creates only that type.
        setImageItem(holder as NoticeHolder, position)
    }

    private fun setImageItem(holder: NoticeHolder, position: Int) {
        holder.content.text = mDatas[position].title
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = BannerUtils.getView(parent!!, R.layout.item_module_home_notice)
        return NoticeHolder(view)
    }

    /**
     * Replaces the adapter's list contents in place, then redraws all items.
     */
    fun refreshData(list:ArrayList<NoticeBean>){
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    class NoticeHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.tv_title)
        var content: TextView = view.findViewById(R.id.tv_content)
    }
}
