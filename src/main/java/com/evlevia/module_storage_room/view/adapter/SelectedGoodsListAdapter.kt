/*
 * Shows the goods a user has picked as an editable RecyclerView list: each row shows the item, a
 * quantity field, add, minus and delete buttons, and an optional warehouse picker. The adapter
 * owns the backing list, and every row action writes straight into the bound Goods object. After a
 * change it reports back only through the no-argument callbacks, so hosts read the new totals from
 * getData or data. Display flags and callbacks are set from outside and take effect on the next
 * bind, for example after refreshData.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.transNum
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.activity.GoodsDetailActivity

import java.io.Serializable

class SelectedGoodsListAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var goodsList: ArrayList<Goods> = ArrayList()
    private val corner: Int = dip2px(context, 5f)
    /**
     * Value 1 turns on the stock check in the add handler. Any bind while isNeedGoodsType is false
     * resets it to 0, and it stays 0 until setStorageRoomType is called again.
     */
    var type = 1
    private var deleteListener: (() -> Unit)? = null
    private var minusListener: (() -> Unit)? = null
    private var addListener: (() -> Unit)? = null
    private var storageSelectedListener: ((Goods) -> Unit)? = null
    private var isShowStorageRoom = false//是否展示仓库选择入口
    private var isShowSelectedStorageRoom = false//是否展示已选仓库
    private var ifShowSurplusNum = false
    private var isNeedGoodsType = false //是否需要区分出入库状态
    private var isShowPrice = false //是否显示价格

    /**
     * Only the watcher from the most recent bind is kept here. Each row's own watcher is held in
     * GoodsViewHolder.watcher.
     */
    var textWatcher: TextWatcher? = null //编辑数量监听


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_storage_room_selected_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var myHolder = holder as GoodsViewHolder
        setGoodsItem(myHolder)
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }


    private fun setGoodsItem(holder: GoodsViewHolder) {
        // The row is read by holder.layoutPosition rather than the position argument.
        val goods = goodsList[holder.layoutPosition]
        holder.goodsCode.text = "编号:${goods.goodInfoCode}"
        // The previous watcher must be detached before setText. Otherwise a recycled holder's old
        // watcher would write this row's quantity into the goods it showed before and fire the
        // delete and minus callbacks.
        holder.watcher?.let { holder.tvNum.removeTextChangedListener(it) }
        holder.tvNum.setText(transNum("${goods.quantity}"))
        holder.tvUnit.text = goods.unitName
        if (isNeedGoodsType.not()) {
            // This changes adapter-wide state from inside a single row's bind, which disables the
            // add-button stock check for every row.
            type = 0
        }
        setGoodsName(holder, goods)
        setPrice(goods, holder)
        setGoodsModel(holder, goods)
        setSurplusNum(holder, goods)
        setGoodsImage(goods, holder)
        setStorageRoomButton(goods, holder)
        setAddAction(holder, goods)
        setMinusAction(holder, goods)
        setDelAction(holder, goods)
        setEditAction(holder, goods)
    }

    /**
     * 设置单价
     */
    private fun setPrice(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        if (isShowPrice) {
            holder.tvPrice.visibility = View.VISIBLE
            holder.tvPrice.text = "价格：${transNum(goods.price.toString())}元"
        } else {
            holder.tvPrice.visibility = View.GONE
        }
    }

    private fun setGoodsName(
        holder: GoodsViewHolder,
        goods: Goods
    ) {

        // With a brand, the whole text is grey (#999999) and only the goods name is wrapped in a
        // #333333 font tag. Without a brand, the plain name is drawn in #333333.
        holder.goodsName.text = if (goods.brand.isNullOrEmpty().not()) {
            holder.goodsName.setTextColor(0xff999999.toInt())
            Html.fromHtml("[${goods.brand}]  <font color=#333333 style=bold>${goods.goodInfoName}</font>")
        } else {
            holder.goodsName.setTextColor(0xff333333.toInt())
            goods.goodInfoName
        }
    }

    private fun setGoodsModel(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        holder.goodsModel.text = goods.productSpecs
        holder.goodsModel.visibility = if (TextUtils.isEmpty(goods.productSpecs)
        ) View.GONE else View.VISIBLE
    }

    private fun setSurplusNum(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        holder.tvSurplusNum.text = "剩：${transNum("${goods.currentQuantity}")}${goods.unitName}"
        holder.tvSurplusNum.visibility = if (ifShowSurplusNum) View.VISIBLE else View.GONE
    }

    /**
     * 仓库按钮设置
     */
    private fun setStorageRoomButton(
        goods: Goods,
        holder: GoodsViewHolder
    ) {

        // The label falls back to the "select warehouse" prompt when no warehouse name is set.
        holder.tvStorageRoom.text =
            if (goods.warehouseName.isNullOrEmpty()) "选择仓库" else goods.warehouseName
        // The picker flag is checked first, so it wins when both warehouse flags are true.
        when {
            isShowStorageRoom -> {//仓库选择入口
                holder.tvStorageRoom.visibility = View.VISIBLE
                holder.ivStorageRoomTag.visibility = View.GONE
                holder.tvStorageRoom.setTextColor(0xff666666.toInt())
            }
            isShowSelectedStorageRoom -> {//已选仓库
                holder.tvStorageRoom.visibility = View.VISIBLE
                holder.ivStorageRoomTag.visibility = View.VISIBLE
                holder.tvStorageRoom.setTextColor(0xff2a74ff.toInt())
            }
            else -> {
                holder.tvStorageRoom.visibility = View.GONE
                holder.ivStorageRoomTag.visibility = View.GONE
                holder.tvStorageRoom.setTextColor(0xff000000.toInt())
            }
        }
        // Click listeners are attached even when the views are GONE; they just cannot be tapped
        // then.
        holder.tvStorageRoom.setOnClickListener { storageSelectedListener?.invoke(goods) }
        holder.ivStorageRoomTag.setOnClickListener { storageSelectedListener?.invoke(goods) }
    }

    private fun setGoodsImage(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        //如果图片为空 替换为空字符串
        if (goods.imgUrl.isNullOrEmpty()) {
            // Writing "" back into the goods means the split below gets a value to work on.
            // Splitting an empty string gives one empty element, so imageList[0] always exists.
            goods.imgUrl = ""
        }
        // imgUrl may hold several comma-separated URLs; only the first one is loaded.
        val imageList = goods.imgUrl.split(",")
        Glide.with(context).load(imageList[0])
            .centerCrop()
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(corner)
                )
            )
            .error(R.mipmap.icon_loading_failed)
            .into(holder.goodsImage)
        // Tapping the row opens the detail screen, passing the id as a string and the whole Goods
        // object as a Serializable extra.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("id", goods.goodInfoId.toString())
            intent.putExtra("goods", goods as Serializable)
            context.startActivity(intent)
        }
    }


    /**
     * 添加编辑数量监听
     */
    private fun setEditAction(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        // Each bind replaces the row's watcher on the EditText. The property holds only the most recent
        // one.
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field sets the quantity to 0 but keeps the row; only the buttons
                // remove rows.
                if (TextUtils.isEmpty(s)) {
                    goods.quantity = 0f
                    deleteListener?.invoke()
                    minusListener?.invoke()
                    return
                }
                // Text that does not parse as a float is also stored as 0.
                val quantity = s.toString().toFloatOrNull() ?: 0f
                goods.quantity = quantity
                deleteListener?.invoke()
                minusListener?.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        // This watcher also fires on the setText calls in the add and minus handlers. So an add
        // click re-parses the text into quantity and invokes the delete and minus callbacks as
        // well as the add callback.
        holder.tvNum.addTextChangedListener(textWatcher)
        holder.watcher = textWatcher
    }

    /**
     * 设置删除按钮
     */
    private fun setDelAction(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        holder.imDel.setOnClickListener {
            // adapterPosition is read at click time because earlier removals may have shifted the
            // row since bind. NO_POSITION means the row is already being removed.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            goods.quantity = 0f
            goodsList.removeAt(position)
            // The callbacks run after the list has been updated, so a host reading getData sees
            // the item gone.
            this.notifyItemRemoved(position)
            deleteListener?.invoke()
            minusListener?.invoke()
        }
    }

    /**
     * 设置减号
     */
    private fun setMinusAction(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        holder.minus.setOnClickListener {
            // Removing the row here replaces going down to 0. For example, quantity 1 removes the
            // row, while 1.5 drops to 0.5 and the next tap removes it.
            if (goods.quantity <= 1) {
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                goods.quantity = 0f
                goodsList.removeAt(position)
                this.notifyItemRemoved(position)
                deleteListener?.invoke()
                minusListener?.invoke()
            } else {
                goods.quantity = goods.quantity - 1
                holder.tvNum.setText(transNum("${goods.quantity}"))
                minusListener?.invoke()
            }
        }
    }

    /**
     * 设置加号
     */
    private fun setAddAction(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        holder.add.setOnClickListener {
            // The stock check runs only while type is 1. For example, with currentQuantity 5:
            // quantity 4 gives 5 - 4 = 1 and is allowed up to 5, but quantity 4.5 leaves 0.5 and
            // is refused.
            if (type == 1 && goods.currentQuantity - goods.quantity < 1) {
                snackBar("库存量不足")
                return@setOnClickListener
            }
            goods.quantity = goods.quantity + 1
            holder.tvNum.setText(transNum("${goods.quantity}"))
            addListener?.invoke()
        }
    }

    fun setData(
        dataList: List<Goods>? = null,
        goods: Goods? = null,
        isRefresh: Boolean = true
    ) {
        // With isRefresh false, the new items are merged into the current list.
        if (isRefresh) {
            goodsList.clear()
        }
        // The single goods is appended without the equality check the dataList items get.
        goods?.let { goodsList.add(it) }
        dataList?.forEach {
            // Matching uses Goods.equals. A match adds the incoming quantity to the existing entry
            // instead of adding a second row. For example, an existing 2 plus an incoming 3
            // becomes one row of 5.
            if (goodsList.contains(it)) {
                val itInIndexList = goodsList[goodsList.indexOf(it)]
                val currentQuantity =
                    goodsList[goodsList.indexOf(it)].quantity + it.quantity
                itInIndexList.quantity = currentQuantity
            } else {
                goodsList.add(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * This returns the live backing list, not a copy. Changing it directly skips the adapter's
     * notify calls.
     */
    fun getData(): ArrayList<Goods> {
        return goodsList
    }

    /** The same list in the property form the screens use. */
    val data: ArrayList<Goods> @JvmName("dataValue") get() = goodsList

    /**
     * Items are matched by Goods.equals, and every equal entry is removed.
     */
    fun removeData(list: ArrayList<Goods>) {
        goodsList.removeAll(list)
        notifyDataSetChanged()
    }

    /**
     * Caches the row's views once per holder. watcher remembers the TextWatcher attached to tvNum
     * so the next bind can detach it.
     */
    class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var goodsImage: ImageView = v.findViewById(R.id.iv_goods_image)
        var goodsName: TextView = v.findViewById(R.id.tv_goods_name)
        var goodsModel: TextView = v.findViewById(R.id.tv_goods_model)
        var goodsCode: TextView = v.findViewById(R.id.tv_goods_code)
        var tvNum: EditText = v.findViewById(R.id.tv_num)
        var imDel: ImageView = v.findViewById(R.id.im_del)
        var add: ImageView = v.findViewById(R.id.add)
        var minus: ImageView = v.findViewById(R.id.minus)
        var tvStorageRoom: TextView = v.findViewById(R.id.tv_storage_room)
        var tvSurplusNum: TextView = v.findViewById(R.id.tv_surplus_num)
        var ivStorageRoomTag: ImageView = v.findViewById(R.id.iv_storage_room_tag)
        var tvUnit: TextView = v.findViewById(R.id.tv_unit)
        var tvPrice: TextView = v.findViewById(R.id.tv_price)
        var watcher: TextWatcher? = null

    }

    fun setDeleteListener(listener: () -> Unit) {
        this.deleteListener = listener
    }

    fun setMinusListener(listener: () -> Unit) {
        this.minusListener = listener
    }

    fun setAddListener(listener: () -> Unit) {
        this.addListener = listener
    }

    /**
     * Setting 1 re-enables the add-button stock check until a bind with isNeedGoodsType false
     * resets it.
     */
    fun setStorageRoomType(type: Int) {
        this.type = type
    }

    fun setOnStorageSelectedListener(listener: ((Goods) -> Unit)) {
        this.storageSelectedListener = listener
    }

    fun refreshData() {
        notifyDataSetChanged()
    }

    /**
     * Controls the remaining-stock line on each row.
     */
    fun setIfShowSurplusNum(ifShowSurplusNum: Boolean) {
        this.ifShowSurplusNum = ifShowSurplusNum
    }

    /**
     * 设置是否展示仓库入口
     */
    fun setIsShowStorageRoom(isShowStorageRoom: Boolean) {
        this.isShowStorageRoom = isShowStorageRoom
    }

    /**
     * 设置是否展示已选仓库
     */
    fun setIsShowSelectedStorageRoom(isShowSelectedStorageRoom: Boolean) {
        this.isShowSelectedStorageRoom = isShowSelectedStorageRoom
    }

    /**
     * 设置是否需要出入库类型
     */
    fun setIfNeedGoodsType(isNeedGoodsType: Boolean) {
        // When false, every bind forces type to 0.
        this.isNeedGoodsType = isNeedGoodsType
    }

    /**
     * 设置是否需要显示价格
     */
    fun setIsShowPrice(isShowPrice: Boolean) {
        // Price is shown with transNum formatting and a yuan suffix only when this is true.
        this.isShowPrice = isShowPrice
    }

}
