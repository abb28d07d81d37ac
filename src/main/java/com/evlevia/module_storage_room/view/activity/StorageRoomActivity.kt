/*
 * Lets the user pick goods and quantities, then returns them to the caller under the
 * "selectedGoods" extra with RESULT_OK. A paged goods list, a search result list of the same
 * adapter class and a category list feed selections into a bottom sheet that lists the chosen
 * goods. The integer "type" extra, stored on the ViewModel, picks which page request getGoodsList
 * makes and which display options each adapter gets. Each goods adapter keeps its own
 * selectedGoodsList, and the listener methods copy the current selection between them and the
 * sheet, then call setDotNum to refresh the counters.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.Toast.makeText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.transNum
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.GoodsView
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.adapter.GoodsListAdapter
import com.evlevia.module_storage_room.view.adapter.GoodsTypeListAdapter
import com.evlevia.module_storage_room.view.adapter.SelectedGoodsListAdapter
import com.evlevia.module_storage_room.view.dialog.BottomBrandSelectedDialog
import com.evlevia.module_storage_room.view.dialog.BottomProjectSelectedDialog
import com.evlevia.module_storage_room.viewModel.StorageRoomViewModel
import kotlinx.android.synthetic.main.activity_module_storage_room.*
import java.util.ArrayList

/**
 * Registered with ARouter under this path, so other modules can open the screen by path string.
 */
