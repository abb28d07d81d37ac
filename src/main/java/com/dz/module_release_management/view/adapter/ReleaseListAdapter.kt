/*
 * Shows release orders as list cards; tapping a card opens ReleaseDetailActivity with the order
 * id. For each card, the order's releaseStatus and the user's permission codes decide which action
 * buttons appear. There are only two button slots, so when there are three or more actions, all
 * but the first move into a popup list. Taps from the card or the popup go to one listener, set by
 * setOnButtonActionListener, which receives the action, the order and its position. setData fills
 * or extends the list.
 */
package com.dz.module_release_management.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_release_management.R
import com.dz.module_release_management.bean.ButtonType
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.view.activity.ReleaseDetailActivity

class ReleaseListAdapter(val context : Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList = ArrayList<ReleaseOrder>()
    /**
     * Permission codes are read and split on commas once, when the adapter is built, so later
     * changes to the stored value do not reach this adapter.
     */
    private var powers = PreferenceManager.getWorkOrderPower().split(",")

    /**
     * Stays null until setOnButtonActionListener is called, so button taps before then do nothing.
     */
    private var buttonActionListener: ((ButtonType,ReleaseOrder,Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.item_release_list, parent, false)
        return LostAndFoundViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as LostAndFoundViewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: LostAndFoundViewHolder) {
        // The order is taken by the holder's current layout position, not by the position argument
        // passed to onBindViewHolder.
        val order = dataList[holder.layoutPosition]
        holder.tvCode.text = order.id
        holder.tvReleaseAddress.text = order.address
        holder.tvApplyPeople.text = "${order.applicantName} ( ${order.applicantPhone} )"
        holder.tvOutTime.text = order.applicantReleaseDate
        holder.tvCreateTime.text = order.createTime
        holder.tvStatus.text = order.releaseStatusName
        holder.tvGoodsInfo.text = order.applicantReleaseProperty
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ReleaseDetailActivity::class.java)
            intent.putExtra("id", order.id)
            context.startActivity(intent)
        }
        // Actions are added in a fixed order. Status 1 can give up to three (codes 1, 2, 3),
        // status 2 up to two (codes 4, 5), and any other status gives none.
        val buttons = arrayListOf<ButtonType>()
        when(order.releaseStatus){
            1->// 待操作
            {
                if(powers.contains("releaseManagerApproval")){
                    buttons.add(ButtonType("审核通过",1))
                }
                if(powers.contains("releaseManagerRefuse")) {
                    buttons.add(ButtonType("不予通过", 2))
                }
                if(powers.contains("releaseManagerEdit")) {
                    buttons.add(ButtonType("修改", 3))
                }
            }
            2->//已审核
            {
                if(powers.contains("releaseManagerRelease")) {
                    buttons.add(ButtonType("确认放行", 4))
                }
                if(powers.contains("releaseManagerReleaseNO")) {
                    buttons.add(ButtonType("不予放行", 5))
                }
            }
        }
        // Both slots are made visible first because holders are recycled, and an earlier bind may
        // have hidden them.
        holder.buttonOne.visibility = View.VISIBLE
        holder.buttonTwo.visibility = View.VISIBLE
        when(buttons.size){
            0->{
                holder.buttonOne.visibility = View.GONE
                holder.buttonTwo.visibility = View.GONE
            }
            1->{
                holder.buttonTwo.visibility = View.GONE
                holder.buttonOne.text = buttons[0].name
                holder.buttonOne.setOnClickListener{
                    buttonActionListener?.invoke(buttons[0],order, holder.layoutPosition)
                }
            }
            2->{
                holder.buttonOne.text = buttons[0].name
                holder.buttonTwo.text = buttons[1].name
                holder.buttonOne.setOnClickListener{
                    buttonActionListener?.invoke(buttons[0],order, holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener{
                    buttonActionListener?.invoke(buttons[1],order, holder.layoutPosition)
                }
            }
            else->{
                // With three or more actions, the first keeps its own slot and the second slot
                // opens the rest. For example, with codes 1, 2 and 3 the popup lists 2 and 3.
                holder.buttonOne.text = buttons[0].name
                holder.buttonTwo.text = "更多"
                holder.buttonOne.setOnClickListener{
                    buttonActionListener?.invoke(buttons[0],order, holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener{
                    // The list is copied so that removing the first entry leaves buttons unchanged
                    // for later taps.
                    val moreButtons = arrayListOf<ButtonType>()
                    moreButtons.addAll(buttons)
                    moreButtons.removeAt(0)
                    showMorePopButtons(holder.buttonTwo,moreButtons,holder.layoutPosition)
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showMorePopButtons(v: View, buttons: ArrayList<ButtonType>, layoutPosition: Int){
        val popView = View.inflate(context, R.layout.pop_release_more_button, null)

        // The width is fixed at 130 dp, and the height follows the content.
        val popWindow = PopupWindow(dip2px(context, 130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.contentView = popView
        //设置点击空白处其他部分退出pop
        popWindow.isOutsideTouchable =true

        //按钮上方空间大于pop高度时 pop显示在上方 否则显示在下方
        val popHeight = dip2px(context, (buttons.size * 50 + 60).toFloat())
        val location = IntArray(2)
        v.getLocationInWindow(location)
        // popHeight allows 50 dp per row plus 60 dp, so two actions give 160 dp. If the anchor's y
        // position in the window is greater than that, the popup is moved up by popHeight;
        // otherwise the offset is 0 and it opens below.
        val popV = -(if (location[1] > popHeight) popHeight else 0)

        // The popup is shifted 30 dp to the left of the anchor.
        popWindow.showAsDropDown(v,-dip2px(context, 30f), popV)
        val rcContainer = popView.findViewById<RecyclerView>(R.id.rc_container)
        rcContainer.layoutManager = LinearLayoutManager(context)
        val adapter = MoreButtonAdapter(context,buttons)
        rcContainer.adapter = adapter
        rcContainer.isNestedScrollingEnabled = false
        // The popup closes before the action runs, and the order is looked up again in dataList
        // using the position captured when the more button was tapped.
        adapter.setItemClickListener { it, _ ->
            popWindow.dismiss()
            buttonActionListener?.invoke(it,dataList[layoutPosition], layoutPosition)
        }

    }

    fun setOnButtonActionListener(listener: (ButtonType,ReleaseOrder,Int) -> Unit) {
        this.buttonActionListener = listener
    }

    /**
     * When ifRefresh is true the list is replaced; when false the new items are appended. In both
     * cases every row is bound again.
     */
    fun setData(list: List<ReleaseOrder>, ifRefresh: Boolean = true) {
        if (ifRefresh) {
            dataList.clear()
        }
        dataList.addAll(list)

        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made to it only show after a
     * notify call.
     */
    fun getData() = dataList


    /**
     * Holds the card's views, looked up once for each inflated item; buttonOne and buttonTwo are
     * the two action slots.
     */
    class LostAndFoundViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvCode: TextView = v.findViewById(R.id.tv_code)
        var tvReleaseAddress: TextView = v.findViewById(R.id.tv_release_address)
        var tvApplyPeople: TextView = v.findViewById(R.id.tv_apply_people)
        var tvOutTime: TextView = v.findViewById(R.id.tv_out_time)
        var tvCreateTime: TextView = v.findViewById(R.id.tv_create_time)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)
        var tvGoodsInfo: TextView = v.findViewById(R.id.tv_goods_info)
        var buttonOne: TextView = v.findViewById(R.id.button_one)
        var buttonTwo: TextView = v.findViewById(R.id.button_two)
    }
}
