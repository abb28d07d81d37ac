package com.dz.module_work_order.view.activity

import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.ProgressButtonAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailFixTypeListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailGoodsListAdapter
import com.dz.module_work_order.view.adapter.WorkOrderDetailImageAdapter
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.bridarex.lib_audio.utils.AudioPlayer
import java.text.SimpleDateFormat

// This file shows part of the WorkOrderDetailActivity class. This part binds the work order
// to the detail views, and sets up the image viewer, the audio player and the finish info.
// Members used here and declared in other parts of the class:
// private fun addShareBar()
// private fun setFeeOrderView(it: WorkOrder)
// private fun setWorkOrderButton(it: WorkOrder)
// private fun setPartAButton(it: WorkOrder)
// private fun setTurnOutButton(it: WorkOrder)
// private fun setFeeButton(item: WorkOrder, buttons: ArrayList<ProgressButton>)
// private fun setFeePoolButton(item: WorkOrder, buttons: ArrayList<ProgressButton>)
// private fun timeThread()
// private fun setTime()
// private fun showSavePhotoDialog(imageView: ImageView)
class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    /**
     * 报修图片 适配器
     */
    private lateinit var mReportRepairImageAdapter: WorkOrderDetailImageAdapter

    /**
     * 维修项列表
     */
    private lateinit var fixTypeListAdapter: WorkOrderDetailFixTypeListAdapter
    private var mWorkOrderDetailImageAdapter: WorkOrderDetailImageAdapter? = null
    private var progressButtonAdapter: ProgressButtonAdapter? = null
    private lateinit var selectedGoodsListAdapter: WorkOrderDetailGoodsListAdapter

    private lateinit var imageViewer: ImageViewer
    /**
     * Loads through Glide bound to this activity, so requests follow its lifecycle. The callback
     * is told only on success; a failed load never calls it.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            val simple = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(resource)
                }
            }
            Glide.with(this@WorkOrderDetailActivity).load(src).into(simple)
        }
    }
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer.apply {
            overlayStatusBar(false)
                .imageLoader(PhotoLoader())
        }
        // Added to the root FrameLayout so the viewer draws above the page content.
        findViewById<FrameLayout>(R.id.root).addView(imageViewer)
        imageViewer.setOnItemLongPressListener { _, imageView ->
            showSavePhotoDialog(imageView)
            // Returning true consumes the long press after the save dialog is shown.
            true
        }
    }


    /**
     * 订阅流程信息
     */
    private fun observeWorkOrder() {
        // Runs on every emission of workOrder and rebinds every section from the new value. Each
        // setter must therefore set visibility in both directions, or stale sections stay shown.
        mViewModel?.workOrder?.observe(this, Observer {
            normal()
            setBaseInfoView(it)
            setImageUi()
            setFinishInfoView(it)
            setVideoView()
            setTimeOutView(it)
            setButton(it)

            ifHaveAddTextBar = true
            setFeeOrderView(it)
        })
    }

    private fun setTimeOutView(it: WorkOrder) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        if (!TextUtils.isEmpty(it.latestFinishTime)) {
            // The parse throws ParseException when latestFinishTime does not match yyyy-MM-dd
            // HH:mm:ss.
            val time = simpleDateFormat.parse(it.latestFinishTime).time - System.currentTimeMillis()
            setTime()
            timeThread()
        } else {
            // With no latest finish time, the countdown row is hidden.
            findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.GONE

        }
    }

    private var ifHaveAddTextBar = false
    private fun setButton(it: WorkOrder) {
        // The observer can fire more than once, so old buttons are cleared first rather than
        // appended to.
        mViewModel?.buttons?.clear()
        // orderModuleType must be set before a work order arrives, since the !! throws on null.
        // Types 5, 6 and the default also add the share bar; the fee types 7 and 8 only fill the
        // button list.
        when (mViewModel?.orderModuleType!!) {
            5 -> {
                setPartAButton(it)
                addShareBar()
            }
            6 -> {
                setTurnOutButton(it)
                addShareBar()
            }
            7 -> {
                mViewModel?.buttons?.let { buttons -> setFeeButton(it, buttons) }
            }
            8 -> {
                mViewModel?.buttons?.let { buttons -> setFeePoolButton(it, buttons) }
            }

            else -> {
                setWorkOrderButton(it)
                addShareBar()
            }
        }

        //无权限 按钮不显示
        if (!mViewModel?.ifCanAction!!) {
            mViewModel?.buttons?.clear()
        }

        if (mViewModel?.buttons?.size == 0) {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        progressButtonAdapter?.setData(mViewModel?.buttons!!)

        // The "more" row appears from four buttons up. For example, 3 buttons hide it and 4 show
        // it.
        if (mViewModel?.buttons?.size!! >= 4) {
            findViewById<LinearLayout>(R.id.ll_more).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
        }
    }

    private fun setBaseInfoView(it: WorkOrder) {
        findViewById<TextView>(R.id.work_order_title).text = it.title
        findViewById<TextView>(R.id.work_order_code).text = it.id
        findViewById<TextView>(R.id.create_time).text = it.createTime
        findViewById<TextView>(R.id.connect_customer).text = Html.fromHtml(
            it.clientName +
                    "（<font color=#3FA4FF>${it.clientPhone}</font>" + ")"
        )
        findViewById<TextView>(R.id.connect_work_order).text = it.relWorkOrderId
        findViewById<TextView>(R.id.fix_type).text = it.repairTypeName
        findViewById<TextView>(R.id.report_repair_location).text = it.address
        findViewById<TextView>(R.id.handler_person).text =
            if (it.handlerName == null) {
                "-"
            } else {
                Html.fromHtml(it.handlerName + "（<font color=#3FA4FF>${it.handlerPhone}</font>" + ")")
            }

        findViewById<TextView>(R.id.send_person).text = Html.fromHtml(
            it.submitterName + "（<font color=#3FA4FF>${it.submitterPhone}</font>" + ")"
        )

        val customerRepairTypeName = it.customerRepairTypeName
        if (customerRepairTypeName != null) {
            // The repair type is prefixed in brackets with two spaces. For example, type "Leak"
            // and info "water" give "[Leak]  water".
            findViewById<TextView>(R.id.work_order_describe).text = "[$customerRepairTypeName]" + "  ${it.info}"
        } else {
            findViewById<TextView>(R.id.work_order_describe).text = it.info

        }
        // The description group is hidden only when both the info and the customer repair type are
        // empty.
        if (TextUtils.isEmpty(it.info) && TextUtils.isEmpty(it.customerRepairTypeName)) {
            findViewById<Group>(R.id.group_describe).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group_describe).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.importance).text =
            if (it.level == null) {
                null
            } else {
                // level is used as an index into levelArray.
                mViewModel?.levelArray?.get(it.level!!)
            }
    }

    private fun setImageUi() {
        // With no thumbnail, the full image URL is written back into the LiveData value, so later
        // reads of thumbImgUrl see it. The image group is shown only when that URL is non-empty.
        if (mViewModel?.workOrder?.value?.thumbImgUrl == null) {
            if (!TextUtils.isEmpty(mViewModel?.workOrder?.value?.imgUrl)) {
                mViewModel?.workOrder?.value?.thumbImgUrl = mViewModel?.workOrder?.value?.imgUrl
            }
        }
        mViewModel?.workOrder?.value?.thumbImgUrl?.let {
            mWorkOrderDetailImageAdapter?.setData(it)
        }
        findViewById<Group>(R.id.group_image).visibility =
            if (TextUtils.isEmpty(mViewModel?.workOrder?.value?.thumbImgUrl)) {
                View.GONE
            } else {
                View.VISIBLE
            }

    }

    private fun setFinishInfoView(it: WorkOrder) {
        // With no finishDetail, the whole finish block and its background are hidden.
        if (it.finishDetail != null) {
            findViewById<View>(R.id.layout_finish_info).visibility = View.VISIBLE
            findViewById<View>(R.id.bg_four).visibility = View.VISIBLE
            // A null or empty repair type list hides the section.
            if (it.finishDetail.repairTypeList != null && it.finishDetail.repairTypeList.size != 0) {
                findViewById<Group>(R.id.group_fix_type).visibility = View.VISIBLE
                fixTypeListAdapter.setData(it.finishDetail.repairTypeList)
            } else {
                findViewById<Group>(R.id.group_fix_type).visibility = View.GONE
            }
            if (it.finishDetail.detailList != null && it.finishDetail.detailList.size != 0) {
                //维修备件
                findViewById<Group>(R.id.group_goods_info).visibility = View.VISIBLE
                selectedGoodsListAdapter.setData(it.toolBoxFlows)
            } else {
                //维修备件
                findViewById<Group>(R.id.group_goods_info).visibility = View.GONE

            }
            if (TextUtils.isEmpty(it.finishDetail.thumbImgUrl)) {
                findViewById<Group>(R.id.group_extra_info).visibility = View.GONE
            } else {
                findViewById<Group>(R.id.group_extra_info).visibility = View.VISIBLE
                //维修其他信息
                mReportRepairImageAdapter.setData(it.finishDetail.thumbImgUrl)
            }
            //维修工时
            findViewById<TextView>(R.id.tv_work_order_detail_time).text = "${it.finishDetail.standardHour}"
            //维修耗时
            findViewById<TextView>(R.id.tv_work_order_detail_real_time).text = "${it.finishDetail.actualHour}"
        } else {
            findViewById<View>(R.id.layout_finish_info).visibility = View.GONE
            findViewById<View>(R.id.bg_four).visibility = View.GONE
        }
    }


    private fun setVideoView() {
        // Both audio groups follow the same rule and are shown only when audioUrl is non-null.
        findViewById<Group>(R.id.group_audio).visibility =
            if (mViewModel?.workOrder?.value?.audioUrl != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<Group>(R.id.group_sound).visibility =
            if (mViewModel?.workOrder?.value?.audioUrl == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        //文件初始化和设置文件链接
        AudioPlayer.getInstance().init(this)
        //音频播放器准备就绪事件
        AudioPlayer.getInstance().setOnMyPreparedListener { player ->
            findViewById<TextView>(R.id.tv_voice_time).text = "${player.duration / 1000}''"
        }
        AudioPlayer.getInstance().setPath(mViewModel?.workOrder?.value?.audioUrl)
    }
}
