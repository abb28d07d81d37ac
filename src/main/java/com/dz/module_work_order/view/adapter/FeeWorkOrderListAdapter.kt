/*
 * Binds a list of work orders into RecyclerView cards, each showing customer, address, status
 * badge, priority, countdown, thumbnails, voice note and a row of action buttons. setItemHolder
 * fills a card from dataList and builds the button list from three inputs: the order's status, the
 * module type set through setOrderModuleType, and the power and repair-type lists read from
 * PreferenceManager when the adapter is created. Each button carries a type code string. A tap on
 * a button, whether in the inline row or in the popup opened by showMorePopButtons, goes through
 * itemClickHandler, which maps that code to one method of OnContentButtonClickListener. Rows
 * arrive through updateDate, which either replaces or appends, and every change rebinds the whole
 * list with notifyDataSetChanged.
 */
package com.dz.module_work_order.view.adapter

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.getM_S_String
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity
import com.luck.picture.lib.ImageScanActivity
import com.bridarex.lib_audio.utils.AudioPlayer

import java.text.SimpleDateFormat

/**
 * The context is used for inflation, the nested adapters, dialogs and direct startActivity calls
 * without extra flags, so it needs to be one that can start activities.
 */
class FeeWorkOrderListAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    private val inflater: LayoutInflater
    /**
     * Backing list for every row. The positions passed to the listener callbacks index into it,
     * and getDataList returns this same instance.
     */
    private var dataList: ArrayList<WorkOrder> = ArrayList()
    /**
     * Parses latestFinishTime for the countdown. The server string has to match this pattern, or
     * parse throws ParseException during binding.
     */
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var mOnContentButtonClickListener: OnContentButtonClickListener? = null
    /**
     * Permission names from preferences, split on commas once at construction. Buttons such as
     * dispatch, hang up, transfer, coordination, reminder, reassign, return and delay only appear
     * when their name is in this list. A later change in preferences is not seen until a new
     * adapter is built.
     */
    private var powers: List<String> = PreferenceManager.getWorkOrderPower().split(",")
    /**
     * Repair type ids the current user handles. An order's repairTypeId must be in this list
     * before the grab (16) or accept (2) button is offered.
     */
    private var repairTypeIds: List<String> = PreferenceManager.getRepairTypeIds().split(",")
    /**
     * Chooses the button table. 5 and 6 use their own small status tables, and any other value,
     * including the default 0, uses the general table with its extra buttons. The value is also
     * passed on to the detail screen.
     */
    private var orderModuleType = 0

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * Badge background per status, indexed directly by WorkOrder.status. With 21 entries, status
     * must be 0 to 20, or the lookup throws IndexOutOfBoundsException. For example, status 3 gets
     * blue, 7 green and 9 gray.
     */
    private var statusColors: ArrayList<Int> = arrayListOf(
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_blue_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_green_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_purple_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right,
        R.drawable.corner_x50_gray_right
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same layout and holder type, so viewType is not consulted.
        val view = inflater.inflate(R.layout.item_module_work_order_order, parent, false)
        return WorkOrderItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates WorkOrderItemViewHolder.
        setItemHolder(holder as WorkOrderItemViewHolder, position)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * item 数据载入
     * */
    private fun setItemHolder(holder: WorkOrderItemViewHolder, position: Int) {
        // A recycled holder keeps the state of the order it showed last. For that reason each
        // visibility below is set in both branches rather than only when shown.
        holder.tvCustomer.setText("客户：")
        holder.address.setText(dataList[position].address)
        holder.fixType.setText(dataList[position].repairTypeName)
        holder.workOrderCode.setText("单号：" + dataList[position].id)
        holder.connectPerson.setText(dataList[position].clientName)
        holder.createTime.setText("创建时间：" + dataList[position].createTime)
        holder.visitingTime.setText("上门时间：" + dataList[position].latestVisitTime)
        // When a customer repair type exists, it is placed in brackets before the description, so
        // type X with info Y reads "工单描述：[X]  Y". Otherwise only info follows the label.
        holder.problemDetail.setText("工单描述：" + if (dataList[position].customerRepairTypeName != null) "[" + dataList[position].customerRepairTypeName + "]" + "  " + dataList[position].info else dataList[position].info)
        if (TextUtils.isEmpty(dataList[position].repairTypeName)) {
            holder.fixType.visibility = View.GONE
        } else {
            holder.fixType.visibility = View.VISIBLE
        }
        //设置按钮的RcView
        holder.buttonContainer.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val progressButtonAdapter = ProgressButtonAdapter(context)
        holder.buttonContainer.isNestedScrollingEnabled = false
        holder.buttonContainer.adapter = progressButtonAdapter
        //设置图片的RcView
        holder.imageContainer.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val imageAdapter = WorkOrderListImageAdapter(context)
        holder.imageContainer.adapter = imageAdapter
        holder.imageContainer.isNestedScrollingEnabled = false
        imageAdapter.setOnImageClickListener { index, path, v ->
            scanImage(index, path, position, v)
        }
        // With no thumbnail, the full image URL string is used instead. It is written back into
        // the model, so later binds of this order see the filled value.
        if (dataList[position].thumbImgUrl == null) {
            dataList[position].thumbImgUrl = dataList[position].imgUrl
        }
        dataList[position].thumbImgUrl?.run { imageAdapter.setData(this) }
        // The image row is hidden when the thumbnail string is empty. The whole string goes to
        // WorkOrderListImageAdapter.setData, while a tap opens the viewer with imgUrl instead.
        holder.imageContainer.visibility = if (TextUtils.isEmpty(dataList[position].thumbImgUrl)) {
            View.GONE
        } else {
            dataList[position].thumbImgUrl?.run { imageAdapter.setData(this) }
            View.VISIBLE
        }
        // The pre-time-consuming field is hidden for every order in this list.
        holder.preTimeConsuming.visibility = View.GONE
        holder.visitingTime.visibility =
            if (dataList[position].latestVisitTime?.run { isNotEmpty() } == true) View.VISIBLE else View.GONE
        holder.problemDetail.visibility =
            if (TextUtils.isEmpty(dataList[position].info) && TextUtils.isEmpty(dataList[position].customerRepairTypeName)) View.GONE else View.VISIBLE
        // The coordination tag shows only for orders whose type is 4.
        holder.coordination.visibility = if (dataList[position].type == 4) View.VISIBLE else View.GONE

        if (TextUtils.isEmpty(dataList[position].appointStartTime)) {
            holder.appointTime.visibility = View.GONE
        } else {
            holder.appointTime.visibility = View.VISIBLE
            // The start keeps all but its last three characters, and the end drops its first 11
            // and last three. For values laid out as yyyy-MM-dd HH:mm:ss, the result reads "date
            // HH:mm~HH:mm". Whenever a start time is present, appointEndTime must be non-null and
            // at least 14 characters long, or substring throws.
            val startTime = dataList[position].appointStartTime!!.run { substring(0, length - 3) }
            val endTime = dataList[position].appointEndTime!!.run { substring(11, length - 3) }
            holder.appointTime.text = "预约时间：${startTime}~$endTime"
        }
        // The voice group, and every view it references, shows only for a non-empty audioUrl.
        if (dataList[position].audioUrl != null && dataList[position].audioUrl?.run { length > 0 }!!) {
            holder.groupVoice.visibility = View.VISIBLE
        } else {
            holder.groupVoice.visibility = View.GONE
        }
        // The error tag is hidden only when errStatus is exactly "0". Any other value shows it.
        if (dataList[holder.layoutPosition].errStatus.equals("0")) {
            holder.errorTag.visibility = View.GONE
        } else {
            holder.errorTag.visibility = View.VISIBLE
        }
        holder.groupVoice.setOnClickListener {
            // Each tap re-initialises the shared AudioPlayer singleton. When audioUrl holds
            // several comma-separated entries, only the first one is played.
            AudioPlayer.getInstance().init(context)
            AudioPlayer.getInstance().setPath(dataList[position].audioUrl?.run { split(",")[0] })
            AudioPlayer.getInstance().play()
        }
        // 根据工单状态设置不同的背景
        holder.workOrderStatus.text = dataList[position].statusName
        // The label text comes straight from the order, and only the background is chosen locally
        // from statusColors.
        holder.workOrderStatus.setBackgroundResource(statusColors[dataList[position].status])

        // 显示优先级
        when (dataList[position].level) {
            // Levels 1 to 4 map to important, urgent, normal and low. Any other value also shows
            // 普通 (normal).
            1 -> holder.importance.text = "重要"
            2 -> holder.importance.text = "紧急"
            3 -> holder.importance.text = "普通"
            4 -> holder.importance.text = "较低"
            else -> holder.importance.text = "普通"
        }

        // 显示倒计时
        if (dataList[position].latestFinishTime != null) {
            // Milliseconds left until latestFinishTime. For example, 5,400,000 ms gives hour 1 and
            // the text "倒计时:  1:" followed by getM_S_String(diff), while anything under an hour
            // starts with "00". Hours are not wrapped at 24, so two days left shows 48. A past
            // deadline or a null one hides the countdown.
            val endTime = simpleDateFormat.parse(dataList[position].latestFinishTime).time
            val currentTime = System.currentTimeMillis()
            val diff = endTime - currentTime
            if (diff > 0) {
                holder.remainder.visibility = View.VISIBLE
                val hour = diff / 1000 / 60 / 60
                val m_s = getM_S_String(diff)
                val str = (if (hour == 0L) "00" else "$hour") + ":" + m_s
                holder.remainder.text = "倒计时:  $str"
            } else {
                holder.remainder.visibility = View.GONE
            }
        } else {
            holder.remainder.visibility = View.GONE
        }


        // 显示按钮
        val buttons = ArrayList<ProgressButton>()
        // Builds this order's actions. Each ProgressButton pairs a label with the type code that
        // itemClickHandler routes, and the order of adding is the order of display.
        when (orderModuleType) {
            // Module type 5: status 2 offers party-A pass and reject (27, 28), and status 3 offers
            // party-A dispatch (31). Every other status gets no buttons, and none of the delay or
            // material extras added by the general table.
            5 -> {
                when (dataList[position].status) {
                    2 -> {
                        buttons.add(ProgressButton("通过", "27"))
                        buttons.add(ProgressButton("不通过", "28"))
                    }
                    3 -> {
                        buttons.add(ProgressButton("派单", "31"))
                    }
                }
            }
            // Module type 6: status 2 offers external pass and reject (25, 26), and status 3
            // offers external dispatch (30) and forward to party A (29). No other status gets
            // buttons.
            6 -> {
                when (dataList[position].status) {
                    2 -> {
                        buttons.add(ProgressButton("通过", "25"))
                        buttons.add(ProgressButton("不通过", "26"))
                    }
                    3 -> {
                        buttons.add(ProgressButton("派单", "30"))
                        buttons.add(ProgressButton("转甲方", "29"))
                    }
                }
            }
            else -> {
                when (dataList[position].status) {
                    // Status 0 always offers forward, handle and create-order, with no power
                    // check.
                    0 -> {
                        buttons.add(ProgressButton("转发", "13"))
                        buttons.add(ProgressButton("处理", "14"))
                        buttons.add(ProgressButton("下工单", "15"))
                    }
                    // Statuses 1 and 10: grab needs a matching repair type, and dispatch needs the
                    // dispatchOrder power. If both checks fail, no button is added.
                    1, 10 -> {
                        if (repairTypeIds.contains(dataList[position].repairTypeId)) {
                            buttons.add(ProgressButton("抢单", "16"))
                        }
                        if (powers.contains("dispatchOrder")) {
                            buttons.add(ProgressButton("派单", "1"))
                        }
                    }
                    2 -> {
                        // Accept and reject are only for the assigned handler, and accept also
                        // needs a matching repair type. Reassign depends only on the
                        // reassignmentOrder power, so a supervisor who is not the handler sees
                        // just that.
                        if (dataList[position].handlerId != null && dataList[position].handlerId == PreferenceManager.getUserId()) {
                            if (repairTypeIds.contains(dataList[position].repairTypeId)) {
                                buttons.add(ProgressButton("接单", "2"))
                            }
                            buttons.add(ProgressButton("拒单", "17"))
                        }
                        if (powers.contains("reassignmentOrder")) {
                            buttons.add(ProgressButton("改派遣", "12"))
                        }
                    }
                    3 -> {
                        buttons.apply {
                            // Status 3: the visit button appears only while no appointment is set,
                            // and the appointment button is always added. The remaining buttons
                            // are gated by powers, and transOrder unlocks both the internal (9)
                            // and the external (24) transfer.
                            if (!dataList[position].appointmentFlag) {
                                buttons.add(ProgressButton("上门", "3"))
                            }
                            buttons.add(ProgressButton("预约", "18"))
                            if (powers.contains("handupOrder")) {
                                buttons.add(ProgressButton("挂起", "4"))
                            }
                            if (powers.contains("transOrder")) {
                                buttons.add(ProgressButton("转内部", "9"))
                            }
                            if (powers.contains("transOrder")) {
                                buttons.add(ProgressButton("转外部", "24"))
                            }
                            if (powers.contains("coordinationOrder")) {
                                buttons.add(ProgressButton("协同", "11"))
                            }
                            if (powers.contains("hurryupOrder")) {
                                buttons.add(ProgressButton("催单", "10"))
                            }
                            if (powers.contains("reassignmentOrder")) {
                                buttons.add(ProgressButton("改派遣", "12"))
                            }
                            if (powers.contains("rebackOrder")) {
                                buttons.add(ProgressButton("退单", "6"))
                            }
                        }

                    }
                    4 -> {
                        buttons.apply {
                            // Status 4 always offers the visit. Re-appointment (19) appears only
                            // when appointmentFlag is set; that is the reverse of status 3, where
                            // the flag removes the visit button.
                            buttons.add(ProgressButton("上门", "3"))
                            if (powers.contains("handupOrder")) {
                                buttons.add(ProgressButton("挂起", "4"))
                            }
                            if (dataList[position].appointmentFlag) {
                                buttons.add(ProgressButton("重新预约", "19"))
                            }
                            if (powers.contains("transOrder")) {
                                buttons.add(ProgressButton("转内部", "9"))
                            }
                            if (powers.contains("transOrder")) {
                                buttons.add(ProgressButton("转外部", "24"))
                            }
                            if (powers.contains("coordinationOrder")) {
                                buttons.add(ProgressButton("协同", "11"))
                            }
                            if (powers.contains("hurryupOrder")) {
                                buttons.add(ProgressButton("催单", "10"))
                            }
                            if (powers.contains("reassignmentOrder")) {
                                buttons.add(ProgressButton("改派遣", "12"))
                            }
                            if (powers.contains("rebackOrder")) {
                                buttons.add(ProgressButton("退单", "6"))
                            }
                        }

                    }
                    5 -> {
                        buttons.apply {
                            // Status 5 always offers finish (7). Hang-up, transfers, coordination
                            // and return depend on powers, and this status has no visit, reminder
                            // or reassign buttons.
                            if (powers.contains("handupOrder")) {
                                buttons.add(ProgressButton("挂起", "4"))
                            }
                            buttons.add(ProgressButton("完成", "7"))
                            if (powers.contains("transOrder")) {
                                buttons.add(ProgressButton("转内部", "9"))
                            }
                            if (powers.contains("transOrder")) {
                                buttons.add(ProgressButton("转外部", "24"))
                            }
                            if (powers.contains("coordinationOrder")) {
                                buttons.add(ProgressButton("协同", "11"))
                            }
                            if (powers.contains("rebackOrder")) {
                                buttons.add(ProgressButton("退单", "6"))
                            }
                        }

                    }
                    6 -> {
                        // Status 6 offers only restore (8), with no power check.
                        buttons.add(ProgressButton("恢复", "8"))
                    }
                    7 -> {
                        // Statuses 7, 8, 9, 11 and 12 add no buttons here. They hide the countdown
                        // that the block above may have shown, which is why this table runs after
                        // the countdown code.
                        holder.remainder.visibility = View.GONE
                    }
                    8 -> {
                        holder.remainder.visibility = View.GONE
                    }
                    9 -> {
                        holder.remainder.visibility = View.GONE
                    }
                    11 -> {
                        holder.remainder.visibility = View.GONE
                    }
                    12 -> {
                        holder.remainder.visibility = View.GONE
                    }
                    15 -> {
                        // Status 15 offers finish and forward, with no power check.
                        buttons.add(ProgressButton("完成", "7"))
                        buttons.add(ProgressButton("转发", "13"))
                    }
                }

                // 动态添加按钮 申请延期
                if (dataList[position].overTimeApplyFlag == 1 && powers.contains("delayApplication")) {
                    // Delay application is appended after the status buttons, for any status, when
                    // overTimeApplyFlag is 1 and the user holds the delayApplication power.
                    buttons.add(ProgressButton("申请延期", "20"))
                }
                // 动态添加按钮 用料补登
                if (arrayListOf(7, 8, 11, 12).contains(dataList[position].status)) {
                    // Statuses 7, 8, 11 and 12 add nothing in the table above, so they end up with
                    // this single material button, plus delay where it applies. Status 9 gets
                    // neither from the table.
                    buttons.add(ProgressButton("用料补登", "23"))
                }
            }

        }
        when (dataList[position].status) {
            // The recycle-bin icon is hidden for statuses 7, 8, 9, 11 and 12 in every module type.
            // For other statuses it shows for the order's submitter or for holders of the
            // cancelOrder power.
            7, 8, 9, 11, 12 -> holder.recycleBin.visibility = View.GONE
            else -> {
                if (dataList[position].submitterId == PreferenceManager.getUserId() || powers.contains("cancelOrder")) {
                    holder.recycleBin.visibility = View.VISIBLE
                } else {
                    holder.recycleBin.visibility = View.GONE
                }

            }
        }
        progressButtonAdapter.setData(buttons)
        // With no buttons, the whole bottom bar is hidden, not just the button row.
        if (buttons.size > 0) {
            holder.bottom.visibility = View.VISIBLE
        } else {
            holder.bottom.visibility = View.GONE
        }
        // From four buttons on, the more icon appears. It opens a popup with the full list, not
        // only the buttons that overflow.
        if (buttons.size >= 4) {
            holder.more.visibility = View.VISIBLE
        } else {
            holder.more.visibility = View.GONE
        }

        // The detail screen gets the order id and the current module type. This listener, the
        // phone listener and the recycle-bin listener all use the position captured at bind time.
        holder.view.setOnClickListener { view ->
            val intent = Intent(context, WorkOrderDetailActivity::class.java)
            intent.putExtra("workOrderId", dataList[position].id)
            intent.putExtra("orderModuleType", orderModuleType)
            context.startActivity(intent)
        }
        holder.phone.setOnClickListener {
            CommonTagDialog(context)
                .show(content = "您要联系该客户么？")
                .setOnSureClickListener {
                    // The number is read when the dialog is confirmed, from the row at the
                    // bind-time position.
                    val phone = dataList[position].clientPhone
                    val uri = Uri.parse("tel:$phone")
                    val intent = Intent()
                    // ACTION_CALL places the call directly instead of opening the dialer, so the
                    // CALL_PHONE permission must be granted; without it the dialer is opened.
                    intent.action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                    intent.data = uri
                    context.startActivity(intent)
                }
        }
        // Inline button taps look up the row through holder.layoutPosition at tap time, the same
        // index the popup path uses.
        progressButtonAdapter.setItemClickListener { button, view ->
            itemClickHandler(button, view, holder.layoutPosition)
        }
        holder.recycleBin.setOnClickListener {
            mOnContentButtonClickListener?.run {
                // Fires only when a listener has been set, and otherwise the tap is ignored.
                mOnContentButtonClickListener!!.recycleBin(it, position, dataList[position])
            }
        }
        holder.more.setOnClickListener {
            showMorePopButtons(it, buttons, holder.layoutPosition)
        }
    }

    /**
     * 更多按钮展开
     * */
    private fun showMorePopButtons(v: View, buttons: ArrayList<ProgressButton>, position: Int) {
        // Shows all of the row's buttons in a vertical list inside a PopupWindow that is 130dp
        // wide and wraps its height. popH is only an estimate of 50dp per button plus 60dp, and it
        // is used solely to choose placement. When the anchor's window y is larger than popH, the
        // popup is moved up by popH to open above the icon; otherwise it drops down below it. For
        // example, 5 buttons give 310dp, converted to pixels before the comparison.
        val contentView = View.inflate(context, R.layout.pop_work_order_more_button, null)
        val popW = dip2px(context, 130F)
        val popH = dip2px(context, buttons.size * 50F + 60F)
        val popupWindow = PopupWindow(popW, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = contentView

        // Lets a touch outside the popup dismiss it.
        popupWindow.isOutsideTouchable = true
        val location = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        // Shifts the popup 30dp to the left of the anchor's left edge.
        var xoff = -dip2px(context, 30F)
        var yoff = if (location[1] > popH) {
            -popH
        } else {
            0
        }
        popupWindow.showAsDropDown(v, xoff, yoff)
        val rcContainer = contentView.findViewById<RecyclerView>(R.id.rc_container)
        rcContainer.layoutManager = LinearLayoutManager(context)
        val adapter = MoreButtonAdapter(context, buttons)
        rcContainer.adapter = adapter
        rcContainer.isNestedScrollingEnabled = false
        // The popup is dismissed first, then the tap goes through the same handler as the inline
        // buttons, using the position captured when the popup was opened.
        adapter.setItemClickListener { button, v ->
            popupWindow.dismiss()
            itemClickHandler(button, v, position)
        }


    }


    /**
     * 更多按钮展开 + 直接展示的按钮处理事件
     * */
    fun itemClickHandler(button: ProgressButton, view: View, position: Int) {
        // Routes a button's type code to the matching listener method, passing the tapped view,
        // the row index and the order at that index in dataList. Code 5 and any code without a
        // branch do nothing, and nothing happens while no listener is set. Both return (6) and
        // reject (17) reach cancelTheOrder, and no code is passed along to tell them apart. The
        // position must be a valid index into dataList.
        when (button.type) {
            // 派单
            "1" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.dispatch(view, position, dataList[position])
            }
            // 接单
            "2" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.acceptOrder(view, position, dataList[position])
            }
            // 上门
            "3" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.doorToDoor(view, position, dataList[position])
            }
            // 挂起
            "4" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.hangUp(view, position, dataList[position])
            }
            "5" -> {
            }
            // 退单
            "6" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.cancelTheOrder(view, position, dataList[position])
            }
            // 完成
            "7" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.finishTheOrder(view, position, dataList[position])
            }
            // 恢复
            "8" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.recovery(view, position, dataList[position])
            }
            // 转内部
            "9" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.transfer(view, position, dataList[position])
            }
            // 催单
            "10" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.reminder(view, position, dataList[position])
            }
            // 协同
            "11" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.coordination(view, position, dataList[position])
            }
            // 改派
            "12" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.changeDispatch(view, position, dataList[position])
            }
            // 转发
            "13" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.turnTo(view, position, dataList[position])
            }
            // 处理
            "14" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.dealWith(view, position, dataList[position])
            }
            // 下工单
            "15" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.createOrder(view, position, dataList[position])
            }
            // 抢单
            "16" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.rob(view, position, dataList[position])
            }
            // 拒单
            "17" -> mOnContentButtonClickListener?.run {
                // Reject reuses cancelTheOrder, the same callback as the return button (6).
                mOnContentButtonClickListener!!.cancelTheOrder(view, position, dataList[position])
            }
            // 预约
            "18" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.appointment(view, position, dataList[position])
            }
            // 重新预约
            "19" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.reAppointment(view, position, dataList[position])
            }
            // 申请延期
            "20" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.postpone(view, position, dataList[position])
            }
            // 用料补登
            "23" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.goodsAdd(view, position, dataList[position])
            }
            // 转外部
            "24" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.transferOut(view, position, dataList[position])
            }
            // 转外部-通过
            "25" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.turnOutPass(view, position, dataList[position])
            }
            // 转外部-不通过
            "26" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.turnOutReject(view, position, dataList[position])
            }
            // 甲方-通过
            "27" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.partAPass(view, position, dataList[position])
            }
            // 甲方-不通过
            "28" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.partAReject(view, position, dataList[position])
            }
            // 转甲方
            "29" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.turnOutTurnToPartA(view, position, dataList[position])
            }
            // 转外部-派单
            "30" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.turnOutDispatch(view, position, dataList[position])
            }
            // 甲方-派单
            "31" -> mOnContentButtonClickListener?.run {
                mOnContentButtonClickListener!!.partADispatch(view, position, dataList[position])
            }
        }
    }


    /**
     * 查看图片
     * */
    private fun scanImage(position: Int, path: String, itemPosition: Int, v: View) {
        // Opens the viewer with the tapped thumbnail's index, the row's full imgUrl string, and
        // the tapped view's on-screen x and y as a two-element IntArray.
        val location = intArrayOf(0, 0)
        v.getLocationOnScreen(location)
        val intent = Intent(context, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", dataList[itemPosition].imgUrl)
        intent.putExtra("location", location)
        context.startActivity(intent)
    }

    override fun getItemId(position: Int): Long {
        // The row index serves as the item id, so an order's id changes whenever rows are inserted
        // or removed before it.
        return position.toLong()
    }


    /**
     * 添加数据
     * */
    fun updateDate(dataList: ArrayList<WorkOrder>, isRefresh: Boolean) {
        // A refresh clears the list first, and otherwise the new page is appended. The incoming
        // elements are added to the adapter's own list, so the caller's list object is not kept.
        if (isRefresh) {
            this.dataList.clear()
        }
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 获取指定位置的数据
     * */
    fun getData(position: Int): WorkOrder {
        // The position must be a valid index, or ArrayList throws IndexOutOfBoundsException.
        return dataList[position]
    }

    /**
     * 获取数据
     * */
    fun getDataList(): ArrayList<WorkOrder> {
        // Returns the live backing list. After editing it, a caller should call updateDate() so
        // the rows rebind.
        return dataList
    }

    /**
     * 修改完数据后刷新
     * */
    fun updateDate() {
        // Rebinds every row after the orders in dataList were changed in place.
        notifyDataSetChanged()
    }

    /**
     * 点击监听的绑定
     * */
    fun setOnContentButtonClickListener(listener: OnContentButtonClickListener) {
        // Replaces any earlier listener. Taps read the field when they happen, so it can be set
        // after rows are bound.
        this.mOnContentButtonClickListener = listener
    }

    fun setOrderModuleType(type: Int) {
        // Read while binding and when opening details. Rows already on screen keep their old
        // buttons until they are rebound, for example through updateDate().
        orderModuleType = type
    }

    /**
     * 点击监听实现的接口
     * */
    interface OnContentButtonClickListener {
        // 派单
        fun dispatch(view: View, position: Int, workOrder: WorkOrder)

        // 接单
        fun acceptOrder(view: View, position: Int, workOrder: WorkOrder)

        // 上门
        fun doorToDoor(view: View, position: Int, workOrder: WorkOrder)

        // 挂起
        fun hangUp(view: View, position: Int, workOrder: WorkOrder)

        // 完成
        fun finishTheOrder(view: View, position: Int, workOrder: WorkOrder)

        // 退单、拒单
        fun cancelTheOrder(view: View, position: Int, workOrder: WorkOrder)

        // 转发
        fun turnTo(view: View, position: Int, workOrder: WorkOrder)

        // 下工单
        fun createOrder(view: View, position: Int, workOrder: WorkOrder)

        // 改派
        fun changeDispatch(view: View, position: Int, workOrder: WorkOrder)

        // 处理
        fun dealWith(view: View, position: Int, workOrder: WorkOrder)

        // 协同
        fun coordination(view: View, position: Int, workOrder: WorkOrder)

        // 转内部
        fun transfer(view: View, position: Int, workOrder: WorkOrder)

        // 恢复
        fun recovery(view: View, position: Int, workOrder: WorkOrder)

        // 抢单
        fun rob(view: View, position: Int, workOrder: WorkOrder)

        // 催单
        fun reminder(view: View, position: Int, workOrder: WorkOrder)

        // 预约
        fun appointment(view: View, position: Int, workOrder: WorkOrder)

        // 重新预约
        fun reAppointment(view: View, position: Int, workOrder: WorkOrder)

        // 申请延期
        fun postpone(view: View, position: Int, workOrder: WorkOrder)

        // 转外部
        fun transferOut(view: View, position: Int, workOrder: WorkOrder)

        // 用料补登
        fun goodsAdd(view: View, position: Int, workOrder: WorkOrder)

        // 转外部 - 通过
        fun turnOutPass(view: View, position: Int, workOrder: WorkOrder)

        // 转外部 - 不通过
        fun turnOutReject(view: View, position: Int, workOrder: WorkOrder)

        // 甲方 - 通过
        fun partAPass(view: View, position: Int, workOrder: WorkOrder)

        // 甲方 - 不通过
        fun partAReject(view: View, position: Int, workOrder: WorkOrder)

        // 转外部 - 转甲方
        fun turnOutTurnToPartA(view: View, position: Int, workOrder: WorkOrder)

        // 转外部 - 派单
        fun turnOutDispatch(view: View, position: Int, workOrder: WorkOrder)

        // 甲方 - 派单
        fun partADispatch(view: View, position: Int, workOrder: WorkOrder)

        // 回收站
        fun recycleBin(view: View, position: Int, workOrder: WorkOrder)
    }

    /**
     * 绑定VH view
     * */
    class WorkOrderItemViewHolder(var view: View) : ViewHolder(view) {

        /**
         * All views are looked up once in init and reused on every bind of this holder.
         */
        var workOrderStatus: TextView
        var workOrderCode: TextView
        var workOrderImage: ImageView
        var fixType: TextView
        var importance: TextView
        var connectPerson: TextView
        var createTime: TextView
        var visitingTime: TextView
        var preTimeConsuming: TextView
        var problemDetail: TextView
        var buttonContainer: RecyclerView
        var errorTag: TextView
        var bottom: LinearLayout
        var more: ImageView
        var address: TextView
        var phone: ImageView
        /**
         * A ConstraintLayout Group, so setting its visibility shows or hides all the views it
         * references together.
         */
        var groupVoice: Group
        var coordination: TextView
        var recycleBin: ImageView
        var appointTime: TextView
        var tvCustomer: TextView
        var remainder: TextView

        var imageContainer: RecyclerView

        init {
            // Each id must exist in item_module_work_order_order. Otherwise findViewById returns
            // null and assigning it to these non-null properties throws while the holder is being
            // created.
            fixType = view.findViewById(R.id.tv_fix_type)
            importance = view.findViewById(R.id.tv_importance)
            phone = view.findViewById(R.id.iv_phone)
            problemDetail = view.findViewById(R.id.tv_problem_detail)
            connectPerson = view.findViewById(R.id.tv_connect_person)
            createTime = view.findViewById(R.id.tv_create_time)
            visitingTime = view.findViewById(R.id.tv_visiting_time)
            preTimeConsuming = view.findViewById(R.id.tv_pre_time_consuming)
            workOrderStatus = view.findViewById(R.id.tv_work_order_status)
            buttonContainer = view.findViewById(R.id.rc_button_container)
            errorTag = view.findViewById(R.id.tv_error_tag)
            bottom = view.findViewById(R.id.ll_bottom)
            more = view.findViewById(R.id.iv_more)
            groupVoice = view.findViewById(R.id.group_voice)
            workOrderImage = view.findViewById(R.id.iv_work_order_image)
            recycleBin = view.findViewById(R.id.iv_recycle_bin)
            workOrderCode = view.findViewById(R.id.tv_work_order_code)
            address = view.findViewById(R.id.tv_address)
            coordination = view.findViewById(R.id.tv_coordination_tag)
            appointTime = view.findViewById(R.id.tv_appoint_time)

            tvCustomer = view.findViewById(R.id.tv_customer)

            imageContainer = view.findViewById(R.id.rec_image_container)
            this.remainder = view.findViewById(R.id.tv_remainder)
        }
    }
}
