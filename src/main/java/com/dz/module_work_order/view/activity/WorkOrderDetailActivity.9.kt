package com.dz.module_work_order.view.activity

import android.content.Intent
import android.view.View
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {
    /**
     * Holds only the most recent transfer dialog; each flow replaces it.
     */
    private var transferDialog: TransferDialog? = null

    /**
     * 改派-派单
     */
    private fun reDispatchFee() {
        // The previous flow's person and note are cleared so a cancelled or earlier dialog cannot
        // leave stale values behind.
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog =
            TransferDialog(this@WorkOrderDetailActivity, null, "派单").show()
                .setOnSelectedPeopleListener {
                    val intent = Intent(this@WorkOrderDetailActivity,
                        StaffSelectedActivity::class.java)
                    intent.putExtra("type", 9)
                    intent.putExtra("max", 1)
                    // Throws if the work order has not loaded yet, because the value is forced
                    // non-null.
                    intent.putExtra("projectId", mViewModel?.workOrder?.value!!.projectId)
                    // The work order's current handler is passed for exclusion from the list, and
                    // the current user too via filterMe.
                    intent.putExtra("filterUserIds",
                        mViewModel?.workOrder?.value!!.handlerId)
                    intent.putExtra("filterMe", "1")
                    // Preselects the person already chosen in the dialog, and only when there is
                    // one.
                    if (it != null) intent.putExtra("selectedData", arrayListOf(it))
                    startActivityForResult(intent, 5)
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        requestCode
                    )
                }
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        requestCode
                    )
                }
                .setOnSureClickListener { staff: Staff?, text: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    // The upload branch passes only the image list, so the note and person are
                    // stored on the view model before either branch runs.
                    mViewModel?.info = text
                    mViewModel?.staff = staff
                    if (list.size > 0) {
                        mViewModel?.uploadMultiType(list)
                    } else {
                        // Throws if no person was picked, because staff is forced non-null; the
                        // same applies to the work order value.
                        mViewModel!!.orderAgainDispatch(staff!!.id, text,
                            mViewModel?.workOrder?.value!!)
                    }
                }
        // Set when the dialog opens, not on confirm, so the view model holds 12 for this flow even
        // if the dialog is cancelled.
        mViewModel?.action = 12

    }

    /**
     * 转出-落单审核- 通过
     */
    private fun turnOutPass() {
        CommonTagDialog(this).show("通过该工单？")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReceived() }
    }

    /**
     * 转出-落单审核-不通过
     */
    private fun turnOutReject() {
        // The entered text goes to the return call as the rejection reason.
        CommonEditDialog(this).show("拒绝通过！")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReturn(it) }

    }

    /**
     *转出-转甲方-A方审核-通过
     */
    private fun partAPass() {
        CommonTagDialog(this).show(null, "通过该工单？")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReceived() }
    }

    /**
     *转出-转甲方-A方审核-拒绝
     */
    private fun partAReject() {
        CommonEditDialog(this).show("拒绝通过！")
            .setOnSureClickListener { mViewModel?.repairOrderAuditOrderReturn(it) }

    }

    /**
     * 转出-转甲方
     */
    private fun turnOutTurnToPartA() {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog =
            TransferDialog(this@WorkOrderDetailActivity, null, "转甲方")
                .show()
                .setOnSelectedPeopleListener {
                    val intent = Intent(this@WorkOrderDetailActivity,
                        StaffSelectedActivity::class.java)
                    intent.putExtra("type", 7)
                    intent.putExtra("max", 1)
                    intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                    intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                    intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                    startActivityForResult(intent, 5)
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        6
                    )
                }
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        7
                    )
                }
                .setOnSureClickListener { staff: Staff?, text: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    mViewModel?.info = text
                    mViewModel?.staff = staff
                    if (list.size > 0) {
                        mViewModel?.uploadMultiType(list)
                    } else {
                        // Transfer to party A and dispatch both call orderTransfer, so the two
                        // flows differ here only by the action value set below.
                        mViewModel!!.orderTransfer(staff!!.id, text)
                    }
                }
        // Set at open time, so it is overwritten by whichever flow opened its dialog last.
        mViewModel?.action = 8

    }

    /**
     * 转出-派单
     */
    private fun turnOutDispatch() {
        mViewModel?.staff = null
        mViewModel?.info = ""
        transferDialog =
            TransferDialog(this@WorkOrderDetailActivity, null, "派单").show()
                .setOnSelectedPeopleListener {
                    val intent = Intent(this@WorkOrderDetailActivity,
                        StaffSelectedActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("max", 1)
                    intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                    intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                    intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                    startActivityForResult(intent,
                        5
                    )
                }
                .setIfNeedImage(true)
                .setIfNeedPeople(true)
                .setOnOpenCameraListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        6
                    )
                }
                .setOnOpenGraffitiListener { intent, requestCode ->
                    startActivityForResult(
                        intent,
                        7
                    )
                }
                .setOnSureClickListener { staff: Staff?, text: String, list: ArrayList<String> ->
                    showLoadingDialog()
                    mViewModel?.info = text
                    mViewModel?.staff = staff
                    if (list.size > 0) {
                        mViewModel?.uploadMultiType(list)
                    } else {

                        mViewModel!!.orderTransfer(staff!!.id,
                            text)
                    }
                }
        mViewModel?.action = 0

    }
}
