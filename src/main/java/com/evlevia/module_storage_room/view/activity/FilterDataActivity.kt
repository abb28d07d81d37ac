/*
 * Lets the user choose a time range, record types and warehouses as a filter, then hands the
 * choice back to the opening screen. initView builds the fixed type list and both grids, wires the
 * clicks, then initIntent restores any earlier choice passed in the intent. initData observes the
 * view model's warehouse list, marks the warehouses chosen earlier and shows at most six, and a
 * tap on the sixth cell opens SelectStoreActivity, whose answer onActivityResult merges back. The
 * selection lives only in the check flags of the objects in typeList and in the warehouse list,
 * which the reset and confirm buttons read.
 */
package com.evlevia.module_storage_room.view.activity

import android.annotation.SuppressLint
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
import com.evlevia.module_storage_room.viewModel.FilterDataViewModel
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class FilterDataActivity : BaseActivity<FilterDataViewModel>() {

    /**
     * The five fixed record types; their check flags are the type selection.
     */
    val typeList = ArrayList<GoodsType>()
    var typeAdapter: FilterTypeAdapter? = null
    var storeAdapter: FilterDataAdapter? = null
    /**
     * Warehouses chosen on an earlier visit, read from the intent by initIntent and matched by id
     * when the warehouse list arrives.
     */
    var stores: ArrayList<Warehouse>? = null

    override fun setTitle(): String {
        return "数据筛选"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_filterdata
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }


    override fun initData() {
        mViewModel?.storehouseLive?.observe(this) {
            if (it == null) {
                findViewById<TextView>(R.id.tv_title_store).text = "仓库(0)"
            } else {
                findViewById<TextView>(R.id.tv_title_store).text = "仓库(${it.size})"
            }
            // With more than six warehouses only the first six are shown and the adapter's more
            // flag turns the sixth cell into a link to the full list; for example, 10 warehouses
            // give the title "仓库(10)" and a grid of items 0 to 5.
            if (it != null && it.isNotEmpty() && it.size > 6) {
                storeAdapter?.more = true
                // Earlier choices are marked on the full list before it is cut, so a chosen
                // warehouse past the sixth still counts when confirming.
                stores?.forEach { f ->
                    it.forEach { j ->
                        if (f.id == j.id) {
                            j.check = true
                        }
                    }
                }
                // subList shares the same warehouse objects, so toggling a shown cell changes the
                // item that the confirm button reads.
                storeAdapter?.setNewInstance(it.subList(0, 6))
            } else {
                storeAdapter?.more = false
                stores?.forEach { f ->
                    it?.forEach { j ->
                        if (f.id == j.id) {
                            j.check = true
                        }
                    }
                }
                // A null list shows an empty grid instead of failing.
                storeAdapter?.setNewInstance(it ?: arrayListOf())
            }
        }

    }

    override fun initView() {
        storeAdapter = FilterDataAdapter()
        typeAdapter = FilterTypeAdapter()
        // Ids are not in display order (1, 4, 5, 2, 3), so earlier choices are matched by id, not
        // by position.
        typeList.add(GoodsType("领用", 1, false))
        typeList.add(GoodsType("借用", 4, false))
        typeList.add(GoodsType("退还", 5, false))
        typeList.add(GoodsType("以旧换新", 2, false))
        typeList.add(GoodsType("以坏换新", 3, false))
        findViewById<RecyclerView>(R.id.recycler_type).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_type).adapter = typeAdapter
        typeAdapter?.setNewInstance(typeList)


        findViewById<RecyclerView>(R.id.recycler_store).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_store).adapter = storeAdapter
        // Position 5 opens the picker only while the grid is cut to six; in any other case a tap
        // flips that warehouse's check.
        storeAdapter?.setOnItemClickListener { _, _, position ->
            if (storeAdapter?.more == true && position == 5) {
                //跳转去查看所有仓库-》选择仓库
                val intent = Intent(this, SelectStoreActivity::class.java)
                intent.putExtra("data", mViewModel?.storehouseLive?.value as Serializable?)
                startActivityIfNeeded(intent, 20)
            } else {
                // A missing check flag counts as true here, so the toggle leaves it false.
                storeAdapter?.data?.get(position)?.check = (!(storeAdapter?.data?.get(position)?.check ?: true))

                storeAdapter?.notifyItemChanged(position)
            }
        }
        clickInit()

        initIntent()
    }

    @SuppressLint("SetTextI18n")
    private fun initIntent() {
        val startTime = intent?.getStringExtra("start_time")
        val endTime = intent?.getStringExtra("end_time")
        val goodsType = intent?.getParcelableArrayListExtra<GoodsType>("goods_type")
        stores = intent?.getParcelableArrayListExtra<Warehouse>("goods_store")
        if (startTime != null) {
            findViewById<TextView>(R.id.tv_start_time).text = startTime
        }
        if (endTime != null) {
            findViewById<TextView>(R.id.tv_end_time).text = endTime
        }
        if (goodsType != null) {
            goodsType.forEach { go ->
                typeList.forEach { type ->
                    if (type.id == go.id) {
                        type.check = true
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            val store = data?.getParcelableArrayListExtra<Warehouse>("select")
            // Each warehouse is checked exactly when the picker returned it; a missing result
            // (picker left with back) changes nothing.
            if (store != null) {
                // Nothing happens until the warehouse list has loaded, because the flags live on
                // those objects.
                if (!(mViewModel?.storehouseLive?.value.isNullOrEmpty())) {
                    mViewModel?.storehouseLive?.value!!.forEach { f ->
                        f.check = false
                        store.forEach { data ->
                            if (data.id == f.id) {
                                f.check = true
                            }
                        }
                    }
                    // The whole grid is redrawn since any of the shown cells may have changed.
                    storeAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 选择日期时间，回调格式化后的字符串
     */
    fun showDateDialog(listence: (String)-> Unit) {
        MinuteSelectedDialog(this, cancelListener =  true).show().setOnSureClickListener { year, month, date, hour, min -> run {
            // Each value from the dialog loses its last character, and single-digit parts are
            // padded to two digits; for example, an hour of "9" plus one trailing character
            // becomes "09", giving a string like "yyyy-MM-dd HH:mm". The year is not padded.
            var yearStr = year.subSequence(0, year.length - 1).toString()
            var monthStr = month.subSequence(0, month.length - 1).toString()
            var dateStr = date.subSequence(0, date.length - 1).toString()
            var hourStr = hour.subSequence(0, hour.length - 1).toString()
            var minStr = min.subSequence(0, min.length - 1).toString()
            if (dateStr.length == 1) {
                        dateStr = "0$dateStr"
                    }
            if (monthStr.length == 1) {
                monthStr = "0$monthStr"
            }
            if (hourStr.length == 1) {
                hourStr = "0$hourStr"
            }
            if (minStr.length == 1) {
                minStr = "0$minStr"
            }
            listence("$yearStr-$monthStr-$dateStr $hourStr:$minStr")

        } }
    }

    @SuppressLint("SetTextI18n")
    private fun clickInit() {
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            //开始时间
            showDateDialog {
                // An empty result leaves the current text unchanged.
                if (!TextUtils.isEmpty(it)) {
                    findViewById<TextView>(R.id.tv_start_time).text = it
                }
            }
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            //结束时间
            showDateDialog {
                if (!TextUtils.isEmpty(it)) {
                    findViewById<TextView>(R.id.tv_end_time).text = it
                }
            }
        }
        //重置
        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            // The placeholder texts also mark a time as unset; the confirm handler compares
            // against these same strings.
            findViewById<TextView>(R.id.tv_start_time).text = "开始时间"
            findViewById<TextView>(R.id.tv_end_time).text = "结束时间"
            // Reset clears only flags and text; the warehouse grid keeps its six-item cut and the
            // more flag.
            typeList.forEach {item->
                if (item.check){
                    item.check = false
                }
            }
            mViewModel?.storehouseLive?.value?.forEach { item->
                if (item.check){
                    item.check = false
                }
            }
            typeAdapter?.notifyDataSetChanged()
            storeAdapter?.notifyDataSetChanged()
        }

        //确定
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // Gathers the checked types in list order.
            val types = java.util.ArrayList<GoodsType>()
            typeList.forEach { item->
                if (item.check) {
                    types.add(item)
                }
            }
            val storeList = java.util.ArrayList<Warehouse>()
            // Reads the full warehouse list, not just the six shown, so picks made in the picker
            // are included.
            mViewModel?.storehouseLive?.value?.forEach { item->
                if (item.check){
                    storeList.add(item)
                }
            }
            val rt = RecordRefreshEvent()
            val intent = Intent()
            //判断时间
            if (findViewById<TextView>(R.id.tv_start_time).text != "开始时间"){
                intent.putExtra("start_time",findViewById<TextView>(R.id.tv_start_time).text.toString())
                rt.startTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
            }
            if (findViewById<TextView>(R.id.tv_end_time).text != "结束时间"){
                intent.putExtra("end_time",findViewById<TextView>(R.id.tv_end_time).text.toString())
                rt.endTime = findViewById<TextView>(R.id.tv_end_time).text.toString()
            }
            //类型
            if (types.isNotEmpty()){
                // Empty selections are left out, so a missing key means no filter on that field.
                intent.putExtra("goods_type", types as Serializable)
                rt.typeList = types
            }
            if (storeList.isNotEmpty()){
                intent.putExtra("goods_store", storeList as Serializable)
                rt.storeList = storeList
            }
            // The same choice goes back both as the activity result with code 292 and as a
            // RecordRefreshEvent on the default EventBus.
            setResult(292, intent)

            finish()
            // The event is posted after finish(), so subscribers receive it while this screen is
            // closing.
            EventBus.getDefault().post(rt)

        }
    }

}
