/*
 * Shows a list of goods records in a RecyclerView, each row with an image, a brand-prefixed name,
 * specs, warehouse and quantity, and opens GoodsDetailActivity when a row is tapped. Rows appear
 * only after setData fills goodsList and calls notifyDataSetChanged. On each bind, setGoodsItem
 * looks up the Goods by the holder's layout position and hands it to the image and name helpers.
 * setGoodsImage also writes a fallback URL back into the Goods object itself.
 */
package com.evlevia.module_storage_room.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Html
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
import com.evlevia.module_storage_room.view.activity.GoodsDetailActivity

class RecordDetailGoodsAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater = LayoutInflater.from(context)
    private var goodsList: ArrayList<Goods> = ArrayList()
    /**
     * Corner radius for RoundedCorners, converted from 5dp once at construction and shared by
     * every row.
     */
    private val corner = context.dip2px(5f)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(
            R.layout.item_module_storage_room_record_detail_goods,
            parent,
            false
        )
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodsViewHolder: GoodsViewHolder = holder as GoodsViewHolder
        setGoodsItem(goodsViewHolder)
    }


    override fun getItemCount(): Int {
        return goodsList.size
    }

    @SuppressLint("SetTextI18n")
    private fun setGoodsItem(holder: GoodsViewHolder) {
        // Reads the item by the holder's current layoutPosition rather than the bind position
        // argument.
        val goods: Goods = goodsList[holder.layoutPosition]
        setGoodsImage(goods, holder)
        setGoodsName(holder, goods)
        holder.goodsModel.text = goods.productSpecs
        holder.storageRoom.text = goods.warehouseName
        holder.tvGoodsNum.text = "共 ${goods.quantity.toString().transNum()} ${goods.unitName}"
        // The listener is replaced on every bind, so a recycled row opens the Goods it currently
        // shows.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("id", goods.goodInfoId.toString())
            // The whole Goods is passed as an extra, which this putExtra overload allows only
            // because Goods is Parcelable or Serializable.
            intent.putExtra("goods",goods)
            context.startActivity(intent)
        }
    }


    private fun setGoodsName(holder: GoodsViewHolder, goods: Goods) {
        // With a brand, the view's base colour is grey and only the name is wrapped in a darker
        // font tag; for example, brand "A" and name "B" build "[A]  <font color=#333333
        // style=bold>B</font>", so "[A]" stays grey.
        holder.goodsName.text = if (!TextUtils.isEmpty(goods.brand)) {
            holder.goodsName.setTextColor(0xFF999999.toInt())
            Html.fromHtml("[${"${goods.brand}]  <font color=#333333 style=bold>${goods.goodInfoName}</font>"}")
        } else {
            holder.goodsName.setTextColor(0xFF333333.toInt())
            goods.goodInfoName
        }
    }

    private fun setGoodsImage(goods: Goods, holder: GoodsViewHolder) {
        // Falls back to goodsImgUrl when imgUrl is empty and stores the result on the Goods, so
        // later binds skip the fallback.
        if (TextUtils.isEmpty(goods.imgUrl) && !TextUtils.isEmpty(goods.goodsImgUrl)) {
            goods.imgUrl = goods.goodsImgUrl
        }
        // Turns a null imgUrl into "" so the split below is never called on null.
        if (TextUtils.isEmpty(goods.imgUrl)) {
            goods.imgUrl = ""
        }
        // imgUrl may hold several comma-separated URLs and only the first is shown; "a.jpg,b.jpg"
        // loads "a.jpg". split always returns at least one element, so list[0] exists even for "".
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
            .into(holder.goodsImage)
    }
    /**
     * With isRefresh true the old rows are cleared first; the single goods, if given, goes before
     * dataList. Calling it with no arguments just empties the list.
     */
    fun setData(dataList: List<Goods>? = null,goods:Goods? = null,isRefresh:Boolean = true){
        if (isRefresh){
            goodsList.clear()
        }
        if (goods != null){
            goodsList.add(goods)
        }
        if (dataList != null){
            goodsList.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    private class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(
        v
    ) {
        var goodsImage: ImageView = v.findViewById(R.id.iv_goods_image)
        var goodsName: TextView = v.findViewById(R.id.tv_goods_name)
        var goodsModel: TextView = v.findViewById(R.id.tv_goods_model)
        var storageRoom: TextView = v.findViewById(R.id.tv_storage_room)
        var tvGoodsNum: TextView = v.findViewById(R.id.tv_goods_num)

    }

}
