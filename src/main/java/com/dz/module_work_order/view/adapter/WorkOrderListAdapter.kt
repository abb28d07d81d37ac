/*
 * Turns each WorkOrder in dataList into one list row. Each row gets its text fields, a set of
 * optional views that are shown or hidden, a horizontal strip of thumbnails and a horizontal strip
 * of action buttons. Which buttons appear depends on orderModuleType and the order's status. They
 * are then filtered by the comma-separated power codes and repair type ids that PreferenceManager
 * holds when the adapter is built. A tap on a button, in the row strip or in the "more" popup,
 * goes to the lambda from setOnActionButtonClickListener when orderModuleType is 7 or 8. Otherwise
 * it goes through itemClickHandler, which maps the button's type string to one
 * OnContentButtonClickListener method. updateDate either appends rows or replaces them, and then
 * redraws the whole list.
 */
package com.dz.module_work_order.view.adapter

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
 * Every row uses one view holder type, and rows are read from dataList by position. The host must
 * call setOrderModuleType and the listener setters for buttons to be routed anywhere.
 */
class WorkOrderListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Callbacks that the host implements. itemClickHandler calls one of them for each handled
     * button type string, passing the tapped view, the row position and the row's WorkOrder.
     * recycleBin is the exception: the row's recycle-bin icon calls it directly. Type strings "6"
     * and "17" both reach cancelTheOrder.
     */
    interface OnContentButtonClickListener {
        fun dispatch(view: View, position: Int, workOrder: WorkOrder)//1 派单
        fun acceptOrder(view: View, position: Int, workOrder: WorkOrder)//2 接单
        fun doorToDoor(view: View, position: Int, workOrder: WorkOrder)//3 上门
        fun hangUp(view: View, position: Int, workOrder: WorkOrder)//4 挂起
        fun transfer(view: View, position: Int, workOrder: WorkOrder)//9 转内部
        fun transferOut(view: View, position: Int, workOrder: WorkOrder)//24转外部
        fun cancelTheOrder(view: View, position: Int, workOrder: WorkOrder)//6 退单 17 拒单
        fun finishTheOrder(view: View, position: Int, workOrder: WorkOrder)//7 完成
        fun recovery(view: View, position: Int, workOrder: WorkOrder)//8 恢复
        fun reminder(view: View, position: Int, workOrder: WorkOrder)//10 催单
        fun coordination(view: View, position: Int, workOrder: WorkOrder)//11 协同
        fun changeDispatch(view: View, position: Int, workOrder: WorkOrder)//12 改派遣
        fun turnTo(view: View, position: Int, workOrder: WorkOrder)//13 转发
        fun dealWith(view: View, position: Int, workOrder: WorkOrder)//14 处理
        fun createOrder(view: View, position: Int, workOrder: WorkOrder)//15 下工单
        fun rob(view: View, position: Int, workOrder: WorkOrder)//16 抢单
        fun recycleBin(view: View, position: Int, workOrder: WorkOrder)
        fun goodsAdd(view: View, position: Int, workOrder: WorkOrder)
        fun turnOutPass(view: View, position: Int, workOrder: WorkOrder)
        fun turnOutReject(view: View, position: Int, workOrder: WorkOrder)
        fun partAPass(view: View, position: Int, workOrder: WorkOrder)
        fun partAReject(view: View, position: Int, workOrder: WorkOrder)
        fun turnOutTurnToPartA(view: View, position: Int, workOrder: WorkOrder)
        fun turnOutDispatch(view: View, position: Int, workOrder: WorkOrder)
        fun partADispatch(view: View, position: Int, workOrder: WorkOrder)
        fun appointment(view: View, position: Int, workOrder: WorkOrder)//18 预约
        fun reAppointment(view: View, position: Int, workOrder: WorkOrder)//19 重新预约
        fun postpone(view: View, position: Int, workOrder: WorkOrder)
    }

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Only this class replaces the list, but it is filled in place by updateDate. Binding also
     * writes into its entries: errStatus and thumbImgUrl may be set on the stored WorkOrder
     * objects.
     */
    var dataList: ArrayList<WorkOrder> = ArrayList()
        private set
    /**
     * setRemainder parses latestFinishTime with this pattern. A string in another layout makes
     * parse throw ParseException during binding.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var onContentButtonClickListener: OnContentButtonClickListener? = null
    /**
     * Read and split once, when the adapter is built. A permission change saved to
     * PreferenceManager later is not seen until a new adapter is created.
     */
    private val powers = PreferenceManager.workOrderPower.split(",")
    /**
     * Compared with item.repairTypeId to decide whether the grab-order and accept-order buttons
     * are offered.
     */
    private val repairTypeIds = PreferenceManager.repairTypeIds.split(",")
    /**
     * Indexed directly by item.level in setItemHolder, alongside two parallel five-entry lists for
     * text colour and background. A level outside 0..4 therefore throws.
     */
    private val levelArray = arrayListOf("", "重要", "紧急", "普通", "较低")// 重要程度 1 重要 2 紧急 3 普通 4 较低
    // 按工单状态取状态标签背景
    private val statusColors = arrayListOf(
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
        R.drawable.corner_x50_gray_right,
    )
    /**
     * Selects the button set: 5, 6, 7 and 8 each have their own builder, and any other value uses
     * setWorkOrderButton. 7 and 8 also replace the address with a location path and send taps to
     * actionButtonClickListener. The value is also passed to the detail screen, and it only
     * affects rows bound after it is set.
     */
    private var orderModuleType = 0


    /**
     * viewType is ignored because every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_module_work_order_order, parent, false)
        // 通过ItemView创建ViewHolder
        return WorkOrderItemViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns WorkOrderItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 将数据绑定到ViewHolder上
        setItemHolder((holder as WorkOrderItemViewHolder), position)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * The call order matters. setRemainder must run before setButton, because setWorkOrderButton
     * hides the countdown again for finished-type statuses. setButton fills the buttons list
     * before setActionButtonAdapter and the "more" popup use it.
     */
    private fun setItemHolder(holder: WorkOrderItemViewHolder, position: Int) {
        // Reads the row through holder.layoutPosition, while several listeners below capture the
        // position parameter instead.
        val item = dataList[holder.layoutPosition]
        // A new list on each bind. The inline strip and the "more" popup share this same instance.
        val buttons = ArrayList<ProgressButton>()
        holder.tvCustomer.text = "客户："
        holder.address.text = item.address
        holder.workOrderCode.text = "单号：${item.id}"
        holder.connectPerson.text = item.clientName//联系人
        holder.createTime.text = "创建时间：${item.createTime?.toString()}"
        holder.visitingTime.text = "上门时间：${item.latestVisitTime?.toString()}"
        // When a customer repair type name exists, it is shown in brackets before the description,
        // as "[name]  info".
        holder.problemDetail.text =
            "工单描述：${if (item.customerRepairTypeName == null) item.info else "[${item.customerRepairTypeName}]  ${item.info}"}"
        holder.fixType.text = item.repairTypeName
        // level must be non-null. For example, level 1 gives the second label in red text on a red
        // background, and level 2 gives white text on a green background.
        holder.importance.text = levelArray[item.level!!]
        holder.importance.setTextColor(Color.parseColor(arrayListOf("#D55342", "#D55342", "#ffffff", "#5573DB", "#5573DB")[item.level!!]))
        holder.importance.setBackgroundResource(arrayListOf(R.drawable.corner_x50_red_one, R.drawable.corner_x50_red_one, R.drawable.corner_x50_green_one, R.drawable.corner_x50_blue_four, R.drawable.corner_x50_blue_four)[item.level!!])
        holder.workOrderStatus.text = item.statusName
        // status is used as an index into the 21-entry statusColors list, so only statuses 0..20
        // have a background.
        holder.workOrderStatus.setBackgroundResource(statusColors[item.status])
        setImage(holder, position, item)
        setButtonVisibility(holder, item)
        setRemainder(item, holder)
        setButton(holder, item, buttons)
        setActionButtonAdapter(holder, buttons)
        // Opening the detail screen sends the order id and the current orderModuleType.
        holder.view.setOnClickListener {
            val intent = Intent(context, WorkOrderDetailActivity::class.java)
            intent.putExtra("workOrderId", item.id)
            intent.putExtra("orderModuleType", orderModuleType)
            context.startActivity(intent)
        }
        holder.phone.setOnClickListener {
            // Asks for confirmation first, because ACTION_CALL places the call at once with no
            // dialer screen. It also needs the CALL_PHONE permission; without it the dialer is opened.
            CommonTagDialog(context).show(content = "您要联系该客户么？").setOnSureClickListener {
                // Builds a tel: URI from clientPhone; the tap on "sure" decides between calling
                // and dialling.
                val uri = Uri.parse("tel:" + item.clientPhone)
                val intent = Intent().also {
                    it.action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                    it.data = uri
                }
                context.startActivity(intent)    //开始打电话呼叫
            }
        }
        // Passes the position captured at bind time, not the holder's current position.
        holder.recycleBin.setOnClickListener {
            onContentButtonClickListener?.recycleBin(it, position, item)
        }
        holder.more.setOnClickListener {
            // The position is read when the icon is tapped, so the popup acts on the row's current
            // slot.
            showMorePopButtons(it, buttons, holder.layoutPosition)
        }
        // Only the first URL of a comma-separated audioUrl is played. The shared player is
        // re-initialised on every tap before its path is set.
        holder.groupVoice.setOnClickListener {
            AudioPlayer.getInstance().init(context)
            AudioPlayer.getInstance().setPath(item.audioUrl?.split(",")?.get(0))
            AudioPlayer.getInstance().play()
        }
    }

    /**
     * Fills buttons according to orderModuleType. The bottom bar shows only when at least one
     * button was added. The "more" icon appears from four buttons up: three buttons hide it and
     * four show it.
     */
    private fun setButton(
        holder: WorkOrderItemViewHolder,
        item: WorkOrder,
        buttons: ArrayList<ProgressButton>
    ) {
        when (orderModuleType) {
            5 -> setPartAButton(item, buttons)
            6 -> setTurnOutButton(item, buttons)
            7 -> {
                // Fee modules 7 and 8 overwrite the address already set in setItemHolder with a
                // building path.
                setFeeLocationName(holder, item)
                setFeeButton(item, buttons)
            }
            8 -> {
                setFeeLocationName(holder, item)
                setFeePoolButton(item, buttons)
            }
            else -> setWorkOrderButton(item, buttons, holder)
        }

        if (buttons.size > 0) {
            holder.bottom.visibility = View.VISIBLE
        } else {
            holder.bottom.visibility = View.GONE
        }
        holder.more.visibility = if (buttons.size >= 4) View.VISIBLE else View.GONE

    }

    /**
     * Joins the non-empty building, floor and space names with ">". For example, building "A", an
     * empty floor and space "101" give "A>101".
     */
    private fun setFeeLocationName(holder: WorkOrderItemViewHolder, item: WorkOrder) {
        var str: String? = ""
        val list = ArrayList<String?>()
        if (!TextUtils.isEmpty(item.buildName))
            list.add(item.buildName)
        if (!TextUtils.isEmpty(item.buildFloorName))
            list.add(item.buildFloorName)
        if (!TextUtils.isEmpty(item.buildSpaceName))
            list.add(item.buildSpaceName)
        // The first kept name starts the string, and each later name is appended after a ">".
        list.forEachIndexed { i, s ->
            if (i == 0)
                str = s
            else
                str += ">$s"
        }
        holder.address.text = str
    }

    /**
     * Used for module 7. The order's status picks the candidate buttons, and each one also needs
     * its own power code. A status not listed here adds nothing. Type strings 41 to 52 have no
     * branch in itemClickHandler; they are handled because module 7 routes taps to
     * actionButtonClickListener.
     */
    private fun setFeeButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        when (item.status) {
            1, 10 -> {
                if (powers.contains("paymentHandleRobot"))
                    buttons.add(ProgressButton("抢单", "41"))
            }
            2 -> {
                if (powers.contains("paymentHandleAccept"))
                    buttons.add(ProgressButton("接单", "47"))
                if (powers.contains("paymentHandleRefuse"))
                    buttons.add(ProgressButton("拒单", "48"))

            }
            3 -> {
                if (powers.contains("paymentHandleCheck"))
                    buttons.add(ProgressButton("上门核查", "49"))
                if (powers.contains("paymentHandleReback"))
                    buttons.add(ProgressButton("退单", "50"))
                if (powers.contains("paymentHandleChangeAppoint"))
                    buttons.add(ProgressButton("修改预约", "45"))
            }
            16 -> {
                if (powers.contains("paymentHandleEdit"))
                    buttons.add(ProgressButton("修改", "51"))
            }
            17 -> {
                if (powers.contains("paymentHandleFinish"))
                    buttons.add(ProgressButton("完成", "52"))
            }
        }
    }

    /**
     * Used for module 8. The cancel button, type "43", is offered for statuses 1, 10, 16, 2 and 3
     * when paymentServiceCancel is held. Statuses 2 and 3 check the payment-handle power code for
     * changing the appointment.
     */
    private fun setFeePoolButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        when (item.status) {
            1, 10 -> {
                if (powers.contains("paymentServiceDispatch")) {
                    buttons.add(ProgressButton("派单", "42"))
                }
                if (powers.contains("paymentServiceCancel"))
                    buttons.add(ProgressButton("取消", "43"))
            }
            16 -> {
                if (powers.contains("paymentServiceCancel"))
                    buttons.add(ProgressButton("取消", "43"))
            }
            2, 3 -> {
                if (powers.contains("paymentServiceReassignment"))
                    buttons.add(ProgressButton("重派", "44"))
                if (powers.contains("paymentHandleChangeAppoint"))
                    buttons.add(ProgressButton("修改预约", "45"))
                if (powers.contains("paymentServiceCancel"))
                    buttons.add(ProgressButton("取消", "43"))
            }
            18 -> {
                if (powers.contains("paymentServiceFinishOrder"))
                    buttons.add(ProgressButton("结单", "46"))
            }
        }
    }

    /**
     * A new layout manager and button adapter are set on every bind, so a recycled holder never
     * keeps the previous row's buttons.
     */
    private fun setActionButtonAdapter(
        holder: WorkOrderItemViewHolder,
        buttons: ArrayList<ProgressButton>
    ) {
        holder.buttonContainer.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val buttonAdapter = ProgressButtonAdapter(context)
        holder.buttonContainer.isNestedScrollingEnabled = false
        holder.buttonContainer.adapter = buttonAdapter
        buttonAdapter.setData(buttons)
        // The row is resolved from holder.layoutPosition when the tap happens, which follows the
        // row if it has moved since it was bound.
        buttonAdapter.setItemClickListener { button, view ->
            if (orderModuleType in 7..8) {
                actionButtonClickListener?.invoke(button, dataList[holder.layoutPosition], holder.layoutPosition)
            } else {
                itemClickHandler(button, view, holder.layoutPosition)
            }
        }
    }

    /**
     * Used for any module type other than 5 to 8. Status 0 always gets forward, handle and
     * create-order. The other statuses mix unconditional buttons with power-gated ones.
     */
    private fun setWorkOrderButton(
        item: WorkOrder,
        buttons: ArrayList<ProgressButton>,
        holder: WorkOrderItemViewHolder,
    ) {
        when (item.status) {
            0 -> {
                buttons.add(ProgressButton("转发", "13"))
                buttons.add(ProgressButton("处理", "14"))
                buttons.add(ProgressButton("下工单", "15"))
            }
            1, 10 -> {
                // The grab-order button needs the order's repair type id to be among the user's
                // repairTypeIds. Dispatch needs the dispatchOrder power.
                if (repairTypeIds.contains(item.repairTypeId)) {
                    buttons.add(ProgressButton("抢单", "16"))
                }
                if (powers.contains("dispatchOrder")) {
                    buttons.add(ProgressButton("派单", "1"))
                }
            }
            2 -> {
                // Accept and refuse are shown only to the assigned handler, and a null handlerId
                // yields false. Accept also needs a matching repair type id, while refuse does
                // not.
                if (item.handlerId?.equals(PreferenceManager.userId) == true) {
                    if (repairTypeIds.contains(item.repairTypeId)) {
                        buttons.add(ProgressButton("接单", "2"))
                    }
                    buttons.add(ProgressButton("拒单", "17"))
                }
                if (powers.contains("reassignmentOrder"))
                    buttons.add(ProgressButton("改派遣", "12"))
            }
            3 -> {
                // In status 3, the door-visit button is hidden once an appointment flag is set,
                // and the appointment button is always offered.
                if (!item.appointmentFlag)
                    buttons.add(ProgressButton("上门", "3"))
                buttons.add(ProgressButton("预约", "18"))
                if (powers.contains("handupOrder"))
                    buttons.add(ProgressButton("挂起", "4"))
                if (powers.contains("transOrder"))
                    buttons.add(ProgressButton("转内部", "9"))
                if (powers.contains("transOrder"))//转外部
                    buttons.add(ProgressButton("转外部", "24"))
                if (powers.contains("coordinationOrder"))
                    buttons.add(ProgressButton("协同", "11"))
                if (powers.contains("hurryupOrder"))
                    buttons.add(ProgressButton("催单", "10"))
                if (powers.contains("reassignmentOrder"))
                    buttons.add(ProgressButton("改派遣", "12"))
                if (powers.contains("rebackOrder"))
                    buttons.add(ProgressButton("退单", "6"))      // 退单
            }
            4 -> {
                buttons.add(ProgressButton("上门", "3"))
                if (powers.contains("handupOrder"))
                    buttons.add(ProgressButton("挂起", "4"))
                // In status 4, rescheduling is offered only when an appointment already exists.
                if (item.appointmentFlag)
                    buttons.add(ProgressButton("重新预约", "19"))
                if (powers.contains("transOrder"))
                    buttons.add(ProgressButton("转内部", "9"))
                if (powers.contains("transOrder"))//转外部
                    buttons.add(ProgressButton("转外部", "24"))
                if (powers.contains("coordinationOrder"))
                    buttons.add(ProgressButton("协同", "11"))
                if (powers.contains("hurryupOrder"))
                    buttons.add(ProgressButton("催单", "10"))
                if (powers.contains("reassignmentOrder"))
                    buttons.add(ProgressButton("改派遣", "12"))
                if (powers.contains("rebackOrder"))
                    buttons.add(ProgressButton("退单", "6"))      // 退单
            }
            5 -> {
                if (powers.contains("handupOrder"))
                    buttons.add(ProgressButton("挂起", "4"))
                buttons.add(ProgressButton("完成", "7"))
                if (powers.contains("transOrder"))
                    buttons.add(ProgressButton("转内部", "9"))
                if (powers.contains("transOrder"))//转外部
                    buttons.add(ProgressButton("转外部", "24"))
                if (powers.contains("coordinationOrder"))
                    buttons.add(ProgressButton("协同", "11"))
                if (powers.contains("rebackOrder"))
                    buttons.add(ProgressButton("退单", "6"))      // 退单
            }
            6 -> {
                buttons.add(ProgressButton("恢复", "8"))
            }
            // Hides the countdown that setRemainder may just have shown, because these statuses
            // add no buttons and show no timer.
            7 -> holder.remainder.visibility = View.GONE
            8, 9, 11, 12 -> holder.remainder.visibility = View.GONE
            15 -> {
                buttons.add(ProgressButton("完成", "7"))
                buttons.add(ProgressButton("转发", "13"))
            }
        }
        // Added after the status buttons, so the delay request always lands at the end of the
        // list, whatever the status.
        if (item.overTimeApplyFlag == 1) {//申请延期
            if (powers.contains("delayApplication")) {
                buttons.add(ProgressButton("申请延期", "20"))
            }
        }
        // Goods back-entry is offered for statuses 7, 8, 11 and 12, but not for 9.
        if (arrayListOf(7, 8, 11, 12).contains(item.status)) {//用料补登
            buttons.add(ProgressButton("用料补登", "23"))
        }

        // The recycle bin is always hidden for these statuses. For any other status, it shows for
        // the submitter or for a user holding cancelOrder.
        if (item.status == 7 || item.status == 8 || item.status == 9 || item.status == 11 || item.status == 12) {
            holder.recycleBin.visibility = View.GONE
        } else {
            holder.recycleBin.visibility =
                if (item.submitterId != PreferenceManager.userId && !powers.contains("cancelOrder")) View.GONE else View.VISIBLE//自己提交的工单或者有取消权限时显示
        }
    }


    /**
     * Used for module 5, with no power checks: status 2 adds pass and reject (types 27 and 28),
     * and status 3 adds dispatch (type 31).
     */
    private fun setPartAButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        when (item.status) {
            2 -> {
                buttons.add(ProgressButton("通过", "27"))
                buttons.add(ProgressButton("不通过", "28"))
            }
            3 -> {
                buttons.add(ProgressButton("派单", "31"))
            }
        }
    }

    /**
     * Used for module 6, with no power checks: status 2 adds types 25 and 26, and status 3 adds
     * dispatch (30) and hand-to-party-A (29).
     */
    private fun setTurnOutButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        when (item.status) {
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

    /**
     * Shows the time left until latestFinishTime, computed once at bind time, so the text stays
     * fixed until the row is bound again. A missing or past deadline hides the countdown.
     */
    private fun setRemainder(
        item: WorkOrder,
        holder: WorkOrderItemViewHolder
    ) {
        item.latestFinishTime?.let {
            val finishTime = simpleDateFormat.parse(it)
            val currentTimeMillis = System.currentTimeMillis()
            val remainderMills = finishTime.time - currentTimeMillis
            if (remainderMills > 0) {
                holder.remainder.visibility = View.VISIBLE
                // Whole hours come from the remaining milliseconds, and the minutes and seconds
                // come from getM_S_String. For example, 7,500,000 ms gives hour 2 and the prefix
                // "2:". Hours are not zero-padded unless they are 0, which shows as "00".
                val hour = remainderMills / 1000 / 3600
                val time = "${if (hour == 0L) "00" else hour}:${getM_S_String(remainderMills)}"
                holder.remainder.text = "倒计时:  $time"
            } else {
                holder.remainder.visibility = View.GONE
            }
        } ?: run {
            holder.remainder.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the optional row views from the item's fields. The appointment text is also
     * set here.
     */
    private fun setButtonVisibility(
        holder: WorkOrderItemViewHolder,
        item: WorkOrder
    ) {
        // The estimated-duration field is hidden for every row.
        holder.preTimeConsuming.visibility = View.GONE//预计耗时
        holder.visitingTime.visibility =
            if (item.latestVisitTime.isNullOrEmpty()) View.GONE else View.VISIBLE//上门时间

        holder.problemDetail.visibility =
            if (TextUtils.isEmpty(item.info) && TextUtils.isEmpty(item.customerRepairTypeName)) View.GONE else View.VISIBLE//工单详情

        // The coordination tag shows only for orders whose type is 4.
        holder.coordination.visibility =
            if (item.type == null || item.type != 4) View.GONE else View.VISIBLE//协同标记

        // Trims the last three characters (":ss") from both times, and takes the end time from
        // index 11 onward. For example, "yyyy-MM-dd 09:00:00" to "yyyy-MM-dd 11:30:00" shows
        // "yyyy-MM-dd 09:00~11:30". appointEndTime must be non-null whenever a start time exists.
        holder.appointTime.visibility =
            if (!TextUtils.isEmpty(item.appointStartTime)) {
                holder.appointTime.text =
                    "预约时间：${
                        item.appointStartTime!!.substring(
                            0,
                            item.appointStartTime!!.length - 3
                        )
                    }~${
                        item.appointEndTime!!.substring(11, item.appointEndTime!!.length - 3)
                    }"//预约时间
                View.VISIBLE
            } else View.GONE

        // A null errStatus is set to "0" in the stored item itself. The error tag then shows for
        // any value other than "0".
        if (dataList[holder.layoutPosition].errStatus == null) {
            dataList[holder.layoutPosition].errStatus = "0"
        }
        holder.errorTag.visibility =
            if (dataList[holder.layoutPosition].errStatus.equals(
                    "0",
                    false
                )
            ) View.GONE else View.VISIBLE//错误标记

        holder.groupVoice.visibility =
            if (item.audioUrl != null && item.audioUrl?.isNotEmpty() == true) View.VISIBLE else View.GONE//语音播放
        holder.fixType.visibility =
            if (TextUtils.isEmpty(item.repairTypeName)) View.GONE else View.VISIBLE
    }

    /**
     * Gives the row a new thumbnail adapter on each bind. When thumbImgUrl is null, it is filled
     * from imgUrl and written back into the item.
     */
    private fun setImage(holder: WorkOrderItemViewHolder, position: Int, item: WorkOrder) {
        holder.imageContainer.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapter = WorkOrderListImageAdapter(context)
        holder.imageContainer.adapter = adapter
        holder.imageContainer.isNestedScrollingEnabled = false
        if (item.thumbImgUrl == null) item.thumbImgUrl = item.imgUrl
        item.thumbImgUrl?.let { adapter.setData(it) }
        // The strip is hidden when there is no thumbnail string, whether it is null or empty.
        holder.imageContainer.visibility =
            if (TextUtils.isEmpty(item.thumbImgUrl)) View.GONE else {
                item.thumbImgUrl?.let { adapter.setData(it) }
                View.VISIBLE
            }
        // The position captured at bind time selects the row whose full image URLs are opened.
        adapter.setOnImageClickListener { imgPosition, imgUrl, v ->
            scanImage(imgPosition, imgUrl, position, v)
        }
    }

    /**
     * Opens a 130 dp wide popup below the "more" icon, shifted 30 dp left, listing the same
     * buttons as the row.
     */
    private fun showMorePopButtons(
        v: View,
        buttons: ArrayList<ProgressButton>,
        position: Int
    ) {
        val view = View.inflate(context, com.dz.module_work_order.R.layout.pop_work_order_more_button, null)
        val popupWindow = PopupWindow(dip2px(context, 130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = view
        popupWindow.isOutsideTouchable = true
        // The estimated height is 50 dp per button plus 60 dp; five buttons give 310 dp. If the
        // icon's y position in the window is greater than that, the popup is moved up by that
        // height so it opens above the icon.
        val popHeight = dip2px(context, 50F * buttons.size + 60)
        val location = IntArray(2)
        v.getLocationInWindow(location)
        popupWindow.showAsDropDown(v, -dip2px(context, 30F), if (location[1] > popHeight) -popHeight else 0)
        val recycler = view.findViewById<RecyclerView>(R.id.rc_container)
        recycler.layoutManager = LinearLayoutManager(context)
        val moreButtonAdapter = MoreButtonAdapter(context, buttons)
        recycler.adapter = moreButtonAdapter
        recycler.isNestedScrollingEnabled = false
        // The popup is dismissed before dispatching. Taps are routed the same way as in the inline
        // strip, using the position captured when the popup opened.
        moreButtonAdapter.setItemClickListener { button, buttonView ->
            popupWindow.dismiss()
            if (orderModuleType in 7..8) {
                actionButtonClickListener?.invoke(button, dataList[position], position)
            } else {
                itemClickHandler(button, buttonView, position)
            }
        }
    }

    /**
     * Only used when orderModuleType is 7 or 8. While it is null, taps in those modules do
     * nothing.
     */
    private var actionButtonClickListener: ((button: ProgressButton, item: WorkOrder, position: Int) -> Unit)? =
        null

    /**
     * Maps a button's type string to a listener call, reading dataList[position] at call time, so
     * the position must still be in range. Types with no branch, or with an empty one such as "5",
     * do nothing. Nothing happens while no listener is set.
     */
    internal fun itemClickHandler(button: ProgressButton, v: View, position: Int) {
        when (button.type) {
            "1" -> {
                onContentButtonClickListener?.dispatch(v, position, dataList[position])
            }
            "2" -> {
                onContentButtonClickListener?.acceptOrder(v, position, dataList[position])
            }
            "3" -> {
                onContentButtonClickListener?.doorToDoor(v, position, dataList[position])
            }
            "4" -> {
                onContentButtonClickListener?.hangUp(v, position, dataList[position])
            }
            "5" -> {
            }
            "6" -> {
                onContentButtonClickListener?.cancelTheOrder(v, position, dataList[position])
            }
            "7" -> {
                onContentButtonClickListener?.finishTheOrder(v, position, dataList[position])
            }
            "8" -> {
                onContentButtonClickListener?.recovery(v, position, dataList[position])
            }
            "9" -> {
                onContentButtonClickListener?.transfer(v, position, dataList[position])
            }
            "10" -> {
                onContentButtonClickListener?.reminder(v, position, dataList[position])
            }
            "11" -> {
                onContentButtonClickListener?.coordination(v, position, dataList[position])
            }
            "12" -> {
                onContentButtonClickListener?.changeDispatch(v, position, dataList[position])
            }
            "13" -> {
                onContentButtonClickListener?.turnTo(v, position, dataList[position])
            }
            "14" -> {
                onContentButtonClickListener?.dealWith(v, position, dataList[position])
            }
            "15" -> {
                onContentButtonClickListener?.createOrder(v, position, dataList[position])
            }
            "16" -> {
                onContentButtonClickListener?.rob(v, position, dataList[position])
            }
            "17" -> {
                onContentButtonClickListener?.cancelTheOrder(v, position, dataList[position])
            }
            "18" -> {
                onContentButtonClickListener?.appointment(v, position, dataList[position])
            }
            "19" -> {
                onContentButtonClickListener?.reAppointment(v, position, dataList[position])
            }
            "20" -> {
                onContentButtonClickListener?.postpone(v, position, dataList[position])
            }
            "23" -> {
                onContentButtonClickListener?.goodsAdd(v, position, dataList[position])
            }
            "24" -> {
                onContentButtonClickListener?.transferOut(v, position, dataList[position])
            }
            "25" -> {
                onContentButtonClickListener?.turnOutPass(v, position, dataList[position])
            }
            "26" -> {
                onContentButtonClickListener?.turnOutReject(v, position, dataList[position])
            }
            "27" -> {
                onContentButtonClickListener?.partAPass(v, position, dataList[position])
            }
            "28" -> {
                onContentButtonClickListener?.partAReject(v, position, dataList[position])
            }
            "29" -> {
                onContentButtonClickListener?.turnOutTurnToPartA(v, position, dataList[position])
            }
            "30" -> {
                onContentButtonClickListener?.turnOutDispatch(v, position, dataList[position])
            }
            "31" -> {
                onContentButtonClickListener?.partADispatch(v, position, dataList[position])
            }
        }
    }

    /**
     * Opens the image viewer with the tapped thumbnail's screen location, its index in the strip
     * and the row's full imgUrl string (not the thumbnail string).
     */
    private fun scanImage(position: Int, path: String, itemPosition: Int, v: View) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val intent = Intent(context, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", dataList[itemPosition].imgUrl)
        intent.putExtra("location", location)
        context.startActivity(intent)
    }

    /**
     * The id is the position itself, so an id follows the slot, not the work order held in it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Looks up every row view once, when the holder is created, so binding only sets values.
     */
    class WorkOrderItemViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var fixType: TextView = view.findViewById(R.id.tv_fix_type)
        var importance: TextView = view.findViewById(R.id.tv_importance)
        var phone: ImageView = view.findViewById(R.id.iv_phone)
        var problemDetail: TextView = view.findViewById(R.id.tv_problem_detail)
        var connectPerson: TextView = view.findViewById(R.id.tv_connect_person)
        var createTime: TextView = view.findViewById(R.id.tv_create_time)
        var visitingTime: TextView = view.findViewById(R.id.tv_visiting_time)
        var preTimeConsuming: TextView = view.findViewById(R.id.tv_pre_time_consuming)
        var workOrderStatus: TextView = view.findViewById(R.id.tv_work_order_status)
        var buttonContainer: RecyclerView = view.findViewById(R.id.rc_button_container)
        var errorTag: TextView = view.findViewById(R.id.tv_error_tag)
        var bottom: LinearLayout = view.findViewById(R.id.ll_bottom)
        var more: ImageView = view.findViewById(R.id.iv_more)
        var groupVoice: Group = view.findViewById(R.id.group_voice)
        var workOrderImage: ImageView = view.findViewById(R.id.iv_work_order_image)
        var recycleBin: ImageView = view.findViewById(R.id.iv_recycle_bin)
        var workOrderCode: TextView = view.findViewById(R.id.tv_work_order_code)
        var address: TextView = view.findViewById(R.id.tv_address)
        var coordination: TextView = view.findViewById(R.id.tv_coordination_tag)
        var appointTime: TextView = view.findViewById(R.id.tv_appoint_time)
        var tvCustomer: TextView = view.findViewById(R.id.tv_customer)
        var imageContainer: RecyclerView = view.findViewById(R.id.rec_image_container)
        var remainder: TextView = view.findViewById(R.id.tv_remainder)
    }

    /**
     * When isRefresh is true the existing rows are replaced; when it is false the new orders are
     * appended. Either way the whole list is redrawn.
     */
    fun updateDate(dataList: ArrayList<WorkOrder>, isRefresh: Boolean) {
        if (isRefresh) this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside dataList.
     */
    fun getData(position: Int): WorkOrder {
        return dataList[position]
    }

    /**
     * Redraws every row, for example after items inside dataList were changed in place.
     */
    fun updateDate() {
        notifyDataSetChanged()
    }

    fun setOnContentButtonClickListener(listener: OnContentButtonClickListener) {
        onContentButtonClickListener = listener
    }

    /**
     * Does not redraw by itself. Set it before data arrives, or follow it with updateDate().
     */
    fun setOrderModuleType(type: Int) {
        orderModuleType = type
    }

    /**
     * This listener receives the button, the row's WorkOrder and the row's position for module
     * types 7 and 8.
     */
    fun setOnActionButtonClickListener(listener: (button: ProgressButton, item: WorkOrder, position: Int) -> Unit) {
        actionButtonClickListener = listener
    }
}
