/*
 * Shows one storage-room goods record. initData takes the record from a serialized "goods" extra
 * or, if there is none, asks the view model to look it up by the "id" extra. Either way the record
 * reaches the view model's goods LiveData, and observeGoods passes each value to setView. setView
 * fills the text rows and hides the empty ones. It loads the first of the comma-separated image
 * URLs and wires the image to open ImageScanActivity through scanImage.
 */
package com.evlevia.module_storage_room.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.transNum
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.viewModel.GoodsDetailViewModel
import com.luck.picture.lib.ImageScanActivity
import kotlinx.android.synthetic.main.activity_module_storage_room_goods_details.*

/**
 * Description : 物料详情
 */
@Route(path = "/module_storage_room/GoodsDetailActivity")
class GoodsDetailActivity : BaseActivity<GoodsDetailViewModel>() {

    private var corner: Int? = null

    override fun createViewModule(): GoodsDetailViewModel {
        return ViewModelProvider(this).get(GoodsDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_storage_room_goods_details
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "物料详情"
    }

    override fun initView() {
        // Converts 5 dp to pixels for the image's rounded corners. setView unwraps this value with
        // !!, so it must be set before the first goods value is drawn.
        corner = dip2px(this, 5f)
    }

    override fun initData() {
        val id = intent.extras?.getString("id")
        // Falls back to 1 only when there are no extras at all. If extras exist without a
        // "scanType" key, Bundle.getInt yields 0.
        mViewModel?.scanType =
            if (intent != null && intent.extras != null) intent.extras!!.getInt("scanType")
            else 1
        val goods: Goods? =
            if (intent != null && intent.extras != null) intent.extras!!
                .getSerializable("goods") as Goods?
            else null
        // Attached before either branch below runs, so whichever value ends up in goods, passed in
        // or looked up, is drawn by setView.
        observeGoods()
        goods?.let {
            mViewModel?.goods?.value = it
        } ?: mViewModel?.findByGoodsInfo(id!!)
    }

    private fun observeGoods() {
        mViewModel?.goods?.observe(this) {
            setView(it!!)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun setView(dataEntity: Goods) {
        if (TextUtils.isEmpty(dataEntity.imgUrl) && dataEntity != null) {
            dataEntity.imgUrl = ""
        }
        // Example: "a,b,c" gives three URLs and "3张". An empty imgUrl still yields one empty
        // entry, so index 0 exists and the count label stays hidden.
        val imgUrlList = dataEntity.imgUrl.split(",")
        Glide.with(this).load(imgUrlList[0])
            .centerCrop()
            .transform(
                MultiTransformation<Bitmap>(
                    CenterCrop(),
                    RoundedCorners(corner!!)
                )
            ).error(R.mipmap.icon_loading_failed).into(iv_goods_image)
        if (TextUtils.isEmpty(dataEntity.brand)) {
            dataEntity.brand = dataEntity.brandName ?: ""
        }
        tv_brand.text = dataEntity.brand ?: ""
        // Prefers goodInfoCode and falls back to code when it is empty.
        tv_goods_code.text =
            if (!TextUtils.isEmpty(dataEntity.goodInfoCode)) dataEntity.goodInfoCode
            else dataEntity.code ?: ""
        tv_goods_name.text = dataEntity.goodInfoName ?: ""
        tv_specs.text = dataEntity.productSpecs ?: ""
        tv_unit.text = dataEntity.unitName ?: ""
        tv_warehouse.text = dataEntity.warehouseName
        image_num.text = imgUrlList.size.toString() + "张"
        tv_bar_code.text =
            if (!TextUtils.isEmpty(dataEntity.barcode)) dataEntity.barcode
            else dataEntity.barCode
        group_brand.visibility = if (TextUtils.isEmpty(dataEntity.brand)) View.GONE else View.VISIBLE
        // Reads the TextView back, so it follows whichever of barcode or barCode was shown above.
        group_bar_code.visibility =
            if (TextUtils.isEmpty(tv_bar_code.text)) View.GONE else View.VISIBLE
        group_specs.visibility =
            if (TextUtils.isEmpty(dataEntity.productSpecs)) View.GONE else View.VISIBLE
        group_unit.visibility =
            if (TextUtils.isEmpty(dataEntity.unitName)) View.GONE else View.VISIBLE
        group_warehouse.visibility =
            if (TextUtils.isEmpty(dataEntity.warehouseName)) View.GONE else View.VISIBLE
        image_num.visibility = if (imgUrlList.size > 1) View.VISIBLE else View.GONE
        // Uses quantity unless it is zero, otherwise currentQuantity, always as an absolute value.
        // Quantity -3 is formatted from "3", and quantity 0 with currentQuantity 12 is formatted
        // from "12".
        tv_num.text = Math.abs(if (Math.abs(dataEntity.quantity) > 0) dataEntity.quantity else dataEntity.currentQuantity)
            .toString().transNum()

        // Compares the text after transNum, so the row hides only when that text is empty or
        // exactly "0".
        group_num.visibility = if (TextUtils.isEmpty(tv_num.text) || tv_num.text == "0") View.GONE
        else View.VISIBLE
        iv_goods_image.setOnClickListener {
            scanImage(0, dataEntity.imgUrl!!, it)
        }

    }

    // location receives the tapped view's on-screen x and y. Both go to ImageScanActivity together
    // with the full comma-separated URL string and the start position.
    private fun scanImage(position: Int, imgUrl: String, v: View) {
        var location = IntArray(2)
        v!!.getLocationOnScreen(location)
        this.startActivity(
            Intent(this, ImageScanActivity::class.java)
                .putExtra("position", position)
                .putExtra("imgUrl", imgUrl)
                .putExtra("location", location)
        )
    }

}
