/*
 * Shows a RecyclerView list of Goods rows and keeps a separate selectedGoodsList that holds
 * per-item quantities and chosen units. On each bind, setGoodsItem first adjusts the bound Goods
 * object (rate, type, brand, image URL, warehouse data), then calls helpers that set text,
 * visibility and click listeners. The row's plus and minus buttons and the multi-spec dialog
 * change selectedGoodsList entries and quantities, then report through goodsSelectedListener or
 * onGoodsMinusListener. When type is 2, stock limits are skipped and warehouse data is copied from
 * selected goods; any other type caps quantities by currentQuantity. Only setData and
 * setSelectedGoodsList call notifyDataSetChanged, so the other setters take effect on the next
 * bind.
 */
package com.evlevia.module_storage_room.view.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.bean.storageRoom.Unit as StorageUnit
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.transNum
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.activity.GoodsDetailActivity

/**
 * 商品列表
 */
class GoodsListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used for inflation, Glide loads, dialogs and starting GoodsDetailActivity.
     */
    var context: Context
    private var inflater: LayoutInflater
    private var goodsList: ArrayList<Goods>
    /**
     * Corner radius in pixels for RoundedCorners, taken from dip2px for 5.
     */
    private val corner: Int
    private var goodsSelectedListener: ((Goods, View) -> Unit)? = null
    private var onGoodsMinusListener: (() -> Unit)? = null
    /**
     * Renames the property getter on the JVM so it does not clash with the explicit
     * getSelectedGoodsList function below.
     */
    @get:JvmName("selectedGoodsListValue")
    var selectedGoodsList: ArrayList<Goods> = arrayListOf()
    private var canAddGoods = true
    /**
     * When this is 2, stock checks are skipped, the warehouse label is hidden and warehouse data
     * is synced from selected goods; any other value enforces stock limits.
     */
    var type = 1
    private var isNeedGoodsType = false // 是否需要商品类型
    private var isShowPrice = false // 是否显示价格

    /**
     * Looks up each child view once per inflated row, so binds only set values on cached
     * references.
     */
    private class GoodsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var goodsImage: ImageView
        var goodsName: TextView
        var goodsModel: TextView
        var goodsCode: TextView
        var surplusNum: TextView
        var addGoods: ImageView
        var tvNum: TextView
        var minus: ImageView
        var groupGoodsNumAction: View
        var tvSelectMore: TextView
        var tvStorageRoom: TextView
        var tvSelectedUnit: TextView
        var tvPrice: TextView

        init {
            goodsImage = v.findViewById(R.id.iv_goods_image)
            goodsName = v.findViewById(R.id.tv_goods_name)
            goodsModel = v.findViewById(R.id.tv_goods_model)
            goodsCode = v.findViewById(R.id.tv_goods_code)
            surplusNum = v.findViewById(R.id.tv_surplus_num)
            addGoods = v.findViewById(R.id.add)
            tvNum = v.findViewById(R.id.tv_num)
            minus = v.findViewById(R.id.minus)
            groupGoodsNumAction = v.findViewById(R.id.group_goods_num_action)
            tvSelectMore = v.findViewById(R.id.tv_select_more)
            tvStorageRoom = v.findViewById(R.id.tv_storage_room)
            tvSelectedUnit = v.findViewById(R.id.tv_selected_unit)
            tvPrice = v.findViewById(R.id.tv_price)
        }
    }

    init {
        this.context = context
        inflater = LayoutInflater.from(context)
        goodsList = arrayListOf()
        corner = dip2px(this.context, 5f)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.item_module_storage_room_goods, parent, false)
        return GoodsViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only ever creates GoodsViewHolder.
        val goodsViewHolder = holder as GoodsViewHolder
        setGoodsItem(goodsViewHolder)
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    // 设置商品项
    @SuppressLint("SetTextI18n")
    private fun setGoodsItem(holder: GoodsViewHolder) {
        // The index is read from holder.layoutPosition and not from the position argument; the
        // click listeners below read layoutPosition again when clicked, so they act on the row's
        // current index.
        val goods = goodsList[holder.layoutPosition]
        // A zero rate is replaced by 1 so stock products are not zeroed; with rate 0 and stock 5,
        // the row shows 5 instead of 0.
        if (goods.rate == 0f) {
            goods.rate = 1f
        }
        // This changes the shared Goods object, so the same instance in selectedGoodsList also
        // gets type 0.
        if (!isNeedGoodsType) {
            goods.type = 0
        }
        holder.goodsCode.text = "编号:${goods.goodInfoCode}"

        // 同步已选中商品的仓库信息
        resetSelectedData(goods)

        // The order matters: resetSelectedData runs first, so the warehouse name shown here
        // already comes from the matching selected goods.
        setStorageRoomButton(goods, holder)

        setPrice(goods, holder)

        setGoodsName(holder, goods)

        setGoodsModel(holder, goods)

        setGoodsImage(goods, holder)

        setSelectedGoodsButtonVisibility(holder, goods)

        // 单位
        setSelectedUnit(holder, goods)

        //剩余库存
        setSurplusNum(holder, goods)

        setAddClickListener(goods, holder)

        setMinusClickListener(goods, holder)

        // 多规格
        holder.tvSelectMore.setOnClickListener {
            showSpecsDialog(goods.unitList, holder)
        }
    }

    private fun setPrice(goods: Goods, holder: GoodsViewHolder) {
        if (isShowPrice) {
            holder.tvPrice.visibility = View.VISIBLE
            // The price text goes through transNum and ends with the 元 suffix.
            holder.tvPrice.text = "价格：${transNum(goods.price.toString())}元"
        } else {
            holder.tvPrice.visibility = View.GONE
        }
    }

    private fun setStorageRoomButton(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        holder.tvStorageRoom.text = goods.warehouseName
        // Type 2 hides the warehouse label; every other type shows it, even when the name is
        // empty.
        if (type == 2) {
            holder.tvStorageRoom.visibility = View.GONE
        } else {
            holder.tvStorageRoom.visibility = View.VISIBLE
        }
    }

    private fun setGoodsModel(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        holder.goodsModel.text = goods.productSpecs
        // The model line is removed from the layout when productSpecs is empty.
        holder.goodsModel.visibility = if (TextUtils.isEmpty(goods.productSpecs)) View.GONE else View.VISIBLE
    }

    private fun setSelectedUnit(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        // A selected entry's unitName wins because the spec dialog may have switched its unit;
        // otherwise the unit of the list item is shown.
        holder.tvSelectedUnit.text = if (selectedGoodsList.contains(goods)) selectedGoodsList[selectedGoodsList.indexOf(goods)].unitName
        else goods.unitName
    }

    @SuppressLint("SetTextI18n")
    private fun setSurplusNum(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        // Only a stock of exactly 0 hides the label; a negative value is still displayed.
        if (goods.currentQuantity == 0f) {
            holder.surplusNum.visibility = View.GONE
            return
        }
        holder.surplusNum.visibility = View.VISIBLE
        val unitList = goods.unitList
        // Stock is converted to base units by currentQuantity * rate; for example, 2 with rate 12
        // shows 24 followed by the first unit's name, or by unitName when unitList is null or
        // empty.
        holder.surplusNum.text = "剩：" + if (unitList != null && unitList.size > 0) transNum((goods.currentQuantity * goods.rate).toString()) + unitList[0].name else transNum((goods.currentQuantity * goods.rate).toString()) + goods.unitName

    }

    private fun setSelectedGoodsButtonVisibility(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        // All action views are reset first because rows are recycled; when canAddGoods is false
        // they all stay hidden.
        holder.addGoods.visibility = View.INVISIBLE
        holder.groupGoodsNumAction.visibility = View.GONE
        holder.tvSelectMore.visibility = View.GONE
        // 商品是否可添加
        if (!canAddGoods) return

        // For a selected item, its quantity and the plus/minus group are shown and the multi-spec
        // entry is hidden.
        if (selectedGoodsList.contains(goods)) {
            holder.tvNum.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
            holder.groupGoodsNumAction.visibility = View.VISIBLE
            holder.addGoods.visibility = View.VISIBLE
            holder.tvSelectMore.visibility = View.GONE
        } else {
            // Unselected items get default controls for type 2 even with zero stock; other types
            // only when currentQuantity > 0.
            if (type == 2) { // 当前库存为0 也可以添加
                defaultVisibility(holder, goods)
            } else if (goods.currentQuantity > 0) { // 有库存时显示默认按钮
                defaultVisibility(holder, goods)
            }
        }
    }

    /**
     * 默认的 可见性： 有规格列表 显示更多，否则显示 + 按钮
     */
    private fun defaultVisibility(holder: GoodsViewHolder, goods: Goods) {
        // tvSelectMore is made visible only here and in the dialog's minus path, so
        // showSpecsDialog is reached only when unitList has at least one entry.
        val unitList = goods.unitList
        if (unitList != null && unitList.size > 0) {
            holder.tvSelectMore.visibility = View.VISIBLE
            holder.addGoods.visibility = View.INVISIBLE
        } else {
            holder.tvSelectMore.visibility = View.GONE
            holder.addGoods.visibility = View.VISIBLE
        }
        holder.tvNum.text = "0"
        holder.groupGoodsNumAction.visibility = View.GONE
    }

    /**
     * type 为 2 时，从已选中的同一商品复制仓库和多单位信息
     */
    private fun resetSelectedData(goods: Goods) {
        // Every match in selectedGoodsList is applied in turn, so when there are duplicates the
        // last one wins; a null warehouseName leaves the current name in place.
        if (type == 2) {
            for (selectedGoods in selectedGoodsList) {
                if (selectedGoods.goodInfoId == goods.goodInfoId) {
                    goods.warehouseId = selectedGoods.warehouseId
                    if (selectedGoods.warehouseName != null) goods.warehouseName = selectedGoods.warehouseName
                    goods.isMultiUnit = selectedGoods.isMultiUnit
                }
            }
        }
    }

    private fun setGoodsName(
        holder: GoodsViewHolder,
        goods: Goods
    ) {
        // An empty brand falls back to brandName, or to an empty string if that is null.
        if (TextUtils.isEmpty(goods.brand)) {
            goods.brand = goods.brandName ?: ""
        }
        // When there is a brand, it is shown in brackets in grey #999999 and the name in #333333
        // through HTML; otherwise the plain name is shown in #333333.
        holder.goodsName.text = if (!TextUtils.isEmpty(goods.brand)) {
            holder.goodsName.setTextColor(Color.parseColor("#999999"))
            Html.fromHtml("[" + goods.brand + "]" + "  <font color=#333333 style=bold>" + goods.goodInfoName + "</font>")
        } else {
            holder.goodsName.setTextColor(Color.parseColor("#333333"))
            goods.goodInfoName
        }
    }

    private fun setGoodsImage(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        if (TextUtils.isEmpty(goods.imgUrl)) goods.imgUrl = ""
        // Splitting on commas always gives at least one element, so index 0 is the first URL or
        // empty, and an empty value makes Glide show the error drawable.
        val imgUrl = goods.imgUrl.split(",")
        Glide.with(context).load(imgUrl[0]).centerCrop().transform(MultiTransformation(CenterCrop(), RoundedCorners(corner))).error(R.mipmap.icon_loading_failed).into(holder.goodsImage)
        // Tapping anywhere on the row opens the detail screen with the id as a String and the
        // whole Goods object as extras.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("id", goods.goodInfoId.toString())
            intent.putExtra("goods", goods)
            context.startActivity(intent)
        }
    }

    private fun setMinusClickListener(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        // The listener is called on every click, even when the item is not selected.
        holder.minus.setOnClickListener {
            if (selectedGoodsList.contains(goods)) {
                val g = selectedGoodsList[selectedGoodsList.indexOf(goods)]
                // A quantity of 1 or less removes the entry and restores the default add or
                // more-specs button instead of leaving 0.
                if (g.quantity <= 1) {
                    g.quantity = 0f
                    holder.tvNum.text = "${g.quantity}"
                    selectedGoodsList.remove(g)
                    defaultVisibility(holder, goods)
                } else {
                    g.quantity = --g.quantity
                    holder.tvNum.text = transNum(g.quantity.toString())
                }
            }
            onGoodsMinusListener?.invoke()
        }
    }

    private fun setAddClickListener(
        goods: Goods,
        holder: GoodsViewHolder
    ) {
        holder.addGoods.setOnClickListener {
            // For types other than 2, adding stops when remaining stock is below 1: stock 5 with
            // quantity 4 allows a fifth, while quantity 5 is blocked.
            if (type != 2 && selectedGoodsList.contains(goods)) {
                if (selectedGoodsList[selectedGoodsList.indexOf(goods)].currentQuantity - selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity < 1) {
                    return@setOnClickListener
                }
            }
            if (selectedGoodsList.contains(goods)) {
                val g = selectedGoodsList[selectedGoodsList.indexOf(goods)]
                g.quantity = ++g.quantity
            } else {
                // The first add stores the list item itself with quantity 1, so later lookups
                // through contains/indexOf find this same object.
                goodsList[holder.layoutPosition].quantity = 1f
                selectedGoodsList.add(goodsList[holder.layoutPosition])
                holder.groupGoodsNumAction.visibility = View.VISIBLE
            }
            holder.tvNum.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
            // The plus button is passed as the View argument.
            goodsSelectedListener?.invoke(goodsList[holder.layoutPosition], holder.addGoods)
        }
    }

    // 多个规格的点击事件
    private fun showSpecsDialog(
        unitList: ArrayList<StorageUnit>,
        holder: GoodsViewHolder
    ) {
        // The content view is inflated without a parent; the dialog window is then set to full
        // width, wrap height and centered.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_specs, null)
        val dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.CENTER)
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(com.dz.library_dialog.R.style.centerDialogAnimStyle)
        }
        dialogWindow?.attributes = lp
        val unitContainer = dialogView.findViewById<RecyclerView>(R.id.unit_container)
        val addGoods = dialogView.findViewById<TextView>(R.id.add_goods)
        val groupAdd = dialogView.findViewById<View>(R.id.group_add)
        val add = dialogView.findViewById<ImageView>(R.id.add)
        val minus = dialogView.findViewById<ImageView>(R.id.minus)
        val quantity = dialogView.findViewById<TextView>(R.id.tv_num)
        val rule = dialogView.findViewById<TextView>(R.id.rule)
        val cancel = dialogView.findViewById<ImageView>(R.id.cancel)
        val root = dialogView.findViewById<View>(R.id.root)
        // The goods object is taken once when the dialog opens, so all dialog buttons act on this
        // instance.
        val goods = goodsList[holder.layoutPosition]
        val name = dialogView.findViewById<TextView>(R.id.tv_name)
        // Stock is shown in the first unit's name (base stock = currentQuantity * rate) except for
        // type 2.
        name.text = goods.goodInfoName + if (type == 2) "" else " ( 剩余：${transNum((goods.currentQuantity * goods.rate).toString())}${unitList[0].name} )"
        var index = 0
        // Despite its name, this holds the first unit's name, which is used as the base label in
        // the rule text.
        val sourceRate = unitList[0].name
        val unClickableUnits = ArrayList<StorageUnit>() // 不可点击的单位
        var ruleTag = ""
        for (unit in unitList) {
            // 规则
            if (index != 0) {
                // Builds the conversion text from the second unit onward; units A, B with rate 12
                // and C with rate 48 give "12 A = 1 B , 48 A = 1 C", with each rate printed as its
                // own string form.
                ruleTag = if (index == 1) "${unit.rate} $sourceRate = 1 ${unit.name}" else "$ruleTag , ${unit.rate} $sourceRate = 1 ${unit.name}"
            }
            // A unit is disabled when base stock is smaller than its rate; stock 10 with a box
            // rate of 12 disables the box.
            if (type != 2 && goods.currentQuantity * goods.rate < unit.rate) {
                unClickableUnits.add(unit)
            }
            index++
        }
        rule.text = ruleTag
        // Units are laid out in a three-column grid.
        unitContainer.layoutManager = GridLayoutManager(context, 3)
        val unitAdapter = UnitAdapter(context)
        unitContainer.adapter = unitAdapter
        unitAdapter.setData(unitList)
        if (type != 2) unitAdapter.setUnClickData(unClickableUnits)
        // The first press applies the chosen unit to goods, selects it with quantity 1, then hides
        // this button, shows the stepper and locks unit choice.
        addGoods.setOnClickListener {
            goods.unitId = unitAdapter.selectedItem.id
            goods.unitName = unitAdapter.selectedItem.name
            // 选择规格后的实时库存也要跟着改变
            goods.currentQuantity = goods.currentQuantity * goods.rate / unitAdapter.selectedItem.rate
            goods.rate = unitAdapter.selectedItem.rate
            holder.tvSelectedUnit.text = goods.unitName

            if (selectedGoodsList.contains(goods)) {
                val g = selectedGoodsList[selectedGoodsList.indexOf(goods)]
                // For types other than 2, the increment is blocked once quantity reaches
                // currentQuantity * rate.
                if (type != 2 && g.quantity >= g.currentQuantity * g.rate) {
                    return@setOnClickListener
                }
                g.quantity = g.quantity + 1
            } else {
                goods.quantity = 1f
                selectedGoodsList.add(goods)
                holder.groupGoodsNumAction.visibility = View.VISIBLE
                holder.addGoods.visibility = View.VISIBLE
                holder.tvSelectMore.visibility = View.GONE
                groupAdd.visibility = View.VISIBLE
                addGoods.visibility = View.GONE
                unitAdapter.isSelectedAble = false
            }
            quantity.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
            holder.tvNum.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
            goodsSelectedListener?.invoke(goods, addGoods)
        }
        // This assumes goods is already selected, which holds because this button group is shown
        // only after the first add.
        add.setOnClickListener {
            val g = selectedGoodsList[selectedGoodsList.indexOf(goods)]
            // For types other than 2, stock minus quantity below 1 stops the increment, as with
            // the row's plus button.
            if (type != 2 && g.currentQuantity - g.quantity < 1) return@setOnClickListener
            g.quantity = ++g.quantity
            quantity.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
            holder.tvNum.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
            goodsSelectedListener?.invoke(goods, add)
        }
        minus.setOnClickListener {
            if (selectedGoodsList.contains(goods)) {
                // At quantity 1 or less, the selection is removed, goods goes back to baseUnit
                // with stock converted back (2 at rate 12 becomes 24 at rate 1), and unit choice
                // is unlocked.
                if (selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity <= 1) {
                    selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity = 0f
                    // baseUnit must be non-null here, or the !! throws.
                    goods.unitId = unitAdapter.baseUnit!!.id
                    goods.unitName = unitAdapter.baseUnit!!.name
                    goods.currentQuantity = goods.currentQuantity * goods.rate
                    goods.rate = 1f
                    holder.tvNum.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
                    selectedGoodsList.remove(selectedGoodsList[selectedGoodsList.indexOf(goods)])
                    holder.groupGoodsNumAction.visibility = View.GONE
                    holder.addGoods.visibility = View.GONE
                    addGoods.visibility = View.VISIBLE
                    groupAdd.visibility = View.INVISIBLE
                    holder.tvSelectMore.visibility = View.VISIBLE
                    unitAdapter.isSelectedAble = true
                } else {
                    // Otherwise the quantity goes down by 1, and both the dialog and the row
                    // counters are updated.
                    selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity =
                        --selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity
                    quantity.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
                    holder.tvNum.text = transNum(selectedGoodsList[selectedGoodsList.indexOf(goods)].quantity.toString())
                }
            }
            onGoodsMinusListener?.invoke()
        }
        // Both the cancel icon and the root view close the dialog; selections made before that
        // stay in place.
        cancel.setOnClickListener { dialog.dismiss() }
        root.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * With isRefresh true, the list is replaced; with false, dataList is appended as the next
     * page.
     */
    fun setData(
        dataList: List<Goods>,
        isRefresh: Boolean = true
    ) {
        if (isRefresh) {
            goodsList.clear()
        }
        goodsList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnGoodsSelectedListener(listener: (Goods, View) -> Unit) {
        goodsSelectedListener = listener
    }

    fun setOnGoodsMinusListener(listener: () -> Unit) {
        onGoodsMinusListener = listener
    }

    /**
     * Returns the live list, so callers see the changes made by the row and dialog clicks, and
     * changes they make affect the adapter.
     */
    fun getSelectedGoodsList() = selectedGoodsList

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getAllGoods() = goodsList

    /**
     * Takes effect on the next bind, because it does not call notifyDataSetChanged.
     */
    fun setCanAddGoods(canAddGoods: Boolean) {
        this.canAddGoods = canAddGoods
    }

    /**
     * Copies into the existing list instead of replacing it, so a reference from
     * getSelectedGoodsList stays valid.
     */
    fun setSelectedGoodsList(selectedGoods: List<Goods>) {
        selectedGoodsList.clear()
        selectedGoodsList.addAll(selectedGoods)
        notifyDataSetChanged()
    }

    /**
     * Like the other flag setters, this does not refresh rows that are already bound.
     */
    fun setStorageRoomType(type: Int) {
        this.type = type
    }

    /**
     * 是否需要商品类型
     */
    fun setIfNeedGoodsType(isNeedGoodsType: Boolean) {
        this.isNeedGoodsType = isNeedGoodsType
    }

    /**
     * 是否显示商品价格
     */
    fun setIsShowPrice(isShowPrice: Boolean) {
        this.isShowPrice = isShowPrice
    }

}
