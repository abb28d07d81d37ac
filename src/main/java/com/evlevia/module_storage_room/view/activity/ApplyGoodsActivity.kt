/*
 * Builds and submits a goods requisition against one warehouse, optionally pre-filled from a saved
 * record passed in the intent. initData reads the "record", "type" and "actionType" extras.
 * setInit fixes the action type, then setDefaultData copies the record's items, warehouse and type
 * into the view model and the screen and asks the view model to load stock. Goods reach the
 * selected-goods adapter from the scan screen (request 1), the storage-room picker (request 2) or
 * the scanGoods LiveData, and each change is followed by setDefaultButton. Save and send check
 * every item's quantity before calling the view model, and a "200" response is posted on EventBus.
 */
package com.evlevia.module_storage_room.view.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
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
import com.evlevia.module_storage_room.viewModel.ApplyGoodsViewModel
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_module_storage_room_apply_goods.*
import org.greenrobot.eventbus.EventBus

/**
 * Description :领料和退料页面
 */
class ApplyGoodsActivity : BaseActivity<ApplyGoodsViewModel>(), View.OnClickListener {
    /**
     * Holds the selected goods, the one list used for validation, submission and the extras passed
     * to the picker screens; initData and the observers read its data, so it must already be built
     * in initView.
     */
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter

    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_apply_goods

    override fun initView() {
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter =
            SelectedGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        selectedGoodsListAdapter.setDeleteListener { deleteListener() }
        selectedGoodsListAdapter.setIsShowStorageRoom(true)
        selectedGoodsListAdapter.setIfShowSurplusNum(true)

        // Attaches the 200-character cap on the extra info field before any text is restored into
        // it.
        setExtraMax()
        info_str.text = "领料类型"
        tv_type_str.text = "领料类型"
        tv_type.text =  "领料"
        tv_warehouse_str.text = "领料仓库"

       scan_goods.setOnSingleClickListener(this)
       selected_goods.setOnSingleClickListener(this)
        selected_goods_two.setOnSingleClickListener(this)
        scan_goods_two.setOnSingleClickListener(this)
       bt_save.setOnSingleClickListener(this)
       bt_send.setOnSingleClickListener(this)
        tv_warehouse.setOnSingleClickListener(this)
        tv_type.setOnSingleClickListener(this)
    }

    override fun initData() {
        // type is null only when the intent has no extras; with extras but no "type" key, getInt
        // gives 0.
        val serializable = intent.extras?.getSerializable("record")
        val type = intent.extras?.getInt("type", 0)

        if (serializable != null) {
            mViewModel?.record = serializable as Records
        }

        // Runs before setDefaultData so that a record's own type overrides the "actionType" extra.
        setInit()

        if(type!=null){
            setDefaultData(type)
        }
        // Only type 1 keeps the record and the ids of its items; any other type, or missing
        // extras, drops the record and nulls every loaded item's id, while keeping the items and
        // warehouse already copied from it.
        if (type == null || type != 1) {
            mViewModel?.record = null
            selectedGoodsListAdapter.data.forEach { it.id = null }
        }
        // Observers are registered after setDefaultData may have started loads; LiveData hands the
        // latest value to a new observer, so those results still arrive.
        observeScanGoods()
        observeIfResponseSucceed()
        observeFailureMessage()
        observeWarehouseGoodsList()
        observeWarehouseList()
    }

