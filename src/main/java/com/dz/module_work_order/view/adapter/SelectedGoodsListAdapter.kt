/*
 * Shows the selected goods with an image, a name and brand, a spec, a code, a unit, an optional
 * price and a quantity counter. setData replaces or appends rows. The isShowPrice,
 * isNeedCurrentQuantity and isShowButton flags decide how rows bind. Their setters do not notify,
 * so a change takes effect only on rows bound afterwards. Plus can be capped by each item's
 * currentQuantity. Minus at one or below removes the row and calls deleteListener instead of
 * minusListener. getData exposes the live list, including the edited quantities.
 */
package com.dz.module_work_order.view.adapter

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
import com.dz.module_work_order.R

class SelectedGoodsListAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var goodsList = ArrayList<Goods>()
    /**
     * Used as the corner radius for RoundedCorners when the image loads.
     */
    private val corner = dip2px(context, 5f)
    private var deleteListener: (() -> Unit)? = null
    private var addListener: (() -> Unit)? = null
    private var minusListener: (() -> Unit)? = null
    /**
     * The defaults are price hidden, the stock cap enforced and buttons shown.
     */
    private var isShowPrice = false
    private var isNeedCurrentQuantity = true
    private var isShowButton = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.item_module_work_order_selected_goods, parent, false)
        return GoodsViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setGoodsItem(holder as GoodsViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    private fun setGoodsItem(holder: GoodsViewHolder) {
        // This object is captured at bind time, and the plus handler's stock check reads it, while
        // the increment itself looks up the item by layoutPosition at click time.
        val goods: Goods = goodsList[holder.layoutPosition]
        // An empty or null imgUrl is replaced so that split runs on a non-null string. Only the
        // first comma-separated entry is loaded, so for example "a.jpg,b.jpg" loads a.jpg.
        if (TextUtils.isEmpty(goodsList[holder.layoutPosition].imgUrl)) goodsList[holder.layoutPosition].imgUrl =
            ""
        val list = goodsList[holder.layoutPosition].imgUrl.split(",")
        // The error drawable is shown if the load fails.
        Glide.with(context).load(list[0])
            .centerCrop()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
            .error(R.mipmap.icon_loading_failed)
            .into(holder.goodsImage)
        // With brand "X" and name "Pump", the text is "[X]  Pump", with two spaces. With no brand,
        // only the name shows.
        holder.goodsName.text = if (!TextUtils.isEmpty(goods.brand)) "[${goods.brand}]  ${goods.goodInfoName}" else goods.goodInfoName
        holder.goodsModel.text = goods.productSpecs
        holder.goodsCode.text = "编号:${goods.goodInfoCode}"
        holder.tvNum.text = goods.quantity.toString().transNum()
        setSelectedUnit(holder,goods)
        setPrice(goods, holder)
        // The code line is hidden when goodInfoCode is empty.
        holder.goodsCode.visibility =
            if (TextUtils.isEmpty(goods.goodInfoCode)) View.GONE else View.VISIBLE
        // For example, with quantity 4 and currentQuantity 5 the value goes to 5. At 5 the check 6
        // <= 5 fails, so nothing changes and addListener is not called.
        holder.add.setOnClickListener {
            // When required, the quantity may not exceed the current stock
            if (!isNeedCurrentQuantity || goods.quantity + 1 <= goods.currentQuantity) {
                goodsList[holder.layoutPosition].quantity++
                holder.tvNum.text = goodsList[holder.layoutPosition].quantity.toString().transNum()
                addListener?.invoke()
            }
        }
        holder.minus.setOnClickListener {
            // Quantities are floats. For example, 1.5 drops to 0.5, and the next press removes the
            // row because 0.5 <= 1.
            if (goodsList[holder.layoutPosition].quantity <= 1) {
                goodsList[holder.layoutPosition].quantity = 0f
                goodsList.removeAt(holder.layoutPosition)
                notifyItemRemoved(holder.layoutPosition)
                deleteListener?.invoke()
                return@setOnClickListener
            }
            // minusListener runs before the text updates, but after the stored quantity has
            // changed.
            goodsList[holder.layoutPosition].quantity--
            minusListener?.invoke()
            holder.tvNum.text = goodsList[holder.layoutPosition].quantity.toString().transNum()
        }
        // Buttons are hidden only when the flag is off; nothing here sets them back to visible.
        if (!isShowButton) {
            holder.add.visibility = View.GONE
            holder.minus.visibility = View.GONE
        }
    }

    private fun setSelectedUnit(holder: GoodsViewHolder, goods: Goods) {
        holder.tvUnit.text=goods.unitName
    }

    private fun setPrice(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        // The price text and its visibility are set together each time a row binds.
        if (isShowPrice) {
            holder.tvPrice.visibility = View.VISIBLE
            holder.tvPrice.text = "价格：${goods.price.toString().transNum()}元"
        } else {
            holder.tvPrice.visibility = View.GONE
        }
    }

    /**
     * With isRefresh false, the new goods are appended to the current rows. A single goods item is
     * added before dataList, so setData(list, g) puts g first.
     */
    fun setData(
        dataList: List<Goods>? = null,
        goods: Goods? = null,
        isRefresh: Boolean = true
    ) {
        if (isRefresh) goodsList.clear()
        goods?.let {
            goodsList.add(it)
        }
        dataList?.let {
            goodsList.addAll(it)
        }
        notifyDataSetChanged()
    }

    class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var goodsImage: ImageView = v.findViewById(R.id.iv_goods_image)
        var goodsName: TextView = v.findViewById(R.id.tv_goods_name)
        var goodsModel: TextView = v.findViewById(R.id.tv_goods_model)
        var goodsCode: TextView = v.findViewById(R.id.tv_goods_code)
        var tvNum: TextView = v.findViewById(R.id.tv_num)
        var add: TextView = v.findViewById(R.id.add)
        var minus: TextView = v.findViewById(R.id.minus)
        var tvPrice: TextView = v.findViewById(R.id.tv_price)
        var tvUnit: TextView = v.findViewById(R.id.tv_unit)
    }

    /**
     * Returns the internal list itself, so callers see removals and quantity changes.
     */
    fun getData(): ArrayList<Goods> {
        return goodsList
    }

    fun setDeleteListener(listener: () -> Unit) {
        this.deleteListener = listener
    }

    fun setAddClickListener(listener: () -> Unit) {
        this.addListener = listener
    }

    fun setMinusClickListener(listener: () -> Unit) {
        this.minusListener = listener
    }

    fun setIsShowPrice(isShowPrice: Boolean) {
        this.isShowPrice = isShowPrice
    }
    fun setIsNeedCurrentQuantity(isNeedCurrentQuantity: Boolean) {
        this.isNeedCurrentQuantity = isNeedCurrentQuantity
    }
    fun setIsShowButton(isShowButton: Boolean) {
        this.isShowButton = isShowButton
    }
}
