/*
 * Runs a screen where goods are picked from one warehouse and submitted as used materials, with
 * the pick list held in a SelectedGoodsListAdapter. Goods arrive three ways: a scanner screen
 * (request 1), a storage-room picker (request 2), and single items pushed through the view model's
 * scanGoods LiveData. Every change to the list calls setDefaultButton, which swaps the empty-state
 * buttons for the goods list and bottom bar. The warehouse must be chosen first, either
 * preselected from the loaded list or through the bottom dialog. Save and send both submit through
 * UseGoodsViewModel.useMaterials, and the success and failure observers close the loading dialog.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.SelectedGoodsListAdapter
import com.evlevia.module_storage_room.view.dialog.BottomProjectSelectedDialog
import com.evlevia.module_storage_room.viewModel.UseGoodsViewModel

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

@Route(path = "/module_storage_room/UseGoodsActivity")
class UseGoodsActivity : BaseActivity<UseGoodsViewModel>(), View.OnClickListener {

    /**
     * The adapter's data is the only record of the selected goods: it is passed to both picker
     * screens and submitted as-is by save and send.
     */
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter

    override fun createViewModule(): UseGoodsViewModel =
        ViewModelProvider(this).get(UseGoodsViewModel::class.java)

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_use_goods
    }

    override fun setTitle(): String {
        return "工单销料"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.goods_container).layoutManager =
            LinearLayoutManager(this@UseGoodsActivity)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this@UseGoodsActivity)
        findViewById<RecyclerView>(R.id.goods_container).adapter = selectedGoodsListAdapter
        findViewById<RecyclerView>(R.id.goods_container).isNestedScrollingEnabled = false
        // After a row is deleted, the visibility groups are recomputed so that removing the last
        // item brings back the empty-state buttons.
        selectedGoodsListAdapter.setDeleteListener {
            deleteListener()
        }
        // These flags make each row show its storage room, goods type and surplus amount.
        selectedGoodsListAdapter.setIsShowStorageRoom(true)
        selectedGoodsListAdapter.setIfNeedGoodsType(true)
        selectedGoodsListAdapter.setIfShowSurplusNum(true)

        findViewById<TextView>(R.id.scan_goods).setOnClickListener(this)
        findViewById<TextView>(R.id.selected_goods).setOnClickListener(this)
        findViewById<TextView>(R.id.selected_goods_two).setOnClickListener(this)
        findViewById<TextView>(R.id.scan_goods_two).setOnClickListener(this)
        findViewById<TextView>(R.id.bt_save).setOnClickListener(this)
        findViewById<TextView>(R.id.bt_send).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_warehouse).setOnClickListener(this)
    }

    override fun initData() {
        // projectId and docNo are read from the launching intent's extras and may be null if the
        // caller omitted them.
        mViewModel?.projectId = intent.extras?.getString("projectId")
        mViewModel?.docNo = intent.extras?.getString("docNo")
        observeScanGoods()
        observeIfResponseSucceed()
        observeFailureMessage()
        observeWarehouseList()
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this@UseGoodsActivity,
            Observer {
                dismissLoadingDialog()
            })
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this@UseGoodsActivity,
            Observer {
                dismissLoadingDialog()
                // The code is compared as a string, so any other value leaves the screen open with
                // only the loading dialog dismissed.
                if (it.code.equals("200")) {
                    // The response's data is overwritten with a fixed value before the object is
                    // posted on the default EventBus to other subscribers.
                    it.data = "50000"
                    EventBus.getDefault().post(it)
                    showSucceedView()
                }
            })
    }

    private fun observeWarehouseList() {
        mViewModel?.warehouseList?.observe(this@UseGoodsActivity, Observer {
            // Preselect the first warehouse when none is chosen yet
            if (mViewModel?.selectedWarehouse == null && it.size>0) {
                mViewModel?.selectedWarehouse = it.get(0)
                findViewById<TextView>(R.id.tv_warehouse).text = it.get(0).name
            }
        })
    }

    private fun deleteListener() {
        setDefaultButton()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scan_goods, R.id.scan_goods_two -> {
                val intent = Intent(this, ScanGoodsActivity::class.java)
                intent.putExtra("scanType", "3")
                // If no warehouse is selected, the elvis return exits onClick before the scanner
                // is launched, so scanning does nothing until a warehouse exists.
                intent.putExtra("warehouseId", (mViewModel?.selectedWarehouse ?: return).id.toString())
                intent.putExtra(
                    "selectedGoods",
                    selectedGoodsListAdapter.data as Serializable
                )
                // The current list goes along so the scanner can start from it, and its result
                // comes back in onActivityResult under request code 1.
                startActivityIfNeeded(intent, 1)
            }
            R.id.selected_goods, R.id.selected_goods_two -> {
                val intent = Intent(this, StorageRoomActivity::class.java)
                intent.putExtra(
                    "selectedGoods",
                    selectedGoodsListAdapter.data as Serializable
                )
                intent.putExtra("type", 3)
                // Unlike the scan path, this one opens even with no warehouse selected, passing a
                // null selectedWarehouse.
                intent.putExtra("selectedWarehouse", mViewModel?.selectedWarehouse)
                startActivityForResult(intent, 2)
            }
            // Both buttons submit the same list and the trimmed remark text, and the loading
            // dialog stays until one of the result observers fires.
            R.id.bt_save, R.id.bt_send -> {
                showLoadingDialog()
                mViewModel?.let {
                    it.useMaterials(
                        selectedGoodsListAdapter.data,
                        findViewById<EditText>(R.id.extra_info).text.toString().trim()
                    )
                }
            }
            R.id.tv_warehouse -> {
                // The picker opens only once warehouseList holds a value, which is why the later
                // non-null assertion on the same value holds.
                mViewModel?.warehouseList?.value ?: return
                var bottomProjectSelectedDialog = BottomProjectSelectedDialog(this,
                    mViewModel?.warehouseList?.value!!,mViewModel?.selectedWarehouse)
                bottomProjectSelectedDialog.show().setOnSureClickListener {
                    it ?: return@setOnSureClickListener
                    // Confirming the warehouse already selected (same id) leaves the goods and
                    // label untouched.
                    if (mViewModel?.selectedWarehouse != null && mViewModel?.selectedWarehouse!!.id == it.id) {
                        return@setOnSureClickListener
                    } else if (mViewModel?.selectedWarehouse == null){
                        mViewModel?.selectedWarehouse = it
                        findViewById<TextView>(R.id.tv_warehouse).text = it.name
                        setDefaultButton()
                    } else {
                        // Switching warehouse clears the goods chosen from the previous one
                        selectedGoodsListAdapter.setData(java.util.ArrayList<Goods>())
                        mViewModel?.selectedWarehouse = it
                        findViewById<TextView>(R.id.tv_warehouse).text = it.name
                        setDefaultButton()
                    }
                }
            }
        }
    }

    // Request 1 returns scanned goods, request 2 returns goods picked in the storage room
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only RESULT_OK is handled, so a cancelled scanner leaves the list unchanged, and a
            // result without goodsList is skipped by the let.
            1 -> when (resultCode) {
                RESULT_OK -> {
                    var goodsList =
                        data?.extras?.getSerializable("goodsList") as ArrayList<Goods>?
                    goodsList?.let {
                        selectedGoodsListAdapter.setData(goodsList)
                        setDefaultButton()
                    }
                }
            }
            2 -> when (resultCode) {
                RESULT_OK -> {
                    var goodsList =
                        data?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>
                    // The returned list replaces the adapter's data wholesale, so the picker's
                    // result is the full new selection, not a delta.
                    selectedGoodsListAdapter.setData(goodsList)
                    setDefaultButton()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun observeScanGoods() {
        mViewModel?.scanGoods?.observe(this@UseGoodsActivity, Observer {
            // Each pushed item gets quantity 1 and goes to the adapter with isRefresh = false,
            // unlike the result handlers, which pass whole lists.
            it.quantity = 1F
            selectedGoodsListAdapter.setData(
                goods = it,
                isRefresh = false
            )
            setDefaultButton()
        })
    }

    /**
     * Empty data shows only group_default_btn, and otherwise group_goods and group_bottom_button
     * are shown instead, so the submit buttons never appear with no goods.
     */
    private fun setDefaultButton() {
        if (selectedGoodsListAdapter.data.isEmpty()) {
            findViewById<Group>(R.id.group_default_btn).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_goods).visibility = View.GONE
            findViewById<Group>(R.id.group_bottom_button).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group_default_btn).visibility = View.GONE
            findViewById<Group>(R.id.group_goods).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_bottom_button).visibility = View.VISIBLE
        }
    }
}
