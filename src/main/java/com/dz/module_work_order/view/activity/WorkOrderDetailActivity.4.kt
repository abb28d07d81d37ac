package com.dz.module_work_order.view.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dz.module_base.utils.transNum
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.SelectedGoodsListAdapter
import com.dz.module_work_order.view.adapter.ServiceListAdapter
import com.dz.module_work_order.viewModel.WorkOrderDetailViewModel

class WorkOrderDetailActivity : BaseActivity<WorkOrderDetailViewModel>(), View.OnClickListener {
    private lateinit var mServiceListAdapter: ServiceListAdapter

    private lateinit var feeSelectedGoodsListAdapter: SelectedGoodsListAdapter

    @SuppressLint("SetTextI18n")
    private fun setFeeOrderView(it: WorkOrder) {
        // If mViewModel or its type is null, the value is not in 7..8, so the fee views keep their
        // layout visibility.
        val moduleType = mViewModel?.orderModuleType
        // Fee-related fields are only shown for module types 7 and 8
        if (moduleType in IntRange(7, 8)) {
            findViewById<TextView>(R.id.tv_fee_status_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fee_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_property_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_property).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_client_materials_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_is_client_materials).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_appoint_time_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_appoint_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fix_time_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fix_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fee_order_price_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fee_order_price).visibility = View.VISIBLE
            setFeeLocationName(it)
        }

        // These texts are filled for every module type, including the fee views that stay hidden
        // outside types 7 and 8.
        findViewById<TextView>(R.id.tv_project_name).text = it.projectName
        findViewById<TextView>(R.id.tv_work_order_status).text = it.statusName
        // isProperty must be 0 or 1: 0 shows "否" and 1 shows "是". Any other value throws
        // IndexOutOfBoundsException. The same applies to isClientMaterials and payStatus.
        findViewById<TextView>(R.id.tv_is_property).text = arrayListOf("否", "是")[it.isProperty]
        findViewById<TextView>(R.id.tv_is_client_materials).text =
                arrayListOf("否", "是")[it.isClientMaterials]
        // isInstantly 0 shows the fixed label, and 1 shows the range as "start--end". Any other
        // index throws.
        findViewById<TextView>(R.id.tv_appoint_time).text = arrayListOf("立即上门",
            "${it.appointStartTime}--${it.appointEndTime}"
        )[it.isInstantly]
        findViewById<TextView>(R.id.tv_fix_time).text =
                "${it.repairWorkHour}分钟"
        findViewById<TextView>(R.id.tv_fee_status).text =
                arrayListOf("未支付", "已支付")[it.payStatus]
        findViewById<TextView>(R.id.fee_order_price).text =
                "${it.price.toString().transNum()}元"
        // The totals are Float sums of item.totalPrice. For example, 12.5 and 3.0 give "15.5"
        // before transNum.
        var goodsTotalPrice = 0f
        var serviceTotalPrice = 0f
        // A null or empty list hides the whole group, and goods_price is then left untouched.
        if (it.payMaterialConfigs == null || it.payMaterialConfigs.size == 0) {
            findViewById<Group>(R.id.group_goods).visibility = View.GONE
        } else {
            feeSelectedGoodsListAdapter.setData(it.payMaterialConfigs)
            findViewById<Group>(R.id.group_goods).visibility = View.VISIBLE
            it.payMaterialConfigs.forEach { item ->
                goodsTotalPrice += item.totalPrice
            }
            findViewById<TextView>(R.id.goods_price).text =
                    "${goodsTotalPrice.toString().transNum()}元"
        }
        if (it.payServiceInfos == null || it.payServiceInfos.size == 0) {
            findViewById<Group>(R.id.group_service).visibility = View.GONE
        } else {
            mServiceListAdapter.setData(it.payServiceInfos)
            findViewById<Group>(R.id.group_service).visibility = View.VISIBLE
            it.payServiceInfos.forEach { item ->
                serviceTotalPrice += item.totalPrice
            }
            findViewById<TextView>(R.id.service_price).text =
                    "${serviceTotalPrice.toString().transNum()}元"
        }
    }

    private fun setFeeLocationName(item: WorkOrder) {
        val buildName = ArrayList<String?>()
        if (!TextUtils.isEmpty(item.buildName)) {
            buildName.add(item.buildName)
        }
        if (!TextUtils.isEmpty(item.buildFloorName)) {
            buildName.add(item.buildFloorName)
        }
        if (!TextUtils.isEmpty(item.buildSpaceName)) {
            buildName.add(item.buildSpaceName)
        }
        // This joins the non-empty parts with ">". Building "A", empty floor and space "301" give
        // "A>301". If all parts are empty, the result is an empty string.
        var str = ""
        buildName.forEachIndexed { index, it ->
            if (index == 0) {
                str += it
            } else {
                str = "$str>$it"
            }
        }
        findViewById<TextView>(R.id.report_repair_location).text = str
    }
}
