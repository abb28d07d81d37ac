/*
 * Builds an outbound stock sheet: goods arrive from a passed-in record, a scan screen, a
 * storage-room picker or a scan observed on the view model, and are then submitted with an
 * outbound type and a note. The adapter's data list is the single shared selection that every path
 * reads or updates, and setDefaultButton re-toggles the empty-state and list groups after each
 * change. initData relies on initView having created the adapter. LiveData observers on
 * OutboundGoodsViewModel reconcile stock counts, pick a default type and close the loading dialog
 * opened by save or send.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.setOnSingleClickListener
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.DataBean
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.view.adapter.EntryTypeListAdapter
import com.evlevia.module_storage_room.view.adapter.SelectedGoodsListAdapter
import com.evlevia.module_storage_room.viewModel.OutboundGoodsViewModel
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.ArrayList

/**
 * @Description 新增<出库>
 **/
@Route(path = "/module_storage_room/OutboundGoodsActivity")
class OutboundGoodsActivity : BaseActivity<OutboundGoodsViewModel>(), View.OnClickListener {

    /**
     * Created in initView; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter

    override fun createViewModule(): OutboundGoodsViewModel {
        return ViewModelProvider(this).get(OutboundGoodsViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_out_bound
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "新增出库"
    }

    /**
     * Wires the goods list and form controls; every click is routed through onClick.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.goods_container).layoutManager =
            LinearLayoutManager(this@OutboundGoodsActivity)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this@OutboundGoodsActivity)
        findViewById<RecyclerView>(R.id.goods_container).adapter =
            selectedGoodsListAdapter
        findViewById<RecyclerView>(R.id.goods_container).isNestedScrollingEnabled = false
        // Only the case where the last item was deleted is handled here; deleting with items left
        // changes no group visibility.
        selectedGoodsListAdapter.setDeleteListener {
            deleteListener()
        }

        selectedGoodsListAdapter.setIsShowStorageRoom(true)
        selectedGoodsListAdapter.setIfShowSurplusNum(true)
        setExtraMax()

        findViewById<View>(R.id.scan_goods).setOnSingleClickListener(this)
        findViewById<View>(R.id.selected_goods).setOnSingleClickListener(this)
        findViewById<View>(R.id.selected_goods_two).setOnSingleClickListener(this)
        findViewById<View>(R.id.scan_goods_two).setOnSingleClickListener(this)
        findViewById<View>(R.id.bt_save).setOnSingleClickListener(this)
        findViewById<View>(R.id.bt_send).setOnSingleClickListener(this)
        findViewById<View>(R.id.tv_type).setOnSingleClickListener(this)
    }

    /**
     * type 1 edits the passed record as-is; any other value, including no extras, keeps only its
     * goods as a template by dropping the record and clearing each goods id after setInit has read
     * it.
     */
    override fun initData() {
        val record = intent.extras?.getSerializable("record")
        val type = intent.extras?.getInt("type", 0)
        record?.let { mViewModel?.record = it as Records }

        mViewModel?.record?.detailList?.let {
            selectedGoodsListAdapter.setData(it)
            setDefaultButton()
            // Asks for current stock of these goods; the answer is reconciled in
            // observeWarehouseGoodsList.
            mViewModel?.getGoodWarehouseListData(mViewModel?.record!!.detailList)
        }

        type?.let {
            setInit(it)
        }

        // A null type also lands here, because null != 1, so a missing extra behaves like a copy
        // rather than an edit.
        if (type != 1) {
            mViewModel?.record = null
            for (goods in selectedGoodsListAdapter.data) {
                goods.id = null
            }
        }

        observeScanGoods()
        observeIfResponseSucceed()
        observeFailureMessage()
        observeWarehouseGoodsList()
        observeDataBeanList()
    }

    /**
     * Setting selectedDataBean from the record before the type list arrives stops
     * observeDataBeanList from replacing it with its default; the note is copied only when editing
     * (type 1).
     */
    private fun setInit(type: Int) {
        if (mViewModel?.record == null) {
            return
        }

        mViewModel?.selectedDataBean = DataBean(
            name = mViewModel?.record!!.typeName,
            value = mViewModel?.record!!.type.toString()
        )
        findViewById<TextView>(R.id.tv_type).text = mViewModel?.selectedDataBean!!.name

        if (type != 1) {
            return
        }

        mViewModel?.record!!.info?.let {
            findViewById<EditText>(R.id.extra_info).setText(it)
        }
    }

