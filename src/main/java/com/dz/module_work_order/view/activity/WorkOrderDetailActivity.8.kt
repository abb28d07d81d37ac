package com.dz.module_work_order.view.activity

import android.content.Intent
import android.view.View
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    private var transferDialog: TransferDialog? = null


    //维修费
    private fun feeOrderCancel() {
        // Staff and info live on the shared view model, so they are cleared first to keep a
        // previous dialog's values out of this one.
        getMViewModel()?.setStaff(null)
        getMViewModel()?.setInfo("")
        transferDialog = TransferDialog(this, null, "确认取消订单")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.setInfo(info)
                // With images attached, only the upload is started here and the info text is
                // stored beforehand. Without images, the cancel call goes out directly.
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    // Both !! throw if the view model or its work order is null when confirming.
                    getMViewModel()!!.feeOrderCancel(info, getMViewModel()?.workOrder?.value!!)
                }
            }
        // Each dialog records its own action code (16 here) after it is shown.
        getMViewModel()?.setAction(16)
    }

    private fun orderComplete() {
        getMViewModel()?.setStaff(null)
        getMViewModel()?.setInfo("")
        transferDialog = TransferDialog(this, null, "确认完成")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.setInfo(info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.orderComplete(info, getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.setAction(15)
    }

    private fun orderCheckFinish() {
        getMViewModel()?.setStaff(null)
        getMViewModel()?.setInfo("")
        transferDialog = TransferDialog(this, null, "确认接单")
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.setInfo(info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    getMViewModel()!!.orderCheckFinish(info, getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.setAction(14)
    }

    private fun feeAcceptOrder() {
        CommonTagDialog(this)
            .show(title = "您确定要接单么？")
            .setOnSureClickListener {
                // The work order id is read when the user confirms, not when the dialog opens.
                getMViewModel()?.feeOrderReceived(getMViewModel()?.workOrder?.value!!.id)
            }

    }

    private fun cancelFeeOrder(title: String) {
        getMViewModel()?.setStaff(null)
        getMViewModel()?.setInfo("")
        transferDialog = TransferDialog(this, null, title)
            .show()
            .setIfNeedImage(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { _, info, paths ->
                showLoadingDialog()
                getMViewModel()?.setInfo(info)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    // Unlike the other actions, this call takes the order id first and the info
                    // text second.
                    getMViewModel()!!.feeOrderReturn(getMViewModel()?.workOrder?.value!!.id, info)
                }
            }
        getMViewModel()?.setAction(13)
    }

    private fun dispatchFee() {
        getMViewModel()?.setStaff(null)
        getMViewModel()?.setInfo("")
        transferDialog = TransferDialog(this, null, "派单")
            .show()
            .setOnSelectedPeopleListener {
                val intent = Intent(this, StaffSelectedActivity::class.java)
                intent.putExtra("type", 9)
                intent.putExtra("max", 1)
                // The current handler id is passed as filterUserIds, and max limits the selection
                // to one person.
                intent.putExtra("projectId", getMViewModel()?.workOrder?.value!!.projectId)
                intent.putExtra("filterUserIds", getMViewModel()?.workOrder?.value!!.handlerId)
                if (it != null) {
                    // A previously chosen person is sent back so they appear already selected.
                    intent.putExtra("selectedData", arrayListOf(it))
                }
                // Request code 5 is used for the staff picker result.
                startActivityForResult(intent,
                    5)
            }
            .setIfNeedImage(true)
            .setIfNeedPeople(true)
            .setOnOpenCameraListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnOpenGraffitiListener { intent, requestCode ->
                startActivityForResult(intent, requestCode)
            }
            .setOnSureClickListener { staff, info, paths ->

                showLoadingDialog()
                getMViewModel()?.setInfo(info)
                // Staff is stored too, because the upload branch passes neither staff nor info.
                getMViewModel()?.setStaff(staff)
                if (paths.size > 0) {
                    getMViewModel()?.uploadMultiType(paths)
                } else {
                    // staff!! throws if the dialog confirms without a selected person.
                    getMViewModel()!!.orderDispatch(staff!!.id,
                        info,
                        getMViewModel()?.workOrder?.value!!)
                }
            }
        getMViewModel()?.setAction(11)
    }

}
