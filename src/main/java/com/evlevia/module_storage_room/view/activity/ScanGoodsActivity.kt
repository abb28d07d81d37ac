/*
 * Scans barcodes with the HMS scan kit's RemoteView, looks each code up through the view model,
 * and gathers the goods it finds into a list shown in a bottom sheet. initView builds a scan box
 * in the middle of the screen and wires the scan callback, which stores the code and calls
 * findByGoodsInfo. initData reads scanType, warehouseId and the preselected goods from the intent
 * extras, then sets up the adapter, the bottom sheet and both observers. A found item arrives on
 * scanGoods. A miss arrives on failureMessage and, when scanType is "1", opens the new-goods
 * screen, whose result goes through the same steps in onActivityResult. Confirming returns the
 * adapter's list under "goodsList" with RESULT_OK.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.SoundRingUtil
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.ZxingSelectedGoodsListAdapter
import com.evlevia.module_storage_room.viewModel.ScanGoodsViewModel
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import kotlinx.coroutines.launch

/**
 * Callers open this screen through ARouter by this path, and they must supply an extras bundle,
 * because initData dereferences intent.extras with !! for every key.
 */
@Route(path = "/module_storage_room/ScanGoodsActivity")
class ScanGoodsActivity : BaseActivity<ScanGoodsViewModel>() {
    /**
     * Created in initView; the lifecycle overrides call it with ?., so they do nothing until it
     * exists.
     */
    private var remoteView: RemoteView? = null
    /**
     * The value is in dp and is scaled by screen density in initView; at density 3, 240 gives a
     * 720 px square.
     */
    private val SCAN_FRAME_SIZE = 240//扫描框宽度，将直接决定扫描View

    /**
     * The adapter's data is the one list that is counted for the peek height, for the sure
     * button's visibility, and for the result.
     */
    lateinit var mSelectedGoodsListAdapter: ZxingSelectedGoodsListAdapter

    /**
     * The height in px of the bottom sheet header, from 60dp; setPeekHeight adds it to the row
     * heights.
     */
    private var titleHeight: Int = 0


    /**
     * 已选的商品对话框
     */
    lateinit var mBottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Sent with every lookup. "1" shows actual stock and routes misses to the new-goods screen,
     * while "2" and "3" reject goods whose stock is zero.
     */
    private var scanType = "normal"


    override fun getLayoutId(): Int {
        return R.layout.activity_strogeroom_scangoods
    }

    /**
     * Sent to findByGoodsInfo with every scanned code.
     */
    private var warehouseId = ""

    //当前的商品的二维码
    private var currentBarcode = ""

    override fun initView() {
        //在Android 6.0及以上使动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera access is asked for on API 23 and up, but the scan view below is built right
            // away, without waiting for the answer.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 54)
        }
        //获取屏幕分辨率类
        val dm: DisplayMetrics = resources.displayMetrics
        //屏幕宽
        val mScreenWidth: Int = dm.widthPixels
        //屏幕高
        val mScreenHeight: Int = dm.heightPixels
        //把dp转换为px
        val density = dm.density
        //Rect用来圈定扫描框在屏幕中的范围
        val mScanFrameSize = (SCAN_FRAME_SIZE * density).toInt() //扫描框的宽和高，单位为px
        // Passed to setBoundingBox so that only codes inside this square are read.
        val scanFrameRect = Rect()
        // Example: with a 1080x1920 screen and a 720 px frame, left = 540 - 360 = 180 and right =
        // 900.
        scanFrameRect.left = mScreenWidth / 2 - mScanFrameSize / 2
        scanFrameRect.right = mScreenWidth / 2 + mScanFrameSize / 2
        // On the same screen, top = 960 - 360 = 600 and bottom = 1320, which centres the box
        // vertically.
        scanFrameRect.top = mScreenHeight / 2 - mScanFrameSize / 2
        scanFrameRect.bottom = mScreenHeight / 2 + mScanFrameSize / 2
        /**
         * 设置选中列表的item 高度
         */
        itemHeight = dip2px(
            this,
            120f
        )
        // itemHeight, set above, and this header height are both in px and are used only by
        // setPeekHeight.
        titleHeight = dip2px(
            this,
            60f
        )

