package com.dz.module_work_order.view.activity

import android.view.View
import android.widget.LinearLayout
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.ProgressButton
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(),
    View.OnClickListener {

    /**
     * Powers are matched as whole, untrimmed tokens. "a, dispatchOrder" splits into "a" and "
     * dispatchOrder", so the dispatch check fails on the leading space.
     */
    private var powers = PreferenceManager.getWorkOrderPower().split(",")
    /**
     * Read once when the activity is created, like powers. Later changes to the stored ids are not
     * seen by this instance.
     */
    private var repairTypeIds = PreferenceManager.getRepairTypeIds().split(",")
    private var ifHaveAddTextBar = false

    // Fills the action buttons for the work order's status and the user's powers
    private fun setWorkOrderButton(data: WorkOrder) {
        when (data.status) {
            0 -> {

                mViewModel?.buttons?.add(
                    ProgressButton(
                        "转发",
                        "13"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "处理", "14"
                    )
                )

                mViewModel?.buttons?.add(
                    ProgressButton(
                        "下工单", "15"
                    )
                )

            }
            // Statuses 1 and 10 offer the same buttons. Code "16" depends on the order's repair
            // type being among the user's ids, while code "1" depends on a power.
            1, 10 -> {
                if (repairTypeIds.contains(data.repairTypeId)) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "抢单",
                            "16"
                        )
                    )
                }
                if (powers.contains("dispatchOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "派单",
                            "1"
                        )
                    )
                }
            }
            2 -> {
                // A null handlerId gives null, and null == true is false, so no handler buttons
                // are shown.
                if (data.handlerId?.equals(PreferenceManager.getUserId()) == true) {
                    if (repairTypeIds.contains(data.repairTypeId)) {
                        mViewModel?.buttons?.add(
                            ProgressButton(
                                "接单",
                                "2"
                            )
                        )
                    }
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "拒单",
                            "17"
                        )
                    )
                }
                if (powers.contains("reassignmentOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "改派遣",
                            "12"
                        )
                    )
                }
            }
            3 -> {
                // This reads appointmentFlag from the view model's current order, not from the
                // data argument. The button with code "3" shows here only before an appointment is
                // made.
                if (mViewModel?.workOrder?.value?.appointmentFlag == false) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "上门",
                            "3"
                        )
                    )
                }
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "预约",
                        "18"
                    )
                )
                if (powers.contains("handupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "挂起",
                            "4"
                        )
                    )
                }
                // One power, transOrder, gates both transfer buttons, codes "9" and "24". The same
                // applies in statuses 4 and 5.
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转内部",
                            "9"    //转内部
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转外部",
                            "24"    //转外部
                        )
                    )
                }
                if (powers.contains("coordinationOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "协同",
                            "11"   //协同
                        )
                    )
                }
                if (powers.contains("hurryupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "催单",
                            "10"   //催单
                        )
                    )
                }
                if (powers.contains("reassignmentOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "改派遣",
                            "12"    //改派遣
                        )
                    )
                }
                if (powers.contains("rebackOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "退单",
                            "6"    //退单
                        )
                    )
                }
            }
            // Unlike status 3, status 4 always offers code "3". The appointmentFlag here only
            // decides whether code "19" is offered.
            4 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "上门",
                        "3"
                    )
                )
                if (powers.contains("handupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "挂起",
                            "4"
                        )
                    )
                }
                // Same source as in status 3: the view model's order, not the data argument.
                if (mViewModel?.workOrder?.value?.appointmentFlag == true) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "重新预约",
                            "19"
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转内部",
                            "9"    //转内部
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转外部",
                            "24"    //转外部
                        )
                    )
                }
                if (powers.contains("coordinationOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "协同",
                            "11"
                        )
                    )
                }
                if (powers.contains("hurryupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "催单",
                            "10"
                        )
                    )
                }
                if (powers.contains("reassignmentOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "改派遣",
                            "12"
                        )
                    )
                }
                if (powers.contains("rebackOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "退单",
                            "6"
                        )
                    )
                }
            }
            5 -> {
                if (powers.contains("handupOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "挂起",
                            "4"
                        )
                    )
                }
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "完成",
                        "7"
                    )
                )

                //转内部
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转内部",
                            "9"
                        )
                    )
                }
                if (powers.contains("transOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "转外部",
                            "24"
                        )
                    )
                }

                if (powers.contains("coordinationOrder")) {
                    //协同
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "协同",
                            "11"
                        )
                    )
                }
                if (powers.contains("rebackOrder")) {
                    mViewModel?.buttons?.add(
                        ProgressButton(
                            "退单",
                            "6"
                        )
                    )
                }

            }
            6 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "恢复",
                        "8"
                    )
                )
            }
            // Statuses 7, 8, 9, 11 and 12 add no buttons in the when. They only hide the timer
            // row, which must exist in this layout or findViewById returns null.
            7 -> {
                (findViewById<LinearLayout>(R.id.ll_remainder_timer)).visibility = View.GONE
            }
            8,
            9,
            11,
            12 -> {
                (findViewById<LinearLayout>(R.id.ll_remainder_timer)).visibility = View.GONE
            }
            // Status 15 offers codes "7" and "13" with no power check.
            15 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "完成",
                        "7"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "转发",
                        "13"
                    )
                )
            }
        }
        // Statuses 7, 8, 11 and 12 get code "23" after the when. Status 9 hides the timer too but
        // gets no button.
        if (arrayListOf<Int>(
                7,
                8,
                11,
                12
            ).contains(data.status)
        ) {
            //用料补登
            mViewModel?.buttons?.add(
                ProgressButton(
                    "用料补登",
                    "23"
                )
            )
        }
        // Code "20" needs both the order's overTimeApplyFlag equal to 1 and the delayApplication
        // power, whatever the status.
        if(mViewModel?.workOrder?.value?.overTimeApplyFlag == 1){
            if(powers.contains("delayApplication")) {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "申请延期",
                        "20"
                    )
                )
            }
        }
        // The `!!` requires mViewModel to be set and getIfCanAction() to return non-null, or this
        // throws NullPointerException. Statuses 7, 8, 9, 11 and 12 never get the cancel bar, even
        // for the submitter.
        if (mViewModel?.getIfCanAction()!! && data.status != 7 && data.status != 8 && data.status != 9 && data.status != 11 && data.status != 12) {
            // Either being the submitter or holding cancelOrder is enough.
            if (mViewModel?.workOrder?.value?.submitterId?.equals(PreferenceManager.getUserId()) == true || powers.contains(
                    "cancelOrder"
                ) == true
            ) {
                // The cancel check runs before the edit check. Both bars are added only while
                // ifHaveAddTextBar is false.
                if (ifHaveAddTextBar == false) {
                    addCancelOrder()
                }
            }
        }

        if (mViewModel?.getIfCanAction()!!) {
            if (mViewModel?.workOrder?.value?.submitterId?.equals(PreferenceManager.getUserId()) == true || powers.contains(
                    "editOrder"
                )
            ) {
                // Only these statuses can be edited. The excluded set matches the one in the
                // cancel check, so 7, 8, 9, 11 and 12 get neither bar.
                if (!ifHaveAddTextBar && mViewModel?.workOrder?.value?.status in listOf(
                        0,
                        1,
                        2,
                        3,
                        4,
                        5,
                        6,
                        10,
                        15
                    )
                ) {
                    addEditBar()
                }
            }
        }
    }

    /**
     * This uses its own action codes, "27", "28" and "31", for the same statuses 2 and 3 as
     * setTurnOutButton. Any other status adds nothing.
     */
    private fun setPartAButton(data: WorkOrder) {
        when (data.status) {
            2 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "通过",
                        "27"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "不通过",
                        "28"
                    )
                )
            }
            3 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "派单",
                        "31"
                    )
                )
            }
        }
    }

    /**
     * Action codes "25", "26", "29" and "30" belong to this flow only. Any other status adds
     * nothing.
     */
    private fun setTurnOutButton(data: WorkOrder) {
        when (data.status) {
            2 -> {
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "通过",
                        "25"
                    )
                )
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "不通过",
                        "26"
                    )
                )
            }
            3 -> {
                //派单
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "派单",
                        "30"
                    )
                )
                //转甲方
                mViewModel?.buttons?.add(
                    ProgressButton(
                        "转甲方",
                        "29"
                    )
                )
            }
        }
    }
}
