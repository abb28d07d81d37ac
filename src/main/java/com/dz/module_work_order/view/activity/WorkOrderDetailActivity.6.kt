package com.dz.module_work_order.view.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.getM_String
import com.dz.module_base.utils.getS_String
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.MoreButtonAdapter
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import com.bridarex.lib_audio.utils.AudioPlayer
import java.text.SimpleDateFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {
    private var job: Job? = null
    /**
     * Read once when the activity is created, so changes to stored powers are not seen until it is
     * recreated. An empty stored string splits into one empty element, which matches none of the
     * power names.
     */
    private var powers: List<String> = PreferenceManager.getWorkOrderPower().split(",")


    /**
     * 费用系统按钮
     */
    private fun setFeeButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        // Buttons are appended in check order, which is the order they appear in the list.
        // Statuses not listed add no buttons.
        when (item.status) {
            1 -> //抢单
                if (powers.contains("paymentHandleRobot")) {
                    buttons.add(ProgressButton("抢单", "41"))
                }

            3 -> {//上门核查、退单、修改预约
                if (powers.contains("paymentHandleCheck")) {
                    buttons.add(ProgressButton("上门核查", "49"))
                }
                if (powers.contains("paymentHandleReback")) {
                    buttons.add(ProgressButton("退单", "50"))
                }
                if (powers.contains("paymentHandleChangeAppoint")) {
                    buttons.add(
                        ProgressButton(
                            "修改预约",
                            "45"
                        )
                    )
                }
            }

            // Status 10 offers the same grab button as status 1.
            10 -> if (powers.contains(
                    "paymentHandleRobot"
                )
            ) {
                buttons.add(ProgressButton("抢单", "41"))
            }

            2 -> {//接单、拒单
                if (powers.contains("paymentHandleAccept")) {
                    buttons.add(ProgressButton("接单", "47"))
                }
                if (powers.contains("paymentHandleRefuse")) {
                    buttons.add(ProgressButton("拒单", "48"))
                }
            }

            17 -> {//完成
                if (powers.contains("paymentHandleFinish")) {
                    buttons.add(ProgressButton("完成", "52"))
                }
            }

            16 -> {//修改
                if (powers.contains("paymentHandleEdit")) {
                    buttons.add(ProgressButton("修改", "51"))
                }
            }
        }
    }

    /**
     * 费用系统池按钮
     */
    private fun setFeePoolButton(item: WorkOrder, buttons: ArrayList<ProgressButton>) {
        when (item.status) {
            // Statuses 1 and 10 share dispatch and cancel.
            1, 10 -> {
                if (powers.contains("paymentServiceDispatch")) {//派单
                    buttons.add(ProgressButton("派单", "42"))
                }
                if (powers.contains("paymentServiceCancel")) {//取消
                    buttons.add(ProgressButton("取消", "43"))
                }
            }

            2, 3 -> {
                if (powers.contains("paymentServiceReassignment")) {//重新派单/改派
                    buttons.add(ProgressButton("重派", "44"))
                }
                // This uses the handling-side change-appointment power, not a paymentService one.
                if (powers.contains("paymentHandleChangeAppoint")) {//修改预约
                    buttons.add(ProgressButton("修改预约", "45"))
                }
                if (powers.contains("paymentServiceCancel")) {
                    buttons.add(ProgressButton("取消", "43"))
                }
            }

            18 -> {
                if (powers.contains("paymentServiceFinishOrder")) {//结单
                    buttons.add(ProgressButton("结单", "46"))
                }
            }

            16 -> {
                if (powers.contains("paymentServiceCancel")) {//取消
                    buttons.add(ProgressButton("取消", "43"))
                }
            }
        }

    }

    private fun timeThread() {
        // Ticks once per second until job is cancelled. The first update happens only after the
        // first one-second delay.
        job = GlobalScope.launch {
            while (true) {
                delay(1000)
                // setTime touches views, so it must run on the UI thread rather than in the
                // coroutine.
                runOnUiThread { setTime() }
            }
        }
    }

    /**
     * 剩余时间计算
     */
    private fun setTime() {
        val sdf =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        if (TextUtils.isEmpty(mViewModel?.workOrder?.value?.latestFinishTime)) {
            findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.GONE
        } else {
            // Parsed in the device's default time zone using the "yyyy-MM-dd HH:mm:ss" pattern.
            val d1 = sdf.parse(mViewModel?.workOrder?.value?.latestFinishTime)
            val diff = d1.time - System.currentTimeMillis()// 这样得到的差值是毫秒级别
            // The countdown is hidden once the deadline has passed, as it is when no deadline is
            // set.
            if (diff > 0) {
                findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.VISIBLE
                // Hours are whole hours left and are not capped at 24. For example, a diff of
                // 3,725,000 ms gives hour = 1.
                val hour = diff / 1000 / 3600
                // Only zero is padded to "00"; other hours show unpadded, so 5 shows as "5".
                findViewById<TextView>(R.id.tv_remainder_hour).text = if (hour == 0L) "00" else hour.toString()
                findViewById<TextView>(R.id.tv_remainder_minute).text = getM_String(diff)
                findViewById<TextView>(R.id.tv_remainder_second).text = getS_String(diff)
            } else {
                findViewById<LinearLayout>(R.id.ll_remainder_timer).visibility = View.GONE
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_voice -> {
                AudioPlayer.getInstance().play()
                // On completion the animation is stopped and the static voice icon restored. This
                // assumes the image still holds the AnimationDrawable set below.
                AudioPlayer.getInstance().setOnCompleteListener {
                    findViewById<ImageView>(R.id.iv_phone)?.drawable?.let {
                        (it as AnimationDrawable).stop()
                        findViewById<ImageView>(R.id.iv_phone)?.setImageResource(R.mipmap.icon_work_order_voice_left_three)
                    }
                }
                try {
                    // The animated drawable must be set before it can be read back and started.
                    findViewById<ImageView>(R.id.iv_phone)?.setImageResource(R.drawable.mic_anim_left)
                    val animationDrawable = findViewById<ImageView>(R.id.iv_phone)?.drawable as AnimationDrawable?
                    animationDrawable?.start()
                } catch (e: Exception) {

                }
            }
            //联系客户
            R.id.connect_customer -> {
                CommonTagDialog(this).show(content = "您要联系该客户么？")
                    .setOnSureClickListener {
                        val data = Uri.parse("tel:${mViewModel?.workOrder?.value?.clientPhone}")
                        val intent = Intent()
                        // ACTION_CALL places the call directly instead of opening the dialer, so
                        // it needs the CALL_PHONE permission.
                        intent.action = Intent.ACTION_CALL
                        intent.data = data
                        startActivity(intent)
                    }
            }
            //联系分单人员
            R.id.send_person -> {
                CommonTagDialog(this).show(content = "您要联系该客户么？")
                    .setOnSureClickListener {
                        val data = Uri.parse("tel:${mViewModel?.workOrder?.value?.submitterPhone}")
                        val intent = Intent()
                        intent.action = Intent.ACTION_CALL
                        intent.data = data
                        startActivity(intent)
                    }
            }
            //联系工程师
            R.id.handler_person -> {
                val handleConnectCustomerDialog =
                    CommonTagDialog(this).show(content = "您要联系该工程师么？")
                handleConnectCustomerDialog.setOnSureClickListener {
                    val data = Uri.parse("tel:${mViewModel?.workOrder?.value?.handlerPhone}")
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = data
                    startActivity(intent)
                }
            }
            //更多功能
            R.id.ll_more -> {
                showMorePopButtons(findViewById<LinearLayout>(R.id.ll_more))
            }
            R.id.iv_copy -> {
                val cmb =
                    this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                cmb!!.text = findViewById<TextView>(R.id.work_order_code).text
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * 更多按钮
     */
    private fun showMorePopButtons(v: View) {
        val popupView =
            View.inflate(this, R.layout.pop_work_order_more_button, null)
        val mPopWindow =
            PopupWindow(dip2px(this, 130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopWindow.contentView = popupView
        mPopWindow.isOutsideTouchable = true
        // The popup is shown above the anchor. The y offset is -(n × 50 + 90) dp for n buttons, so
        // 3 buttons give -240 dp. The x offset equals the 130 dp popup width.
        mPopWindow.showAsDropDown(
            v,
            dip2px(this, 130f),
            -dip2px(this, mViewModel?.buttons?.size!! * 50f + 90)
        )
        val rcContainer = popupView.findViewById<RecyclerView>(R.id.rc_container)
        rcContainer.layoutManager = LinearLayoutManager(this)
        // buttons must already be filled; the popup height offset above also depends on its size.
        val adapter = MoreButtonAdapter(this, mViewModel?.buttons!!)
        rcContainer.adapter = adapter
        rcContainer.isNestedScrollingEnabled = false // 禁止滑动
        // Any item click closes the popup.
        adapter.setItemClickListener { _, _ ->
            mPopWindow.dismiss()
        }

    }


}
