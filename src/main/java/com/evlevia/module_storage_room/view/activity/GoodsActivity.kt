/*
 * Shows a goods picker in which a category list filters a goods list, and returns the chosen goods
 * to the calling screen. initView builds both adapters and seeds the goods adapter's selection
 * from the "selectedGoods" extra. initData subscribes to the view model's LiveData, and those
 * observers fill the adapters, so the adapters have to exist first. Category taps ask the view
 * model for goods, which arrive through goodsList. Selection callbacks refresh the bottom
 * counters, and the confirm button hands the adapter's selected list back with RESULT_OK.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.GoodsListAdapter
import com.evlevia.module_storage_room.view.adapter.GoodsTypeListAdapter
import com.evlevia.module_storage_room.viewModel.GoodsViewModel

import java.io.Serializable

/**
 * 物品列表
 */
class GoodsActivity :BaseActivity<GoodsViewModel>(),View.OnClickListener{

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
       return "我的物料"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    /**
     * Corner radius in pixels for the dialog's goods image; initData sets it from 5dp before any
     * dialog can be shown.
     */
    private var corner = 0

    override fun createViewModule(): GoodsViewModel {
        return ViewModelProvider(this).get(GoodsViewModel::class.java)
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_module_storage_room_goods
    }

    private lateinit var goodsListAdapter : GoodsListAdapter
    private lateinit var goodsTypeListAdapter : GoodsTypeListAdapter

    override fun initView() {
        //物品列表
        findViewById<RecyclerView>(R.id.rec_goods_container).layoutManager = LinearLayoutManager(this)
        goodsListAdapter = GoodsListAdapter(this)
        findViewById<RecyclerView>(R.id.rec_goods_container).adapter = goodsListAdapter
        goodsListAdapter.setOnGoodsSelectedListener(this::goodsSelectedListener)
        goodsListAdapter.setOnGoodsMinusListener(this::goodsMinusListener)
        //物品类型列表
        findViewById<RecyclerView>(R.id.rec_type_container).layoutManager = LinearLayoutManager(this)
        goodsTypeListAdapter = GoodsTypeListAdapter(this, 0)
        findViewById<RecyclerView>(R.id.rec_type_container).adapter = goodsTypeListAdapter
        goodsTypeListAdapter.setOnTypeSelectedListener(this::typeSelectedListener)

        // The caller passes its current selection as an ArrayList<Goods> under "selectedGoods". It
        // becomes the adapter's selected list, which both the counters and the returned result
        // read.
        val extras = intent.extras
        val selectedGoods = extras?.getSerializable("selectedGoods")
        val list = selectedGoods as ArrayList<Goods>
        goodsListAdapter.setSelectedGoodsList(list)

        // Fills the counters for the seeded selection before the user taps anything.
        setBottomNum()

        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<ImageView>(R.id.shopping_cart).setOnClickListener(this)
    }


    override fun initData() {
        corner = dip2px(5F)
        observeGoodsCategoryList()
        observeFailureMessage()
        observeGoodsList()
    }


    private fun observeGoodsList() {
        mViewModel?.apply {
            goodsList?.observe(this@GoodsActivity,
                Observer {
                    // Each new goods list from the view model replaces the adapter's data.
                    goodsListAdapter.setData(it,true)
                })

        }
    }

    private fun observeFailureMessage() {
        mViewModel?.apply {
            failureMessage?.observe(this@GoodsActivity,
                Observer {
                    // On a failure message the loading dialog is dismissed and the base class's
                    // normal() is called.
                    dismissLoadingDialog()
                    normal()
                })

        }
    }

    private fun observeGoodsCategoryList() {
        mViewModel?.apply {
            goodsCategoryList?.observe(this@GoodsActivity,
                Observer {
                    goodsTypeListAdapter.setData(it)
                })
        }
    }

