package com.dz.module_work_order.view.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.moments.WechatMoments
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.ViewData
import com.mob.MobSDK
import com.bridarex.lib_audio.utils.AudioPlayer
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(),
    View.OnClickListener {
    private lateinit var mVdList: ArrayList<ViewData>
    private lateinit var imageViewer: ImageViewer
    private var job: Job? = null
    private var transferDialog: TransferDialog? = null

    private fun shareWechatMoments(activity: WorkOrderDetailActivity, dialog: Dialog, view: View) {
        val oks = OnekeyShare()
        //指定分享平台
        oks.setPlatform(WechatMoments.NAME);


        //标题为楼宇名称及工单地址
        oks.setTitle("${if (activity.mViewModel?.workOrder?.value?.buildName == null) "" else activity.mViewModel?.workOrder?.value?.buildName} ${activity.mViewModel?.workOrder?.value?.address ?: ""}".trim())
        // Each missing part becomes "" and trim drops the spare space, so repairTypeName "Leak"
        // with a null handlerName gives "Leak".
        oks.setText("${if (activity.mViewModel?.workOrder?.value?.repairTypeName == null) "" else activity.mViewModel?.workOrder?.value?.repairTypeName} ${if (activity.mViewModel?.workOrder?.value?.handlerName == null) "" else activity.mViewModel?.workOrder?.value?.handlerName}".trim())
        // When there is no thumbnail, a fallback image URL is written into the view model's work
        // order itself, so later reads of thumbImgUrl see it too.
        if (activity.mViewModel?.workOrder?.value?.thumbImgUrl == null || activity.mViewModel?.workOrder?.value?.thumbImgUrl!!.isEmpty()) {
            activity.mViewModel?.workOrder?.value?.thumbImgUrl = "http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png"
        }
        // thumbImgUrl may hold several comma-separated URLs; only the first becomes the share
        // image. split always returns at least one element, so get(0) does not go out of range.
        oks.setImageUrl(activity.mViewModel?.workOrder?.value?.thumbImgUrl?.split(',')?.get(0))
        oks.setUrl(activity.mViewModel?.workOrder?.value?.orderDetailShareUrl)
        oks.show(MobSDK.getContext())
        dialog.dismiss()
    }

    private fun shareQq(activity: WorkOrderDetailActivity, dialog: Dialog, view: View) {
        val oks = OnekeyShare()
        //指定分享平台
        oks.setPlatform(QQ.NAME)


        //标题为楼宇名称及工单地址
        oks.setTitle("${if (activity.mViewModel?.workOrder?.value?.buildName == null) "" else activity.mViewModel?.workOrder?.value?.buildName} ${activity.mViewModel?.workOrder?.value?.address ?: ""}".trim())
        // The title link and the share link both point to orderDetailShareUrl.
        oks.setTitleUrl(activity.mViewModel?.workOrder?.value?.orderDetailShareUrl)
        //分享内容为报修类型及处理人
        oks.setText("${if (activity.mViewModel?.workOrder?.value?.repairTypeName == null) "" else activity.mViewModel?.workOrder?.value?.repairTypeName} ${if (activity.mViewModel?.workOrder?.value?.handlerName == null) "" else activity.mViewModel?.workOrder?.value?.handlerName}".trim())
        //分享缩略图取第一张
        val imgList = activity.mViewModel?.workOrder?.value?.thumbImgUrl?.split(',')
        // There is no fallback image here. A null thumbImgUrl leaves the share image unset.
        if (imgList != null && imgList.isNotEmpty()) {

            oks.setImageUrl(imgList[0])
        }
        oks.setUrl(activity.mViewModel?.workOrder?.value?.orderDetailShareUrl)

        oks.show(MobSDK.getContext())
        dialog.dismiss()
    }

    private fun dismissShareDialog(dialog: Dialog, view: View) {

        dialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The audio player is a shared instance, so it is released here along with the EventBus
        // registration and the running job.
        AudioPlayer.getInstance().release()
        EventBus.getDefault().unregister(this)
        job?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, so cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    snackBar(findViewById<TextView>(R.id.work_order_title), "修改成功")
                    getDetailData()
                }
                3 -> getDetailData()
                5 -> {
                    // The result must carry a "selectedStaff" list. Only its first entry goes to
                    // the transfer dialog, and an empty list is ignored.
                    val selectStaff: ArrayList<Staff> =
                        data?.extras?.getSerializable("selectedStaff") as ArrayList<Staff>
                    if (selectStaff.size > 0) {
                        transferDialog?.setSelectedStaff(selectStaff[0])
                    }
                }
                6 -> {
                    transferDialog?.onPicTacked()
                }
                7 -> {
                    // Without result data there is no compressed image path to pass on.
                    if (data == null) {
                        return
                    }
                    val imagePath: String? = data.getStringExtra("key_image_path")
                    transferDialog?.picCompressed(imagePath)

                }
            }
        }
    }

    /**
     * 以大图浏览工单图片
     */
    private fun imageClickListener(position: Int, path: String?, view: View) {
        // A new list is built on every click, so the viewer only holds the tapped image set.
        mVdList = ArrayList()
        val imgList = mViewModel?.workOrder?.value?.imgUrl?.split(",")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // imgUrl must be non-null here. position indexes this comma-separated list.
        for (src in imgList!!) {
            val viewData = ViewData()
            viewData.imageSrc = src
            viewData.targetWidth = dip2px(this, 80f)
            viewData.targetHeight = dip2px(this, 80f)
            // Every entry uses the tapped view's screen position and an 80dp size, so each image
            // opens from and closes to that thumbnail.
            viewData.targetX = location[0]
            viewData.targetY = location[1]
            mVdList.add(viewData)
        }
        imageViewer.viewData(mVdList).watch(position)
    }

    /**
     * 以大图浏览完工图片
     */
    private fun finishImageClickListener(position: Int, path: String?, view: View) {
        mVdList = ArrayList()
        val imgList = mViewModel?.workOrder?.value?.finishDetail?.imgUrl?.split(",")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // finishDetail.imgUrl must be non-null here.
        for (src in imgList!!) {
            val viewData = ViewData()
            viewData.imageSrc = src
            viewData.targetWidth = dip2px(this, 80f)
            viewData.targetHeight = dip2px(this, 80f)
            viewData.targetX = location[0]
            viewData.targetY = location[1]
            mVdList.add(viewData)
        }
        imageViewer.viewData(mVdList).watch(position)
    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "工单详情"

    override fun onBackPressed() {
        // Back closes an open image viewer before it leaves the screen.
        if (imageViewer.isShown) {
            imageViewer.cancel()
        } else
            super.onBackPressed()
    }

    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            val simpleTarget: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageView.setImageDrawable(resource)
                }
            }
            // The load is tied to this activity, so Glide drops it when the activity is destroyed.
            Glide.with(this@WorkOrderDetailActivity).load(src).into(simpleTarget)
        }
    }
}
