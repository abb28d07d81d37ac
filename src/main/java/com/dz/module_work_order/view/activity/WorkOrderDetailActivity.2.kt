package com.dz.module_work_order.view.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProjectTimeSetting
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    /**
     * 观察图片Url集合
     */
    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this, object : Observer<List<FileBean>> {
            override fun onChanged(list: List<FileBean>) {
                var smallImgUrl: String? = null
                var imgUrl: String? = null
                list.forEach {
                    // Joins every thumbnail URL into one comma-separated string, e.g. thumbs "a"
                    // and "b" give "a,b". An empty list leaves both strings null, so the request
                    // is sent with no images.
                    smallImgUrl = if (smallImgUrl == null) it.thumbImgUrl
                    else smallImgUrl + "," + it.thumbImgUrl
                    imgUrl = if (imgUrl == null) it.url else imgUrl + "," + it.url
                }
                // The current action picks which request carries the images. Actions not listed
                // send nothing. The staff-based branches also skip the call when no staff is set.
                when (mViewModel?.action) {
                    0, 7, 8, 9 ->
                        mViewModel?.staff?.id?.let {
                            // info!! throws if no info has been set before the upload finishes.
                            mViewModel!!.orderTransfer(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    6 ->
                        mViewModel!!.orderReturn(mViewModel?.info!!, smallImgUrl, imgUrl)
                    // 工单派单
                    2 ->
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.dispatch(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    // 工单改派
                    3 ->
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.reassignOrder(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    4 -> {
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.forward(it, mViewModel?.info!!,
                                    smallImgUrl, imgUrl)
                        }
                    }
                    // 回退工单
                    13 -> {
                        // Rollback is keyed by the work order's id, not by a staff id.
                        mViewModel?.workOrder?.value?.id?.let {
                            mViewModel!!.feeOrderReturn(it,
                                    mViewModel?.info!!, smallImgUrl, imgUrl)
                        }
                    }
                    11 -> {
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.orderDispatch(it, mViewModel?.info!!,
                                    mViewModel?.workOrder?.value, smallImgUrl, imgUrl)
                        }
                    }
                    // 重新指派
                    12 -> {
                        mViewModel?.staff?.id?.let {
                            mViewModel!!.orderAgainDispatch(it, mViewModel?.info!!,
                                    mViewModel?.workOrder?.value, smallImgUrl, imgUrl)
                        }
                    }
                    // 完结工单
                    14 ->
                        mViewModel!!.orderCheckFinish(mViewModel?.info!!, mViewModel?.workOrder?.value
                                , smallImgUrl, imgUrl)
                    // Unlike action 14, this branch and 16 require a loaded work order and throw
                    // if it is null.
                    15 ->
                        mViewModel!!.orderComplete(mViewModel?.info!!, mViewModel?.workOrder?.value!!
                                , smallImgUrl, imgUrl)
                    16 ->
                        mViewModel!!.feeOrderCancel(mViewModel?.info!!, mViewModel?.workOrder?.value!!
                                , smallImgUrl, imgUrl)
                }
            }
        })
    }

    private fun observeProjectTimeSetting() {
        mViewModel?.projectTimeSetting?.observe(this, Observer<ProjectTimeSetting> {
            // Postponing is offered only when the maximum overtime is above zero. Zero or a
            // negative value shows the refusal instead.
            if (it.maxOvertimeHour > 0) {//可以延期
                showPostponeDialog()
            } else {//不能延期
                snackBar("该工单不能延期")
            }
        })
    }

    private fun observeIfCancelOrderSucceed() {
        mViewModel?.ifCancelOrderSucceed?.observe(this, Observer<BaseResponse<Any>> {
            // Only code "200" is handled. Any other code leaves the screen open.
            when (it.code) {
                "200" -> {
                    // The response's data is replaced before posting, so subscribers see this
                    // value, not the server's.
                    it.data = "10000"
                    // Sticky, so a subscriber registered after this screen finishes still receives
                    // it.
                    EventBus.getDefault().postSticky(it)
                    finish()
                }
            }
        })
    }

    /**
     * 观察访问失败的信息
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer<String> {
            // A failed request hides the loading dialog and then calls normal().
            dismissLoadingDialog()
            normal()
        })
    }

    /**
     * 添加编辑按钮
     */
    private fun addEditBar() {
        // Each call appends another view to the title bar, so calling it twice shows the button
        // twice. The same holds for the share and cancel buttons.
        val right_operation: TextView = TextView(this)
        right_operation.text = "编辑"
        right_operation.textSize = 16f
        right_operation.gravity = Gravity.CENTER
        // The ARGB literal is a Long because it exceeds Int range. toInt() keeps the same 32 bits.
        right_operation.setTextColor(0xFF3FA4FF.toInt())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(15f)
        right_operation.layoutParams = layoutParams
        right_operation.setOnClickListener {
            val intent = Intent(this, ReportRepairActivity::class.java)
            // A null work order puts a null extra. A value that is not Serializable fails this
            // cast.
            intent.putExtra("workOrder", mViewModel?.workOrder?.value as Serializable?)
            intent.putExtra("type", 1)
            startActivityForResult(intent, 1)
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(right_operation)
    }

    /**
     * 分享按钮
     */
    private fun addShareBar() {
        val right_operation: TextView = TextView(this)
        right_operation.text = "分享"
        right_operation.textSize = 16f
        right_operation.gravity = Gravity.CENTER
        right_operation.setTextColor(0xFF3FA4FF.toInt())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(15f)
        right_operation.layoutParams = layoutParams
        right_operation.setOnClickListener {
            showShareDialog()
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(right_operation)
    }

    /**
     * 添加撤单按钮
     */
    private fun addCancelOrder() {
        val tvCancelOrder: TextView = TextView(this)
        tvCancelOrder.text = "撤单"
        tvCancelOrder.textSize = 16f
        tvCancelOrder.gravity = Gravity.CENTER
        tvCancelOrder.setTextColor(0xFF3FA4FF.toInt())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = dip2px(15f)
        tvCancelOrder.layoutParams = layoutParams
        tvCancelOrder.setOnClickListener {
            CommonEditDialog(this)
                .show("您确定要撤单么？")
                .setOnSureClickListener { reason ->
                    mViewModel?.cancelOrder(reason)
                }
        }
        findViewById<LinearLayout>(R.id.title_bar_right).addView(tvCancelOrder)
    }

}
