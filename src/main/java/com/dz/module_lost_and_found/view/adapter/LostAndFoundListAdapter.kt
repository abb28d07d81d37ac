/*
 * Drives the lost-and-found list: setData fills dataList, and each bound row shows one order's
 * text and first photo, opens the detail screen when tapped and opens a QR-code route from its
 * code icon. Action buttons come from the order's status and the user's permission codes and are
 * squeezed into two slots, with any extra behind a popup. Every button press, in a row or in the
 * popup, reaches the single callback set through setOnButtonActionListener, along with the order
 * and its adapter position.
 */
package com.dz.module_lost_and_found.view.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.ButtonType
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.view.activity.LostAndFoundDetailActivity

class LostAndFoundListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater = LayoutInflater.from(context)

    private var dataList: ArrayList<LostAndFoundOrder> = arrayListOf()

    /**
     * Stays null until setOnButtonActionListener is called; until then, button clicks do nothing.
     */
    private var buttonActionListener: ((type: ButtonType, order: LostAndFoundOrder, position: Int) -> Unit)? = null


    /**
     * Permission codes are read once, when the adapter is built, from a comma-separated
     * preference, so later changes to that preference are not seen here.
     */
    private var powers = PreferenceManager.getWorkOrderPower().split(",")

    /**
     * 5dp in pixels, used as the radius for the photo's rounded corners.
     */
    private val corner = dip2px(context, 5F)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.item_lost_and_found_list, parent, false)
        return LostAndFoundViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates LostAndFoundViewHolder.
        setItem(holder as LostAndFoundViewHolder)

    }


    override fun getItemCount() = dataList.size

    class LostAndFoundViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var qrCode = v.findViewById<ImageView>(R.id.iv_qr_code)
        var tvCode = v.findViewById<TextView>(R.id.tv_code)
        var tvStatus = v.findViewById<TextView>(R.id.tv_status)
        var goodsImage = v.findViewById<ImageView>(R.id.goods_image)
        var tvName = v.findViewById<TextView>(R.id.tv_name)
        var goodsType = v.findViewById<TextView>(R.id.goods_type)
        var goodsDescribe = v.findViewById<TextView>(R.id.goods_describe)
        var receiveCustomer = v.findViewById<TextView>(R.id.tv_receive_customer)
        var buttonOne = v.findViewById<TextView>(R.id.button_one)
        var buttonTwo = v.findViewById<TextView>(R.id.button_two)

    }

    private fun setItem(holder: LostAndFoundViewHolder) {
        // The order is looked up by the holder's layoutPosition, not by the position argument
        // passed to onBindViewHolder.
        val order = dataList[holder.layoutPosition]
        holder.tvCode.text = order.id
        holder.tvStatus.text = order.itemStatusName
        holder.tvName.text = order.name
        holder.goodsType.text = order.itemCategoryName
        holder.goodsDescribe.text = order.pickupInfo
        if (TextUtils.isEmpty(order.receiverName)) {
            holder.receiveCustomer.visibility = View.GONE
        } else {
            holder.receiveCustomer.visibility = View.VISIBLE
            holder.receiveCustomer.text = "领取人：${order.receiverName}  ${order.receiveTime}"
        }
        // A null URL list is replaced with an empty string so split can run; only the first
        // comma-separated URL is loaded, and the error image shows if that load fails.
        order.pickUpImgUrls = order.pickUpImgUrls ?: ""
        val imgs = order.pickUpImgUrls!!.split(",")
        Glide.with(context)
            .load(imgs[0])
            .centerCrop()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
            .error(R.mipmap.icon_loading_failed)
            .into(holder.goodsImage)


        holder.qrCode.setOnClickListener {
            ARouter.getInstance().build("/hms_scan/QRCodeActivity")
                .withString("code", order.id)
                .navigation()
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(context, LostAndFoundDetailActivity::class.java)
            intent.putExtra("id", order.id)
            context.startActivity(intent)
        }

        // Buttons are offered only for itemStatus 1, always in the order claim (1), remove (2),
        // edit (3), each added only if its permission code is present.
        val btnList = arrayListOf<ButtonType>()

        if (order.itemStatus == 1) {
            if (powers.contains("lostAndFoundClaim"))//拥有权限才显示
                btnList.add(ButtonType("认领登记", 1))
            if (powers.contains("lostAndFoundRemove"))
                btnList.add(ButtonType("下架", 2))
            if (powers.contains("lostAndFoundEdit"))
                btnList.add(ButtonType("修改", 3))
        }
        // Both buttons are made visible again first, because a recycled holder may have had them
        // hidden by an earlier bind.
        holder.buttonOne.visibility = View.VISIBLE
        holder.buttonTwo.visibility = View.VISIBLE
        // There are two slots. With 0 buttons, both are hidden; with 1, only the first shows; with
        // 2, both show. With 3, all permissions granted, slot one gets claim and slot two opens a
        // popup holding remove and edit.
        when (btnList.size) {
            0 -> {
                holder.buttonOne.visibility = View.GONE
                holder.buttonTwo.visibility = View.GONE
            }
            1 -> {
                holder.buttonTwo.visibility = View.GONE
                holder.buttonOne.text = btnList[0].name
                holder.buttonOne.setOnClickListener {
                    // layoutPosition is read when the click happens, so it reflects the row's
                    // current place in the list.
                    buttonActionListener?.invoke(btnList[0], order, holder.layoutPosition)
                }
            }
            2 -> {
                holder.buttonOne.text = btnList[0].name
                holder.buttonTwo.text = btnList[1].name
                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(btnList[0], order, holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener {
                    buttonActionListener?.invoke(btnList[1], order, holder.layoutPosition)

                }
            }

            else -> {
                holder.buttonOne.text = btnList[0].name
                holder.buttonTwo.text = "更多"
                holder.buttonOne.setOnClickListener {
                    buttonActionListener?.invoke(btnList[0], order, holder.layoutPosition)
                }
                holder.buttonTwo.setOnClickListener {
                    // A copy is made so that dropping its first entry leaves btnList untouched;
                    // slot one's listener still uses btnList.
                    val newBtnList = arrayListOf<ButtonType>()
                    newBtnList.addAll(btnList)
                    newBtnList.removeAt(0)

                    showMorePopButtons(holder.buttonTwo, newBtnList, holder.layoutPosition)
                }
            }
        }

    }

    /**
     * The popup is 130dp wide, and its height is estimated at 50dp per button plus 60dp (160dp for
     * two buttons). If the anchor's top in the window sits below that height, the popup is shifted
     * up by it so it opens above the anchor; otherwise it drops down below.
     */
    private fun showMorePopButtons(v: View, buttons: ArrayList<ButtonType>, position: Int) {
        val view = View.inflate(context, R.layout.pop_lost_and_found_more_button, null)
        val w = PopupWindow(dip2px(context, 130F), WindowManager.LayoutParams.WRAP_CONTENT)
        w.contentView = view
        w.isOutsideTouchable = true
        val height = dip2px(context, 50F * buttons.size + 60F)
        val location = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        w.showAsDropDown(
            v,
            -dip2px(context, 30F),
            if (location[1] > height) -height else 0
        )
        val recyclerView = view.findViewById<RecyclerView>(R.id.rc_container)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = MoreButtonAdapter(context, buttons)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        // The popup is closed before the callback runs; position is the value captured when the
        // popup opened.
        adapter.setItemClickListener { buttonType, _ ->
            w.dismiss()
            buttonActionListener?.invoke(buttonType, dataList[position], position)
        }

    }

    fun setOnButtonActionListener(listener: (type: ButtonType, order: LostAndFoundOrder, position: Int) -> Unit) {
        buttonActionListener = listener
    }

    /**
     * With ifRefresh true the list is replaced; with false the new items are appended, as for a
     * next page. In both cases the whole list is redrawn.
     */
    fun setData(list: List<LostAndFoundOrder>, ifRefresh: Boolean = true) {
        if (ifRefresh)
            dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This returns the adapter's own backing list, so changing it outside needs a matching notify
     * call.
     */
    fun getData() = dataList


}
