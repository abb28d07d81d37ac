/*
 * Lets the user pick warehouses and returns the checked ones to the caller. The view model's
 * storehouseLive list is shared state that every handler reads and changes. It is filled either
 * from the "data" extra or by getWarehouseList, and the observer marks the entries whose ids came
 * in "storeIds" before handing the list to the adapter. The two tabs and filterDate switch the
 * adapter between the whole list and only the checked entries, and the confirm button sends the
 * checked ones back as the "select" extra.
 */
package com.evlevia.module_storage_room.view.activity

import android.app.Activity
import androidx.core.content.ContextCompat
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.SelectStoreAdapter
import com.evlevia.module_storage_room.viewModel.SelectStoreViewModel
import kotlinx.android.synthetic.main.activity_storage_room_select_store.*

class SelectStoreActivity : BaseActivity<SelectStoreViewModel>() {

    var adapter: SelectStoreAdapter? = null
    // Tab state: 0 shows every warehouse and 1 shows only the checked ones; filterDate reads it to
    // pick which list the adapter gets.
    var type = 0 //0-全部 1-选择
    override fun getLayoutId() = R.layout.activity_storage_room_select_store

    override fun isHaveTitles() = true

    override fun setTitle() = "选择仓库"

    override fun isHaveStatus() = true

    override fun initView() {
        adapter = SelectStoreAdapter()
        recycler_store.adapter = adapter
        tv_all.setOnClickListener {
            // Tapping the tab that is already active returns here, so the colours are not reset
            // and the list is not rebuilt.
            if (type == 0) return@setOnClickListener
            type = 0
            tv_all.setTextColor(ContextCompat.getColor(this, R.color.blue))
            tv_selected.setTextColor(ContextCompat.getColor(this, R.color.black_one))
            filterDate()
        }
        tv_selected.setOnClickListener {
            if (type == 1) return@setOnClickListener
            type = 1
            tv_all.setTextColor(ContextCompat.getColor(this, R.color.black_one))
            tv_selected.setTextColor(ContextCompat.getColor(this, R.color.blue))
            filterDate()
        }
        btn_reset.setOnClickListener {
            // Clears every check flag on the live list and shows the full list again, switching
            // back to the "all" tab.
            mViewModel?.storehouseLive?.value!!.forEach {
                if (it.check) it.check = false
            }
            type = 0
            tv_all.setTextColor(ContextCompat.getColor(this, R.color.blue))
            tv_selected.setTextColor(ContextCompat.getColor(this, R.color.black_one))
            // The adapter gets the full live list directly rather than going through filterDate,
            // so it is refreshed even when that list is empty.
            adapter?.setNewInstance(mViewModel?.storehouseLive?.value!!)
        }
        btn_sure.setOnClickListener {
            var list = ArrayList<Warehouse>();
            mViewModel?.storehouseLive?.value!!.forEach {
                if (it.check) {
                    list.add(it)
                }
            }
            // The result reuses the launching intent, so its incoming "data" and "storeIds" extras
            // travel back alongside "select".
            intent.putExtra("select", list)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {
        //传入原有的数据，在重新获取仓库数据的时候，设置
        var list = intent.getParcelableArrayListExtra<Warehouse>("data")
        // A missing or empty "data" list triggers a fetch; otherwise the passed list is set on the
        // LiveData, and the observer registered below receives it once the activity is active.
        if (list.isNullOrEmpty()) {
            mViewModel?.getWarehouseList()
        } else {
            mViewModel?.storehouseLive?.value = list
        }
        //传入的已选择仓库
        var integerArrayListExtra = intent.getIntegerArrayListExtra("storeIds")
        mViewModel?.storehouseLive?.observe(this, {
            // On each emission, every warehouse whose id appears in storeIds is set to checked,
            // and nothing is ever unchecked; e.g. storeIds [3, 5] with warehouse ids 1, 3, 5
            // checks 3 and 5.
            if (!integerArrayListExtra.isNullOrEmpty()) {
                it.forEach { warehouse ->
                    integerArrayListExtra.forEach { storeId ->
                        if (warehouse.id == storeId) warehouse.check = true
                    }
                }
            }
            adapter?.setNewInstance(it)
        })
    }

    private fun filterDate() {
        mViewModel?.storehouseLive?.value?.let {
            // With no warehouses loaded, the adapter keeps whatever it currently shows.
            if (it.isNullOrEmpty()) return
            if (type == 0) {
                adapter?.setNewInstance(it)
            } else {
                val list = ArrayList<Warehouse>()
                it.forEach { warehouse ->
                    if (warehouse.check) list.add(warehouse)
                }
                adapter?.setNewInstance(list)
            }
        }
    }

}
