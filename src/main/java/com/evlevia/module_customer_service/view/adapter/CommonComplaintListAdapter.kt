/*
 * Binds a list of service work orders (complaints, praise and suggestions, consultations) into
 * cards that show the order's fields, its image thumbnails, a call-the-client action and up to two
 * action buttons. The host must call setFragmentType before binding, because that value picks the
 * order-number label, the detail screen and which button builder runs. Each builder maps an
 * order's status and flags to a list of ButtonType entries. The first entry goes on buttonOne; a
 * second entry goes on buttonTwo, or with three or more entries buttonTwo opens a popup holding
 * the rest. Every button tap, including popup taps, reaches the host through the listener set by
 * setOnButtonActionListener.
 */
package com.evlevia.module_customer_service.view.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ButtonType
import com.evlevia.module_customer_service.bean.CommonOrder
import com.evlevia.module_customer_service.view.activity.CommonComplaintDetailActivity
import com.evlevia.module_customer_service.view.activity.ConsultingDetailActivity
import com.luck.picture.lib.ImageScanActivity

class CommonComplaintListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList: ArrayList<CommonOrder> = ArrayList()

    /**
     * Receives the tapped ButtonType, the order it belongs to and the adapter position; while
     * unset, button taps do nothing.
     */
    private var buttonActionListener: ((ButtonType,CommonOrder,Int) -> Unit)? = null

    /**
     * Chooses per-list behaviour in setItem; it stays 0 until setFragmentType is called, which
     * gives the consultation order label, the complaint detail screen and no buttons.
     */
    private var fragmentType   = 0
    /**
     * Read once when the adapter is built and split on commas into a list of entries.
     */
    private var powers         = PreferenceManager.getWorkOrderPower().split(",")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ComplaintSuggestionItemViewHolder(
            inflater.inflate(
                R.layout.item_module_customer_service_complaint_common,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(
            holder as ComplaintSuggestionItemViewHolder
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setItem(holder: ComplaintSuggestionItemViewHolder) {


        // The row is looked up by the holder's layout position rather than the position argument
        // of onBindViewHolder.
        val data = dataList[holder.layoutPosition]
        holder.tvProject.text = "所属项目： ${data.projectName}"
        holder.tvSubmitTime.text = "提交时间：${data.createTime}"
        holder.tvSubmitPerson.text = "提交人员： ${data.creatorName}"
        holder.tvDescribeDetail.text = "描述内容：${data.info}"
        holder.tvStatus.text = data.statusName
        holder.tvOverTimeTag.visibility = if (data.isTimeout == 1) View.VISIBLE else View.GONE
        // Types 1 to 3 get the complaint-number label and type 4 gets a bare number label; 0, 5, 6
        // and any other value get the consultation-number label.
        holder.tvCode.text = when (fragmentType) {
            1, 2, 3     -> {
                "投诉单号：${data.id}"
            }

            4           -> {
                "单   号：${data.id}"
            }

            else        -> {
                "咨询单号：${data.id}"
            }
        }
        // When the order has only full image URLs, they are copied into thumbImgUrl on the order
        // itself, so later binds of the same order find a thumbnail value already set.
        if (data.thumbImgUrl == null && data.imgUrl != null) {
            data.thumbImgUrl = data.imgUrl
        }

        // Each bind creates a fresh three-column image adapter, so no image state carries over
        // from the order previously shown in a recycled holder.
        val adapter = ComplaintSuggestionListImageListAdapter(context)
        holder.imageContainer.adapter = adapter
        holder.imageContainer.layoutManager = GridLayoutManager(context,3)
        adapter.setOnImageClickListener { position, path, v ->
            scanImage(position, path, holder.layoutPosition, v)
        }

        if (!TextUtils.isEmpty(data.thumbImgUrl)) {
            holder.imageContainer.visibility = View.VISIBLE
            adapter.setData(data.thumbImgUrl!!)
        } else {
            holder.imageContainer.visibility = View.GONE
        }

        /**
         * 按钮逻辑
         */
        val buttonList = arrayListOf<ButtonType>()
        // Orders with isOnlyView other than 0 get an empty button list, which the size switch
        // below turns into two hidden buttons.
        if (data.isOnlyView == 0){
            when(fragmentType){
                //投诉处理
                1 -> {
                    buttonList.addAll(createComplaintDealButton(data.status,data.requireProposal, data.level))
                }
                //投诉管理
                2 -> {
                    buttonList.addAll(createComplaintManageButton(data.status,data.complaintValidity, data.level,data.isSecondComplaint,data.returnVisitStatus,data.isComplaintUp))
                }
                //投诉方案管理
                3 -> {
                    buttonList.addAll(createComplaintProgrammeManageButton(data.status))
                }
                //表扬、建议处理、投诉上诉
                4,6 -> {
                    buttonList.addAll(createPraiseSuggestionButton(data.status))
                }
                //咨询服务管理
                5 -> {
                    buttonList.addAll(createConsultingServiceManageButton(data.status,data.isConsultationReplied))
                }
            }
        }

        holder.ivCallPhone.setOnClickListener {
            val dialog = CommonTagDialog(context).show(content = "您要联系该客户么？")
            dialog.setOnSureClickListener {
                // The phone number is read from dataList when the dialog is confirmed, not when
                // the row was bound. ACTION_CALL is used only when CALL_PHONE is already granted;
                // otherwise ACTION_DIAL opens the dialer with the number filled in.
                val uri = Uri.parse("tel:" + dataList[holder.layoutPosition].clientPhone)

                val intent = Intent()
                intent.action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                intent.data = uri
                context.startActivity(intent)
            }
        }

        // Consultation lists (type 5) open ConsultingDetailActivity and every other type opens
        // CommonComplaintDetailActivity; both receive the order id and the current fragmentType.
        holder.itemView.setOnClickListener {
            //咨询单统一用一个详情
            if (fragmentType == 5){
                val intent = Intent(context, ConsultingDetailActivity::class.java)
                intent.putExtra("id", data.id)
                intent.putExtra("fragmentType", fragmentType)
                context.startActivity(intent)
            }else{
                val intent = Intent(context, CommonComplaintDetailActivity::class.java)
                intent.putExtra("id", data.id)
                intent.putExtra("fragmentType", fragmentType)
                context.startActivity(intent)
            }
        }

        // Holders are recycled and an earlier bind may have hidden these buttons, so both are made
        // visible again before the size switch decides what to hide.
        holder.buttonOne.visibility = View.VISIBLE
        holder.buttonTwo.visibility = View.VISIBLE

        // Example: a type 5 order with status 14 builds three buttons, so buttonOne shows the
        // first (code 19) and buttonTwo shows the "more" label, which opens a popup with the codes
        // 8 and 18.
        when(buttonList.size){
            0 -> {
                holder.buttonOne.visibility = View.GONE
                holder.buttonTwo.visibility = View.GONE
            }
            1 -> {
                holder.buttonTwo.visibility = View.GONE
                holder.buttonOne.text = buttonList[0].name
                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[0],data,holder.layoutPosition)
                }
            }
            2 -> {
                holder.buttonOne.text = buttonList[0].name
                holder.buttonTwo.text = buttonList[1].name
                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[0],data,holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[1],data,holder.layoutPosition)
                }
            }
            else -> {
                holder.buttonOne.text = buttonList[0].name
                holder.buttonTwo.text = "更多"

                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(buttonList[0],data,holder.layoutPosition)
                }

                holder.buttonTwo.setOnClickListener {
                    // The popup gets a copy of the list without its first entry, because that
                    // entry is already on buttonOne.
                    val popButtonList = arrayListOf<ButtonType>()
                    popButtonList.addAll(buttonList)
                    popButtonList.removeAt(0)
                    showMorePopButtons(holder.buttonTwo,popButtonList,holder.layoutPosition)
                }
            }
        }
    }

    /**
     * 咨询服务管理
     */
    private fun createConsultingServiceManageButton(status: Int, isConsultationReplied: Int): Collection<ButtonType> {
        // Status 14 gives three buttons; status 15 gives two buttons when isConsultationReplied is
        // 0 and otherwise only the reply button; any other status gives none.
        val button = arrayListOf<ButtonType>()
        when(status){
            14 -> {
                button.add(ButtonType("回复",19))
                button.add(ButtonType("转处理",8))
                button.add(ButtonType("转回复", 18))
            }
            15 -> {
                if (isConsultationReplied == 0) button.add(ButtonType("转回复", 18))
                button.add(ButtonType("回复", 19))
            }
        }
        return button
    }

    /**
     * 表扬、建议处理、投诉上诉
     */
    private fun createPraiseSuggestionButton(status: Int): Collection<ButtonType> {
        // Only status 14 produces buttons, a reply (code 7) and a transfer (code 8); other
        // statuses return an empty list.
        val button = arrayListOf<ButtonType>()
        when(status){
            14 -> {
                button.add(ButtonType("回复",7))
                button.add(ButtonType("转处理",8))
            }
        }
        return button
    }

    /**
     * 投诉方案管理
     */
    private fun createComplaintProgrammeManageButton(status: Int): Collection<ButtonType> {
        // Only status 6 yields a button, the approval with code 17.
        val button = arrayListOf<ButtonType>()
        when(status){
            6 -> {
                button += ButtonType("审批",17)
            }
        }
        return button
    }

    /**
     * 投诉管理按钮逻辑
     */
    private fun createComplaintManageButton(
        status: Int,
        complaintValidity: Int,
        level: String,
        isSecondComplaint: Int,
        returnVisitStatus: Int,
        isComplaintUp: Int
    ): Collection<ButtonType> {
        // Statuses 1, 3, 4 and 5 always produce the same buttons. Status 2 depends on
        // isComplaintUp, status 9 shows the return visit only when complaintValidity is 2, and
        // status 10 adds the second-complaint button only when isSecondComplaint is 0 and
        // returnVisitStatus is 5. Statuses not listed return no buttons.
        val button = arrayListOf<ButtonType>()
        when(status){
            1 -> {
                button.add(ButtonType("受理",9))
                button.add(ButtonType("转处理",8))
            }
            2 -> {
                button.add(ButtonType("派单",14))
                //升级后不能再撤单了
                if (isComplaintUp == 0) button.add(ButtonType("撤单",12))
            }
            3 -> {
                button.add(ButtonType("重新派单",10))
                button.add(ButtonType("撤单",12))
            }
            4 -> {
                button.add(ButtonType("撤单",12))
            }
            5 -> {
                button.add(ButtonType("特殊关闭",15))
            }
            9 -> {
                if (complaintValidity == 2) {
                    button += ButtonType("回访",11)
                }
            }
            10 -> {
                button += ButtonType("回访",11)
                if (isSecondComplaint == 0 && returnVisitStatus == 5) button += ButtonType("二次投诉",16)
            }
        }
        return button
    }

    /**
     * 投诉处理按钮逻辑
     */
    private fun createComplaintDealButton(status: Int,requireProposal: Int, level: String): Collection<ButtonType> {
        // Status 5 chooses between code 20 and code 4 based on requireProposal, then adds the
        // upgrade button for any level other than the string "1". For example, status 5 with
        // requireProposal 1 and level "2" yields two buttons, codes 4 then 2.
        val button = arrayListOf<ButtonType>()
        when(status){
            3 -> {
                button.add(ButtonType("接单",1))
            }
            4 -> {
                button.add(ButtonType("核实",3))
            }
            5 -> {
                if (requireProposal == 0){
                    button.add(ButtonType("处理",20))
                }else{
                    button.add(ButtonType("提交方案(完成)",4))
                }

                if (level != "1"){
                    button.add(ButtonType("投诉升级",2))
                }
            }
            7 -> {
                button.add(ButtonType("处理",5))
            }
            8 -> {
                button.add(ButtonType("完成",6))
            }
        }
        return button
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The image at the tapped index is opened full-screen. The order's full imgUrl is passed
     * rather than the thumbnails, together with the tapped view's on-screen coordinates.
     */
    private fun scanImage(position: Int, path: String, itemPosition:Int, v: View) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val intent = Intent(context, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", dataList[itemPosition].imgUrl)
        intent.putExtra("location",location)
        context.startActivity(intent)
    }

    class ComplaintSuggestionItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imageContainer: RecyclerView = v.findViewById(R.id.image_container)
        var buttonTwo: TextView = v.findViewById(R.id.button_two)
        var buttonOne: TextView = v.findViewById(R.id.button_one)
        var tvProject: TextView = v.findViewById(R.id.tv_project)
        var tvSubmitTime: TextView = v.findViewById(R.id.tv_submit_time)
        var tvSubmitPerson: TextView = v.findViewById(R.id.tv_submit_person)
        var tvDescribeDetail: TextView = v.findViewById(R.id.tv_describe_detail)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)
        var ivCallPhone: ImageView = v.findViewById(R.id.iv_call_phone)
        var tvCode: TextView = v.findViewById(R.id.tv_code)
        var tvOverTimeTag: TextView = v.findViewById(R.id.tv_over_time_tag)
    }

    /**
     * With ifRefresh true the list is replaced; with false the new orders are appended after the
     * existing ones. Either way every row is rebound.
     */
    fun setData(list: List<CommonOrder>, ifRefresh: Boolean = true) {
        if (ifRefresh) dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes affect what the
     * adapter shows once it is notified.
     */
    fun getData() = dataList

    fun setOnButtonActionListener(listener:((ButtonType,CommonOrder,Int) -> Unit)){
        buttonActionListener = listener
    }

    /**
     * Stores the type without notifying the adapter, so rows that are already bound keep their old
     * labels and buttons until they are rebound.
     */
    fun setFragmentType(fragmentType:Int){
        this.fragmentType = fragmentType
    }

    /**
     * The popup is 130dp wide and shifted 30dp left of the anchor. Its height is estimated as 50dp
     * per button plus 60dp, so two buttons give 160dp. If the anchor's top in the window lies
     * below that height, the popup is placed above the anchor; otherwise it drops below it.
     */
    private fun showMorePopButtons(v:View,buttons:ArrayList<ButtonType>,position: Int){
        val root  = View.inflate(context, R.layout.pop_customer_service_more_button, null)
        val popupWindow = PopupWindow(context.dip2px(130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = root
        popupWindow.isOutsideTouchable = true
        val popHeight = context.dip2px(buttons.size * 50f + 60f)
        val location = IntArray(2)
        v.getLocationInWindow(location)
        popupWindow.showAsDropDown(v,-context.dip2px(30f),if (location[1]>popHeight) -popHeight else 0)

        val recyclerView: RecyclerView = root.findViewById(R.id.rc_container)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = MoreButtonAdapter(context,buttons)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // The popup is dismissed before the listener runs. The order is looked up by the position
        // captured when the "more" button was tapped.
        adapter.setItemClickListener { button, _ ->
            popupWindow.dismiss()
            buttonActionListener?.invoke(button,dataList[position],position)
        }
    }
}