    /**
     * 物品类型监听
     */
    fun typeSelectedListener(typeId:Int){
        // A positive id loads that category's goods. Zero or a negative id uses the overload
        // without an argument.
        if(typeId > 0){
            mViewModel?.getGoodsInfoListData(typeId)
        }else{
            mViewModel?.getGoodsInfoListData()
        }
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_sure ->{
                val intent = Intent()
                // The cast selects putExtra's Serializable overload, so the list's runtime class
                // must be serializable. The key matches the one read in initView.
                intent.putExtra("selectedGoods",goodsListAdapter.selectedGoodsList as Serializable)
                setResult(RESULT_OK,intent)
                finish()
            }
        }
    }

    /**
     * 物品减少监听
     */
    fun goodsMinusListener(){
        setBottomNum()
    }

    /**
     * 物品选择回调
     */
    fun goodsSelectedListener(goods : Goods,view: View){
        setBottomNum()
    }

    //重置底部数量
    private fun setBottomNum(){
        // Sums the quantity of every selected entry, converting the running total back to Int
        // after each addition.
        var num = 0
        val selectedGoodsList = goodsListAdapter.selectedGoodsList
        selectedGoodsList.forEach {
            num = (num + it.quantity).toInt()
        }
        // The badge caps its text: a total of 99 shows "99", and 120 shows "99+".
        findViewById<TextView>(R.id.tv_selected_num).text = if(num > 99){
            "99+"
        }else{
            "$num"
        }
        // This counts entries, not quantities. Two goods with quantity 3 each show 6 on the badge
        // but "已选择2件" here.
        findViewById<TextView>(R.id.tv_selected_num_two).text = "已选择${selectedGoodsList.size}件"
    }

    /**
     * 回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any child returning RESULT_OK closes this screen too, whatever the requestCode. No
        // result is set here, so the caller gets RESULT_CANCELED.
        if(resultCode == RESULT_OK){
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }




    /**
     * 显示点击物品弹框
     */
    private fun showSelectedDialog(goods : Goods){
        val view = View.inflate(this, R.layout.dialog_storage_room_condition, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        // design_bottom_sheet is the Material container that wraps the content. Making it
        // transparent lets the inflated layout's own background show.
        val outSideBottom = dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
        //透明
        outSideBottom?.setBackgroundResource(android.R.color.transparent)
        // 弹框内容的父布局
        val layoutParams = view.parent as View
        // 设置 bottomSheet 高度
        val mBehavior = BottomSheetBehavior.from(layoutParams)
        // A 600dp peek height opens the sheet almost fully expanded instead of at the default peek
        // height.
        mBehavior.peekHeight = dip2px(600F)
        dialog.show()

        val storageRoomView = view.findViewById<TextView>(R.id.storage_room)
        val unitView = view.findViewById<TextView>(R.id.unit)
        val goodsImage = view.findViewById<ImageView>(R.id.iv_goods_image)
        val goodsName = view.findViewById<TextView>(R.id.tv_goods_name)
        val goodsModel = view.findViewById<TextView>(R.id.tv_goods_model)
        val goodsCode = view.findViewById<TextView>(R.id.tv_goods_code)
        val surplusNum = view.findViewById<TextView>(R.id.tv_surplus_num)
        val num = view.findViewById<TextView>(R.id.tv_num)
        val addView = view.findViewById<TextView>(R.id.add)

        // The image is cropped to fill the view and then given rounded corners of corner pixels. A
        // failed load shows the icon_loading_failed placeholder.
        Glide.with(this)
            .load(goods.imgUrl)
            .centerCrop()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(corner)))
            .error(R.mipmap.icon_loading_failed)
            .into(goodsImage)
        goodsName.text = "[${goods.brand}]  ${goods.name}"
        goodsModel.text = goods.productSpecs
        goodsCode.text = "编号:${goods.code}"
        // Shows the remaining stock as currentQuantity followed by the unit name.
        surplusNum.text = "${goods.currentQuantity}/${goods.unitName}"
        num.text = "0"

        storageRoomView.setOnClickListener {
            // The !! means a Goods with a null id throws here when the storage-room field is
            // tapped.
            mViewModel?.getGoodWarehouseListData(goods.id!!)

        }
        unitView.setOnClickListener {

        }

    }

}
