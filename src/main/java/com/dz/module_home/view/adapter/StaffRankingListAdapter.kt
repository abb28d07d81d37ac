/*
 * Shows a staff work-hour ranking in a RecyclerView. setData fills or replaces the backing list
 * and triggers a full rebind. onCreateViewHolder inflates one row layout whose views
 * ItemViewHolder caches, and setItem fills that row from the entry at the holder's layout
 * position. Rank is taken from list order alone, since nothing here sorts, so callers must pass
 * staff already ranked.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dz.module_base.widget.CircleImageView
import com.dz.module_home.bean.StaffBean
import com.zh.module_home.R

/**
 * 员工工时排行榜适配器
 */
class StaffRankingListAdapter(context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used by Glide in setItem to load avatars; it is a public var, so callers can swap it after
     * construction.
     */
    var context = context
    private val inflater:LayoutInflater
    private val dataList: ArrayList<StaffBean>

    init {
        inflater = LayoutInflater.from(context)
        dataList = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_home_ranking_staff,parent,false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ItemViewHolder, whatever the
        // viewType.
        setItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: ItemViewHolder){
        // Rank is the layout position plus one, so the row at position 0 shows "1".
        holder.num.text = (holder.layoutPosition + 1).toString()
        holder.name.text = dataList[holder.layoutPosition].staffName
        // If the avatar URL fails to load, the default head icon is shown instead.
        Glide.with(context)
            .load(dataList[holder.layoutPosition].headImgUrl)
            .centerCrop()
            .error(R.mipmap.icon_head_man)
            .into(holder.headImage)
        // The work-hour string gets an apostrophe appended, e.g. "8" is shown as "8'".
        holder.time.text = dataList[holder.layoutPosition].workHour + "'"
        // Both branches set visibility because recycled holders keep whatever the previous row
        // left.
        if(holder.layoutPosition == 0){
            holder.top_tag.visibility = VISIBLE
        }else{
            holder.top_tag.visibility = GONE
        }
        // Each branch sets medal visibility and avatar border, so a recycled row never keeps an
        // earlier rank's styling; only positions 0 to 2 get a medal image.
        when(holder.layoutPosition){
            0 ->{
                holder.medal.visibility = VISIBLE
                holder.medal.setImageResource(R.mipmap.icon_module_home_gold_two)
                holder.headImage.setBorderColor(Color.parseColor("#FFFFBD41"))
            }
            1 ->{
                holder.medal.visibility = VISIBLE
                holder.medal.setImageResource(R.mipmap.icon_module_home_silver_two)
                holder.headImage.setBorderColor(Color.parseColor("#FFEBF7FF"))
            }

            2 ->{
                holder.medal.visibility = VISIBLE
                holder.medal.setImageResource(R.mipmap.icon_module_home_copper_two)
                holder.headImage.setBorderColor(Color.parseColor("#FFEACC8E"))
            }
            else ->{
                holder.medal.visibility = GONE
                holder.headImage.setBorderColor(Color.WHITE)
            }
        }

    }


    /**
     * With isRefresh false the list is appended, as for paging; true replaces it. Refreshing with
     * an empty list clears the ranking.
     */
    fun setData(list:ArrayList<StaffBean>, isRefresh:Boolean = false){
        if(isRefresh){
            dataList.clear()
        }
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per inflated layout so binding avoids repeated findViewById
     * calls.
     */
    class ItemViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var headImage:CircleImageView
        var num:TextView
        var name:TextView
        var medal:ImageView
        var time:TextView
        var top_tag:TextView

        init {
            headImage = v.findViewById(R.id.iv_head)
            num = v.findViewById(R.id.tv_num)
            name = v.findViewById(R.id.tv_name)
            medal = v.findViewById(R.id.iv_medal)
            time = v.findViewById(R.id.tv_time)
            top_tag = v.findViewById(R.id.top_tag)
        }
    }
}
