/*
 * Provides a filter screen for outbound records, with goods types and warehouses in three-column
 * grids and start and end time fields, and returns the chosen filters. initView builds the
 * adapters and reads earlier choices from the launching intent into types and stores. The initData
 * observers then fill the grids and pre-check entries whose ids match those choices. The selection
 * lives in the check flags on the GoodsType objects in typeList and the Warehouse objects in
 * storehouseLive's value; taps, the store picker result, reset and confirm all read or write these
 * flags. Confirm returns the filters as result 292 extras and also posts them in a
 * RecordRefreshEvent.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.GoodsType
import com.evlevia.module_storage_room.bean.RecordRefreshEvent
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.FilterDataAdapter
import com.evlevia.module_storage_room.view.adapter.FilterTypeAdapter
import com.evlevia.module_storage_room.viewModel.OutboundFilterDataModel
import org.greenrobot.eventbus.EventBus

class OutboundFilterDataActivity : BaseActivity<OutboundFilterDataModel>() {

    var typeAdapter: FilterTypeAdapter? = null
    var storeAdapter: FilterDataAdapter? = null


    override fun getLayoutId(): Int = R.layout.activity_module_storage_room_filterdata

    /**
     * Goods types chosen on an earlier visit, read from the "goods_type" extra; they are only used
     * to pre-check typeList entries with the same id.
     */
    private var types: ArrayList<GoodsType>? = null

    /**
     * Warehouses chosen on an earlier visit, read from the "goods_store" extra; they are only used
     * to pre-check storehouseLive entries with the same id.
     */
    private var stores: ArrayList<Warehouse>? = null

    override fun initView() {
        storeAdapter = FilterDataAdapter()
        typeAdapter = FilterTypeAdapter()
        findViewById<RecyclerView>(R.id.recycler_type).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_type).adapter = typeAdapter
        // typeList is still empty here; initData adds to it later and then only calls
        // notifyDataSetChanged.
        typeAdapter?.setNewInstance(typeList)
        findViewById<RecyclerView>(R.id.recycler_store).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_store).adapter = storeAdapter
        storeAdapter?.setOnItemClickListener { _, _, position ->
            // The sixth cell opens the full store list when there are more stores than shown
            if (storeAdapter?.more == true && position == 5) {
                val intent = Intent(this, SelectStoreActivity::class.java)
                intent.putExtra("data", mViewModel?.storehouseLive?.value)
                startActivityIfNeeded(intent, 20)
                return@setOnItemClickListener
            }
            // Flips the check flag on the tapped store; confirm reads the flags from
            // storehouseLive's list, which is the list the observer filled this adapter from.
            storeAdapter?.data?.get(position)?.check = !storeAdapter?.data?.get(position)?.check!!
            storeAdapter?.notifyItemChanged(position)
        }
        clickInit()
        initIntent()
    }

    /**
     * Every goods type built from dataBeanList; its check flags are the live type selection that
     * reset clears and confirm collects.
     */
    val typeList = ArrayList<GoodsType>()

    fun getStores(): ArrayList<Warehouse>? {
        return stores
    }

    fun setStores(stores: ArrayList<Warehouse>?) {
        this.stores = stores
    }

    fun getTypes(): ArrayList<GoodsType>? {
        return types
    }

    fun setTypes(types: ArrayList<GoodsType>?) {
        this.types = types
    }

    /**
     * The extras use the same keys that the confirm button writes, so reopening the screen with
     * the last result shows the last choice again.
     */
    private fun initIntent() {
        val startTime = intent?.getStringExtra("start_time")
        val endTime = intent?.getStringExtra("end_time")
        types = intent?.getParcelableArrayListExtra("goods_type")
        stores = intent?.getParcelableArrayListExtra("goods_store")
        if (startTime != null) {
            findViewById<TextView>(R.id.tv_start_time).text = startTime
        }
        if (endTime != null) {
            findViewById<TextView>(R.id.tv_end_time).text = endTime
        }
    }

    override fun initData() {
        mViewModel?.dataBeanList?.observe(this) {
            if (it.isNullOrEmpty()) return@observe
            // Each item's value string becomes the Int id that is used to match earlier
            // selections.
            it.forEach { data ->
                typeList.add(GoodsType(data.name, data.value?.toInt(), false))
            }
            // Matches by id, so a passed-in type with id 3 checks the typeList entry with id 3,
            // even though they are different objects.
            types?.forEach { type ->
                typeList.forEach { typeList ->
                    if (typeList.id == type.id) typeList.check = true
                }
                typeAdapter?.notifyDataSetChanged()
            }
            typeAdapter?.notifyDataSetChanged()
        }
        mViewModel?.storehouseLive?.observe(this) {
            // A list of 10 warehouses gives the title "仓库(10)", and a null list gives "仓库(0)".
            if (it == null) {
                findViewById<TextView>(R.id.tv_title_store).text = "仓库(0)"
            } else {
                findViewById<TextView>(R.id.tv_title_store).text = "仓库(" + it.size + ")"
            }
            // With 8 warehouses, only items 0 to 5 are shown and "more" makes cell 5 open the
            // picker. Pre-checking runs over the whole list, so hidden stores keep their checks
            // and confirm still returns them.
            if (!it.isNullOrEmpty() && it.size > 6) {
                storeAdapter?.more = true
                stores?.forEach { store ->
                    it.forEach { warehouse ->
                        if (store.id == warehouse.id) warehouse.check = true
                    }
                }
                val list = it.subList(0, 6)
                storeAdapter?.setNewInstance(list)
            } else {
                storeAdapter?.more = false
                stores?.forEach { store ->
                    it?.forEach { warehouse ->
                        if (store.id == warehouse.id) warehouse.check = true
                    }
                }
                storeAdapter?.setNewInstance(it ?: ArrayList())
            }
        }
    }

    /**
     * Request code 20 pairs with the picker launch in initView; the result code is not checked,
     * and a null data intent leaves the selection unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            // The picker returns its chosen warehouses under "select"; it was given the full list
            // under "data".
            val intent = data?.getParcelableArrayListExtra<Warehouse>("select")
            if (intent != null && !mViewModel?.storehouseLive?.value.isNullOrEmpty()) {
                // Each store is checked exactly when the picker returned it, so returning from the
                // picker can both add and remove selections.
                mViewModel?.storehouseLive?.value?.forEach { new ->
                    new.check = intent.any { old -> new.id == old.id }
                }
                storeAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each dialog field has its last character dropped and single digits padded with a zero, so a
     * trimmed minute "5" becomes "05" and the result reads yyyy-MM-dd HH:mm. An empty string is
     * passed to the callers' TextUtils check, which then skips it.
     */
    fun showDateDialog(listence: (text: String) -> Unit) {
        val dialog =
            MinuteSelectedDialog(this, 0, null, 0, 0, true, null, null).show()
        dialog.setOnSureClickListener { year, month, least, hour, minute ->
            val timeStartYear = year.subSequence(0, year.length - 1).toString()
            var timeStartMonth = month.subSequence(0, month.length - 1).toString()
            var timeStartDay = least.subSequence(0, least.length - 1).toString()
            var timeStartHour = hour.subSequence(0, hour.length - 1).toString()
            var timeStartMinute = minute.subSequence(0, minute.length - 1).toString()

            if (timeStartMonth.length == 1) timeStartMonth = "0$timeStartMonth"
            if (timeStartDay.length == 1) timeStartDay = "0$timeStartDay"
            if (timeStartHour.length == 1) timeStartHour = "0$timeStartHour"
            if (timeStartMinute.length == 1) timeStartMinute = "0$timeStartMinute"

            val timeStart = "$timeStartYear-$timeStartMonth-$timeStartDay $timeStartHour:$timeStartMinute"
            listence(timeStart)
        }
    }

    private fun clickInit() {
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showDateDialog {
                if (!TextUtils.isEmpty(it))
                    findViewById<TextView>(R.id.tv_start_time).text = it
            }
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            showDateDialog {
                if (!TextUtils.isEmpty(it))
                    findViewById<TextView>(R.id.tv_end_time).text = it
            }
        }
        // The placeholder texts matter because confirm compares against them to decide whether a
        // time was chosen.
        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            findViewById<TextView>(R.id.tv_start_time).text = "开始时间"
            findViewById<TextView>(R.id.tv_end_time).text = "结束时间"
            typeList.forEach {
                if (it.check) it.check = false
            }
            mViewModel?.storehouseLive?.value?.forEach {
                if (it.check) it.check = false
            }
            typeAdapter?.notifyDataSetChanged()
            storeAdapter?.notifyDataSetChanged()
        }
        //确定
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // Only entries whose check flag is set are collected, from typeList and from
            // storehouseLive's full list, not from the six visible cells.
            val typeListSelect = ArrayList<GoodsType>()
            typeList.forEach {
                if(it.check) typeListSelect.add(it)
            }
            val storeListSelect = ArrayList<Warehouse>()
            mViewModel?.storehouseLive?.value?.forEach {
                if(it.check) storeListSelect.add(it)
            }
            val recordRefreshEvent = RecordRefreshEvent()
            val intent = Intent()
            // A time is returned only when its field differs from its placeholder, and a list only
            // when it is non-empty, so an unused filter is absent from the result rather than
            // empty.
            if(!findViewById<TextView>(R.id.tv_start_time).text.equals("开始时间")){
                intent.putExtra("start_time", findViewById<TextView>(R.id.tv_start_time).text.toString())
                recordRefreshEvent.startTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
            }
            if(!findViewById<TextView>(R.id.tv_end_time).text.equals("结束时间")){
                intent.putExtra("end_time", findViewById<TextView>(R.id.tv_end_time).text.toString())
                recordRefreshEvent.endTime = findViewById<TextView>(R.id.tv_end_time).text.toString()
            }
            if(typeListSelect.isNotEmpty()){
                intent.putExtra("goods_type", typeListSelect)
                recordRefreshEvent.typeList = typeListSelect
            }
            if(storeListSelect.isNotEmpty()){
                intent.putExtra("goods_store", storeListSelect)
                recordRefreshEvent.storeList = storeListSelect
            }
            // The caller must match result code 292 to read the extras.
            setResult(292, intent)
            finish()
            // The event carries the same filters as the result intent, for listeners that are not
            // the caller.
            EventBus.getDefault().post(recordRefreshEvent)
        }
    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "数据筛选"

}
