/*
 * Binds a list of ClearOrder records to RecyclerView rows. It fills in the texts, a rating icon
 * and an appointment range. A row tap opens OrderDetailActivity with the order id, and the phone
 * icon asks for confirmation before calling the client. Callers fill the list through setData and
 * register a ButtonAction. Each bind first hides every action button, then shows the buttons
 * allowed by the order's status and the comma-separated powers string. For statuses 3 and 4 the
 * current user must also be in handlerIds. Button taps pass the row position and order to the
 * ButtonAction.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.ClearOrder
import com.evlevia.module_xiao_xing.view.activity.OrderDetailActivity

class XiaoXingListAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Receives the action-button taps; while it is null, those taps do nothing.
     */
    private var buttonAction: ButtonAction? = null
    /**
     * Shared by getItemCount, binding and the click handlers. It is public and mutable, so changes
     * made outside setData reach the screen only after a notify call.
     */
    val clearOrderList = ArrayList<ClearOrder>()
    /**
     * Read once when the adapter is built, so later changes to workOrderPower don't reach this
     * instance. Matching is by whole entry: "cleaningManager,cleaningOperate" gives two entries,
     * and a partial name like "cleaning" matches neither.
     */
    private val powers = PreferenceManager.workOrderPower.split(",")

    /**
     * Looks up each row's views once per inflated item, so rebinding a recycled row does no
     * findViewById calls.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvStatus = v.findViewById<TextView>(R.id.tv_status)
        val orderSource = v.findViewById<TextView>(R.id.tv_order_source)
        val tvTime = v.findViewById<TextView>(R.id.tv_time)
        val tvDetail = v.findViewById<TextView>(R.id.tv_detail)
        val tvLocation = v.findViewById<TextView>(R.id.tv_location)
        val tvName = v.findViewById<TextView>(R.id.tv_name)
        val tvProject = v.findViewById<TextView>(R.id.tv_project)

        val tvRedo = v.findViewById<TextView>(R.id.tv_redo)
        val tvCheck = v.findViewById<TextView>(R.id.tv_check)
        val tvComplete = v.findViewById<TextView>(R.id.tv_complete)
        val tvConfirm = v.findViewById<TextView>(R.id.tv_confirm)
        val tvReturn = v.findViewById<TextView>(R.id.tv_return)
        val llButton = v.findViewById<LinearLayout>(R.id.ll_button)

        val tvMessage = v.findViewById<TextView>(R.id.tv_message_str)
        val ivCallPhone = v.findViewById<ImageView>(R.id.iv_call_phone)
        val tvAppointmentTime = v.findViewById<TextView>(R.id.tv_appointment_time)
        val ivPingJia = v.findViewById<ImageView>(R.id.iv_ping_jia)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_xiao_xing_order, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setViewItem(holder as ItemViewHolder)
    }

    override fun getItemCount(): Int {
        return clearOrderList.size
    }

    @SuppressLint("SetTextI18n")
    private fun setViewItem(holder: ItemViewHolder) {
        holder.orderSource.text = "【${clearOrderList[holder.layoutPosition].sourceName}】"
        holder.tvTime.text = clearOrderList[holder.layoutPosition].createTime
        holder.tvDetail.text =
                if (clearOrderList[holder.layoutPosition].info.isNullOrEmpty())
                    clearOrderList[holder.layoutPosition].productName
                else
                    clearOrderList[holder.layoutPosition].productName

        // Buildings are shown with a '>' separator: buildName "B1" and address "Room 3" display
        // "B1>Room 3"; with no building, only the address shows.
        holder.tvLocation.text =
                if (clearOrderList[holder.layoutPosition].buildName.isNullOrEmpty())
                    clearOrderList[holder.layoutPosition].address
                else
                    "${clearOrderList[holder.layoutPosition].buildName}>${clearOrderList[holder.layoutPosition].address}"

        holder.tvName.text = clearOrderList[holder.layoutPosition].clientName
        holder.tvProject.text = "[${clearOrderList[holder.layoutPosition].projectName}]"

        holder.tvMessage.text = clearOrderList[holder.layoutPosition].info

        // Rating 0 hides the icon, 1 shows icon_cha_ping, and any other value shows icon_hao_ping;
        // the status 6 branch below also keys on the value 1.
        if (clearOrderList[holder.layoutPosition].reviewOverallRating == 0) {
            holder.ivPingJia.visibility = View.GONE
        } else if (clearOrderList[holder.layoutPosition].reviewOverallRating == 1) {
            holder.ivPingJia.visibility = View.VISIBLE
            holder.ivPingJia.setImageResource(R.mipmap.icon_cha_ping)
        } else {
            holder.ivPingJia.visibility = View.VISIBLE
            holder.ivPingJia.setImageResource(R.mipmap.icon_hao_ping)
        }

        // Visibility depends only on the start time. The start keeps all but its last three
        // characters, and the end keeps index 11 up to three before its end. For 19-character
        // values, that is start characters 0–15 and end characters 11–15, joined by '~'.
        holder.tvAppointmentTime.visibility = if (clearOrderList[holder.layoutPosition].appointStartTime.isNullOrEmpty()) {
            View.GONE
        } else {
            holder.tvAppointmentTime.text = "预约时间：${clearOrderList[holder.layoutPosition].appointStartTime!!.substring(0, clearOrderList[holder.layoutPosition].appointStartTime!!.length - 3)}~${clearOrderList[holder.layoutPosition].appointEndTime!!.substring(11, clearOrderList[holder.layoutPosition].appointEndTime!!.length - 3)}"
            View.VISIBLE
        }

        if (!clearOrderList[holder.layoutPosition].statusName.isNullOrEmpty()) {
            holder.tvStatus.text = clearOrderList[holder.layoutPosition].statusName
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("id", clearOrderList[holder.layoutPosition].id)
            context.startActivity(intent)
        }

        holder.ivCallPhone.setOnClickListener {
            // Confirms with the user before building a tel: URI from clientPhone.
            CommonTagDialog(context)
                    .show(null, "您要联系该客户么？").setOnSureClickListener {
                        // ACTION_CALL places the call without the dialer step and needs the
                        // CALL_PHONE permission; without it the dialer is opened.
                        val data = Uri.parse("tel:${clearOrderList[holder.layoutPosition].clientPhone}")
                        val intent = Intent()
                        intent.action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                        intent.data = data
                        context.startActivity(intent)
                    }
        }

        // Rows are recycled, so everything is hidden first; the when below only turns on what this
        // order allows, and any status not listed shows no buttons.
        hintButton(holder)
        when (clearOrderList[holder.layoutPosition].status) {
            // Status 2 shows confirm and return, but only to users holding cleaningManager.
            2 -> {
                if (powers.contains("cleaningManager")) {
                    holder.llButton.visibility = View.VISIBLE
                    holder.tvConfirm.visibility = View.VISIBLE

                    holder.tvReturn.visibility = View.VISIBLE
                }
            }
            3 -> {
                if (powers.contains("cleaningOperate")) {
                    // The == true comparison counts a null handlerIds as not assigned to this
                    // user.
                    if (clearOrderList[holder.layoutPosition].handlerIds?.contains(PreferenceManager.userId) == true) {
                        holder.llButton.visibility = View.VISIBLE
                        holder.tvCheck.visibility = View.VISIBLE
                    }
                }
            }
            4 -> {
                if (powers.contains("cleaningOperate")) {
                    if (clearOrderList[holder.layoutPosition].handlerIds?.contains(PreferenceManager.userId) == true) {
                        holder.llButton.visibility = View.VISIBLE
                        holder.tvComplete.visibility = View.VISIBLE
                    }
                }
            }
            // Redo is offered only for a rating of 1, the same value that shows icon_cha_ping.
            6 -> {
                if (clearOrderList[holder.layoutPosition].reviewOverallRating == 1) {
                    if (powers.contains("cleaningManager")) {
                        holder.llButton.visibility = View.VISIBLE
                        holder.tvRedo.visibility = View.VISIBLE
                    }
                }
            }
        }


        // These listeners are set on every bind, replacing the ones from the row's previous order;
        // hidden buttons keep listeners but can't be tapped.
        holder.tvRedo.setOnClickListener {
            buttonAction?.reDo(holder.layoutPosition, clearOrderList[holder.layoutPosition])
        }

        holder.tvCheck.setOnClickListener {
            buttonAction?.check(holder.layoutPosition, clearOrderList[holder.layoutPosition])
        }

        holder.tvComplete.setOnClickListener {
            buttonAction?.complete(holder.layoutPosition, clearOrderList[holder.layoutPosition])
        }

        holder.tvConfirm.setOnClickListener {
            buttonAction?.confirm(holder.layoutPosition, clearOrderList[holder.layoutPosition])
        }

        holder.tvReturn.setOnClickListener {
            buttonAction?.reject(holder.layoutPosition, clearOrderList[holder.layoutPosition])
        }
    }

    /**
     * Resets all five buttons and their container to GONE; it must run before the status when, or
     * a recycled row would keep an earlier order's buttons.
     */
    private fun hintButton(holder: ItemViewHolder) {
        holder.tvRedo.visibility = View.GONE
        holder.tvCheck.visibility = View.GONE
        holder.tvComplete.visibility = View.GONE
        holder.tvConfirm.visibility = View.GONE
        holder.tvReturn.visibility = View.GONE
        holder.llButton.visibility = View.GONE
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ClearOrder>, ifRefresh: Boolean = true) {
        if (ifRefresh) {
            clearOrderList.clear()
        }
        clearOrderList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getData(): ArrayList<ClearOrder> {
        return clearOrderList
    }

    fun setButtonAction(action: ButtonAction) {
        this.buttonAction = action
    }

    /**
     * Implemented by the host to act on the row buttons: reDo from tvRedo, check from tvCheck,
     * complete from tvComplete, confirm from tvConfirm and reject from tvReturn.
     */
    interface ButtonAction {
        fun reDo(position: Int, order: ClearOrder)
        fun check(position: Int, order: ClearOrder)
        fun complete(position: Int, order: ClearOrder)
        fun confirm(position: Int, order: ClearOrder)
        fun reject(position: Int, order: ClearOrder)
    }
}
