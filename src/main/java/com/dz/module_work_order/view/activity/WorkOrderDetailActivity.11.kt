package com.dz.module_work_order.view.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import com.dz.library_dialog.view.loopview.LoopView
import com.dz.module_base.utils.saveImage
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.HourAreaBean
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import com.mob.MobSDK

class WorkOrderDetailActivity
    : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    private fun observeHourAreaBeanList() {
        // 订阅时刻段信息
        mViewModel?.hourAreaBeanList?.observe(this, Observer {
            // An empty interval list falls back to the single-time picker; otherwise the user
            // picks from the returned intervals.
            if (it.size == 0) {
                mViewModel?.configDate?.let { it1 -> showAppointmentMarginTime(it1, ProgressButton("修改预约", "45")) }
            } else {
                mViewModel?.configDate?.let { it1 -> showAppointmentMarginTimeTwo(it1, it) }
            }
        })
    }

    /**
     * 构造预约信息对话框
     */
    private fun showAppointmentMarginTimeTwo(day: String, hourList: ArrayList<HourAreaBean>) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(view)
        }

        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            dialog.window?.setGravity(Gravity.BOTTOM) // 设置显示的位置：在底部显示
            dialog.window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle) // 添加动画
            // Assigning the attributes back to the window makes the width, height and gravity
            // changes take effect.
            dialog.window?.attributes = this
        }

        val time = view.findViewById<LoopView>(R.id.time)
        view.findViewById<TextView>(R.id.tv_tag).text = "请选择时间区间"
        val list = ArrayList<String>()
        hourList.forEach { list.add(it.startHourMin + "-" + it.endHourMin) }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            // The wheel index maps straight into list, which is built in hourList order. For
            // "09:00"/"11:30" the item is "09:00-11:30" and gives "$day 09:00:00" and "$day
            // 11:30:00". The split assumes neither time contains "-".
            val positionText = list[time.selectedItem]
            val splitText = positionText.split("-")
            val startTime = "$day ${splitText[0]}:00"
            val endTime = "$day ${splitText[1]}:00"
            mViewModel?.orderAppointTime(startTime, endTime, mViewModel?.workOrder?.value!!)
            dialog.dismiss()
        }
        // Items are set before the initial position so position 0 refers to the filled list.
        time.setItems(list)
        // Selection starts at the first interval, so confirming without scrolling books
        // hourList[0].
        time.setInitPosition(0)
        dialog.show()
    }

    /**
     * 保存图片
     */
    @SuppressLint("WrongConstant", "InflateParams", "SetTextI18n")
    private fun showSavePhotoDialog(imageView: ImageView) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_module_work_order_save_photo, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(view)
        }
        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            dialog.window?.setGravity(Gravity.BOTTOM) // 设置显示的位置：在底部显示
            dialog.window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle) // 添加动画
            dialog.window?.attributes = this
        }
        dialog.show()
        view.findViewById<TextView>(R.id.save).setOnClickListener {
            // The drawing cache is built before it is read. getDrawingCache(false) returns the
            // non-scaled bitmap built by buildDrawingCache().
            imageView.buildDrawingCache(true)
            imageView.buildDrawingCache()
            val bitmap = imageView.getDrawingCache(false)
            snackBar("保存成功：${saveImage(bitmap, this).absolutePath}")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
    }

    /**
     * 对话框 分享
     */
    @SuppressLint("WrongConstant", "InflateParams")
    private fun showShareDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_module_work_order_share, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(view)
        }
        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
            height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
            dialog.window?.setGravity(Gravity.BOTTOM) // 设置显示的位置：在底部显示
            dialog.window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle) // 添加动画
            dialog.window?.attributes = this
        }
        view.findViewById<TextView>(R.id.we_chart).setOnClickListener {
                OnekeyShare().apply {
                    setPlatform(Wechat.NAME)
                    // Null parts become "" and trim drops the joining space when one side is
                    // empty.
                    setTitle(((if (mViewModel?.workOrder?.value?.buildName == null) "" else mViewModel?.workOrder?.value?.buildName) + " " + mViewModel?.workOrder?.value?.address).trim())
                    setText(((if (mViewModel?.workOrder?.value?.repairTypeName == null) "" else mViewModel?.workOrder?.value?.repairTypeName)
                            + " " + (if (mViewModel?.workOrder?.value?.handlerName == null) "" else mViewModel?.workOrder?.value?.handlerName)).trim())
                    // A null or empty thumbnail is replaced with a default image so the share
                    // always has one. This writes into the view model's work order, so later reads
                    // see the default too.
                    if (null == mViewModel?.workOrder?.value?.thumbImgUrl || mViewModel?.workOrder?.value?.thumbImgUrl!!.isEmpty()) {
                        mViewModel?.workOrder?.value?.thumbImgUrl = "http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png"
                    }
                    // Only the first entry of the comma-separated thumbnail list is shared.
                    setImageUrl(mViewModel?.workOrder?.value?.thumbImgUrl?.split(",")?.get(0))
                    setUrl(mViewModel?.workOrder?.value?.orderDetailShareUrl)
                    show(MobSDK.getContext())
                    dialog.dismiss()
                }
        }

        view.findViewById<TextView>(R.id.we_chart_friend).setOnClickListener { shareToWeChatFriends(this, dialog, it) }
        view.findViewById<TextView>(R.id.qq).setOnClickListener { shareToQq(this, dialog, it) }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismissShareDialog(dialog, it) }
        dialog.show()
    }


}