        remoteView = RemoteView.Builder()
            .setContext(this)
            .setBoundingBox(scanFrameRect)
            .setFormat(0).build()//0：识别所有码制
        //设置回调获取扫码结果
        remoteView?.setOnResultCallback(object : OnResultCallback {
            override fun onResult(result: Array<HmsScan>?) {
                // Guards against a null array, an empty array, a null first element and an empty
                // value; only the first result is used.
                if (result != null && result.isNotEmpty() && result[0] != null && !TextUtils.isEmpty(
                        result[0].getOriginalValue()
                    )
                ) {
                    val text = result[0].getOriginalValue()
                    // The code is stored before the debounce check, so a scan that is dropped as a
                    // double still replaces the barcode that a later failure would pass to the
                    // new-goods screen.
                    currentBarcode = text
                    //防止连续扫
                    if (SingleClick.isDouble()) {
                        return
                    }
                    // The sound plays in the activity's lifecycle scope, so the job is cancelled
                    // if the activity is destroyed.
                    lifecycleScope.launch {
                        SoundRingUtil.play(this@ScanGoodsActivity)
                    }

                    //扫码后查找是否有该商品
                    mViewModel!!.findByGoodsInfo(text, warehouseId, scanType)

                }
            }
        })
        //创建扫描视图
        remoteView?.onCreate(null)
        //设置扫描视图参数
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The scan view fills the rim container it is added to.
        findViewById<FrameLayout>(R.id.rim)//RemoteView添加到布局文件内
            .addView(remoteView, params)

