/*
 * Lets the user pick a start and end time, goods types and warehouses as a filter, then returns
 * the picks both as a result intent and as an EventBus RecordRefreshEvent. Earlier picks come in
 * through the launching intent and are read by initIntent, and the LiveData observers in initData
 * use them to mark matching items checked. The check flags on the objects in typeList and in
 * storehouseLive's list are the only selection state. The item clicks, the warehouse picker
 * result, reset and sure all read or write those flags. More than six warehouses are cut to a grid
 * of six, and the sixth cell opens SelectStoreActivity with the full list.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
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
import com.evlevia.module_storage_room.viewModel.EntryStorageFilterDataModel
import org.greenrobot.eventbus.EventBus

class EntryStorageFilterDataActivity  : BaseActivity<EntryStorageFilterDataModel>(){

    var typeAdapter: FilterTypeAdapter? = null
    var storeAdapter: FilterDataAdapter? = null

    /**
     * typeList is the list handed to typeAdapter in initView. The observer fills it later and
     * calls notifyDataSetChanged. Reset and sure read its check flags.
     */
    val typeList = arrayListOf<GoodsType>()
    /**
     * Earlier picks from the caller. They are used only to set check on items whose id matches, so
     * they are not shown themselves.
     */
    var types : ArrayList<GoodsType>? = null
    var stores : ArrayList<Warehouse>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_filterdata
    }

    override fun initView() {
        storeAdapter = FilterDataAdapter()
        typeAdapter = FilterTypeAdapter()

        findViewById<RecyclerView>(R.id.recycler_type).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.recycler_type).adapter = typeAdapter
        typeAdapter?.setNewInstance(typeList)


        findViewById<RecyclerView>(R.id.recycler_store).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.recycler_store).adapter = storeAdapter

        // When more is true, position 5 opens the picker with the full warehouse list under
        // request code 20 and toggles nothing. Any other position flips check on the adapter item.
        // That item is the same object as in storehouseLive's list, so the sure button sees the
        // change.
        storeAdapter?.setOnItemClickListener { _, _, position ->
            val bean = if (storeAdapter?.more == true){
                    // the sixth item opens the full warehouse list
                    if (position == 5){
                        val intent = Intent(this,SelectStoreActivity::class.java)
                        intent.putExtra("data",mViewModel?.storehouseLive?.value)
                        startActivityIfNeeded(intent,20)
                        return@setOnItemClickListener
                    } else {
                        storeAdapter?.data?.get(position)
                    }

            } else {
                storeAdapter?.data?.get(position)
            }
            if (bean != null) {
                bean.check = !bean.check
            }
            storeAdapter?.notifyItemChanged(position)

        }

        clickInit()
        initIntent()
    }

    private fun initIntent(){
        // These keys are the ones the sure button puts in its result, so passing that result back
        // in restores the last filter.
        val start = intent?.getStringExtra("start_time")
        val end = intent?.getStringExtra("end_time")
        types = intent?.getParcelableArrayListExtra("goods_type")
        stores = intent?.getParcelableArrayListExtra("goods_store")

        if (start != null){
            // A null extra leaves the layout's placeholder text, which the sure button treats as
            // no time chosen.
            findViewById<TextView>(R.id.tv_start_time).text = start
        }

        if (end != null){
            findViewById<TextView>(R.id.tv_end_time).text = end
        }
    }



    override fun initData() {
        mViewModel?.dataBeanList?.observe(this, Observer {
            if (it == null) return@Observer

            // Items are appended to typeList and never cleared, so every non-empty emission adds
            // another set of types.
            if (it.isNotEmpty()){
                for (item in it){
                    typeList.add(GoodsType(item.name,item.value?.toInt(),false))
                }

                types?.forEach {
                    for (item in typeList){
                        if (item.id == it.id)
                            item.check = true
                    }
                    typeAdapter?.notifyDataSetChanged()
                }
                typeAdapter?.notifyDataSetChanged()
            }

        })

        mViewModel?.storehouseLive?.observe(this, Observer {
            // The title shows the size of the full list, or 0 when the value is null.
            var sum = 0
            if (it == null)
                findViewById<TextView>(R.id.tv_title_store).text = "仓库(${sum})"
            else
                findViewById<TextView>(R.id.tv_title_store).text = "仓库(${it.size})"

            // With more than six warehouses, only the first six go to the adapter. For example,
            // with 10 the title reads 10 and cells 0 to 5 are shown, with cell 5 opening the
            // picker. Preselection runs over the full list, so checks on hidden warehouses still
            // reach the sure button.
            if (it != null && it.isNotEmpty() && it.size > 6){
                val tempList = it.subList(0,6)
                storeAdapter?.more = true


                stores?.forEach { warehouse ->
                    it.forEach {
                        if (it.id == warehouse.id){
                            it.check = true
                        }
                    }
                }


                storeAdapter?.setNewInstance(tempList)
            } else {
                storeAdapter?.more = false
                stores?.forEach { warehouse ->
                    it?.forEach { item ->
                        if (item.id == warehouse.id) item.check = true
                    }
                }
                // A null list is shown as an empty grid.
                storeAdapter?.setNewInstance(it ?: arrayListOf())
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Matches the request code used when opening SelectStoreActivity. resultCode is not
            // checked, and a missing "select" extra leaves all checks as they were.
            20 -> {
                // Each warehouse is set to checked exactly when the picker returned it. One left
                // unticked in the picker is unchecked here.
                val list = data?.getParcelableArrayListExtra<Warehouse>("select")

                if (list != null){
                    // The whole list is rewritten, not just the six visible items. Warehouses the
                    // picker did not return become unchecked.
                    if (true == mViewModel?.storehouseLive?.value?.isNotEmpty()){
                        mViewModel?.storehouseLive?.value?.forEach { item ->
                            item.check = false
                            list.forEach {
                                if (item.id == it.id)
                                    item.check = true
                            }
                        }
                        storeAdapter?.notifyDataSetChanged()
                    }

                }
            }

        }


    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle() = "数据筛选"


     /**
      * Each part from the dialog loses its last character and is zero-padded to two digits. The
      * parts are joined as year-month-day hour:minute and passed to listence. For example, a month
      * part of "5" plus one trailing character becomes "05", while "12" plus one stays "12".
      */
     fun showDateDialog(listence:(String)->(Unit)) {
        var dialogData: MinuteSelectedDialog? = null
        dialogData = MinuteSelectedDialog(this, 0, null, 0, 0, true)
        dialogData.show().setOnSureClickListener { y, m, d, h, min ->
            //调整格式方便读取

            var mpend = ""
            var hpend = ""
            var dpend = ""
            var minpend = ""

            var year1 = y.subSequence(0,y.length-1).toString()
            var month1 = m.subSequence(0,m.length-1).toString()
            var day1 = d.subSequence(0,d.length-1).toString()
            var hour1 = h.subSequence(0,h.length-1).toString()
            var min1 = min.subSequence(0,min.length-1).toString()

            month1 = if (month1.length==1){
                mpend = "0"
                mpend + month1
            } else {
                month1
            }

            day1 = if (day1.length==1){
                dpend = "0"
                dpend + day1
            } else {
                day1
            }

            hour1 = if (hour1.length==1){
                hpend = "0"
                hpend + hour1
            } else {
                hour1
            }

            min1 = if (min1.length==1){
                minpend = "0"
                minpend + min1
            } else {
                min1
            }


            var selectedDate1 = "${year1}-${month1}-${day1} ${hour1}:${min1}"

            listence(selectedDate1)


        }
    }

    private fun clickInit(){

        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showDateDialog {
                // An empty string never overwrites the shown time.
                if (!TextUtils.isEmpty(it)){
                    findViewById<TextView>(R.id.tv_start_time).text = it
                }
            }
        }

        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            showDateDialog {
                if (!TextUtils.isEmpty(it)){
                    findViewById<TextView>(R.id.tv_end_time).text = it
                }
            }
        }

        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            // These placeholder texts must stay identical to the ones the sure button compares
            // against. Otherwise a reset field would be sent as a time.
            findViewById<TextView>(R.id.tv_start_time).text = "开始时间"
            findViewById<TextView>(R.id.tv_end_time).text = "结束时间"

            typeList.forEach {
                if (it.check){
                    it.check = false
                }
            }

            // This clears checks on the full warehouse list, including any beyond the six shown.
            mViewModel?.storehouseLive?.value?.forEach {
                if (it.check){
                    it.check = false
                }
            }
            typeAdapter?.notifyDataSetChanged()
            storeAdapter?.notifyDataSetChanged()
        }

        // Only checked items are collected. Each extra and event field is set only when there is a
        // value, so an absent key means no filter on that dimension.
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            val types = arrayListOf<GoodsType>()
            typeList.forEach {
                if (it.check){
                    types.add(it)
                }
            }

            val houses = arrayListOf<Warehouse>()
            mViewModel?.storehouseLive?.value?.forEach {
                if (it.check)
                    houses.add(it)
            }
            val refreshEvent = RecordRefreshEvent()

            val intent = Intent()
            // equals compares the TextView's CharSequence with the placeholder String. A time
            // written by the dialog differs from it, so the extra is added.
            if (!findViewById<TextView>(R.id.tv_start_time).text.equals("开始时间")){
                intent.putExtra("start_time",findViewById<TextView>(R.id.tv_start_time).text.toString())
                refreshEvent.startTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
            }

            if (!findViewById<TextView>(R.id.tv_end_time).text.equals("结束时间")){
                intent.putExtra("end_time",findViewById<TextView>(R.id.tv_end_time).text.toString())
                refreshEvent.endTime = findViewById<TextView>(R.id.tv_end_time).text.toString()
            }

            if (types.isNotEmpty()){
                intent.putExtra("goods_type",types)
                refreshEvent.typeList = types
            }

            if (houses.isNotEmpty()){
                intent.putExtra("goods_store",houses)
                refreshEvent.storeList = houses
            }


            // The caller must check for result code 292 to read these extras.
            setResult(292,intent)

            finish()

            // The event carries the same selections as the result intent, for subscribers other
            // than the caller.
            EventBus.getDefault().post(refreshEvent)
        }
    }

}
