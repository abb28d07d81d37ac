/*
 * Shows a list of selected goods, each with an editable quantity, add, minus and delete controls,
 * and a tap-through to a detail screen. The list lives in goodsList, which every part mutates in
 * place: the row click handlers, the per-row TextWatcher, setData and the unit/warehouse dialog.
 * setData adds a scanned item, bumps the quantity of a matching row, or opens a dialog when a unit
 * or warehouse must be chosen first; the dialog's confirm button inserts the item and refreshes
 * the list. When type is 2 there is no stock ceiling, the warehouse label is hidden and no units
 * are greyed out. Callbacks tell the host after each change.
 */
package com.evlevia.module_storage_room.view.adapter

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.GoodWarehouse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.bean.storageRoom.Unit as StorageUnit
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.transNum
import com.evlevia.module_storage_room.R

/**
 * Every row uses one view type, so onCreateViewHolder ignores viewType and binding always casts to
 * GoodsViewHolder.
 */
class ZxingSelectedGoodsListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called after the add button raises a quantity and after the dialog's confirm button, but not
     * by setData's direct insert or increment.
     */
    private var goodsSelectedListener: (() -> Unit)? = null
    var context: Context = context
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the watcher created by the most recent bind only; the watcher that belongs to a row is
     * kept in that row's tvNum.tag.
     */
    var textWatcher: TextWatcher? = null

    /**
     * getData and data hand out this same list without copying it, so changes callers make to it
     * show up on the next notify.
     */
    private var goodsList = ArrayList<Goods>()
    fun getData(): ArrayList<Goods> {
        return goodsList
    }
    /**
     * The JvmName keeps the generated getter from clashing with the explicit getData() on the JVM.
     */
    val data: ArrayList<Goods> @JvmName("dataValue") get() = goodsList

    /**
     * Corner radius in pixels, computed once from 5dp, for the rounded goods image.
     */
    private val corner = dip2px(context, 5F)

    /**
     * Called on minus, on delete, and on every text change in a quantity field, including text the
     * code sets itself.
     */
    private var onGoodsMinusListener: (() -> Unit)? = null

    private var ifShowSurplusNum: Boolean = false

    private var unitSelectedListener: (() -> Unit)? = null

    /**
     * Any value other than 2 enforces stock limits. Change it through setStorageRoomType before
     * items are bound or added.
     */
    var type: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_module_zxing_selected_goods, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setGoodsItem(holder as GoodsViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    private fun setGoodsItem(holder: GoodsViewHolder) {

        val goods: Goods = goodsList[holder.layoutPosition]

        // A rate of 0 becomes 1 so the remaining stock is not shown as zero: currentQuantity 5
        // with rate 0 would display 0, and with rate 1 it displays 5.
        if (goods.rate == 0f) {
            goods.rate = 1f
        }
        // 货号
        holder.goodsCode.text = "编号:" + goods.goodInfoCode

        // 数量
        (holder.tvNum.tag as? TextWatcher)?.let { holder.tvNum.removeTextChangedListener(it) }
        // The previous watcher is removed first, so this setText cannot write the old row's text
        // into any goods. The new watcher is attached last, in setEditAction, so it does not fire
        // here either.
        holder.tvNum.setText(goods.quantity.toString().transNum())

        // 商品图
        setGoodsImage(goods, holder)

        // 名称
        setGoodsName(holder, goods)

        // 型号
        setGoodsModel(holder, goods)

        // 剩余数量
        setSurplusNum(holder, goods)

        // 对应仓库 - 注：只展示
        setStorageRoomButton(goods, holder)

        // 单位
        setSelectedUnit(holder, goods)

        //  添加、减  按钮
        setSelectedGoodsButtonVisibility(holder, goods)

        //  设置加事件
        setAddClickListener(holder, goods)

        //  设置减事件
        setMinusClickListener(goods, holder)

        //  设置商品图点击事件
        holder.goodsImage.setOnClickListener {
            // Opens the detail screen with the goods id as a string and the whole Goods object.
            ARouter.getInstance()
                .build("/module_storage_room/GoodsDetailActivity")
                .withString("id", "${goods.goodInfoId}")
                .withSerializable("goods", goods).navigation()
        }

        // 删除事件
        setDelAction(holder, goods)

        // 编辑事件
        setEditAction(holder, goods)

    }


    private fun setGoodsImage(goods: Goods, holder: GoodsViewHolder) {
        // A null or empty URL becomes "" so that split always returns at least one element and
        // index 0 is never out of range.
        if (TextUtils.isEmpty(goods.imgUrl)) goods.imgUrl = ""

        // Only the first comma-separated URL is shown; "a.jpg,b.jpg" loads "a.jpg".
        val imageUrl = goods.imgUrl.split(",")

        Glide.with(context)
            .load(imageUrl[0])
            .centerCrop()
            .transform(MultiTransformation<Bitmap>(
                CenterCrop(),
                RoundedCorners(corner))
            ).error(R.mipmap.icon_loading_failed)
            .into(holder.goodsImage)

    }

    private fun setSelectedUnit(holder: GoodsViewHolder, goods: Goods) {
        // The lookup goes through Goods equality, so the first equal element in the list supplies
        // the unit name.
        holder.tvSelectedUnit.text = if (goodsList.contains(goods)) {
            goodsList[goodsList.indexOf(goods)].unitName
        } else {
            goods.unitName
        }
    }

    private fun setStorageRoomButton(goods: Goods, holder: GoodsViewHolder) {
        holder.tvStorageRoom.text = goods.warehouseName
        if (type == 2) holder.tvStorageRoom.visibility = View.GONE
        else holder.tvStorageRoom.visibility = View.VISIBLE
    }

    // 剩余库存
    private fun setSurplusNum(holder: GoodsViewHolder, goods: Goods) {
        // Zero stock hides the remaining line completely.
        if (goods.currentQuantity == 0f) {
            holder.surplusNum.visibility = View.GONE
        } else {
            holder.surplusNum.visibility = View.VISIBLE
            // The stock is multiplied by the rate to get the display figure: currentQuantity 2.5
            // with rate 4 gives 10.0, which is then passed through transNum. If unitList has
            // entries, the name of its first entry is used instead of unitName.
            val unit = (goods.currentQuantity * goods.rate).toString().transNum() + goods.unitName

            holder.surplusNum.text = "剩：${if (goods.unitList != null && goods.unitList!!.size > 0) {
                (goods.currentQuantity * goods.rate).toString().transNum() + goods.unitList!![0].name
            } else {
                unit
            }}"
        }
    }

    private fun setGoodsModel(holder: GoodsViewHolder, goods: Goods) {
        holder.goodsModel.text = goods.productSpecs
        holder.goodsModel.visibility = if (TextUtils.isEmpty(goods.productSpecs)) View.GONE else View.VISIBLE
    }

    private fun setGoodsName(holder: GoodsViewHolder, goods: Goods) {
        // With a brand, the whole text is grey and the name is wrapped in a dark HTML font tag;
        // without one, the plain name is dark.
        holder.goodsName.text = if (TextUtils.isEmpty(goods.brand)) {
            holder.goodsName.setTextColor(Color.parseColor("#333333"))
            goods.goodInfoName
        } else {
            holder.goodsName.setTextColor(Color.parseColor("#999999"))
            Html.fromHtml("[${goods.brand}]  <font color=#333333 style=bold>${goods.goodInfoName}</font>")
        }
    }

    private fun setMinusClickListener(goods: Goods, holder: GoodsViewHolder) {
        holder.minus.setOnClickListener {
            // A quantity of 1 or less removes the row instead of going down to 0 (1.5 is removed,
            // not cut to 0.5). The setText in the else branch also fires the row's watcher, so
            // onGoodsMinusListener runs twice in that case.
            if (goods.quantity <= 1f) {
                goodsList.remove(goods)
                notifyDataSetChanged()
            } else {
                goods.quantity += -1f
                holder.tvNum.setText(goods.quantity.toString().transNum())
            }
            onGoodsMinusListener?.invoke()
        }
    }

    private fun setAddClickListener(holder: GoodsViewHolder, goods: Goods) {
        holder.addGoods.setOnClickListener {
            // Adding is allowed only while quantity is below currentQuantity, unless type is 2.
            // Quantity 3 with stock 3 is ignored, but 2.5 with stock 3 becomes 3.5. The setText
            // also fires the watcher, which writes the parsed value back.
            if (type == 2 || goods.quantity < goods.currentQuantity) {
                goods.quantity += 1f
                holder.tvNum.setText("${goods.quantity}".transNum())
                goodsSelectedListener?.invoke()
            }
        }
    }

    private fun setEditAction(holder: GoodsViewHolder, goods: Goods) {
        // A new watcher is made on every bind and captures this row's goods; it is stored in the
        // tag so the next bind can remove it.
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(it: Editable) {
                // Clearing the field sets the quantity to 0 but keeps the row in the list.
                if (TextUtils.isEmpty(it)) {
                    goods.quantity = 0f
                    onGoodsMinusListener?.invoke()
                } else {
                    // Text that doesn't parse as a number, such as "." or "-", counts as 0.
                    val f = it.toString().toFloatOrNull() ?: 0f
                    goods.quantity = f
                    onGoodsMinusListener?.invoke()

                }
            }

        }
        holder.tvNum.addTextChangedListener(textWatcher)
        holder.tvNum.tag = textWatcher
    }

    private fun setDelAction(holder: GoodsViewHolder, goods: Goods) {
        holder.imDel.setOnClickListener {
            // The position is read at click time rather than at bind time, because earlier
            // removals shift the indexes; NO_POSITION shows up while the layout is updating and is
            // ignored.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // The quantity is zeroed before removal, so any other holder of this Goods object sees
            // it as no longer selected.
            goods.quantity = 0f
            goodsList.removeAt(position)
            notifyItemRemoved(position)
            onGoodsMinusListener?.invoke()
        }
    }


    private fun setSelectedGoodsButtonVisibility(holder: GoodsViewHolder, goods: Goods) {
        // Both controls are shown for every item; goods is not consulted.
        holder.addGoods.visibility = View.VISIBLE
        holder.groupGoodsNumAction.visibility = View.VISIBLE

    }


    /**
     * With isRefresh false the items are appended; otherwise they replace the list.
     */
    fun setData(dataList: List<Goods>, isRefresh: Boolean = true) {
        if (isRefresh) goodsList.clear()
        this.goodsList.addAll(dataList)
        notifyDataSetChanged()
    }

    //    添加新数据 goods
    fun setData(dataList: List<Goods>? = null, goods: Goods? = null, isRefresh: Boolean = true) {
        // Adds one scanned goods item, then appends dataList. With isRefresh true the list is
        // cleared before the goods is checked.
        if (isRefresh) goodsList.clear()
        goods?.let {
            // In type 2, a scanned item takes the warehouse and multi-unit flag of a listed entry
            // with the same goodInfoId (the last match wins), so that isContainsGoods can find it
            // by warehouseId.
            if (type == 2) {
                for (good in goodsList) {
                    if (good.goodInfoId == it.goodInfoId) {
                        it.warehouseId = good.warehouseId
                        it.warehouseName = good.warehouseName ?: ""
                        it.isMultiUnit = good.isMultiUnit
                    }
                }
            }

            // New multi-unit goods, or new goods stocked in more than one warehouse, go through
            // the dialog. The early return skips dataList and notify, because the dialog's confirm
            // handles both the insert and the refresh.
            if (!isContainsGoods(it)) {
                if(it.unitList!=null && it.isMultiUnit == 1){
                    showSpecsDialog(it)
                    return
                } else if (it.goodWarehouses != null && it.goodWarehouses!!.size > 1) {
                    showSpecsDialog(it)
                    return
                } else {
                    // New goods go to the top of the list.
                    this.goodsList.add(0,it)
                }

            } else if (goodsList[goodsList.indexOf(it)].quantity < goodsList[goodsList.indexOf(it)].currentQuantity || type == 2) {
                // A goods already listed gains 1 only while below its stock, unless type is 2.
                this.goodsList[goodsList.indexOf(it)].quantity += 1f
            }
        }
        // dataList is appended after the scanned goods has been placed.
        dataList?.let { this.goodsList.addAll(it) }

        notifyDataSetChanged()
    }

    private fun isContainsGoods(goods: Goods): Boolean {
        // Goods with several warehouses always count as new, so the dialog appears and a warehouse
        // can be picked.
        if (goods.goodWarehouses != null && goods.goodWarehouses!!.size > 1) {
            return false
        }

        for (i in this.goodsList) {
            // The same product in a different warehouse counts as a separate row.
            if (i.id == goods.id && i.warehouseId == goods.warehouseId) {
                return true
            }
        }
        return false
    }

    private fun showSpecsDialog(goods: Goods) {
        val goodsUnits: ArrayList<StorageUnit>? = goods.unitList
        val goodWarehouses: ArrayList<GoodWarehouse>? = goods.goodWarehouses
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_zxing_specs, null)
        val dialog = Dialog(context, R.style.BottomDialogStyle)
        // The dialog cannot be cancelled, so it closes only through the sure button.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false) //点击外部不可销毁
        dialog.setContentView(view) //这里主要是自定义样式
        val window = dialog.window
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(com.dz.library_dialog.R.style.centerDialogAnimStyle)
        window?.attributes = params
        val unitContainer = view.findViewById<RecyclerView>(R.id.unit_container)
        val warehouseContainer = view.findViewById<RecyclerView>(R.id.warehouse_container)
        val rule = view.findViewById<TextView>(R.id.rule)
        val sure = view.findViewById<TextView>(R.id.sure)
        val groupWarehouse = view.findViewById<View>(R.id.group_warehouse)
        val groupUnit = view.findViewById<View>(R.id.group_unit)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        if (goodsUnits != null && goodsUnits.size > 0) {
            // The title shows the stock in the first (base) unit's name; in type 2 only the name
            // is shown.
            tvName.text = "${goods.goodInfoName}${if (type != 2) " ( 剩余：${goods.currentQuantity.toString().transNum()}${goodsUnits[0].name} )" else ""}"
        } else {
            tvName.text = "${goods.goodInfoName}${if (type != 2) " ( 剩余：${goods.currentQuantity.toString().transNum()}${goods.unitName} )" else ""}"
        }
        unitContainer.layoutManager = GridLayoutManager(context, 3)
        val unitAdapter = UnitAdapter(context)
        unitContainer.adapter = unitAdapter
        // Goods already in the list cannot change unit; only new goods can.
        unitAdapter.isSelectedAble = !goodsList.contains(goods)
        warehouseContainer.layoutManager = GridLayoutManager(context, 2)
        val warehouseAdapter = WarehouseAdapter(context)
        warehouseContainer.adapter = warehouseAdapter
        // Fills the unit grid and the conversion rule text for the goods' current stock.
        setUnit(goodsUnits, groupUnit, this, goods, rule, unitAdapter)
        // Picking a warehouse replaces the goods' stock, warehouse and multi-unit flag. The title
        // and unit grid are then rebuilt, because which units can be chosen depends on the new
        // stock.
        warehouseAdapter.setOnSelectedListener { warehouse: GoodWarehouse ->
            goods.currentQuantity = warehouse.currentQuantity
            goods.warehouseId = warehouse.warehouseId
            goods.warehouseName = warehouse.warehouseName
            goods.isMultiUnit = warehouse.isMultiUnit
            if (goodsUnits != null && goodsUnits.size > 0) {
                tvName.text = "${goods.goodInfoName}${if (type != 2) " ( 剩余：${goods.currentQuantity.toString().transNum()}${goodsUnits[0].name} )" else ""}"
            } else {
                tvName.text = "${goods.goodInfoName}${if (type != 2) " ( 剩余：${goods.currentQuantity.toString().transNum()}${goods.unitName} )" else ""}"
            }
            unitAdapter.isSelectedAble = !goodsList.contains(goods)
            setUnit(goodsUnits, groupUnit, this, goods, rule, unitAdapter)
        }
        // The warehouse grid appears only when there is more than one warehouse to choose from.
        if (goodWarehouses != null && goodWarehouses.size > 1) {
            groupWarehouse.visibility = View.VISIBLE
            warehouseAdapter.setData(goodWarehouses)
        } else {
            groupWarehouse.visibility = View.GONE
        }
        sure.setOnClickListener {
            if (goodsUnits != null && goodsUnits.size > 0) {
                goods.unitId = unitAdapter.getSelectedItem().id
                goods.unitName = unitAdapter.getSelectedItem().name
                // Converts the stock from the base unit into the chosen unit. With base rate 1,
                // chosen rate 12 and stock 24, the stock becomes 2. Because the rate is stored as
                // well, setSurplusNum later shows 2 × 12 = 24 again.
                goods.currentQuantity = goods.currentQuantity * unitAdapter.getBaseUnit().rate / unitAdapter.getSelectedItem().rate
                goods.rate = unitAdapter.getSelectedItem().rate
            }
            if (goodsList.contains(goods)) {
                // Goods already listed gain one unit only while below currentQuantity, except in
                // type 2.
                if (goodsList[goodsList.indexOf(goods)].quantity < goodsList[goodsList.indexOf(goods)].currentQuantity || type == 2) {
                    this.goodsList[goodsList.indexOf(goods)].quantity += 1f
                }
            } else {
                // Newly confirmed goods go to the top.
                this.goodsList.add(0, goods)
            }
            dialog.dismiss()
            notifyDataSetChanged()
            // Both callbacks run only after the list has been refreshed.
            unitSelectedListener?.invoke()
            goodsSelectedListener?.invoke()
        }
        dialog.show()
    }

    private fun setUnit(units: ArrayList<StorageUnit>?, group: View, adapter: ZxingSelectedGoodsListAdapter, goods: Goods, rule: TextView, unitAdapter: UnitAdapter?) {
        if (units != null && units.size > 0) {
            group.visibility = View.VISIBLE
            // The rule text is built from entries of the form "rate base = 1 name", joined with "
            // , ", one for each unit after the first.
            val baseUnit = units[0].name
            var maxIndex = 0
            var ruleStr = ""
            val unClickData: MutableList<StorageUnit> = ArrayList()
            for ((index, unit) in units.withIndex()) {
                // 第一个单位为基础单位，不参与换算规则
                if (index != 0) {
                    ruleStr = if (index == 1) {
                        unit.rate.toString() + " " + baseUnit + " = 1 " + unit.name
                    } else {
                        "$ruleStr , ${unit.rate} $baseUnit = 1 ${unit.name}"
                    }
                }
                if (adapter.type != 2) {
                    // Outside type 2, any unit whose rate is above the current stock is greyed
                    // out; this includes the base unit when the stock is 0.5 and its rate is 1.
                    if (goods.currentQuantity < unit.rate) unClickData.add(unit)
                }
            }
            rule.text = ruleStr
            // For goods already in the list, the unit it already uses is preselected; otherwise
            // index 0, the base unit, is.
            if (adapter.goodsList.contains(goods)) {
                for ((index, unit) in units.withIndex()) {
                    if (unit.id == adapter.goodsList[adapter.goodsList.indexOf(goods)].unitId) maxIndex = index
                }
            }
            unitAdapter?.setData(units, maxIndex)
            if (adapter.type != 2) {
                unitAdapter?.setUnClickData(unClickData)
            }
        } else {
            group.visibility = View.GONE
        }
    }

    fun setOnGoodsSelectedListener(listener: (() -> Unit)) {
        this.goodsSelectedListener = listener
    }

    fun setOnGoodsMinusListener(listener: (() -> Unit)) {
        this.onGoodsMinusListener = listener
    }

    fun setIfShowSurplusNum(ifShowSurplusNum: Boolean) {
        this.ifShowSurplusNum = ifShowSurplusNum
    }

    fun setOnUnitSelectedListener(listener: (() -> Unit)) {
        this.unitSelectedListener = listener
    }

    /**
     * Takes effect on the next bind or add; rows already on screen keep the warehouse label they
     * were bound with.
     */
    fun setStorageRoomType(type: Int) {
        this.type = type
    }

    class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var goodsImage: ImageView = v.findViewById(R.id.iv_goods_image)
        var goodsName: TextView = v.findViewById(R.id.tv_goods_name)

        // 型号
        var goodsModel: TextView = v.findViewById(R.id.tv_goods_model)

        // 编号
        var goodsCode: TextView = v.findViewById(R.id.tv_goods_code)

        // 剩余
        var surplusNum: TextView = v.findViewById(R.id.tv_surplus_num)

        var addGoods: ImageView = v.findViewById(R.id.add)
        var imDel: ImageView = v.findViewById(R.id.im_del)
        /**
         * The tag of this field holds the TextWatcher currently attached to it.
         */
        var tvNum: EditText = v.findViewById(R.id.tv_num)
        var minus: ImageView = v.findViewById(R.id.minus)
        var groupGoodsNumAction: View = v.findViewById(R.id.group_goods_num_action)
        var tvSelectMore: TextView = v.findViewById(R.id.tv_select_more)
        var tvStorageRoom: TextView = v.findViewById(R.id.tv_storage_room)
        var tvSelectedUnit: TextView = v.findViewById(R.id.tv_selected_unit)
    }
}
