package com.dz.module_work_order.view.activity

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dz.library_dialog.dialog.DaySelectedDialog
import com.dz.library_dialog.view.loopview.LoopView
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.gety_m_d_String
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.adapter.WorkOrderProcessAdapter
import com.dz.module_work_order.view.dialog.CoordinationDialog
import com.dz.module_work_order.view.dialog.PostponeDialog
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    //流程的adapter
    private var mWorkOrderProcessAdapter: WorkOrderProcessAdapter? = null
    //派单弹窗的dialog
    private var transferDialog: TransferDialog? = null

    /**
     * 甲方派单
     */
    private fun partADispatch() {
        // Clearing staff and info keeps a previous selection from carrying into this dispatch.
        getMViewModel()?.setStaff(null)
        getMViewModel()?.setInfo("")
        transferDialog = TransferDialog(this, null, "派单").show()
                .setOnSelectedPeopleListener { staff: Staff? ->
                    val intent = Intent(this, StaffSelectedActivity::class.java)
                    intent.putExtra("type", 8)
                    // The picker is limited to one person, and its result returns under request
                    // code 5.
                    intent.putExtra("max", 1)
                    intent.putExtra("repairTypeId", getMViewModel()?.workOrder?.value?.repairTypeId)
                    intent.putExtra("projectId", getMViewModel()?.workOrder?.value?.projectId)
                    intent.putExtra("handlerId", getMViewModel()?.workOrder?.value?.handlerId)
                    startActivityForResult(intent, 5)
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent: Intent, requestCode: Int -> startActivityForResult(intent, 6) }
                .setOnOpenGraffitiListener { intent: Intent, requestCode: Int -> startActivityForResult(intent, 7) }
                .setOnSureClickListener { staff: Staff?, info: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    // Staff and info are stored on the view model before either path runs.
                    getMViewModel()?.setInfo(info)
                    getMViewModel()?.setStaff(staff)
                    if (list.size > 0) {
                        getMViewModel()?.uploadMultiType(list)
                    } else {
                        // Without images the transfer is sent straight away, and a staff member
                        // must have been chosen or the !! throws.
                        getMViewModel()!!.orderTransfer(staff!!.id, info)
                    }
                }
        getMViewModel()?.setAction(9)
    }

    /**
     * 申请延期
     */
    private fun showPostponeDialog() {
        // Both the time setting and the reason type list must be loaded; until then the dialog is
        // not shown.
        getMViewModel()?.projectTimeSetting?.value ?: return
        getMViewModel()?.projectTimeReasonTypeList ?: return
        PostponeDialog(this, "申请延期")
                .setMaxTime(getMViewModel()?.projectTimeSetting?.value!!.maxOvertimeHour)
                .setProjectTimeReasonType(getMViewModel()?.projectTimeReasonTypeList!!)
                .show()
                .setOnSureClickListener { type: String, remark: String, level: OrderLevel ->
                    try {

                        // A type that is not a number throws NumberFormatException, which shows a
                        // message and sends no request.
                        getMViewModel()?.orderOvertimeApply(type.toInt(), remark, level.value)
                    } catch (e: NumberFormatException) {
                        snackBar("您输入的数据不合规")
                    }

                }

    }

    /**
     * 数据请求返回
     */
    private fun observeIfResponseSucceed() {
        getMViewModel()?.ifResponseSucceed?.observe(this, Observer {
            // The loading dialog is closed whatever the response code is.
            dismissLoadingDialog()
            if (it.code == "200") {
                getDetailData()
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show()
                // The marker "10000" is put in data before the sticky post; ifRefresh reloads the
                // detail only for responses carrying it.
                it.data = "10000"
                EventBus.getDefault().postSticky(it)
            }
        })
    }

    /**
     * 接受工单详情刷新的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun ifRefresh(response: BaseResponse<Any>) {
        // data must be a String here; the cast throws for any other type, including null.
        if (response.data as String == "10000") {
            getDetailData()
        }
    }

    /**
     * 处理流程布局
     */
    private fun observeWorkOrderProcess() {
        getMViewModel()?.workOrderProcess?.observe(this, Observer {
            mWorkOrderProcessAdapter?.setData(it)
        })
    }

    /**
     * 获取人员列表数据
     */
    private fun observeStaffList() {
        getMViewModel()?.staffList?.observe(this, Observer {
            dismissLoadingDialog()
            // The stored action picks which dialog opens for the loaded staff; values outside 0 to
            // 5 show nothing.
            when (getMViewModel()?.action) {
                0 -> {
                    TransferDialog(this, it, "转单").show()
                            .setOnSureClickListener(TransferSureListener(this))
                }
                1 -> {
                    CoordinationDialog(this, it).show()
                            .setOnSureClickListener(CoordinationSureListener(this))
                }
                2 -> {
                    TransferDialog(this, it, "派单").show()
                            .setOnSureClickListener(DispatchSureListener(this))
                }
                3 -> {
                    TransferDialog(this, it, "改派遣").show()
                            .setOnSureClickListener(ReassignSureListener(this))
                }
                4 -> {
                    TransferDialog(this, it, "转发").show()
                            .setOnSureClickListener(ForwardSureListener(this))
                }
                5 -> {
                    TransferDialog(this, it, "处理").show()
                            .setOnSureClickListener(HandleSureListener(this))
                }
            }
        })
    }

    /**
     * 显示生日选择器
     */
    private fun showBirthdaySelectedDialog(buttom: ProgressButton? = null) {
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
        val mDayPickerView = DaySelectedDialog(this, Calendar.getInstance().get(Calendar.YEAR), "请选择时间", Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE))
        mDayPickerView.show().setOnSureClickListener(DaySelectedSureListener(buttom, this))
    }

    /**
     * 显示预约时间区间选择弹窗
     */
    internal fun showAppointmentMarginTime(day: String, button: ProgressButton? = null) {
        val inflater = LayoutInflater.from(this)
        val inputView = inflater.inflate(R.layout.dialog_work_order_appointment_margin_time, null)
        val inputDialog = android.app.Dialog(this, R.style.BottomDialogStyle)
        inputDialog.setCancelable(true)
        inputDialog.setCanceledOnTouchOutside(true)
        inputDialog.setContentView(inputView)

        val window = inputDialog.window
        val lp = window?.attributes

        lp?.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        window?.attributes = lp
        val mTimeList = inputView.findViewById<LoopView>(R.id.time)

        val tv = inputView.findViewById<TextView>(R.id.tv_tag)
        tv.text = "请选择时间区间"

        val timeList = ArrayList<String>()
        // For today the list starts at the current hour, so past hours cannot be picked; any other
        // day starts at 0.
        val i = if (day == gety_m_d_String(System.currentTimeMillis())) {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        } else {
            0
        }
        //生成从起始小时到23点的每小时时间区间
        for (a in i..23) {
            val a1 = a + 1
            val time: String = (if (a < 10) "0$a" else a.toString()) + ":00-" + (if (a1 < 10) "0$a1" else a1.toString()) + ":00"
            timeList.add(time)
        }

        val cancel = inputView.findViewById<View>(R.id.cancel) as TextView
        cancel.setOnClickListener { inputDialog.dismiss() }


        val sure = inputView.findViewById<View>(R.id.sure) as TextView
        sure.setOnClickListener {
            // Splitting "14:00-15:00" on "-" gives "14:00" and "15:00", sent as "$day 14:00:00"
            // and "$day 15:00:00"; the last slot ends at "24:00:00".
            val safeTime = timeList[mTimeList.selectedItem].split("-")
            val appointmentStartTime = "$day ${safeTime[0]}:00"
            val appointmentEndTime = "$day ${safeTime[1]}:00"


            // Type "45" sends the current work order with the times, so workOrder must already be
            // loaded or the !! throws.
            if (button?.type == "45") {
                getMViewModel()?.orderAppointTime(appointmentStartTime, appointmentEndTime,
                        getMViewModel()?.workOrder?.value!!)
            } else {
                getMViewModel()?.appointment(appointmentStartTime, appointmentEndTime)
            }

            inputDialog.dismiss()
        }
        //设置选项
        mTimeList.setItems(timeList)
        //设置初始位置
        mTimeList.setInitPosition(0)

        inputDialog.show()

    }


}
