package com.dz.module_work_order.view.activity

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.view.dialog.TransferDialog
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {

    /**
     * Holds the dialog opened most recently. Each transfer-style branch replaces it.
     */
    private var transferDialog: TransferDialog? = null

    // Handles a click on a work order's progress button: chooses the action from the button's
    // type and starts the matching dialog, activity or view-model call.
    private fun progressButtonClickListener(button: ProgressButton, v: View) {
        // Types with no branch, and "5", do nothing.
        when (button.type) {
            "1" -> {
                // Staff and info are cleared before the dialog opens so values from an earlier
                // dialog do not carry into this one.
                mViewModel?.staff = null
                mViewModel?.info = ""
                transferDialog = TransferDialog(this, null, "派单").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            // The "type" extra tells the staff list which flow it serves (2
                            // dispatch, 1 internal, 6 external, 3 reassign, 4 forward, 5 process).
                            // "max" 1 limits the choice to one person. All staff picks return
                            // under request code 5, camera under 6 and graffiti under 7.
                            intent.putExtra("type", 2)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            // The photo branch passes only the list, so info and staff are stored
                            // on the view model first. Without photos the matching request is sent
                            // at once with the same values.
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                // staff!! throws if the dialog reports no staff. Only the branch
                                // without photos dereferences it.
                                mViewModel!!.dispatch(staff!!.id, info)
                            }
                        }
                // The action code is set after the dialog is built but before the user can press
                // sure, so it is already in place when the sure listener runs. Each flow uses its
                // own code: dispatch 2, return 6, internal transfer 0, external transfer 7,
                // reassign 3, forward 4, process 5, user list 1.
                mViewModel?.action = 2
            }
            "2" -> {
                CommonTagDialog(this).show(content = "您确定要接单么？")
                        .setOnSureClickListener {
                            mViewModel?.orderReceived()
                        }
            }
            "3" -> {
                CommonTagDialog(this).show(content = "您确定要上门么？")
                        .setOnSureClickListener {
                            mViewModel?.arriveDestination()
                        }
            }
            "4" -> {
                CommonEditDialog(this).show("您确定要挂起该工单么？")
                        .setOnSureClickListener {
                            mViewModel?.suspend(it)
                        }
            }
            "5" -> {
            }
            "6" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                transferDialog = TransferDialog(this, null, "您确定要退单么？").show()
                        .setIfNeedImage(true)
                        .setOnOpenCameraListener { intent, requestCode -> startActivityForResult(intent, requestCode) }
                        .setOnOpenGraffitiListener { intent, requestCode -> startActivityForResult(intent, requestCode) }
                        .setOnSureClickListener { _, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.orderReturn(info)
                            }
                        }
                mViewModel?.action = 6
            }
            "7" -> {
                // The work order is finished on a separate screen, whose result comes back under
                // request code 3.
                val intent = Intent(this, FinishWorkOrderActivity::class.java)
                intent.putExtra("workOrderId", mViewModel?.workOrder?.value?.id)
                intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                // Kotlin's toString() on a null status yields the text "null", so this extra is
                // never null.
                intent.putExtra("status", mViewModel?.workOrder?.value?.status.toString())
                intent.putExtra("reportRepairType", mViewModel?.workOrder?.value?.orderTypeId)
                startActivityForResult(intent, 3)
            }
            "8" -> {
                CommonTagDialog(this).show(content = "您确定要恢复该工单么？")
                        .setOnSureClickListener { mViewModel?.cancelSuspend() }
            }
            "9" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                transferDialog = TransferDialog(this, null, "转内部").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 1)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.orderTransfer(staff!!.id, info)
                            }
                        }
                // "9" and "24" make the same orderTransfer call. They differ only in this action
                // code and in the staff-list type extra (1 here, 6 there).
                mViewModel?.action = 0
            }
            "24" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                transferDialog = TransferDialog(this, null, "转外部").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 6)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.orderTransfer(staff!!.id, info)
                            }
                        }
                mViewModel?.action = 7
            }
            "12" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                transferDialog = TransferDialog(this, null, "改派遣")
                        .show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            intent.putExtra("type", 3)
                            intent.putExtra("max", 1)
                            intent.putExtra("repairTypeId", mViewModel?.workOrder?.value?.repairTypeId)
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("handlerId", mViewModel?.workOrder?.value?.handlerId)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.reassignOrder(staff!!.id, info)
                            }
                        }

                mViewModel?.action = 3
            }
            "10" -> {
                CommonTagDialog(this).show(content = "催促工程人员！")
                        .setOnSureClickListener {
                            mViewModel?.hurryUpOrder()
                        }
            }
            "11" -> {
                // The loading dialog is shown and the action code is set before the user list is
                // requested.
                showLoadingDialog()
                mViewModel?.action = 1
                mViewModel?.getUserList(mViewModel?.workOrder?.value?.handlerId)
            }
            "13" -> {
                transferDialog = TransferDialog(this, null, "转发").show()
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            // The forward and process flows send the order status instead of
                            // repairTypeId and handlerId.
                            val status = mViewModel?.workOrder?.value?.status
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("status", status)
                            intent.putExtra("max", 1)
                            intent.putExtra("type", 4)
                            startActivityForResult(intent, 5)
                        }
                        .setIfNeedImage(true)
                        .setIfNeedPeople(true)
                        .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                        .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                        .setOnSureClickListener { staff, info, photoList ->
                            showLoadingDialog()
                            mViewModel?.info = info
                            mViewModel?.staff = staff
                            if (photoList.size > 0) {
                                mViewModel?.uploadMultiType(photoList)
                            } else {
                                mViewModel!!.forward(staff!!.id, info)
                            }
                        }

                mViewModel?.action = 4
            }
            "14" -> {
                // No image option is enabled here, so the third callback argument is ignored and
                // processed is always called directly.
                transferDialog = TransferDialog(this, null, "处理").show()
                        .setIfNeedPeople(true)
                        .setOnSelectedPeopleListener {
                            val intent = Intent(this, StaffSelectedActivity::class.java)
                            val status = mViewModel?.workOrder?.value?.status
                            intent.putExtra("projectId", mViewModel?.workOrder?.value?.projectId)
                            intent.putExtra("status", status)
                            intent.putExtra("max", 1)
                            intent.putExtra("type", 5)
                            startActivityForResult(intent, 5)
                        }
                        .setOnSureClickListener { staff, info, _ ->
                            showLoadingDialog()
                            mViewModel!!.processed(staff!!.id, info)
                        }
                mViewModel?.action = 5
            }
            "15" -> {
                val intent = Intent(this, ReportRepairActivity::class.java)
                // The whole work order is passed, with type 2, and the result comes back under
                // request code 2.
                intent.putExtra("workOrder", mViewModel?.workOrder?.value)
                intent.putExtra("type", 2)
                startActivityForResult(intent, 2)
            }
            "16" -> {
                // This has the same prompt and call as "2".
                CommonTagDialog(this).show(content = "您确定要接单么？")
                    .setOnSureClickListener {
                        mViewModel?.orderReceived()
                    }
            }
            "17" -> {
                mViewModel?.staff = null
                mViewModel?.info = ""
                // Rejecting uses the same action code and orderReturn call as the return flow in
                // "6".
                transferDialog = TransferDialog(this, null, "您确定要拒接该工单么？").show()
                    .setIfNeedImage(true)
                    .setOnOpenCameraListener { intent, _ -> startActivityForResult(intent, 6) }
                    .setOnOpenGraffitiListener { intent, _ -> startActivityForResult(intent, 7) }
                    .setOnSureClickListener { _, info, photoList ->
                        showLoadingDialog()
                        mViewModel?.info = info
                        if (photoList.size > 0) {
                            mViewModel?.uploadMultiType(photoList)
                        } else {
                            mViewModel!!.orderReturn(info)
                        }
                    }

                mViewModel?.action = 6
            }
            "41" -> {
                CommonTagDialog(this).show("确认抢单")
                        .setOnSureClickListener {
                            // The !! throws if no work order has been loaded yet, even though the
                            // rest of the expression uses safe calls.
                            mViewModel?.orderGrab(mViewModel?.workOrder?.value!!.id)
                        }
            }
            "18",
            "19" -> {
                // "18" and "19" share one date dialog. Only "45" passes the button to it.
                showBirthdaySelectedDialog()
            }
            "45" -> {
                showBirthdaySelectedDialog(button)
            }
            "52" -> {
                orderComplete()
            }
            "49" -> {
                val intent = Intent(this, DoorToDoorServiceActivity::class.java)
                intent.putExtra("workOrder", mViewModel?.workOrder?.value)
                startActivity(intent)
            }
            "50" -> {
                cancelFeeOrder("您确定要退回该工单么？")
            }
            "51" -> {
                // This opens the same screen as "49" but adds type 2. Neither expects a result.
                val intent = Intent(this, DoorToDoorServiceActivity::class.java)
                intent.putExtra("workOrder", mViewModel?.workOrder?.value)
                intent.putExtra("type", 2)
                startActivity(intent)
            }
            "23" -> {
                // The storage screen is reached by route path. docNo carries the work order id.
                ARouter.getInstance()
                        .build("/module_storage_room/UseGoodsActivity")
                        .withString("projectId", mViewModel?.workOrder?.value?.projectId)
                        .withString("docNo", mViewModel?.workOrder?.value?.id)
                        .navigation()
            }
            "46" -> {
                orderCheckFinish()
            }
            "47" -> {
                feeAcceptOrder()
            }
            "48" -> {
                cancelFeeOrder("您确定要拒接该工单么？")
            }
            "42" -> {
                dispatchFee()
            }
            "44" -> {
                reDispatchFee()
            }
            "43" -> {
                feeOrderCancel()
            }
            "20" -> {
                mViewModel?.listProjectOrderConfig()
            }
            "29" -> {
                turnOutTurnToPartA()
            }
            "25" -> {
                turnOutPass()
            }
            "26" -> {
                turnOutReject()
            }
            "27" -> {
                partAPass()
            }
            "28" -> {
                partAReject()
            }
            "30" -> {
                turnOutDispatch()
            }
            "31" -> {
                partADispatch()
            }
        }
    }
}