    /**
     * Caps the note at 200 characters, e.g. pasting 250 keeps the first 200 after trimming; the
     * setText call re-enters afterTextChanged, but the new length is at most 200 so the recursion
     * stops.
     */
    private fun setExtraMax() {
        findViewById<EditText>(R.id.extra_info).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.extra_info).length() > 200) {
                    findViewById<EditText>(R.id.extra_info).setText(
                        findViewById<EditText>(R.id.extra_info).text.toString()
                            .trim().take(200)
                    )
                }
            }
        })
    }

    /**
     * Chooses a default type only while none is selected; the loop does not break, so if several
     * entries have value "5" the last one wins, and if none does the type stays null and save/send
     * refuse to submit.
     */
    private fun observeDataBeanList() {
        mViewModel?.dataBeanList?.observe(this) {
            if (mViewModel?.selectedDataBean == null && it.size > 0) {
                for (data in it) {
                    if (data.value == "5") {
                        mViewModel?.selectedDataBean = data
                        findViewById<TextView>(R.id.tv_type).text = data.name
                    }
                }
            }
        }
    }

    /**
     * A failure only closes the loading dialog; the form is left unchanged so the user can retry.
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    /**
     * Only code "200" counts as success; the same response object is posted to EventBus with its
     * data replaced before the success view is shown, and any other code just closes the dialog.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this) {
            dismissLoadingDialog()
            if (it.code == "200") {
                it.data = "40000"
                EventBus.getDefault().post(it)
                showSucceedView()
            }
        }
    }

    /**
     * Called by the adapter after a delete.
     */
    fun deleteListener() {
        if (selectedGoodsListAdapter.data.isEmpty()) {
            findViewById<Group>(R.id.group_default_btn).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_goods).visibility = View.GONE
            findViewById<Group>(R.id.group_bottom_button).visibility = View.GONE
        }
    }

    /**
     * Both target screens receive the current selection so they can show it; the request codes 1
     * and 2 tell onActivityResult which extra holds the returned list.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scan_goods, R.id.scan_goods_two -> {
                val intent = Intent(this@OutboundGoodsActivity, ScanGoodsActivity::class.java)
                intent.putExtra("scanType", "2")
                intent.putExtra("selectedGoods", selectedGoodsListAdapter.data as Serializable)
                startActivityIfNeeded(intent, 1)
            }

            R.id.selected_goods, R.id.selected_goods_two -> {
                val intent = Intent(this@OutboundGoodsActivity, StorageRoomActivity::class.java)
                intent.putExtra("selectedGoods", selectedGoodsListAdapter.data as Serializable)
                intent.putExtra("type", 4)
                startActivityForResult(intent, 2)
            }

            R.id.bt_save -> {
                save()
            }

            R.id.bt_send -> {
                send()
            }

            R.id.tv_type -> {
                showTypeSelectedDialog()
            }
        }
    }

    /**
     * Identical checks to save; only opeType 2 differs in the request.
     */
    private fun send() {
        if (selectedGoodsListAdapter.data.size == 0) {
            snackBar("请选择商品")
            return
        }

        if (mViewModel?.selectedDataBean == null) {
            snackBar("请选择出库类型")
            return
        }

        val data = selectedGoodsListAdapter.data
        if (data.size > 0) {
            // The first invalid item stops the whole submit: quantity 0, or e.g. quantity 3 with
            // currentQuantity 2, shows a toast naming its brand.
            for (goods in data) {
                if (goods.quantity == 0f) {
                    ToastUtils.show("${goods.brand}选择数量不能为空或0")
                    return
                } else if (goods.currentQuantity < goods.quantity) {
                    ToastUtils.show("${goods.brand}选择数量不能大于剩余值")
                    return
                }
            }
        }

        showLoadingDialog()
        mViewModel?.saveLeaveStockSheet(
            dataList = selectedGoodsListAdapter.data,
            info = findViewById<EditText>(R.id.extra_info).text.toString().trim(),
            opeType = 2
        )
    }

    /**
     * Checks, in order, that goods exist, a type is chosen and each quantity is non-zero and
     * within stock, then submits with opeType 1.
     */
    private fun save() {
        if (selectedGoodsListAdapter.data.size == 0) {
            snackBar("请选择商品")
            return
        }

        if (mViewModel?.selectedDataBean == null) {
            snackBar("请选择出库类型")
            return
        }

        val data = selectedGoodsListAdapter.data
        if (data.size > 0) {
            for (goods in data) {
                if (goods.quantity == 0f) {
                    ToastUtils.show("${goods.brand}选择数量不能为空或0")
                    return
                } else if (goods.currentQuantity < goods.quantity) {
                    ToastUtils.show("${goods.brand}选择数量不能大于剩余值")
                    return
                }
            }
        }

        showLoadingDialog()
        mViewModel?.saveLeaveStockSheet(
            dataList = selectedGoodsListAdapter.data,
            info = findViewById<EditText>(R.id.extra_info).text.toString().trim(),
            opeType = 1
        )
    }

    /**
     * Results are applied only on RESULT_OK; a cancelled scan or picker leaves the current
     * selection untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                val goodsList = data?.extras?.getSerializable("goodsList")?.let {
                    (it as ArrayList<Goods>)
                }
                goodsList?.let {
                    selectedGoodsListAdapter.setData(it)
                    setDefaultButton()
                }
            } else if (requestCode == 2) {
                val goodsList = data?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>
                selectedGoodsListAdapter.setData(goodsList)
                setDefaultButton()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Refreshes stock for selected goods; contains and indexOf depend on how Goods defines
     * equality, and selected items absent from newData keep their old currentQuantity.
     */
    private fun observeWarehouseGoodsList() {
        mViewModel?.warehouseGoodsList?.observe(this) { newData ->
            if (selectedGoodsListAdapter.data.size == 0) {
                return@observe
            }

            val oldData = selectedGoodsListAdapter.data
            val nonExistentItems = ArrayList<Goods>()

            oldData.forEach {
                if (newData.contains(it)) {
                    val onLineGoods = newData[newData.indexOf(it)]
                    it.currentQuantity = onLineGoods.currentQuantity

                    // Flags items now out of stock or over-selected, e.g. quantity 5 against fresh
                    // stock 3.
                    if (it.currentQuantity == 0f || it.quantity > it.currentQuantity) {
                        nonExistentItems.add(it)
                    }
                }
            }


            val type = intent.extras?.getInt("type", 0)
            // When editing (type 1) flagged items stay in the list with their new stock shown;
            // otherwise they are removed and the user is told.
            if (type == 1) {
                selectedGoodsListAdapter.notifyDataSetChanged()
            } else {
                selectedGoodsListAdapter.removeData(nonExistentItems)
                if (nonExistentItems.size > 0) {
                    snackBar("部分商品没有库存已删除")
                }
            }

            setDefaultButton()
        }
    }

    /**
     * Each scanned item starts at quantity 1 before it is handed to the adapter.
     */
    private fun observeScanGoods() {
        mViewModel?.scanGoods?.observe(this@OutboundGoodsActivity) {
            it.quantity = 1f
            selectedGoodsListAdapter.setData(goods = it)
            setDefaultButton()
        }
    }

    /**
     * Exactly one of the empty-state button group or the goods list plus bottom buttons is
     * visible, chosen by whether the selection is empty.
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

    /**
     * Builds a new bottom dialog on each tap from the current dataBeanList value; if that list has
     * not loaded yet the dialog opens empty.
     */
    private fun showTypeSelectedDialog() {
        val view = View.inflate(this, R.layout.dialog_storage_room_entry_type, null)
        val dialog = Dialog(this, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        var layoutParams: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            layoutParams = dialogWindow.attributes
        }
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        dialogWindow?.attributes = layoutParams

        val container = view.findViewById<RecyclerView>(R.id.container)
        view.findViewById<TextView>(R.id.title).text = "请选择出库类型"
        container.layoutManager = LinearLayoutManager(this)
        val dataSelectedAdapter = EntryTypeListAdapter(this)
        container.adapter = dataSelectedAdapter
        mViewModel?.dataBeanList?.value?.let { dataSelectedAdapter.setData(it) }
        // Picking an entry sets both the view-model selection and the label, so save and send see
        // the new type immediately.
        dataSelectedAdapter.setOnDataSelectedListener {
            mViewModel?.selectedDataBean = it
            findViewById<TextView>(R.id.tv_type).text = it.name
            dialog.cancel()
        }

        view.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
    }
}
