/*
 * Shows the goods of a work order as rows with an image, name, specs, warehouse and total
 * quantity; tapping a row opens a goods detail screen through ARouter. setData builds the list
 * from an optional single item and an optional list, placing the single item first. Binding then
 * fills the text, name and image in separate steps. The image step may rewrite imgUrl on the
 * stored Goods before loading it with Glide.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.transNum
import com.dz.module_work_order.R
import java.io.Serializable
import kotlin.math.abs

class WorkOrderDetailGoodsListAdapter(
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val goodsList = ArrayList<Goods>()

    /**
     * Image corner radius: 5 dp converted to pixels once, from the construction context.
     */
    private val corner = context.dip2px(5f)

    private var deleteListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.item_module_work_order_detail_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setGoodsItem(holder as GoodsViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    private fun setGoodsItem(holder: GoodsViewHolder) {
        val goods = goodsList[holder.layoutPosition]
        holder.goodsModel.text = goods.productSpecs
        holder.storageRoom.text = goods.warehouseName
        // The quantity is shown as its absolute value, so -3 and 3 both give 3 before transNum
        // formats it.
        holder.tvGoodsNum.text = "共 ${transNum(abs(goods.quantity).toString())} ${goods.unitName}"
        setGoodsName(holder, goods)
        setGoodsImage(goods, holder)

        // Passes the bound Goods as a Serializable extra named goods; the cast throws if Goods is
        // not Serializable.
        holder.itemView.setOnClickListener {
            ARouter.getInstance()
                .build("/module_storage_room/GoodsDetailActivity")
                .withSerializable("goods", goods as Serializable)
                .navigation()
        }
    }

    private fun setGoodsName(holder: GoodsViewHolder, goods: Goods) {
        // With a brand, the view colour is grey, so the bracketed brand stays grey while the name
        // inside the font tag is darker; without a brand, the plain name is drawn in the darker
        // colour.
        holder.goodsName.text = if (!TextUtils.isEmpty(goods.brand)) {
            holder.goodsName.setTextColor(0xff999999.toInt())
            Html.fromHtml("[${goods.brand}]  <font color=#333333 style=bold>${goods.goodInfoName}</font>")
        } else {
            holder.goodsName.setTextColor(0xff333333.toInt())
            goods.goodInfoName
        }
    }

    private fun setGoodsImage(goods: Goods, holder: GoodsViewHolder) {
        // Falls back to goodsImgUrl when imgUrl is empty, writing it into the Goods itself, so
        // later binds and the detail screen see the copied url.
        if (TextUtils.isEmpty(goods.imgUrl) && !TextUtils.isEmpty(goods.goodsImgUrl)) {
            goods.imgUrl = goods.goodsImgUrl
        }
        // A null or empty url becomes an empty string, so the split below always gets a string and
        // images has at least one entry.
        if (TextUtils.isEmpty(goods.imgUrl)) goods.imgUrl = ""
        // imgUrl may hold several comma-separated urls; only the first is shown
        val images = goods.imgUrl.split(",")
        // Center-crops and then rounds the corners; if loading fails, icon_loading_failed is
        // shown.
        Glide.with(context).load(images[0])
            .centerCrop()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(corner)
                )
            ).error(R.mipmap.icon_loading_failed)
            .into(holder.goodsImage)
    }

    /**
     * Order: clear if isRefresh, then add the single goods, then the list. For example, goods A
     * with list B, C gives A, B, C; isRefresh false appends after the existing rows.
     */
    fun setData(dataList: List<Goods>? = null, goods: Goods? = null, isRefresh: Boolean = true) {
        if (isRefresh) {
            goodsList.clear()
        }
        if (goods != null) {
            goodsList.add(goods)
        }
        if (dataList != null) {
            goodsList.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live list rather than a copy.
     */
    fun getData() = goodsList

    class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var goodsImage: ImageView = v.findViewById(R.id.iv_goods_image)
        var goodsName: TextView = v.findViewById(R.id.tv_goods_name)
        var goodsModel: TextView = v.findViewById(R.id.tv_goods_model)
        var storageRoom: TextView = v.findViewById(R.id.tv_storage_room)
        var tvGoodsNum: TextView = v.findViewById(R.id.tv_goods_num)
    }

    fun setDeleteListener(listener: () -> Unit) {
        deleteListener = listener
    }

}
