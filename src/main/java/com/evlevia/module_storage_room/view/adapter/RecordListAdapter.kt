/*
 * Binds stock-room record rows in a RecyclerView, each showing header fields, a goods area and up
 * to two action buttons. setFragmentType and setOnButtonActionListener configure the adapter, and
 * setData fills or appends to dataList. Every bind and every click reads that list by the holder's
 * layout position. The fragment type and the record status together pick the buttons. Tapping a
 * row opens RecordDetailActivity, while button and popup taps pass the ButtonType, record and
 * position to the listener.
 */
package com.evlevia.module_storage_room.view.adapter

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.transNum
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.ButtonType
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.view.activity.RecordDetailActivity
import java.io.Serializable
import kotlin.math.abs

/**
 * 记录列表
 */
class RecordListAdapter(val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList: ArrayList<Records> = arrayListOf()
    /**
     * The default -1 matches none of the cases 1 to 6 in setItemView, so rows show no buttons
     * until setFragmentType is called; the value is also sent to the detail screen.
     */
    private var fragmentType = -1
    /**
     * Corner radius in pixels, worked out once from 5dp and used by RoundedCorners in
     * setGoodsImage.
     */
    private val corner = dip2px(context, 5f)
    /**
     * One field shared by every row's goods-strip touch listener: it holds the x of the latest
     * ACTION_DOWN, which the following ACTION_UP is compared against.
     */
    private var touchX: Float = 0F
    /**
     * Receives the button type, the record and its adapter position; while it is null, button taps
     * do nothing.
     */
    private var buttonActionListener: ((ButtonType, Records, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            RecordItemViewHolder(inflater.inflate(R.layout.item_module_storage_room_record_list_item,
                    parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds a RecordItemViewHolder for every view
        // type.
        setItemView(holder as RecordItemViewHolder)
    }

    private fun setItemView(holder: RecordItemViewHolder) {
        val records = dataList[holder.layoutPosition]
        holder.tvTime.text = records.createTime
        holder.tvStatus.text = records.statusName
        holder.tvCode.text = records.docNo
        // TextUtils.isEmpty treats null and "" alike, so either hides the type label.
        if (TextUtils.isEmpty(records.typeName)) {
            holder.tvType.visibility = View.GONE
        } else {
            holder.tvType.visibility = View.VISIBLE
            holder.tvType.text = records.typeName
        }
        holder.tvStaff.text = records.creatorName
        // The text is set only in the visible branch; the if expression itself yields the
        // visibility.
        holder.groupExtraInfo.visibility = if (TextUtils.isEmpty(records.info)) {
            View.GONE
        } else {
            holder.tvExtraInfo.text = records.info
            View.VISIBLE
        }

        val detailList = records.detailList
        if (detailList != null) {
            // Exactly one goods item gets the static summary; an empty list falls into the else
            // branch and shows the strip with an adapter holding no items.
            if (detailList.size == 1) {
                val goods = detailList[0]
                setGoodsImage(goods, holder)
                setGoodsName(holder, goods)
                holder.tvGoodsModel.text = goods.productSpecs
                // Shows as "共 <quantity> <unit>", with the quantity passed to transNum as a
                // string.
                holder.goodsNum.text = "共 ${transNum(goods.quantity.toString())} ${goods.unitName}"
                holder.groupGoods.visibility = View.VISIBLE
                holder.goodsContainer.visibility = View.GONE
            } else {
                // The summary group is INVISIBLE here but the strip is GONE in the null case
                // below, so the two branches leave the layout in different states.
                holder.groupGoods.visibility = View.INVISIBLE
                holder.goodsContainer.visibility = View.VISIBLE
                // A new layout manager and adapter are made on every bind, so a recycled row never
                // keeps an earlier record's goods.
                holder.goodsContainer.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                        false)
                val adapter = RecordListGoodsAdapter(context)
                holder.goodsContainer.adapter = adapter
                adapter.setData(detailList)
            }
        } else {
            holder.groupGoods.visibility = View.INVISIBLE
            holder.goodsContainer.visibility = View.GONE
        }

        //点击Item
        holder.itemView.setOnClickListener {
            // The id is read again by the current layout position, while the record object sent as
            // "records" is the one captured at bind time.
            val intent = Intent(context, RecordDetailActivity::class.java)
            intent.putExtra("id", dataList[holder.layoutPosition].id)
            intent.putExtra("fragmentType", fragmentType)
            intent.putExtra("records", records as Serializable)
            context.startActivity(intent)
        }
        //解决item里面的横向RecyclerView与点击事件冲突的问题
        holder.goodsContainer.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The touch listener turns a short tap on the horizontal strip into a row click.
                // It stores the x of each ACTION_DOWN so it can be compared on release.
                touchX = event.x
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Movement under 10 px counts as a tap. For example, down at 100 and up at 106
                // gives 6, which clicks the row. Up at 130 gives 30, which is treated as a scroll.
                if (abs(touchX - event.x) < 10) {
                    holder.itemView.performClick()
                }
            }
            // Returning false leaves the event to the RecyclerView, so the strip can still scroll.
            false
        }
        //底部按钮
        val buttonList = arrayListOf<ButtonType>()
        // fragmentType picks which builder maps the status to buttons; any other value leaves the
        // list empty and both buttons are hidden.
        when (fragmentType) {
            1 -> buttonList.addAll(createApplyRecordButton(records.status))
            2 -> buttonList.addAll(createOutStorageRoomRecordButton(records.status))
            3 -> buttonList.addAll(createEntryStorageRoomRecordButton(records.status))
            4 -> buttonList.addAll(createApplyApproveButton(records.status))
            5 -> buttonList.addAll(createOutStorageRoomApproveButton(records.status))
            6 -> buttonList.addAll(createEntryStorageRoomApproveButton(records.status))
        }

        // Both buttons are reset to VISIBLE first, because a recycled holder may still have them
        // GONE from an earlier bind.
        holder.buttonOne.visibility = View.VISIBLE
        holder.buttonTwo.visibility = View.VISIBLE
        // Zero buttons hides both, and one or two fill the buttons directly. With more than two,
        // buttonOne takes the first entry and buttonTwo becomes "更多". For example, fragmentType 1
        // with status 1 gives four entries: buttonOne shows "提交申请" and the popup lists the other
        // three.
        when (buttonList.size) {
            0 -> {
                holder.buttonOne.visibility = View.GONE
                holder.buttonTwo.visibility = View.GONE
            }
            1 -> {
                holder.buttonTwo.visibility = View.GONE
                holder.buttonOne.text = buttonList[0].name
                holder.buttonOne.setOnClickListener {
                    // The position passed is the layout position when the button is tapped, not
                    // when the row was bound.
                    buttonActionListener?.invoke(buttonList[0], records, holder.layoutPosition)
                }
            }
            2 -> {
                holder.buttonOne.text = buttonList[0].name
                holder.buttonTwo.text = buttonList[1].name
                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[0], records, holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[1], records, holder.layoutPosition)
                }
            }
            else -> {
                holder.buttonOne.text = buttonList[0].name
                holder.buttonTwo.text = "更多"
                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[0], records, holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener {
                    // A copy is made so that removeAt(0) does not change buttonList, whose first
                    // entry buttonOne's click handler still reads.
                    val data = arrayListOf<ButtonType>()
                    data.addAll(buttonList)
                    data.removeAt(0)
                    showMorePopButtons(holder.buttonTwo, data, holder.layoutPosition)
                }
            }
        }

    }

    /**
     * 设置商品图片
     */
    private fun setGoodsImage(goods: Goods, holder: RecordListAdapter.RecordItemViewHolder) {
        // Falls back from imgUrl to goodsImgUrl, and stores the result on the Goods object, so the
        // change stays in the record.
        if (TextUtils.isEmpty(goods.imgUrl) && !TextUtils.isEmpty(goods.goodsImgUrl)) {
            goods.imgUrl = goods.goodsImgUrl
        }
        if (TextUtils.isEmpty(goods.imgUrl)) {
            goods.imgUrl = ""
        }
        // Only the first comma-separated URL is loaded; splitting "" still gives one element, so
        // index 0 exists.
        val imgUrlList = goods.imgUrl.orEmpty().split(",")
        // On a failed load, Glide shows icon_loading_failed, with the image centre-cropped and
        // given rounded corners.
        Glide.with(context)
                .load(imgUrlList[0])
                .centerCrop()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
                .error(R.mipmap.icon_loading_failed)
                .into(holder.ivGoodsImage)
    }

    /**
     * 设置商品名称，有品牌就显示品牌
     */
    private fun setGoodsName(holder: RecordListAdapter.RecordItemViewHolder,
                             goods: Goods) {
        // brand falls back to brandName, and this change is written back into the Goods object.
        if (TextUtils.isEmpty(goods.brand)) {
            goods.brand = goods.brandName ?: ""
        }
        // With a brand, the text is grey and the name is wrapped in a #333333 font tag. For
        // example, brand "A" and name "B" give "[A]  B" with B darker. Without a brand, the plain
        // name is shown in #333333.
        holder.tvGoodsName.text = if (!TextUtils.isEmpty(goods.brand)) {
            holder.tvGoodsName.setTextColor(0xff999999.toInt())
            Html.fromHtml(
                    "[${goods.brand}]  <font color=#333333 style=bold>${goods.goodInfoName}</font>")
        } else {
            holder.tvGoodsName.setTextColor(0xff333333.toInt())
            goods.goodInfoName
        }
    }

    /**
     * 显示更多buttons
     */
    private fun showMorePopButtons(v: View, buttonList: ArrayList<ButtonType>,
                                   position: Int) {
        // The popup is 130dp wide and closes when touched outside.
        val popView = View.inflate(context, R.layout.pop_storage_room_more_button, null)
        val popupWindow = PopupWindow(dip2px(context, 130f),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = popView
        popupWindow.isOutsideTouchable = true
        // The estimated height is 60dp plus 50dp per entry; for three entries that is 210dp,
        // converted to pixels.
        val popHeight = dip2px(context, 60f + buttonList.size * 50)
        val xy = intArrayOf(0, 0)
        v.getLocationInWindow(xy)
        // If the anchor's top in the window is lower than popHeight, the popup is shifted up by
        // popHeight from its drop-down spot; otherwise it drops below. It is always moved 30dp
        // left.
        popupWindow.showAsDropDown(v, -dip2px(context, 30f), if (xy[1] > popHeight) {
            -popHeight
        } else {
            0
        })

        val rcContainer = popView.findViewById<RecyclerView>(R.id.rc_container)
        rcContainer.layoutManager = LinearLayoutManager(context)
        val adapter = MoreButtonAdapter(context, buttonList)
        rcContainer.adapter = adapter
        rcContainer.isNestedScrollingEnabled = false
        // The popup is dismissed first. The listener then gets the record and the position
        // captured when "更多" was tapped.
        adapter.setItemClickListener { buttonType, _ ->
            popupWindow.dismiss()
            buttonActionListener?.invoke(buttonType, dataList[position], position)
        }

    }

    /**
     * Looks up each row's views once when the row is inflated, so binds reuse them.
     */
    private class RecordItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val goodsContainer = v.findViewById<RecyclerView>(R.id.goods_container)
        var groupGoods = v.findViewById<View>(R.id.group_goods)
        var tvType = v.findViewById<TextView>(R.id.tv_type)
        var tvTime = v.findViewById<TextView>(R.id.tv_time)
        var tvStatus = v.findViewById<TextView>(R.id.tv_status)

        var ivGoodsImage = v.findViewById<ImageView>(R.id.iv_goods_image)
        var tvGoodsName = v.findViewById<TextView>(R.id.tv_goods_name)
        var tvGoodsModel = v.findViewById<TextView>(R.id.tv_goods_model)
        var goodsNum = v.findViewById<TextView>(R.id.tv_goods_num)

        var tvStaff = v.findViewById<TextView>(R.id.tv_staff)
        var tvCode = v.findViewById<TextView>(R.id.tv_code)
        var tvExtraInfo = v.findViewById<TextView>(R.id.tv_extra_info)
        var groupExtraInfo = v.findViewById<View>(R.id.group_extra_info)

        var buttonOne = v.findViewById<Button>(R.id.button_one)
        var buttonTwo = v.findViewById<Button>(R.id.button_two)
    }

    /**
     * 申领记录按钮
     */
    private fun createApplyRecordButton(state: Int): ArrayList<ButtonType> {
        // The order matters: the first entry goes on buttonOne and the rest go to the "更多" popup.
        // Statuses outside 1 to 5 give no buttons.
        val res = arrayListOf<ButtonType>()
        when (state) {
            1 -> {
                res.add(ButtonType("提交申请", 1))
                res.add(ButtonType("删除申请", 3))
                res.add(ButtonType("再来一单", 5))
                res.add(ButtonType("修改", 4))
            }
            2 -> {
                res.add(ButtonType("撤回申请", 2))
                res.add(ButtonType("再来一单", 5))
            }
            3 -> {
                res.add(ButtonType("确认领料", 6))
                res.add(ButtonType("再来一单", 5))
            }
            4 -> {
                res.add(ButtonType("提交申请", 1))
                res.add(ButtonType("再来一单", 5))
                res.add(ButtonType("修改", 4))
            }
            5 -> {
                res.add(ButtonType("再来一单", 5))
            }
        }
        return res
    }

    /**
     * 出库记录按钮
     */
    private fun createOutStorageRoomRecordButton(state: Int): ArrayList<ButtonType> {
        // Follows the apply pattern without the confirm-pickup entry, using codes in the 40s;
        // status 5 and unknown statuses give an empty list.
        val res = arrayListOf<ButtonType>()
        when (state) {
            1 -> {
                res.add(ButtonType("提交申请", 41))
                res.add(ButtonType("删除申请", 43))
                res.add(ButtonType("再来一单", 45))
                res.add(ButtonType("修改", 44))
            }
            2 -> {
                res.add(ButtonType("撤回申请", 42))
                res.add(ButtonType("再来一单", 45))
            }
            3 -> {
                res.add(ButtonType("再来一单", 45))
            }
            4 -> {
                res.add(ButtonType("提交申请", 41))
                res.add(ButtonType("再来一单", 45))
                res.add(ButtonType("修改", 44))
            }
        }
        return res
    }


    /**
     * 入库记录按钮
     */
    private fun createEntryStorageRoomRecordButton(state: Int): Collection<ButtonType> {
        // Uses the same status pattern as the outbound builder, with codes in the 50s; statuses
        // outside 1 to 4 give no buttons.
        val res = arrayListOf<ButtonType>()
        when (state) {
            1 -> {
                res.add(ButtonType("提交申请", 51))
                res.add(ButtonType("删除申请", 53))
                res.add(ButtonType("再来一单", 55))
                res.add(ButtonType("修改", 54))
            }
            2 -> {
                res.add(ButtonType("撤回申请", 52))
                res.add(ButtonType("再来一单", 55))
            }
            3 -> {
                res.add(ButtonType("再来一单", 55))
            }
            4 -> {
                res.add(ButtonType("提交申请", 51))
                res.add(ButtonType("再来一单", 55))
                res.add(ButtonType("修改", 54))
            }
        }
        return res
    }

    /**
     * 申领审核按钮
     */
    private fun createApplyApproveButton(state: Int): Collection<ButtonType> {
        // Only status 2 yields buttons; its two entries make setItemView show pass and reject side
        // by side.
        val res = arrayListOf<ButtonType>()
        when (state) {
            2 -> {
                res.add(ButtonType("通过", 12))
                res.add(ButtonType("驳回", 11))
            }
        }
        return res
    }

    /**
     * 出库审核按钮
     */
    private fun createOutStorageRoomApproveButton(state: Int): Collection<ButtonType> {
        // Like the apply approval, only status 2 gives a pass and reject pair, here with codes 22
        // and 21.
        val res = arrayListOf<ButtonType>()
        when (state) {
            2 -> {
                res.add(ButtonType("通过", 22))
                res.add(ButtonType("驳回", 21))
            }
        }
        return res
    }

    /**
     * 入库审核按钮
     */
    private fun createEntryStorageRoomApproveButton(state: Int): Collection<ButtonType> {
        // Only status 2 gives a pass and reject pair, here with codes 32 and 31; any other status
        // gives none.
        val res = arrayListOf<ButtonType>()
        when (state) {
            2 -> {
                res.add(ButtonType("通过", 32))
                res.add(ButtonType("驳回", 31))
            }
        }
        return res
    }

    /**
     * With isRefresh true the list is replaced; with false the new records are appended. In both
     * cases notifyDataSetChanged rebinds every row.
     */
    fun setData(list: ArrayList<Records>, isRefresh: Boolean = true) {
        if (isRefresh) {
            dataList.clear()
        }
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear only
     * after a notify call.
     */
    fun getData(): ArrayList<Records> {
        return dataList
    }

    /**
     * Only rows bound after this call use the new type; rows already on screen keep their buttons
     * until they are bound again.
     */
    fun setFragmentType(type: Int) {
        this.fragmentType = type
    }

    fun setOnButtonActionListener(listener: (ButtonType, Records, Int) -> Unit) {
        this.buttonActionListener = listener
    }

}
