/*
 * Shows goods in a RecyclerView with only name, quantity with unit, and image, and has no click
 * handling. setData replaces the whole list and triggers a full redraw. Each bind reads the item
 * by the holder's layout position and fills the views.
 */
package com.evlevia.module_storage_room.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.transNum
import com.evlevia.module_storage_room.R

class RecordListGoodsAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)
    private var dataList: ArrayList<Goods> = ArrayList()
    /**
     * Corner radius, converted from 5dp once and used for every image.
     */
    private val corner = context.dip2px(5f)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(
            R.layout.item_module_storage_room_record_list_goods,
            parent,
            false
        )
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsViewHolder: GoodsViewHolder = holder as GoodsViewHolder
        setItem(goodsViewHolder)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }


    @SuppressLint("SetTextI18n")
    private fun setItem(holder: GoodsViewHolder) {
        // Uses layoutPosition, not the position argument, to pick the item.
        val goods = dataList[holder.layoutPosition]

        holder.nameStr.text = goods.goodInfoName
        holder.tvNum.text = "${goods.quantity.toString().transNum()} ${goods.unitName}"
        setGoodsImage(goods, holder)
    }


    private fun setGoodsImage(goods: Goods, holder: GoodsViewHolder) {
        // If imgUrl is empty, goodsImgUrl is copied into it on the shared Goods object, so the
        // change persists after this bind.
        if (TextUtils.isEmpty(goods.imgUrl) && !TextUtils.isEmpty(goods.goodsImgUrl)) {
            goods.imgUrl = goods.goodsImgUrl
        }
        // Null becomes "" so split can run safely.
        if (TextUtils.isEmpty(goods.imgUrl)) {
            goods.imgUrl = ""
        }
        // Only the first of the comma-separated URLs is loaded; split on "" yields [""], so
        // list[0] always exists.
        val list = goods.imgUrl.split(",")
        Glide.with(context)
            .load(list[0])
            .centerCrop()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(corner)
                )
            )
            .error(R.mipmap.icon_loading_failed)
            .into(holder.ivGoodsImage)
    }

    private class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(
        v
    ) {
        var ivGoodsImage: ImageView = v.findViewById(R.id.iv_goods_image)
        var nameStr: TextView = v.findViewById(R.id.name_str)
        var tvNum: TextView = v.findViewById(R.id.tv_num)
    }

    /**
     * Copies the caller's elements into the adapter's own list, so later changes to the passed
     * list do not alter the rows until setData is called again.
     */
    fun setData(list:ArrayList<Goods>){
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
