/*
 * Shows one storage-room record (requisition, outbound, inbound or consumption) and offers the
 * actions its status allows. The integer fragmentType read from the intent drives the whole
 * screen: it picks the labels, the view-model loader and the set of action buttons. initData wires
 * two observers on the view model. Each emission of records redraws the screen and rebuilds the
 * buttons. Each "200" response from an action triggers a reload, which emits records again.
 * Buttons go through buttonActionListener, which asks for confirmation and then either calls a
 * view-model action or opens an edit screen with the record.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.ButtonType
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.view.adapter.MoreButtonAdapter
import com.evlevia.module_storage_room.view.adapter.RecordDetailGoodsAdapter
import com.evlevia.module_storage_room.viewModel.RecordDetailViewModel
import kotlinx.android.synthetic.main.activity_module_storage_room_record_detail.*

class RecordDetailActivity : BaseActivity<RecordDetailViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_record_detail
    // ViewModelProvider(this) scopes the view model to this activity, so id, fragmentType and
    // records live there rather than in activity fields.
    override fun createViewModule(): RecordDetailViewModel =
        ViewModelProvider(this).get(RecordDetailViewModel::class.java)

    override fun isHaveStatus(): Boolean = true
    override fun isHaveTitles(): Boolean = true
    override fun setTitle(): String {
        return "订单详情"
    }

    // Created in initView; setViewData writes into it, so it must be assigned before the first
    // records emission is observed.
    private lateinit var recordDetailGoodsAdapter: RecordDetailGoodsAdapter


    // tv_connect_order is the only view routed through onClick; the action buttons get lambda
    // listeners in setViewData instead.
    override fun initView() {
        goods_container.layoutManager = LinearLayoutManager(this)
        recordDetailGoodsAdapter = RecordDetailGoodsAdapter(this)
        goods_container.adapter = recordDetailGoodsAdapter
        tv_connect_order.setOnClickListener(this)
    }

    override fun initData() {
        // Requires the intent to carry extras: with no extras bundle, the null reaches !! and
        // throws. A missing "id" key alone just gives 0.
        mViewModel?.id = intent.extras?.getInt("id", 0)!!

        // A missing type becomes 0, which matches no branch anywhere. Labels stay as laid out,
        // nothing is loaded and the action buttons stay untouched.
        mViewModel?.fragmentType = intent.extras?.getInt("fragmentType", 0) ?: 0

        // Must run before observeRecords: for type 7 it already sets records from the intent.
        // LiveData hands the latest value to an observer once it becomes active, so that record
        // still renders.
        setFragmentType(mViewModel?.fragmentType!!)
        // The loading view stays until the first records emission, whose observer calls normal().
        showLoadingView()

        observeRecords()
        observeIfResponseSucceed()

        // the consumption record (type 7) comes in with the intent, so it is not loaded
        if (mViewModel?.fragmentType != 7) {
            getDetailData(mViewModel?.id!!, mViewModel?.fragmentType!!)
        }
    }


    // Only relabels the shared layout. Record and approval types share labels (1/4, 2/5, 3/6), and
    // type 7 also seeds records from the "records" extra. That extra must be a Records; any other
    // Serializable fails the cast.
    private fun setFragmentType(fragmentType: Int) {
        val tvTitle = findViewById<TextView>(R.id.tv_title)

        when (fragmentType) {
            1, 4 -> {
                tvTitle.text = "领料单"
                findViewById<TextView>(R.id.order_time_str).text = "领料时间"
                findViewById<TextView>(R.id.tv_order_type_str).text = "领料类型"
            }
            2, 5 -> {
                tvTitle.text = "出库单"
                findViewById<TextView>(R.id.order_time_str).text = "出库时间"
                findViewById<TextView>(R.id.tv_order_type_str).text = "出库类型"
            }
            3, 6 -> {
                tvTitle.text = "入库单"
                findViewById<TextView>(R.id.order_time_str).text = "入库时间"
                findViewById<TextView>(R.id.tv_order_type_str).text = "入库类型"
            }
            7 -> {
                tvTitle.text = "消料单"
                findViewById<TextView>(R.id.order_time_str).text = "消料时间"
                findViewById<TextView>(R.id.tv_order_type_str).text = "消料类型"
                val records = intent.extras?.getSerializable("records")
                if (records != null) {
                    mViewModel?.records?.value = records as Records
                }
            }

        }
    }


    // Fires after any view-model action reports back. The dialog is dismissed whatever the code.
    // Only code "200" refetches, so a failed action leaves the old record and buttons on screen.
    private fun observeIfResponseSucceed() =
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            if (it.code == "200") {
                // For type 7 getDetailData matches no branch, so a successful action there does
                // not refresh the screen.
                getDetailData(mViewModel?.id!!, mViewModel?.fragmentType!!)
            }
        })

    // Each loader is expected to post into records, which triggers setViewData. Types 0, 7 and
    // anything above 6 load nothing.
    private fun getDetailData(id: Int, type: Int) {
        when (type) {
            1, 4 -> {
                mViewModel?.getReceiveDetails(id)
            }
            2, 5 -> {
                mViewModel?.getLeaveStockDetail(id)
            }
            3, 6 -> {
                mViewModel?.getEnterStockDetails(id)
            }

        }
    }

    // Each emission re-runs setViewData fully, replacing texts, adapter data and every button
    // listener, so repeated reloads do not stack listeners.
    private fun observeRecords() {
        mViewModel?.records?.observe(this, {
            normal()
            setViewData(it)
        })
    }

    private fun setViewData(record: Records) {
        order_time.text = record.createTime
        tv_apply_people.text = record.creatorName
        tv_order_status.text = record.statusName
        extra_info.text = record.info
        approve_info.text = record.approveInfo
        tv_order_type.text = record.typeName

        recordDetailGoodsAdapter.setData(record.detailList)

        // Types 1 and 4 read the phone from mobilePhone; every other type, including 7, reads
        // creatorMobile.
        tv_apply_people_phone.text =
            if (mViewModel?.fragmentType == 1) {
                record.mobilePhone
            } else if (mViewModel?.fragmentType == 4) {
                record.mobilePhone
            } else {
                record.creatorMobile
            }

        group_extra.visibility = if (TextUtils.isEmpty(record.info)) View.GONE else View.VISIBLE
        approve_time.text =
            if (TextUtils.isEmpty(record.approveTime)) record.approvalTime else record.approveTime
        // Same fallback pattern for the approver: approvePersonName is used only when
        // approvePerson is empty.
        approve_person.text =
            if (TextUtils.isEmpty(record.approvePerson)) record.approvePersonName else record.approvePerson
        group_approve.visibility =
            if (TextUtils.isEmpty(record.approveTime)&& TextUtils.isEmpty(record.approvalTime)) View.GONE else View.VISIBLE
        group_order_status.visibility =
            if (TextUtils.isEmpty(record.statusName)) View.GONE else View.VISIBLE
        group_order_type.visibility =
            if (TextUtils.isEmpty(record.typeName)) View.GONE else View.VISIBLE

//        如果是消料单，那么领料单这里要显示消料单
        if (mViewModel?.fragmentType == 7) {
            // For consumption records the order-code row shows the numeric id, and docNo moves
            // into the linked-order row. That row is hidden when docNo is empty or useType is
            // exactly "1".
            order_code.text = record.id.toString()
            //设置订单号
            tv_connect_order.text = record.docNo
            //判断是否显示
            group_connect_order.visibility =
                if (TextUtils.isEmpty(record.docNo) || record.useType == "1") View.GONE else View.VISIBLE
        } else {
            order_code.text = record.docNo
        }

        // Types 0 and 7 add nothing, so the list stays empty and both buttons are hidden below.
        val buttonList = ArrayList<ButtonType>()
        when (mViewModel?.fragmentType) {

            1 -> {
//              领料记录页面
                buttonList.addAll(createApplyRecordButton(record.status))
            }
            4 -> {
//              领料审批
                buttonList.addAll(createApplyApproveButton(record.status))
            }
            5 -> {
//              出库审批
                buttonList.addAll(createOutStorageRoomApproveButton(record.status))
            }
            2 -> {
//              出库记录
                buttonList.addAll(createOutStorageRoomRecordButton(record.status))
            }
            6 -> {
//              入库审批
                buttonList.addAll(createEntryStorageRoomApproveButton(record.status))
            }
            3 -> {
//              入库记录
                buttonList.addAll(createEntryStorageRoomRecordButton(record.status))
            }

        }

        // Reset first because setViewData can run again with a different button count after a
        // reload; otherwise a button hidden earlier would stay hidden.
        button_one.visibility = View.VISIBLE
        button_two.visibility = View.VISIBLE
        // Example: a requisition record (type 1) in status 1 yields four buttons. Button one shows
        // "提交申请"; button two shows "更多" and opens a popup with the remaining three.
        when (buttonList.size) {
            0 -> {
                button_one.visibility = View.GONE
                button_two.visibility = View.GONE
            }
            1 -> {
                button_two.visibility = View.GONE
                button_one.text = buttonList[0].name
                button_one.setOnClickListener {
                    buttonActionListener(buttonList[0], record)
                }
            }
            2 -> {
                button_one.text = buttonList[0].name
                button_two.text = buttonList[1].name

                button_one.setOnClickListener {
                    buttonActionListener(buttonList[0], record)
                }

                button_two.setOnClickListener {
                    buttonActionListener(buttonList[1], record)
                }

            }
            else -> {

                button_one.text = buttonList[0].name
                button_two.text = "更多"
                button_one.setOnClickListener {
                    buttonActionListener(buttonList[0], record)
                }
                button_two.setOnClickListener {
                    // Copies before removing so buttonList, which button_one's listener still
                    // indexes, keeps its first entry. The popup gets entries 1..n in their
                    // original order.
                    val moreList = ArrayList<ButtonType>()
                    moreList.addAll(buttonList)
                    moreList.removeAt(0)
                    showMorePopButtons(button_two, moreList, record)
                }

            }
        }

    }


    // Opens a fixed-width popup under or above the anchor listing the overflow actions; picking
    // one closes it and runs the same dispatcher as the main buttons.
    private fun showMorePopButtons(
        v: View,
        buttons: ArrayList<ButtonType>,
        record: Records
    ) {

        val view = View.inflate(this, R.layout.pop_storage_room_more_button, null)
        val popWindow = PopupWindow(dip2px(this, 130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.contentView = view
        // With outside touch enabled, tapping elsewhere closes the popup without running an
        // action.
        popWindow.isOutsideTouchable = true

        // Height is estimated rather than measured: 60dp plus 50dp per button, e.g. three buttons
        // give 210dp converted to pixels. It only chooses the vertical offset.
        val popWindowHeight = dip2px(this, 60f + 50f * buttons.size)
        val location = IntArray(2)
        // location[1] is the anchor's top edge in window pixels; it is compared against the
        // estimated height in pixels.
        v.getLocationInWindow(location)


        // open upwards when there is enough room above the anchor
        popWindow.showAsDropDown(
            v,
            -dip2px(this, 30f),
            if (location[1] > popWindowHeight) -popWindowHeight else 0
        )
        // The list is filled after showAsDropDown; the content view is wrap-content, so it grows
        // once the adapter binds.
        val rcContainer =
            view.findViewById<RecyclerView>(R.id.rc_container)
        rcContainer.layoutManager = LinearLayoutManager(this)
        val moreButtonAdapter = MoreButtonAdapter(this, buttons)
        rcContainer.adapter = moreButtonAdapter
        rcContainer.isNestedScrollingEnabled = false
        // Dismisses before dispatching so the confirmation dialog does not appear over the
        // still-open popup.
        moreButtonAdapter.setItemClickListener { it1, _ ->
            popWindow.dismiss()
            buttonActionListener(it1, record)

        }
    }


    // The three approval builders (types 6, 5, 4) add pass and reject only for status 2 and return
    // an empty list otherwise, which hides both buttons. Their codes pair up in
    // buttonActionListener: 32/31 inbound, 22/21 outbound, 12/11 requisition.
    private fun createEntryStorageRoomApproveButton(status: Int): Collection<ButtonType> {
        val buttons = java.util.ArrayList<ButtonType>()
        if (status == 2) {
            buttons.add(ButtonType("通过", 32))
            buttons.add(ButtonType("驳回", 31))
        }
        return buttons
    }

    private fun createOutStorageRoomApproveButton(status: Int): Collection<ButtonType> {
        val buttons = java.util.ArrayList<ButtonType>()
        if (status == 2) {
            buttons.add(ButtonType("通过", 22))
            buttons.add(ButtonType("驳回", 21))
        }
        return buttons
    }

    private fun createApplyApproveButton(status: Int): Collection<ButtonType> {
        val buttons = java.util.ArrayList<ButtonType>()

        if (status == 2) {
            buttons.add(ButtonType("通过", 12))
            buttons.add(ButtonType("驳回", 11))
        }
        return buttons
    }



    /**
     * 入库记录
     */
    private fun createEntryStorageRoomRecordButton(status: Int): Collection<ButtonType> {
        val buttons = java.util.ArrayList<ButtonType>()

        // Inbound codes are 51 submit, 52 withdraw, 53 delete, 54 modify, 55 reorder. Statuses 1
        // and 4 give the same four buttons, and the first of them (submit) lands on button_one.
        // Statuses outside 1–4 give none.
        when (status) {
            1 -> {
                buttons.add(ButtonType("提交申请", 51))
                buttons.add(ButtonType("删除申请", 53))
                buttons.add(ButtonType("再来一单", 55))
                buttons.add(ButtonType("修改", 54))
            }
            2 -> {
                buttons.add(ButtonType("撤回申请", 52))
                buttons.add(ButtonType("再来一单", 55))
            }
            3 -> {
                buttons.add(ButtonType("再来一单", 55))

            }
            4 -> {
                buttons.add(ButtonType("提交申请", 51))
                buttons.add(ButtonType("删除申请", 53))
                buttons.add(ButtonType("再来一单", 55))
                buttons.add(ButtonType("修改", 54))
            }
        }

        return buttons
    }

    /**
     * 出库记录
     */
    private fun createOutStorageRoomRecordButton(status: Int): java.util.ArrayList<ButtonType> {
        val buttons = java.util.ArrayList<ButtonType>()
        // Same status layout as the inbound builder, but with codes in the 40s, which
        // buttonActionListener routes to leave-stock calls and OutboundGoodsActivity.
        when (status) {
            1 -> {
                buttons.add(ButtonType("提交申请", 41))
                buttons.add(ButtonType("删除申请", 43))
                buttons.add(ButtonType("再来一单", 45))
                buttons.add(ButtonType("修改", 44))
            }
            2 -> {
                buttons.add(ButtonType("撤回申请", 42))
                buttons.add(ButtonType("再来一单", 45))
            }
            3 -> {
                buttons.add(ButtonType("再来一单", 45))

            }
            4 -> {
                buttons.add(ButtonType("提交申请", 41))
                buttons.add(ButtonType("删除申请", 43))
                buttons.add(ButtonType("再来一单", 45))
                buttons.add(ButtonType("修改", 44))
            }
        }

        return buttons
    }


    /**
     * 申领记录
     */
    private fun createApplyRecordButton(status: Int): java.util.ArrayList<ButtonType> {
        val buttons = java.util.ArrayList<ButtonType>()

        // Requisition codes run 1–6: status 3 adds confirm-receipt (6) ahead of reorder, and
        // status 5 allows only reorder. Any other status returns an empty list.
        when (status) {
            1 -> {
                buttons.add(ButtonType("提交申请", 1))
                buttons.add(ButtonType("删除申请", 3))
                buttons.add(ButtonType("再来一单", 5))
                buttons.add(ButtonType("修改", 4))
            }
            2 -> {
                buttons.add(ButtonType("撤回申请", 2))
                buttons.add(ButtonType("再来一单", 5))
            }
            3 -> {
                buttons.add(ButtonType("确认领料", 6))
                buttons.add(ButtonType("再来一单", 5))
            }
            4 -> {
                buttons.add(ButtonType("提交申请", 1))
                buttons.add(ButtonType("删除申请", 3))
                buttons.add(ButtonType("再来一单", 5))
                buttons.add(ButtonType("修改", 4))
            }
            5 -> {
                buttons.add(ButtonType("再来一单", 5))
            }
        }
        return buttons
    }

    // Single dispatcher for both direct buttons and popup entries. It returns at once when
    // SingleClick.isDouble() reports true, and codes with no branch do nothing. Approvals use
    // CommonEditDialog, whose confirm callback hands its value (it) to the view model. Every other
    // action uses CommonTagDialog and sends no extra input.
    internal fun buttonActionListener(buttonType: ButtonType, record: Records) {

        if (SingleClick.isDouble()) return
        val type = buttonType.type

        when (type) {

//            入库审批
            /**
             * 通过入库
             */
            32 -> {
                CommonEditDialog(this).show("确认给予通过该申请么！")
                    .setOnSureClickListener {
                        // summaryApproval takes 1 for inbound and 2 for outbound as the second
                        // argument, and 3 for pass or 4 for reject as the third. The four branches
                        // 32, 31, 22 and 21 cover each pairing.
                        mViewModel?.summaryApproval(record.id, 1, 3, it)
                    }
            }

            /**
             * 驳回入库
             */
            31 -> {
                CommonEditDialog(this).show("您确定要驳回该申请么！")
                    .setOnSureClickListener {
                        mViewModel?.summaryApproval(record.id, 1, 4, it)
                    }

            }


//            出库审批
            /**
             * 通过出库
             */
            22 -> {
                CommonEditDialog(this).show("确认给予通过该申请么！")
                    .setOnSureClickListener {
                        mViewModel?.summaryApproval(record.id, 2, 3, it)
                    }
            }
            /**
             * 驳回出库
             */
            21 -> {
                CommonEditDialog(this).show("您确定要驳回该申请么！")
                    .setOnSureClickListener {
                        mViewModel?.summaryApproval(record.id, 2, 4, it)
                    }
            }

            /**
             * 通过领料
             */
            12 -> {
                CommonEditDialog(this).show("确认给予通过该申请么！")
                    .setOnSureClickListener {
                        // Requisition approvals do not go through summaryApproval; pass and reject
                        // use their own view-model calls with the same dialog value.
                        mViewModel?.approvalReceive(record.id,it)
                    }
            }
            /**
             * 驳回领料
             */
            11 -> {
                CommonEditDialog(this).show("您确定要驳回该申请么！")
                    .setOnSureClickListener {
                        mViewModel?.rejectReceive(record.id,it)
                    }

            }


            /**
             * 提交申请
             */
            1 -> {
                CommonTagDialog(this).show("您确定要提交该申请么！").setOnSureClickListener {
                    // Sends the goods list separately from the record that also holds it, so the
                    // view model receives both.
                    mViewModel?.applyGoodsSubmit(record.detailList, record)
                }
            }

            /**
             * 删除申请
             */
            3 -> {
                CommonTagDialog(this).show("您确定要删除该申请么！").setOnSureClickListener {
                    mViewModel?.removeReceive(record.id)
                }
            }


            /**
             * 再来一单
             */
            5 -> {
                // Reorder and modify both hand the whole record to ApplyGoodsActivity. Only modify
                // adds "type" = 1, which is all that tells the two apart on the next screen. The
                // 45/44 and 55/54 branches follow the same pattern.
                CommonTagDialog(this).show("您确定要再来一单么！").setOnSureClickListener {
                    val intent = Intent(this, ApplyGoodsActivity::class.java)
                    intent.putExtra("record", record)
                    startActivity(intent)
                }
            }

            /**
             * 修改
             */
            4 -> {
                CommonTagDialog(this).show("您确定要修改该申请么！").setOnSureClickListener {
                    val intent = Intent(this, ApplyGoodsActivity::class.java)
                    intent.putExtra("record", record)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }

            /**
             * 撤回申请
             */
            2 -> {
                CommonTagDialog(this).show("您确定要撤回申请么！").setOnSureClickListener {
                    mViewModel?.recallReceive(record.id)

                }
            }

            /**
             * 确认领料
             */
            6 -> {
                CommonTagDialog(this).show("您确定要要领料么！").setOnSureClickListener {
                    mViewModel?.confirmReceive(record.id)

                }
            }


            /**
             * 提交出库申请
             */
            41 -> {
                CommonTagDialog(this).show("您确定要提交该申请么！").setOnSureClickListener {
                    // Outbound submit passes 2 as the third argument to saveLeaveStockSheet;
                    // inbound submit at 51 does the same with saveEnterStockSheet.
                    mViewModel?.saveLeaveStockSheet(record.detailList, record, 2)
                }
            }

            /**
             * 删除出库申请
             */
            43 -> {
                CommonTagDialog(this).show("您确定要删除该申请么！").setOnSureClickListener {
                    mViewModel?.removeLeaveStock(record.id)
                }
            }


            /**
             * 再来一单
             */
            45 -> {
                CommonTagDialog(this).show("您确定要再来一单么！").setOnSureClickListener {
                    val intent = Intent(this, OutboundGoodsActivity::class.java)
                    intent.putExtra("record", record)
                    startActivity(intent)
                }
            }

            /**
             * 修改
             */
            44 -> {
                CommonTagDialog(this).show("您确定要修改该申请么！").setOnSureClickListener {
                    val intent = Intent(this, OutboundGoodsActivity::class.java)
                    intent.putExtra("record", record)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }

            /**
             * 撤回申请
             */
            42 -> {
                CommonTagDialog(this).show("您确定要撤回申请么！").setOnSureClickListener {
                    mViewModel?.backOffLeaveStock(record.id)

                }
            }


            /**
             * 提交入库申请
             */
            51 -> {
                CommonTagDialog(this).show("您确定要提交该申请么！").setOnSureClickListener {
                    mViewModel?.saveEnterStockSheet(record.detailList, record, 2)
                }
            }

            /**
             * 删除入库申请
             */
            53 -> {
                CommonTagDialog(this).show("您确定要删除该申请么！").setOnSureClickListener {
                    mViewModel?.removeEnterStock(record.id)
                }
            }


            /**
             * 再来一单
             */
            55 -> {
                CommonTagDialog(this).show("您确定要再来一单么！").setOnSureClickListener {
                    val intent = Intent(this, EntryStorageRoomActivity::class.java)
                    intent.putExtra("record", record)
                    startActivity(intent)
                }
            }

            /**
             * 修改
             */
            54 -> {
                CommonTagDialog(this).show("您确定要修改该申请么！").setOnSureClickListener {
                    val intent = Intent(this, EntryStorageRoomActivity::class.java)
                    intent.putExtra("record", record)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
            }

            /**
             * 撤回申请
             */
            52 -> {
                CommonTagDialog(this).show("您确定要撤回申请么！").setOnSureClickListener {
                    mViewModel?.backOffEnterStock(record.id)

                }
            }



        }


    }

    // Opens the linked work order by routing path with the current record's docNo. If records has
    // no value yet, workOrderId is passed as null.
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tv_connect_order -> {
                ARouter
                    .getInstance()
                    .build("/module_work_order/WorkOrderDetailActivity")
                    .withString("workOrderId", mViewModel?.records?.value?.docNo)
                    .navigation()
            }
        }
    }

}