    /**
     * Does nothing without a record; otherwise the record decides the items, warehouse, type and,
     * for type 1 only, the extra info.
     */
    private fun setDefaultData(type: Int) {
        if (mViewModel?.record == null) {
            return
        }
        val record = mViewModel?.record!!
        if (record.detailList != null) {
            selectedGoodsListAdapter.setData(record.detailList)
            setDefaultButton()
        }
        // The record's warehouseId is converted with toInt and paired with its name to rebuild the
        // selected warehouse.
        mViewModel?.selectedWarehouse =
                Warehouse(
                    id = record.warehouseId.toInt(),
                    name = record.warehouseName
                )
        tv_warehouse.text = mViewModel?.selectedWarehouse!!.name

        mViewModel?.selectedDataBean = DataBean(
            id = record.type,
            name = record.typeName,
        )
        mViewModel?.actionType = record.type
        tv_type.text = mViewModel?.selectedDataBean!!.name
        // Action types 1 and 4 leave the type field selectable and load the warehouse's goods
        // through getGoodWarehouseListData; every other type locks the field and loads through
        // getUsePage, both from the record's detail list.
        val isFirstType = mViewModel?.actionType == 1
        val isFourth = if (isFirstType) false else mViewModel?.actionType == 4
        if (isFirstType || isFourth) {
            tv_type.isClickable = true
            tv_type.isFocusable = true
            mViewModel?.getGoodWarehouseListData(record.detailList)
        } else {
            tv_type.isClickable = false
            tv_type.isFocusable = false
            mViewModel?.getUsePage(record.detailList)
        }
        if (type == 1) {
            mViewModel?.record!!.info?.let {
                extra_info.setText(it)
            }
        }
    }

    private fun setInit() {
        mViewModel?.apply {
            // Defaults to 1 when the extra is absent, and the same value indexes
            // actionTypeNameList for the displayed name.
            actionType = intent.extras?.getInt("actionType", 1) ?: 1
            selectedDataBean = DataBean(
                id = mViewModel?.actionType,
                name = mViewModel?.actionTypeNameList?.get(mViewModel?.actionType!!),
            )
        }
        tv_type.text = mViewModel?.actionTypeNameList?.get(mViewModel?.actionType!!) ?: ""
        val isFirstType = mViewModel?.actionType == 1
        val isFourth = if (isFirstType) false else mViewModel?.actionType == 4
        // Same 1-or-4 rule as setDefaultData: only those action types let the user open the type
        // dialog.
        if (isFirstType || isFourth) {
            tv_type.isClickable = true
            tv_type.isFocusable = true
        } else {
            tv_type.isClickable = false
            tv_type.isFocusable = false
        }
    }

