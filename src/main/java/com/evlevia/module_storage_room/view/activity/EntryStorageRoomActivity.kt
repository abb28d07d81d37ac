/*
 * Builds a stock-entry request: the user gathers goods by scanning or manual selection, gives each
 * a warehouse, picks an entry type, adds an optional note, and then saves or submits the request
 * through the view model. Goods from the child screens come back through onActivityResult and go
 * into the adapter, whose data is the one list that is checked, sent and handed to those screens.
 * View-model LiveData drives the rest: observers registered in initData show the warehouse picker,
 * set a default entry type, hide the loading dialog and react to a successful response. initData
 * relies on the adapter that initView creates.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.setOnSingleClickListener
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.DataBean
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.EntryTypeListAdapter
import com.evlevia.module_storage_room.view.adapter.SelectedGoodsListAdapter
import com.evlevia.module_storage_room.view.dialog.BottomProjectSelectedDialog
import com.evlevia.module_storage_room.viewModel.EntryStorageRoomViewModel
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_module_storage_room_entry_goods.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/module_storage_room/EntryStorageRoomActivity")
class EntryStorageRoomActivity : BaseActivity<EntryStorageRoomViewModel>(), View.OnClickListener {
    /**
     * Lateinit: any use before initView assigns it throws UninitializedPropertyAccessException, so
     * the methods that read it depend on initView having run.
     */
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter
    override fun getLayoutId() = R.layout.activity_module_storage_room_entry_goods

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true

    override fun setTitle() = "入库申请"

    override fun createViewModule(): EntryStorageRoomViewModel =
        ViewModelProvider(this).get(EntryStorageRoomViewModel::class.java)

    override fun initView() {
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        // After a deletion the adapter calls deleteListener, which switches back to the
        // empty-state buttons once the last item is gone.
        selectedGoodsListAdapter.setDeleteListener(::deleteListener)
        selectedGoodsListAdapter.setOnStorageSelectedListener(::onStorageSelectedListener)
        selectedGoodsListAdapter.setStorageRoomType(2)
        selectedGoodsListAdapter.setIsShowSelectedStorageRoom(true)
        // Installs the 200-character limit on the note field before any prefilled text is written
        // into it.
        setExtraMax()
        scan_goods.setOnSingleClickListener(this)
        selected_goods.setOnSingleClickListener(this)
        selected_goods_two.setOnSingleClickListener(this)
        scan_goods_two.setOnSingleClickListener(this)
        bt_save.setOnSingleClickListener(this)
        bt_send.setOnSingleClickListener(this)
        add_goods_brand.setOnSingleClickListener(this)
        add_goods_brand_two.setOnSingleClickListener(this)
        tv_type.setOnSingleClickListener(this)
    }

    override fun initData() {
        val record: Serializable? = intent.extras?.getSerializable("record")
        // getInt falls back to 0 when the key is absent, so status is null only when the intent
        // has no extras at all.
        val status: Int? = intent.extras?.getInt("type", 0)
        // A "record" extra must be a Records instance, or this cast throws.
        if (record != null) mViewModel?.record = record as Records
        if (mViewModel?.record != null && mViewModel?.record!!.detailList != null) {
            selectedGoodsListAdapter.setData(mViewModel?.record!!.detailList)
            setDefaultButton()
        }
        if (status != null) {
            setInit(status)
        }
        // For any status other than 1, the record's goods stay in the list but the record is
        // dropped and every item's id is cleared. For example, status 0 copies the record's goods
        // into a request with no record attached.
        if (status == null || status != 1) {
            mViewModel?.record = null
            for (goods in selectedGoodsListAdapter.data) {
                goods.id = null
            }
        }
        observeScanGoods()
        observeIfResponseSucceed()
        observeWarehouseList()
        observeFailureMessage()
        observeDataBeanList()
    }

    /**
     * 根据已有记录回填入库类型和备注
     */
    private fun setInit(status: Int) {
        // Without a record there is nothing to prefill, and the entry type is left for
        // observeDataBeanList to default.
        if (mViewModel?.record == null) return
        // The record's type is turned into a string with toString, which yields "null" when the
        // type is null.
        mViewModel?.selectedDataBean = DataBean(
            null, null, null, mViewModel?.record?.typeName,
            mViewModel?.record?.type.toString(), null, null
        )
        tv_type.text = mViewModel?.selectedDataBean!!.name
        // Only status 1 also restores the record's note; other statuses keep just the entry type.
        when (status) {
            1 -> {
                val info = mViewModel?.record!!.info
                if (info != null) {
                    extra_info.setText(info)
                }
            }
        }
    }

    /**
     * 设置备注信息限制最大字符
     */
    private fun setExtraMax() {
        extra_info.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Trimming happens before truncating, so leading spaces are dropped too. For
                // example, 205 characters become the first 200 of the trimmed text. The setText
                // call fires this watcher again, but the length is then at most 200, so it does
                // not loop.
                if (extra_info.length() > 200) {
                    extra_info.setText(
                        extra_info.text.toString().trim().take(200)
                    )
                }
            }
        })
    }

    /**失败回调*/
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, {
            dismissLoadingDialog()
        })
    }

    private fun observeDataBeanList() {
        mViewModel?.dataBeanList?.observe(this, {
            // The first type is used only when none is chosen yet, so a type restored by setInit
            // or picked by the user is not overwritten.
            if (mViewModel?.selectedDataBean == null && it.size > 0) {
                mViewModel?.selectedDataBean = it[0]
                tv_type.text = it[0].name
            }
        })
    }

    private fun observeWarehouseList() {
        mViewModel?.warehouseList?.observe(this, {
            dismissLoadingDialog()
            // The picker preselects the current item's warehouse. On confirm, the choice is
            // written into the goods passed to onStorageSelectedListener, and the adapter is
            // redrawn to show it.
            BottomProjectSelectedDialog(
                this, mViewModel?.warehouseList?.value!!,
                Warehouse(
                    mViewModel?.currentGoods?.warehouseId,
                    name = mViewModel?.currentGoods?.warehouseName
                )
            ).show().setOnSureClickListener { warehouse ->
                if (warehouse != null) {
                    // A chosen warehouse with a null id throws here.
                    mViewModel?.currentGoods?.warehouseId = warehouse.id!!
                    mViewModel?.currentGoods?.warehouseName = "${warehouse.name}"
                    selectedGoodsListAdapter.refreshData()
                }
            }
        })
    }

    /**执行回调*/
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            // Only code "200" counts as success. The response gets a fixed data value before it is
            // posted to EventBus subscribers, and then the success view is shown.
            if (it.code == "200") {
                it.data = "40000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        })
    }

    private fun observeScanGoods() {
        mViewModel?.scanGoods?.observe(this, {
            // Every scanned item starts with quantity 1 before it reaches the adapter.
            it.quantity = 1f
            selectedGoodsListAdapter.setData(null, it, false)
            setDefaultButton()
        })
    }

    private fun deleteListener() {
        // Nothing happens while items remain, because the goods groups are already visible.
        if (selectedGoodsListAdapter.data.isEmpty()) {
            group_default_btn.visibility = View.VISIBLE
            group_goods.visibility = View.GONE
            group_bottom_button.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scan_goods, R.id.scan_goods_two -> {
                // Request code 1 routes the result to the scan branch of onActivityResult. The
                // current list is sent along with the request.
                ARouter.getInstance()
                    .build("/module_storage_room/ScanGoodsActivity")
                    .withString("scanType", "1")
                    .withSerializable("selectedGoods", selectedGoodsListAdapter.data as Serializable)
                    .navigation(this, 1)
            }
            R.id.selected_goods, R.id.selected_goods_two -> {
                // Request code 2 routes the result to the manual-selection branch of
                // onActivityResult.
                val intent = Intent(this, StorageRoomActivity::class.java)
                intent.putExtra("selectedGoods", selectedGoodsListAdapter.data as Serializable)
                intent.putExtra("type", 2)
                startActivityForResult(intent, 2)
            }
            R.id.bt_save -> {
                save()
            }
            R.id.bt_send -> {
                send()
            }
            R.id.tv_type -> showTypeSelectedDialog()

            R.id.add_goods_brand,R.id.add_goods_brand_two -> {
                startActivity(Intent(this,NewGoodsActivity::class.java))
            }
        }
    }

    /**
     * send and save run the same checks in the same order: empty list, missing type, then for each
     * item a missing warehouse name or a quantity of exactly 0f. They stop at the first failure.
     * The only difference is the last argument, 2 here and 1 in save.
     */
    private fun send() {
        if (selectedGoodsListAdapter.data.size == 0) {
            snackBar("请选择商品")
            return
        }
        if (mViewModel?.selectedDataBean == null) {
            snackBar("请选择入库类型")
            return
        }
        for (goods in selectedGoodsListAdapter.data) {
            if (goods.warehouseName == null) {
                snackBar("您有商品没有选择仓库")
                return
            }
            // Only exactly 0f is rejected here; negative quantities pass this check.
            if (goods.quantity == 0f) {
                ToastUtils.show("${goods.brand}选择数量不能为空或0")
                return
            }
        }
        showLoadingDialog()
        mViewModel?.saveEnterStockSheet(
            selectedGoodsListAdapter.data,
            extra_info.text.toString().trim(), 2
        )
    }

    private fun save() {
        if (selectedGoodsListAdapter.data.size == 0) {
            snackBar("请选择商品")
            return
        }
        if (mViewModel?.selectedDataBean == null) {
            snackBar("请选择入库类型")
            return
        }
        for (goods in selectedGoodsListAdapter.data) {
            if (goods.warehouseName == null) {
                snackBar("您有商品没有选择仓库")
                return
            }
            if (goods.quantity == 0f) {
                ToastUtils.show("${goods.brand}选择数量不能为空或0")
                return
            }
        }
        showLoadingDialog()
        mViewModel?.saveEnterStockSheet(
            selectedGoodsListAdapter.data,
            extra_info.text.toString().trim(), 1
        )
    }

    /**选择入库类型*/
    private fun showTypeSelectedDialog() {
        // The dialog is anchored bottom-right and is as wide as the screen.
        val view = View.inflate(this, R.layout.dialog_storage_room_entry_type, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val window = dialog.window
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        window?.attributes = params
        val container = view.findViewById<RecyclerView>(R.id.container)
        container.layoutManager = LinearLayoutManager(this)
        val adapter = EntryTypeListAdapter(this)
        container.adapter = adapter
        // If the type list has not loaded yet, the dialog opens with an empty list.
        mViewModel?.dataBeanList?.value?.let {
            adapter.setData(it)
        }
        // Picking a type stores it in the view model, shows its name and closes the dialog.
        adapter.setOnDataSelectedListener {
            mViewModel?.selectedDataBean = it
            tv_type.text = it.name
            dialog.cancel()
        }
        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The else-if binds to the inner if, so both branches run only when resultCode is
        // RESULT_OK; any other result leaves the list unchanged.
        if (resultCode == RESULT_OK) if (requestCode == 1) {
            //扫描的商品
            val goodsList = data?.extras?.getSerializable("goodsList")
            if (goodsList != null) {
                (goodsList as ArrayList<Goods>).forEach {
                    // Items without a warehouse get the view model's default warehouse, if one is
                    // set. A default with a null id throws at the !! below.
                    if (it.warehouseName == null && mViewModel?.defaultWarehouse != null) {
                        it.warehouseName = "${mViewModel?.defaultWarehouse?.name}"
                        it.warehouseId = mViewModel?.defaultWarehouse?.id!!
                    }
                }
                selectedGoodsListAdapter.setData(goodsList)
                setDefaultButton()
            }
        } else if (requestCode == 2) {
            //手动选择后回调
            val goodsList = data?.extras?.getSerializable("selectedGoods")
            (goodsList as ArrayList<Goods>).forEach {
                // Same defaulting as the scan branch. Unlike that branch, there is no null check
                // before the cast above.
                if (it.warehouseName == null && mViewModel?.defaultWarehouse != null) {
                    it.warehouseName = "${mViewModel?.defaultWarehouse?.name}"
                    it.warehouseId = mViewModel?.defaultWarehouse?.id!!
                }
            }
            selectedGoodsListAdapter.setData(goodsList)
            setDefaultButton()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * With an empty list only the default buttons show; otherwise the goods list and the save and
     * send buttons show instead.
     */
    private fun setDefaultButton() {
        if (selectedGoodsListAdapter.data.isEmpty()) {
            group_default_btn.visibility = View.VISIBLE
            group_goods.visibility = View.GONE
            group_bottom_button.visibility = View.GONE
        } else {
            group_default_btn.visibility = View.GONE
            group_goods.visibility = View.VISIBLE
            group_bottom_button.visibility = View.VISIBLE
        }
    }

    private fun onStorageSelectedListener(goods: Goods) {
        // The loading dialog is closed by the warehouseList observer when the list arrives, or by
        // the failure observer if the request fails.
        showLoadingDialog()
        // The goods is stored before the request so that the picker's callback knows which item to
        // update.
        mViewModel?.currentGoods = goods
        mViewModel?.getWarehouseList(goods.goodInfoId)
    }
}
