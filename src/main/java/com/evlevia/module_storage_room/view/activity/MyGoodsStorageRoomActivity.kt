/*
 * Shows the user's goods list with pull-to-refresh, paging on scroll, a type list, a search box, a
 * store filter and an item-type filter. Each filter first writes a field on the view model, then
 * reloads page 1 of size 20 with isRefresh set to true. Scrolling to the end instead asks for the
 * next page with isRefresh set to false. The goods LiveData observer stops the spinner and passes
 * the data and isRefresh to the adapter. Four buttons open ApplyGoodsActivity, and each sends a
 * different actionType extra.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.GoodsListAdapter
import com.evlevia.module_storage_room.view.adapter.GoodsTypeListAdapter
import com.evlevia.module_storage_room.viewModel.MyGoodsStorageRoomViewModel
import kotlinx.android.synthetic.main.activity_module_storage_room_my_goods_room.*

class MyGoodsStorageRoomActivity : BaseActivity<MyGoodsStorageRoomViewModel>(),
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    // Both adapters are assigned in initView, and the observers in initData call them, so they
    // must exist before any LiveData value arrives.
    private lateinit var goodsListAdapter: GoodsListAdapter
    private lateinit var goodsTypeListAdapter: GoodsTypeListAdapter

    override fun createViewModule() = ViewModelProvider(this).get(MyGoodsStorageRoomViewModel::class.java)

    override fun getLayoutId() = R.layout.activity_module_storage_room_my_goods_room

    override fun initView() {
        rec_goods_container.layoutManager = LinearLayoutManager(this)
        goodsListAdapter = GoodsListAdapter(this)
        rec_goods_container.adapter = goodsListAdapter
        refresh_view.setOnRefreshListener(this)
        rec_goods_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        goodsListAdapter.setCanAddGoods(false)

        rec_type_container.layoutManager = LinearLayoutManager(this)
        goodsTypeListAdapter = GoodsTypeListAdapter(this, 0)
        // Picking a type stores its index as selectedGoodsType and reloads from page 1, so results
        // from the old filter are not kept.
        goodsTypeListAdapter.setOnTypeSelectedListener(::typeSelectedListener)
        rec_type_container.adapter = goodsTypeListAdapter
        button_one.setOnClickListener(this)
        button_two.setOnClickListener(this)
        button_three.setOnClickListener(this)
        button_four.setOnClickListener(this)
        ll_store.setOnClickListener(this)
        ll_style.setOnClickListener(this)

        tv_search.setOnClickListener(this)

        et_search_bar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The word is stored on every edit, but no request goes out until tv_search is
                // clicked and onRefresh runs.
                mViewModel?.searchWord = s.toString()
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

        })
    }

    override fun initData() {
        // This first load does not set isRefresh, so the adapter gets whatever value the view
        // model starts with.
        mViewModel?.getUsePage(1, 20)
        mViewModel?.getGoodsCategoryAllLevelList()
        observeGoodsList()
        observeGoodsCategoryList()
    }

    private fun observeGoodsList() {
        mViewModel?.goodsList?.observe(this) { data ->
            normal()
            refresh_view.isRefreshing = false
            // isRefresh is read when data arrives, so it reflects the last request made. It is
            // true after a pull, a search or a filter change, and false after a load-more.
            goodsListAdapter.setData(data, mViewModel?.isRefresh!!)
        }
    }

    private fun observeGoodsCategoryList() {
        mViewModel?.goodsCategoryList?.observe(this) { data ->
            goodsTypeListAdapter.setData(data)
        }
    }

    override fun onRefresh() {
        mViewModel?.isRefresh = true
        // Setting isRefresh before the request lets the observer pass true to the adapter for this
        // page-1 result.
        mViewModel?.getUsePage(1, 20)
    }

    fun typeSelectedListener(index: Int) {
        mViewModel?.selectedGoodsType = index
        mViewModel?.isRefresh = true
        mViewModel?.getUsePage(1, 20)
    }

    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            mViewModel?.let {
                // Once haveMore is false, scrolling further sends no request. For example, if
                // current is 2, this asks for page 3 of 20 with isRefresh set to false.
                if (it.haveMore) {
                    it.isRefresh = false
                    it.getUsePage(it.current + 1, 20)
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The four buttons below differ only in the actionType extra (0, 2, 3 or 6) they send
            // to ApplyGoodsActivity.
            R.id.button_one -> {
                val intent = Intent(this, ApplyGoodsActivity::class.java)
                intent.putExtra("actionType", 0)
                startActivity(intent)
            }
            R.id.button_two -> {
                val intent = Intent(this, ApplyGoodsActivity::class.java)
                intent.putExtra("actionType", 2)
                startActivity(intent)
            }
            R.id.button_three -> {
                val intent = Intent(this, ApplyGoodsActivity::class.java)
                intent.putExtra("actionType", 3)
                startActivity(intent)
            }
            R.id.button_four -> {
                val intent = Intent(this, ApplyGoodsActivity::class.java)
                intent.putExtra("actionType", 6)
                startActivity(intent)
            }
            R.id.tv_search -> {
                onRefresh()
            }
            R.id.ll_store -> {
                checkStore()
            }
            R.id.ll_style -> {
                val data = arrayListOf("领用", "借用", "全部")
                // The callback gets the index into data. Index 2, the last option, clears the
                // filter with outType -1 and restores the default label. Index 0 sets outType 1
                // and index 1 sets outType 4, and both show the chosen name.
                BottomDialog(this, "物品类型", data) { index ->
                    val name = data[index]
                    if (index == 2) {
                        mViewModel?.outType = -1
                        tv_type.text = "物品类型"
                    }else {
                        tv_type.text = name
                        when (index) {
                            0 -> {
                                mViewModel?.outType = 1
                            }
                            1 -> {
                                mViewModel?.outType = 4
                            }
                        }
                    }
                    // Every choice, including clearing the filter, reloads page 1 with the new
                    // outType.
                    onRefresh()
                }.show()
            }
        }
    }

    private fun checkStore() {
        val intent = Intent(this, SelectStoreActivity::class.java)
        // The current store ids are passed only when some are already chosen.
        if (!mViewModel?.storeIds.isNullOrEmpty()) {
            intent.putExtra("storeIds",mViewModel?.storeIds)
        }
        // 0x11 is the request code that onActivityResult checks to pick out this result.
        startActivityIfNeeded(intent, 0x11)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0x11 && resultCode == RESULT_OK) {
            // storeIds is cleared before the result is read, so an empty selection leaves it
            // empty without reloading. Backing out keeps the stores chosen before.
            mViewModel?.storeIds?.clear()
            data?.getParcelableArrayListExtra<Warehouse>("select")?.let {
                if (!it.isNullOrEmpty()) {
                    val sb = StringBuilder()
                    val ids = ArrayList<Int>()
                    for (warehouse in it) {
                        // A Warehouse with a null id still adds its name to the label but adds no
                        // id to the filter.
                        warehouse.id?.let { id ->
                            ids.add(id)
                        }
                        sb.append(warehouse.name).append(",")
                    }
                    if (sb.isEmpty()) {
                        tv_store.text = "全部仓库"
                    }else {
                        // This drops the trailing comma. For example, "A,B," has lastIndex 3, so
                        // substring(0, 3) gives "A,B".
                        tv_store.text = sb.substring(0,sb.lastIndex)
                    }

                    // The new list replaces the old one, and onRefresh reloads page 1 for these
                    // stores.
                    mViewModel?.storeIds = ids
                    onRefresh()
                }
            }
        }
    }

    override fun setTitle() = "我的物料箱"

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true


}