        //取消按钮点击事件
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            // The first press only collapses an expanded sheet; a press while the sheet is not
            // expanded closes the screen without setting a result.
            if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                finish()
            }

        }
        //确定按钮点击事件
        findViewById<TextView>(R.id.iv_sure).setOnClickListener {
            CommonTagDialog(this)
                .show("您已确认所添加的商品么", "")
                .setOnSureClickListener {
                    //返回选中的商品
                    val intent1 = Intent()
                    // The adapter data is copied into a new ArrayList so that it can be put into
                    // the intent as a Serializable extra.
                    val data: ArrayList<Goods> =
                        ArrayList(mSelectedGoodsListAdapter.data)
                    intent1.putExtra("goodsList", data)
                    setResult(Activity.RESULT_OK, intent1)
                    //关闭
                    finish()
                }

        }

    }

    override fun initData() {

        //判断扫码类型
        scanType = intent.extras!!.getString("scanType", "normal")
        //仓库id
        warehouseId = intent.extras!!.getString("warehouseId", "")
        //选中的数据
        selectedGoods = intent.extras!!
            .getSerializable("selectedGoods") as ArrayList<Goods>?

        //筛选出来的商品信息
        findViewById<RecyclerView>(R.id.container).layoutManager =
            LinearLayoutManager(this)
        // The add, minus and unit listeners registered below are inner classes, so they read this
        // adapter and the activity's views.
        mSelectedGoodsListAdapter = ZxingSelectedGoodsListAdapter(this)
        findViewById<RecyclerView>(R.id.container).adapter = mSelectedGoodsListAdapter
        //监听减号
        mSelectedGoodsListAdapter.setOnGoodsMinusListener(MinusListener())
        //监听加号
        mSelectedGoodsListAdapter.setOnGoodsSelectedListener(AddGoodsListener())
        //监听选择单位
        mSelectedGoodsListAdapter.setOnUnitSelectedListener(UnitSelectedListener())

        //设置显示标志
        if (scanType.equals("1")) {
            //设置显示标志为实际库存数
            mSelectedGoodsListAdapter.type = 2
        } else {
            //设置显示标志为可用库存数
            mSelectedGoodsListAdapter.type = 1
        }

        //选择商品的弹出窗
        mBottomSheetBehavior =
            BottomSheetBehavior.from(findViewById<View>(R.id.selected_dialog))
        mBottomSheetBehavior.setBottomSheetCallback(SelectedGoodsBottomSheetCallback())
        // This throws if the caller passed no "selectedGoods" extra, since the cast above yields
        // null in that case.
        mSelectedGoodsListAdapter.setData(selectedGoods!!, true)
        // The peek height and the sure button state are set from the preselected list before any
        // scan comes in.
        setPeekHeight()
        if (mSelectedGoodsListAdapter.data.size > 0) {
            findViewById<TextView>(R.id.iv_sure).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.iv_sure).visibility = View.GONE
        }

        observeScanGoods()
        //观察失败提示
        observeFailureMessage()
    }

    /**
     * Each failure value either opens NewGoodsActivity with the last scanned barcode and request
     * code 1, which onActivityResult checks for, or shows the value as a toast.
     */
    private fun observeFailureMessage() {
        //观察失败提示
        mViewModel?.failureMessage?.observe(
            this@ScanGoodsActivity,
            Observer { stringId ->
                //打开新建商品页面

                if (scanType.equals("1")) {
                    //说明需要新建商品信息
                    //路由窗口。新建商品
                    ARouter.getInstance()
                        .build("/module_storage_room/NewGoodsActivity")
                        .withString("barcode", currentBarcode)
                        .navigation(this@ScanGoodsActivity, 1)
                } else {
                    //不需要新建商品信息
                    //toast提示
                    Toast.makeText(this@ScanGoodsActivity, stringId, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Each goods value is filled in with its warehouse data, checked for stock when scanType is
     * "2" or "3", given default fields, and then added to the adapter before the sheet is resized.
     */
    private fun observeScanGoods() {
        //观察扫描结果
        mViewModel?.scanGoods?.observe(
            this@ScanGoodsActivity,
            Observer { goods ->
                //转换一下goodWarehouse内容

                if (goods?.goodWarehouse != null) {
                    // Copies the single goodWarehouse record's stock, warehouse and multi-unit
                    // flag onto the goods itself.
                    goods?.currentQuantity = goods?.goodWarehouse!!.currentQuantity
                    goods?.warehouseId = goods?.goodWarehouse!!.warehouseId
                    goods?.warehouseName = goods?.goodWarehouse!!.warehouseName
                    goods?.isMultiUnit = goods?.goodWarehouse!!.isMultiUnit
                }
                // This runs after the single-record copy, so when both are present, the first
                // entry of goodWarehouses wins.
                if (goods?.goodWarehouses != null) {
                    if (goods?.goodWarehouses!!.size > 0) {
                        // The destructuring is positional: components 4, 8, 9 and 11 are taken.
                        // Reordering the data class's constructor properties would quietly change
                        // which values land here.
                        val (_, _, _, multiUnit, _, _, _, warehouseId, warehouseName, _, currentQuantity) = goods?.goodWarehouses!!.get(
                            0
                        )
                        goods?.currentQuantity = currentQuantity
                        goods?.warehouseId = warehouseId
                        goods?.warehouseName = warehouseName
                        goods?.isMultiUnit = multiUnit

                    }
                }

                // Only a quantity of exactly 0f is blocked; a null quantity or 0.5f passes through
                // and is added.
                if (scanType.equals("2") || scanType.equals("3")) {
                    //比较当前商品的库存量
                    if (goods?.currentQuantity == 0f
                    ) {

                        Toast
                            .makeText(
                                this@ScanGoodsActivity,
                                "当前库存量不足",
                                Toast.LENGTH_SHORT
                            )
                            .show()
                        // Returns from the observer lambda only, so the list and the sheet stay as
                        // they were.
                        return@Observer
                    }
                }

                //不能出现空数据
                goods?.goodInfoId = goods?.id!!
                // The !! on the line above throws if the looked-up goods has no id.
                goods?.goodInfoName = goods.name
                goods?.goodInfoCode = goods.code
                goods?.info = ""
                // Every item added this way starts at quantity 1 with empty info.
                goods?.quantity = 1f
                //添加数据
                mSelectedGoodsListAdapter.setData(null, goods, false)
                // The sure button shows only while at least one item is selected.
                if (mSelectedGoodsListAdapter.data.size > 0) {
                    findViewById<TextView>(R.id.iv_sure).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.iv_sure).visibility = View.GONE
                }
                setPeekHeight()

            })

    }

    /**
     * 设置选中列表的高度
     */
    private fun setPeekHeight() {
        //设置状态
        if (mSelectedGoodsListAdapter.data.size <= 2) {
            // Example: at density 3, the header is 180 px and a row is 360 px, so 2 items give 900
            // and 0 items give 180. With 3 or more items, the last value set is kept.
            mBottomSheetBehavior.peekHeight =
                titleHeight + itemHeight * mSelectedGoodsListAdapter.data.size
        }
    }


    /**
     * 判断请求码处理添加新的商品
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the navigation to NewGoodsActivity in observeFailureMessage.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val goods = data?.getSerializableExtra("goods")
            if (goods != null) {
                // After this cast, goods is smart-cast to Goods and goes through the same steps as
                // a scanned item in observeScanGoods.
                goods as Goods
                //转换一下goodWarehouse内容
                if (goods?.goodWarehouse != null) {
                    goods?.currentQuantity = goods?.goodWarehouse!!.currentQuantity
                    goods?.warehouseId = goods?.goodWarehouse!!.warehouseId
                    goods?.warehouseName = goods?.goodWarehouse!!.warehouseName
                    goods?.isMultiUnit = goods?.goodWarehouse!!.isMultiUnit
                }

                if (goods?.goodWarehouses != null) {
                    if (goods?.goodWarehouses!!.size > 0) {
                        val (_, _, _, multiUnit, _, _, _, warehouseId, warehouseName, _, currentQuantity) = goods?.goodWarehouses!!.get(
                            0
                        )
                        goods?.currentQuantity = currentQuantity
                        goods?.warehouseId = warehouseId
                        goods?.warehouseName = warehouseName
                        goods?.isMultiUnit = multiUnit

                    }
                }

                if (scanType.equals("2") || scanType.equals("3")) {
                    //比较当前商品的库存量
                    if (goods?.currentQuantity == 0f
                    ) {

                        Toast
                            .makeText(
                                this@ScanGoodsActivity,
                                "当前库存量不足",
                                Toast.LENGTH_SHORT
                            )
                            .show()
                        // A newly created item with zero stock is dropped here when scanType is
                        // "2" or "3".
                        return
                    }
                }

                //不能出现空数据
                goods?.goodInfoId = goods?.id!!
                goods?.goodInfoName = goods.name
                goods?.goodInfoCode = goods.code
                goods?.info = ""
                goods?.quantity = 1f
                //添加数据
                mSelectedGoodsListAdapter.setData(null, goods, false)
                if (mSelectedGoodsListAdapter.data.size > 0) {
                    findViewById<TextView>(R.id.iv_sure).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.iv_sure).visibility = View.GONE
                }
                setPeekHeight()


            }
        }
    }

    /**
     * Each activity lifecycle callback passes the same call on to RemoteView after the super call.
     */
    override fun onStart() {
        super.onStart()
        remoteView?.onStart()

    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()

    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()

    }

    /**
     * 系统生命周期监听，若开启则需实现
     */
    override fun onStop() {
        super.onStop()
        remoteView?.onStop()

    }

    /**
     * 加号监听：有选中商品时显示确定按钮
     */
    private inner class AddGoodsListener : () -> Unit {
        /**
         * This only toggles the sure button and leaves the peek height unchanged.
         */
        override fun invoke() {
            if (mSelectedGoodsListAdapter.data.size > 0) {
                findViewById<TextView>(R.id.iv_sure).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.iv_sure).visibility = View.GONE
            }
        }
    }

    /**
     * 减号监听：更新确定按钮和列表高度
     */
    private inner class MinusListener : () -> Unit {
        /**
         * The peek height is recomputed as well as the button state, because the row count may now
         * be 2 or fewer.
         */
        override fun invoke() {
            if (mSelectedGoodsListAdapter.data.size > 0) {
                findViewById<TextView>(R.id.iv_sure).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.iv_sure).visibility = View.GONE
            }
            setPeekHeight()
        }
    }

    /**
     * 选中列表
     */
    private inner class SelectedGoodsBottomSheetCallback :
        BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Both callbacks are empty, so changes to the sheet's state have no effect here.
         */
        override fun onStateChanged(view: View, i: Int) {}
        override fun onSlide(view: View, v: Float) {}
    }

    /**
     * 选择单位监听：更新列表高度
     */
    private inner class UnitSelectedListener : () -> Unit {
        override fun invoke() {
            // The peek height is recomputed from the current row count.
            setPeekHeight()
        }
    }


    override fun isHaveStatus(): Boolean {
        return true
    }


    /**去除是否有toplayer*/
    override fun isHaveTitles(): Boolean {
        return false
    }

    //选中的商品
    var selectedGoods: ArrayList<Goods>? = null

    /**
     * The height in px of one selected row, set in initView from 120dp.
     */
    private var itemHeight: Int = 0

    override fun setTitle(): String {
        return ""
    }
}