    private fun observeFailureMessage() {
        // A failure only closes the loading dialog; no message is shown here.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    private fun setExtraMax() {
        extra_info.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Cuts the text back to 200 characters after trimming; the setText call fires this
            // listener again, but the length is then at most 200, so it stops there.
            override fun afterTextChanged(s: Editable?) {
                if (extra_info.length() > 200) {
                    extra_info.setText(extra_info!!.text.toString().trim().take(200))
                }
            }
        })
    }

    private fun observeWarehouseList() {
        mViewModel?.warehouseList?.observe(this,
            Observer {
                // Picks the first warehouse only when none is chosen yet, so a warehouse taken
                // from a record or picked by the user is never overwritten.
                if (mViewModel?.selectedWarehouse == null && it.size > 0) {
                    mViewModel?.selectedWarehouse = it[0]
                    tv_warehouse.text = it[0].name
                }
            })
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            // Only a "200" code counts as success: the response's data is set to "40000", it is
            // posted on EventBus, and the success view is shown.
            if (it.code.equals("200")) {
                it.data = "40000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        })
    }

    private fun observeWarehouseGoodsList() {
        mViewModel?.warehouseGoodsList?.observe(this, Observer {
            // With no goods selected there is nothing to compare against the new stock list.
            if (selectedGoodsListAdapter.data.size == 0) return@Observer
            //判断已添加的物品在新的仓库有没有库存，没有要删掉
            val list = selectedGoodsListAdapter.data
            val deleteList = ArrayList<Goods>()
            // Matching uses contains and indexOf, so it depends on Goods equality; a matched item
            // takes the warehouse's currentQuantity and is flagged when stock is 0 or below the
            // chosen quantity (quantity 5 against stock 3 is flagged), while unmatched items are
            // left alone.
            list.forEach { goods ->
                if (it.contains(goods)) {
                    goods.currentQuantity = it[it.indexOf(goods)].currentQuantity
                    if (goods.currentQuantity == 0f || goods.quantity > goods.currentQuantity) {
                        deleteList.add(goods)
                    }
                }
            }
            val type = intent.extras?.getInt("type", 0)

            // Type 1 keeps every item, including flagged ones, and only redraws with the refreshed
            // stock; other types remove the flagged items and warn if any were removed.
            if (type != null && type == 1) {
                //刷新列表
                selectedGoodsListAdapter.notifyDataSetChanged()
            } else {
                selectedGoodsListAdapter.removeData(deleteList)
                if (deleteList.size > 0) {
                    snackBar("部分商品没有库存已删除")
                }
            }

            setDefaultButton()
        })
    }

    /**
     * Called by the adapter after an item is deleted, so the view groups switch back to the empty
     * state when the last item goes.
     */
    fun deleteListener() {
        setDefaultButton()
    }

    override fun createViewModule(): ApplyGoodsViewModel {
        return ViewModelProvider(this).get(ApplyGoodsViewModel::class.java)
    }

    override fun setTitle(): String? = "领料退料"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    override fun onClick(p0: View?) {
        when (p0?.id) {
            // Both scan buttons need a chosen warehouse; the scan screen gets scan type "3", the
            // warehouse id and the current selection, and its result comes back on request code 1.
            R.id.scan_goods, R.id.scan_goods_two ->
                if (mViewModel?.selectedWarehouse == null) {
                    snackBar("请选先择仓库")
                } else {
                    ARouter.getInstance().build("/module_storage_room/ScanGoodsActivity")
                        .withString("scanType", "3").withString(
                            "warehouseId",
                            mViewModel?.selectedWarehouse!!.id.toString()
                        )
                        .withSerializable("selectedGoods", selectedGoodsListAdapter.data as Serializable)
                        .navigation(this, 1)
                }
            R.id.selected_goods, R.id.selected_goods_two ->
                if (mViewModel?.selectedWarehouse == null) {
                    snackBar("请选先择仓库")
                } else {
                    // Action types 1 and 4 open the storage-room picker with type 1, all others
                    // with type 3; the result returns on request code 2.
                    var type = 1
                    if (mViewModel?.selectedDataBean?.id == 1 || mViewModel?.selectedDataBean?.id == 4) {
                        type = 1
                    } else {
                        type = 3
                    }
                    val intent = Intent(this, StorageRoomActivity::class.java)
                    intent.putExtra("selectedGoods", selectedGoodsListAdapter.data as Serializable)
                    intent.putExtra("selectedWarehouse", mViewModel?.selectedWarehouse as Parcelable?)
                    intent.putExtra("type", type)
                    startActivityForResult(intent, 2)
                }
            R.id.bt_save -> {
                val list = selectedGoodsListAdapter.data
                list?.run {
                    // The return leaves onClick entirely, so the first bad item blocks saving:
                    // quantity 0 fails, and quantity 4 against stock 2 fails.
                    this.forEach {
                        if(it.quantity==0f){
                            ToastUtils.show("${it.brand}选择数量不能为空或0")
                            return
                        }else  if(it!!.currentQuantity<it!!.quantity){
                            ToastUtils.show("${it.brand}选择数量不能大于剩余值")
                            return
                        }
                    }
                }
                // Save has no empty-list check, so an empty selection is still sent to
                // applySaveTemp.
                showLoadingDialog()
                mViewModel?.applySaveTemp(
                    selectedGoodsListAdapter.data, extra_info.text.toString().trim()
                )
            }
            R.id.bt_send -> {
                val list = selectedGoodsListAdapter.data
                list?.run {
                    this.forEach {
                        if(it.quantity==0f){
                            ToastUtils.show("${it.brand}选择数量为不可为0")
                            return
                        }else  if(it!!.currentQuantity<it!!.quantity){
                            ToastUtils.show("${it.brand}选择数量不能大于剩余值")
                            return
                        }
                    }
                }
                // Send, unlike save, also refuses an empty selection and resets the view groups
                // before warning.
                val data = selectedGoodsListAdapter.data

                if (data == null || data.isEmpty()) {
                    setDefaultButton()
                    Toast.makeText(this@ApplyGoodsActivity, "数量为不可为0", Toast.LENGTH_LONG).show()
                    return
                }
                showLoadingDialog()
                mViewModel?.applyGoodsSubmit(
                    selectedGoodsListAdapter.data, extra_info.text.toString().trim()
                )
            }
            R.id.tv_type -> {
                showTypeSelectedDialog()
            }
            R.id.tv_warehouse -> {
                // The picker opens only once the warehouse list has loaded.
                mViewModel?.warehouseList?.value?.let {
                        BottomProjectSelectedDialog(this, it, mViewModel?.selectedWarehouse)
                            .show().setOnSureClickListener { warehouse ->
                                warehouse?.run {
                                    // Choosing the same warehouse again changes nothing.
                                    if (mViewModel?.selectedWarehouse != null && mViewModel?.selectedWarehouse!!.id == warehouse.id) return@setOnSureClickListener
                                    if (mViewModel?.selectedWarehouse == null) {
                                        mViewModel?.selectedWarehouse = warehouse
                                        tv_warehouse.text = warehouse.name
                                        setDefaultButton()
                                    } else {
                                        // Switching away from an already chosen warehouse clears
                                        // all selected goods; a first choice keeps them.
                                        selectedGoodsListAdapter.setData(ArrayList())
                                        mViewModel?.selectedWarehouse = warehouse
                                        tv_warehouse.text = warehouse.name
                                        setDefaultButton()
                                    }
                                }
                            }
                }
            }
        }
    }

    /**
     * 获取选中的商品列表
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored; each request code replaces the whole selection
        // with the returned list.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            1 -> {
                @Suppress("UNCHECKED_CAST") val goodsList =
                    data?.extras?.getSerializable("goodsList") as ArrayList<Goods>?
                goodsList?.let {
                    selectedGoodsListAdapter.setData(it)
                    setDefaultButton()
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST") val goodsModelList =
                    data?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>
                selectedGoodsListAdapter.setData(goodsModelList)
                setDefaultButton()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 扫码把商品转化为选中的商品
     */
    private fun observeScanGoods() {
        mViewModel?.scanGoods?.observe(this, Observer {
            // Every scanned item starts with quantity 1 before it is passed to the adapter.
            it.quantity = 1f
            selectedGoodsListAdapter.setData(null, it)
            setDefaultButton()
        })

    }

    /**
     * An empty selection shows only the default buttons; any goods show the list and the save and
     * send buttons instead.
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

    /**
     * 显示进入类型弹窗
     */
    private fun showTypeSelectedDialog() {
        // Builds a bottom-anchored, full-width dialog that can be dismissed by touching outside or
        // by the cancel icon.
        val view = View.inflate(this, R.layout.dialog_storage_room_entry_type, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)

        val window = dialog.window
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        window?.attributes = lp
        val container = view.findViewById<RecyclerView>(R.id.container)
        view.findViewById<TextView>(R.id.title).text = "请选择领料类型"


        container.layoutManager = LinearLayoutManager(this)
        val adapter =
            EntryTypeListAdapter(this)
        container.adapter = adapter

        // Lists the view model's usedDataList, if present; choosing an entry updates
        // selectedDataBean and the shown type, then closes the dialog.
        mViewModel?.usedDataList?.let { adapter.setData(it) }

        adapter.setOnDataSelectedListener {
            mViewModel?.selectedDataBean = it
            tv_type.text = it.name
            dialog.cancel()
        }

        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { dialog.cancel() }

        dialog.show()
    }

}
