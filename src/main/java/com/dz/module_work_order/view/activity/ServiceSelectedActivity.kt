/*
 * Two lists share one view model. Choosing a category stores it as selectedFixType and reloads
 * services from page 1, while scrolling near the end asks for the next page of 20. Every + or - on
 * a service sends the adapter's whole current selection for pricing. The price observer then
 * updates both the label and the total that confirm returns. initData copies the extras into the
 * view model and restores earlier picks before the first requests go out.
 */
package com.dz.module_work_order.view.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Service
import com.dz.module_work_order.bean.WorkOrder
import com.dz.module_work_order.view.adapter.GoodsTypeListAdapter
import com.dz.module_work_order.view.adapter.ServiceListAdapter
import com.dz.module_work_order.viewModel.ServiceSelectedViewModel
import java.io.Serializable

/**
 * Picks the paid services of an order by repair-type category (left) and service (right, + / -),
 * with the price the server calculates for the pick. Extras in: workOrder, isClientMaterials,
 * selectedService, selectedGoods, projectId. RESULT_OK carries selectedService and
 * totalServicePrice.
 */
class ServiceSelectedActivity : BaseActivity<ServiceSelectedViewModel>() {
    private lateinit var typeAdapter: GoodsTypeListAdapter
    private lateinit var serviceAdapter: ServiceListAdapter
    /**
     * Holds the last total from the price response, or 0 when the response or its field is null.
     * Confirm returns this value, so it reflects only the latest price response received.
     */
    private var totalServicePrice = 0f

    override fun getLayoutId(): Int = R.layout.activity_module_work_order_service_selected

    override fun setTitle(): String = "选择服务"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    override fun initView() {
        val types = findViewById<RecyclerView>(R.id.rec_type_container)
        types.layoutManager = LinearLayoutManager(this)
        typeAdapter = GoodsTypeListAdapter(this, 0)
        types.adapter = typeAdapter
        typeAdapter.setOnTypeSelectedListener {
            mViewModel?.selectedFixType = it
            // isRefresh true tells the service observer that this page starts a new list for the
            // chosen category, rather than continuing the old one.
            mViewModel?.isRefresh = true
            mViewModel?.getPayServiceInfo(1, 20)
        }
        val services = findViewById<RecyclerView>(R.id.rc_container)
        services.layoutManager = LinearLayoutManager(this)
        serviceAdapter = ServiceListAdapter(this)
        services.adapter = serviceAdapter
        serviceAdapter.setOnServiceSelectedListener { _, _ -> calculate() }
        serviceAdapter.setOnServiceMinusListener { calculate() }
        services.setOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                if (mViewModel?.haveMore == true) {
                    mViewModel?.isRefresh = false
                    // With current 3 this asks for page 4. If current is null it falls back to 1
                    // and asks for page 2.
                    mViewModel?.getPayServiceInfo((mViewModel?.current ?: 1) + 1, 20)
                }
            }
        })
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val intent = Intent()
            intent.putExtra("selectedService", serviceAdapter.getSelectedData() as Serializable)
            intent.putExtra("totalServicePrice", totalServicePrice)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        mViewModel?.workOrder = intent.extras?.getSerializable("workOrder") as WorkOrder?
        mViewModel?.isClientMaterials = intent.extras?.getInt("isClientMaterials") ?: 0
        mViewModel?.selectedGoods = intent.extras?.getSerializable("selectedGoods") as ArrayList<Goods>?
        mViewModel?.projectId = intent.extras?.getString("projectId")
        (intent.extras?.getSerializable("selectedService") as ArrayList<Service>?)?.let {
            // Earlier picks are put back into the adapter before the first price request, so the
            // calculate call at the end of initData sees them.
            serviceAdapter.setSelectedServiceList(it)
        }
        mViewModel?.fixTypeList?.observe(this) { typeAdapter.setData(it) }
        mViewModel?.serviceList?.observe(this) {
            serviceAdapter.setData(it, isRefresh = mViewModel?.isRefresh ?: true)
        }
        mViewModel?.byListCalServiceAndMaterialPriceResponse?.observe(this) {
            totalServicePrice = it?.totalServicePrice ?: 0f
            findViewById<TextView>(R.id.tv_price).text = "服务费：${totalServicePrice}元"
        }
        mViewModel?.failureMessage?.observe(this) { snackBar(it) }
        mViewModel?.getFixType()
        mViewModel?.getPayServiceInfo(1, 20)
        // Only preselected services get a price at once. A fresh screen shows no price until the
        // first + or -.
        if (serviceAdapter.getSelectedData().isNotEmpty()) calculate()
    }

    private fun calculate() {
        mViewModel?.byListCalServiceAndMaterialPrice(serviceAdapter.getSelectedData())
    }
}