@Route(path = "/module_storage_room/StorageRoomActivity")
class StorageRoomActivity:BaseActivity<StorageRoomViewModel>(),View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Main goods list; in non-search mode its selectedGoodsList is the source of the selection.
     */
    private lateinit var goodsListAdapter: GoodsListAdapter
    /**
     * Same adapter class for search results; while isSearch is true its selectedGoodsList is the
     * source instead.
     */
    private lateinit var searchGoodsListAdapter: GoodsListAdapter
    private lateinit var goodsTypeListAdapter: GoodsTypeListAdapter
    /**
     * Backs the bottom sheet; its data list is what tv_sure returns and what setDotNum counts.
     */
    private lateinit var mSelectedGoodsListAdapter: SelectedGoodsListAdapter
    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<View>
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "商品库"
    }

    /**
     * ViewModelProvider(this) scopes the ViewModel to this activity, so the same instance survives
     * configuration changes.
     */
    override fun createViewModule(): StorageRoomViewModel {
        return ViewModelProvider(this).get(StorageRoomViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room
    }
    
    /**
     * Both goods lists get the same select and minus callbacks, so those callbacks decide from
     * isSearch which adapter the event came from.
     */
    override fun initView() {
        rec_goods_container.layoutManager = LinearLayoutManager(this)
        goodsListAdapter = GoodsListAdapter(this)
        rec_goods_container.adapter = goodsListAdapter
        goodsListAdapter.setOnGoodsSelectedListener { t, view -> goodsSelectedListener(t,view) }
        goodsListAdapter.setOnGoodsMinusListener { goodsMinusListener() }
        refresh_view.setOnRefreshListener(this)
        // Each goods list gets its own load-more scroller; both request the next page through
        // getGoodsList.
        rec_goods_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())

        search_goods_container.layoutManager = LinearLayoutManager(this)
        searchGoodsListAdapter = GoodsListAdapter(this)
        search_goods_container.adapter = searchGoodsListAdapter
        searchGoodsListAdapter.setOnGoodsSelectedListener { t, view -> goodsSelectedListener(t,view)  }
        searchGoodsListAdapter.setOnGoodsMinusListener { goodsMinusListener() }
        search_goods_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())

        rec_type_container.layoutManager = LinearLayoutManager(this)
        goodsTypeListAdapter = GoodsTypeListAdapter(this,0).apply {
            setOnTypeSelectedListener { typeSelectedListener(it) }
        }
        rec_type_container.adapter = goodsTypeListAdapter
        container.layoutManager = LinearLayoutManager(this)
        mSelectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        container.adapter = mSelectedGoodsListAdapter
        mSelectedGoodsListAdapter.setMinusListener { minusListener() }
        mSelectedGoodsListAdapter.setAddListener { addListener() }

        tv_brand.setOnClickListener(this)
        tv_storage_room.setOnClickListener(this)
        shopping_cart.setOnClickListener(this)
        selected_dialog_bg.setOnClickListener(this)
        iv_clear.setOnClickListener(this)
        // The dim background starts non-clickable; SelectedGoodsBottomSheetCallback turns clicks
        // on only when the sheet is fully open.
        selected_dialog_bg.isClickable = false
        tv_sure.setOnClickListener(this)
        et_search_bar.setOnClickListener(this)
        search_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        search_button.setOnClickListener(this)
        iv_cancel.setOnClickListener(this)
        // BottomSheetBehavior.from throws unless selected_dialog is a CoordinatorLayout child with
        // a bottom-sheet behavior in the layout.
        mBottomSheetBehavior = BottomSheetBehavior.from(selected_dialog)
        mBottomSheetBehavior.setBottomSheetCallback(SelectedGoodsBottomSheetCallback())
    }

    /**
     * setPageType must run before setSelectedGoods and getGoodsList, because both read
     * mViewModel.type; observers are registered before the first page request.
     */
    override fun initData() {
        // With no "selectedWarehouse" extra the ViewModel keeps whatever warehouse it already
        // holds.
        intent.extras?.getParcelable<Warehouse>("selectedWarehouse").let {
            if(it != null){
                mViewModel?.selectedWarehouse = it
            }
        }
        setPageType()
        setSelectedGoods()
        observeGoodsList()
        observeGoodsCategoryList()
        getGoodsList(1,20)
    }

    /**
     * Restores a selection passed in by the caller, usually the list this screen returned earlier;
     * with no extra nothing happens.
     */
    private fun setSelectedGoods() {
        (intent?.extras?.getSerializable("selectedGoods") as ArrayList<Goods>?)?.let { list ->
            if(mViewModel?.type == 5) {
                // For type 5 each item's id is parsed into goodInfoId, its goodsName is copied to
                // goodInfoName and info is blanked before the adapters see it.
                list.forEach {
                    it.id?.let { id ->
                        it.goodInfoId = id.toInt()
                    }
                    it.goodInfoName = it.goodsName
                    it.info = ""
                }
            }
            // The main adapter takes the list first, and the sheet is then filled from that
            // adapter's selectedGoodsList, so both show the same selection.
            goodsListAdapter.setSelectedGoodsList(list)
            mSelectedGoodsListAdapter.setData(goodsListAdapter.selectedGoodsList,isRefresh = true)
            setDotNum()
        }
    }

    /**
     * The !! means the activity must be started with extras. Types 1, 3 and 4 show surplus and
     * storage room in the sheet; 3 also shows goods type; type 4 is the only one that keeps the
     * warehouse picker visible. Other values reach no branch and load no categories.
     */
    private fun setPageType() {
        val type = intent?.extras!!.getInt("type", 1)
        mViewModel?.type = type
        goodsListAdapter.setStorageRoomType(type)
        searchGoodsListAdapter.setStorageRoomType(type)
        mSelectedGoodsListAdapter.setStorageRoomType(type)
        when (type) {
            1 -> {
                mSelectedGoodsListAdapter.setIfShowSurplusNum(true)
                mSelectedGoodsListAdapter.setIsShowStorageRoom(true)
                tv_storage_room.visibility = View.GONE
                mViewModel?.getGoodsCategoryAllLevelList()
            }
            2 -> {
                tv_storage_room.visibility = View.GONE
                mViewModel?.getGoodsCategoryAllLevelList()
            }
            3 -> {
                mSelectedGoodsListAdapter.setIfShowSurplusNum(true)
                mSelectedGoodsListAdapter.setIsShowStorageRoom(true)
                tv_storage_room.visibility = View.GONE
                searchGoodsListAdapter.setIfNeedGoodsType(true)
                goodsListAdapter.setIfNeedGoodsType(true)
                mSelectedGoodsListAdapter.setIfNeedGoodsType(true)
                mViewModel?.getGoodsCategoryAllLevelList()
            }
            4 -> {
                mSelectedGoodsListAdapter.setIfShowSurplusNum(true)
                mSelectedGoodsListAdapter.setIsShowStorageRoom(true)
                mViewModel?.getGoodsCategoryAllLevelList()
            }
            // Type 5 overrides the storage type just set to 2, shows prices, reads "projectId" and
            // loads the repair type list instead of the category list.
            5 -> {
                goodsListAdapter.setStorageRoomType(2)
                searchGoodsListAdapter.setStorageRoomType(2)
                mSelectedGoodsListAdapter.setStorageRoomType(2)
                searchGoodsListAdapter.setIsShowPrice(true)
                goodsListAdapter.setIsShowPrice(true)
                mSelectedGoodsListAdapter.setIsShowPrice(true)
                tv_storage_room.visibility = View.GONE
                mViewModel?.projectId = intent?.extras?.getString("projectId")
                mViewModel?.getRepairTypeList()
            }
        }
    }

    /**
     * Each page result clears the loading state and refresh spinner, then goes to the search
     * adapter if isSearch is true, else to the main adapter, passing isRefresh to setData.
     */
    private fun observeGoodsList() {
        mViewModel?.goodsList?.let { data ->
            data.observe(this, Observer {
                normal()
                refresh_view.isRefreshing = false
                if (mViewModel?.isSearch == true) {
                    searchGoodsListAdapter.setData(it, mViewModel?.isRefresh!!)
                }else {
                    goodsListAdapter.setData(it, mViewModel?.isRefresh!!)
                }
            })
        }
    }

    /**
     * Categories, from either category request, feed the side type list.
     */
    private fun observeGoodsCategoryList() {
        mViewModel?.goodsCategoryList?.let { data ->
            data.observe(this, Observer {
                goodsTypeListAdapter.setData(it)
            })
        }
    }

    /**
     * current is the page number: first loads and refreshes pass 1, load-more passes current + 1.
     * Types 1 and 4 share the warehouse request; a type outside 1 to 5 sends nothing. searchStr
     * stays null outside search.
     */
    private fun getGoodsList(current: Int, size: Int, searchStr: String? = null) {
        when (mViewModel?.type) {
            1,4 -> {
                mViewModel?.getGoodWarehousePageListData(current, size,searchStr)
            }
            3 -> {
                mViewModel?.getUsePage(current, size,searchStr)
            }
            2 -> {
                mViewModel?.getGoodInfoPageListData(current, size,searchStr)
            }
            5 -> {
                mViewModel?.getPayMaterialConfigPage(current,size,searchStr)
            }
        }
    }

    /**
     * 已选择的商品监听器
     * */
    internal fun addListener() {
        // The sheet's data is the source here; it is pushed into both goods adapters so rows show
        // the same quantities in either list.
        goodsListAdapter.setSelectedGoodsList(mSelectedGoodsListAdapter.data)
        searchGoodsListAdapter.setSelectedGoodsList(mSelectedGoodsListAdapter.data)
        setDotNum()
    }

    internal fun minusListener() {
        goodsListAdapter.setSelectedGoodsList(mSelectedGoodsListAdapter.data)
        searchGoodsListAdapter.setSelectedGoodsList(mSelectedGoodsListAdapter.data)
        // When the last item is removed from the sheet, an expanded sheet collapses so an empty
        // panel is not left open.
        if (mSelectedGoodsListAdapter.data.isEmpty()) {
            if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                BottomSheetBehavior.STATE_COLLAPSED
        }
        setDotNum()
    }

    /**
     * In search mode the search adapter's selection is copied to the sheet and the main list;
     * otherwise only the sheet is updated from the main list, and beginSearch copies that
     * selection into the search adapter before the next search.
     */
    internal fun goodsMinusListener() {
        if(mViewModel?.isSearch!!) {
            mSelectedGoodsListAdapter.setData(searchGoodsListAdapter.selectedGoodsList,isRefresh = true)
            goodsListAdapter.setSelectedGoodsList(searchGoodsListAdapter.selectedGoodsList)
        }else {
            mSelectedGoodsListAdapter.setData(goodsListAdapter.selectedGoodsList,isRefresh = true)
        }
        setDotNum()
    }

    internal fun goodsSelectedListener(goodsBean: Goods,view: View) {
        if(mViewModel?.isSearch!!) {
            mSelectedGoodsListAdapter.setData(searchGoodsListAdapter.selectedGoodsList,isRefresh = true)
            goodsListAdapter.setSelectedGoodsList(searchGoodsListAdapter.selectedGoodsList)
        }else {
            mSelectedGoodsListAdapter.setData(goodsListAdapter.selectedGoodsList,isRefresh = true)
        }
        setDotNum()
        // The flying dot starts at the tapped row and ends at the horizontal centre of the cart's
        // top edge; for a cart at x 900 with width 120 the end x is 960.
        val location = IntArray(2)
        view.getLocationInWindow(location) //获取在当前窗口内的坐标
        val endLocation = IntArray(2)
        shopping_cart.getLocationInWindow(endLocation)
        val mCircleView = GoodsView(this)
        mCircleView.setCircleStartPoint(location[0], location[1])
        mCircleView.setCircleEndPoint(
            endLocation[0] + (shopping_cart.measuredWidth / 2), endLocation[1])
        (window.decorView as ViewGroup).addView(mCircleView)
        mCircleView.startAnimation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_brand -> {
                //品牌
                this.let { BottomBrandSelectedDialog(it).show() }
            }
            R.id.tv_project -> {
                //选择项目
                BottomProjectSelectedDialog(this,mViewModel?.warehouseList!!,mViewModel?.selectedWarehouse).show()
                    .setOnSureClickListener {
                        mViewModel?.selectedWarehouse = it
                        tv_storage_room.text = it?.name ?: "仓库"
                        getGoodsList(0,20)
                    }
            }
            // The cart only toggles between collapsed and expanded, and only when the main adapter
            // has a selection; taps while dragging or settling do nothing.
            R.id.shopping_cart -> {
                if (goodsListAdapter.selectedGoodsList.size > 0) {
                    if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) mBottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_EXPANDED
                    else if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            R.id.selected_dialog_bg -> {
                if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED
            }
            // The emptied sheet list is then handed to both goods adapters, so no row stays marked
            // as selected.
            R.id.iv_clear -> {
                mSelectedGoodsListAdapter.setData(arrayListOf(),isRefresh = true)
                searchGoodsListAdapter.setSelectedGoodsList(mSelectedGoodsListAdapter.data)
                goodsListAdapter.setSelectedGoodsList(mSelectedGoodsListAdapter.data)
                if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED
                setDotNum()
            }
            // Checked twice: first for an empty selection, then after dropping zero-quantity rows.
            // [A 2, B 0] returns [A]; [B 0] alone shows the toast and keeps the screen open.
            R.id.tv_sure -> {
                if(mSelectedGoodsListAdapter.data.isEmpty()) {
                    makeText(this,"数量为不可为0",Toast.LENGTH_LONG).show()
                    if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    return
                }
                // removeAll edits the adapter's list in place, so the adapter must be notified
                // before the next check.
                mSelectedGoodsListAdapter.data.removeAll { it.quantity == 0f }
                mSelectedGoodsListAdapter.notifyDataSetChanged()
                if(mSelectedGoodsListAdapter.data.isEmpty()) {
                    makeText(this,"数量为不可为0",Toast.LENGTH_LONG).show()
                    if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    return
                }
                // The result uses the same "selectedGoods" key that setSelectedGoods reads, so the
                // caller can pass it back to restore the selection.
                Intent().apply {
                    putExtra("selectedGoods",mSelectedGoodsListAdapter.data)
                    setResult(Activity.RESULT_OK,this)
                    finish()
                }
            }
            // These only reveal the search overlay; the query is sent by search_button.
            R.id.et_search_bar,
            R.id.tv_search ->{
                setSearchView()
            }
            R.id.search_back ->{
                searchBack()
            }
            R.id.search_button -> {
                beginSearch()
            }
            R.id.tv_storage_room -> {
                BottomProjectSelectedDialog(this,mViewModel?.warehouseList!!,mViewModel?.selectedWarehouse).show()
                    .setOnSureClickListener {
                        //判断是否切换了仓库
                        if(it != null && mViewModel?.selectedWarehouse != null && mViewModel?.selectedWarehouse?.id == it.id) {
                            // Picking the warehouse that is already selected skips the reload.
                            return@setOnSureClickListener
                        }
                        // isRefresh true makes the next page for the new warehouse go to setData
                        // as a replacement; a null choice shows the default label.
                        mViewModel?.isRefresh = true
                        mViewModel?.selectedWarehouse = it
                        tv_storage_room.text = it?.name ?: "仓库"
                        getGoodsList(0,20)
                    }
            }
            R.id.iv_cancel -> {
                if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) mBottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * An empty query only shows a snackbar and sends no request.
     */
    private fun beginSearch() {
        if (search_bar.text.toString().isEmpty()) {
            snackBar("请输入内容")
            return
        }
        // isSearch routes the coming results to the search adapter, and the main list's selection
        // is copied in so chosen goods appear selected in the results.
        mViewModel?.isSearch = true
        mViewModel?.isRefresh = true
        searchGoodsListAdapter.setSelectedGoodsList(goodsListAdapter.selectedGoodsList)
        getGoodsList(1,20,search_bar.text.toString())
    }

    /**
     * Clearing isSearch sends later results and select events back to the main list; the main
     * adapter was kept in step while searching.
     */
    private fun searchBack() {
        mViewModel?.isSearch = false
        search_view.visibility = View.GONE
        searchGoodsListAdapter.setData(mutableListOf(),mViewModel?.isRefresh!!)
        search_bar.setText("")
    }

    private fun setSearchView() {
        search_view.visibility = View.VISIBLE
    }

    /**
     * The badge shows the sum of quantities, the second label the number of rows: quantities 1.5
     * and 2 give 3.5 and "2". Rows all at zero hide the badge while the row count stays.
     */
    private fun setDotNum() {
        var num = 0.0
        mSelectedGoodsListAdapter.data.forEach {
            num += it.quantity
        }
        tv_selected_num.text = num.toString().transNum()
        tv_selected_num.visibility = if(num > 0) View.VISIBLE else View.GONE
        tv_selected_num_two.text = "已选择${mSelectedGoodsListAdapter.data.size}件"
    }

    /**
     * Pull-to-refresh asks for page 1 again with no search string.
     */
    override fun onRefresh() {
        mViewModel?.isRefresh = true
        getGoodsList(1,20)
    }

    /**
     * When the list reports it is near its end and haveMore is true, the next page is requested
     * with isRefresh false; in search mode the current query text is sent again.
     */
    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                mViewModel?.let { getGoodsList(it.current + 1,20, if (it.isSearch == true) search_bar.text.toString() else null) }
            }
        }
    }

    internal fun typeSelectedListener(i:Int) {
        // Selecting a category, a different one or the same one again, requests page 1 and
        // replaces the list.
        if(mViewModel?.selectedGoodsType != i) {
            mViewModel?.isRefresh = true
        }
        mViewModel?.isRefresh = true
        // The index is kept on the ViewModel; getGoodsList passes no category itself.
        mViewModel?.selectedGoodsType = i
        getGoodsList(1,20)
    }

    private inner class SelectedGoodsBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        /**
         * The slide offset runs from 0 collapsed to 1 expanded and is used directly as the
         * background's alpha; the background takes clicks only once the offset reaches 1.
         */
        override fun onSlide(p0: View, p1: Float) {
            selected_dialog_bg.alpha = p1
            selected_dialog_bg.isClickable = !(p1 < 1f)
        }

        override fun onStateChanged(p0: View, p1: Int) {
        }
    }
}
