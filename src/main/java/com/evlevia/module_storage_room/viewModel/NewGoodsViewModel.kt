/*
 * Backs a new-goods form: it loads the goods category tree, the unit list and the enabled brands
 * into LiveData, uploads picked image files, and saves the goods record. Each request is handed to
 * the base request helper with a failure callback that writes failureMessage and a success
 * callback that fills one LiveData field. saveGoodsInfo reads selectedGoodsCategory, selectedBrand
 * and selectedUnit at call time, so the screen must set them, and pass any image URLs, before
 * calling it.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Unit
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.Brand
import com.evlevia.module_storage_room.bean.GoodsCategory
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * @Description: 新增商品viewModel
 */
class NewGoodsViewModel : BaseViewModel() {
    /**
     * Only saveGoodsInfo reads these three selections; while one is null, its keys are left out of
     * the save request.
     */
    var selectedGoodsCategory: GoodsCategory? = null
    var selectedUnit: Unit? = null
    var selectedBrand: Brand? = null

    // 是否请求数据成功 true-成功
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    // 商品分类集合
    var goodsCategoryList: MutableLiveData<ArrayList<GoodsCategory>> = MutableLiveData()
    // 单位列表
    var unitList: MutableLiveData<ArrayList<Unit>> = MutableLiveData()
    // 网络图片集合
    var netImageList: MutableLiveData<List<FileBean>> = MutableLiveData()
    // 品牌列表
    var brandList: MutableLiveData<ArrayList<Brand>> = MutableLiveData()

    /**
     * 商品分类列表
     */
    fun getGoodsCategoryAllLevelList() {
        val map = HashMap<String, String>()
        request(StorageRoomApiRetrofit.requestService!!.getGoodsCategoryAllLevelList(map), {
            // Failures from every request in this class go to the same shared failureMessage.
            failureMessage.value = it
        },
            {
                //回调成功，添加数据到bean
                it.data?.let { bean ->
                    goodsCategoryList.value = bean
                }
            })
    }

    /**
     *查询单位列表
     */
    fun loadUnitList() {
        val map = HashMap<String, String>()
        request(StorageRoomApiRetrofit.requestService!!.getUnitList(map), {
            failureMessage.value = it
        },
            {
                //回调成功，添加数据到bean
                unitList.value = it.data
            })
    }

    /**
     * 返回品牌列表
     */
    fun brandList() {
        val map = HashMap<String, Any>()
        // Only brands with isEnabled set to 1 are asked for.
        map["isEnabled"] = 1
        request(StorageRoomApiRetrofit.requestService!!.brandList(map), {
            failureMessage.value = it
        },
            {
                //回调成功，添加数据到bean
                brandList.value = it.data

            })
    }

    /**
     * 新增商品
     */
    fun saveGoodsInfo(
        barcode: String,
        name: String,
        productSpecs: String,
        brand: String,
        imgUrl: String? = null,
        thumbImgUrl: String? = null
    ) {
        val map = HashMap<String, Any>()
        map["barcode"] = barcode
        map["name"] = name
        map["productSpecs"] = productSpecs
        map["brand"] = brand
        this.selectedGoodsCategory?.let {
            // The !! throws if the chosen category has a null name.
            map["categoryDetailName"] = it.name!!
            map["categoryDetailId"] = it.id
        }
        this.selectedBrand?.let {
            map["brandId"] = it.id
            map["brandName"] = it.name
        }
        this.selectedUnit?.let {
            map["unitId"] = it.id
            map["unitName"] = it.name
            // The unit's isMultiUnit flag is sent together with its id and name.
            map["isMultiUnit"] = it.isMultiUnit
        }
        // When imgUrl or thumbImgUrl is null, its key is left out rather than sent as null.
        imgUrl?.let {
            map["imgUrl"] = it
        }
        thumbImgUrl?.let {
            map["thumbImgUrl"] = it
        }
        request(StorageRoomApiRetrofit.requestService!!.saveGoodsInfo(map), {
            failureMessage.value = it
        },
            {
                //回调成功，添加数据到bean
                ifResponseSucceed.value = it

            })
    }

    /**
     * 遍历结束分类
     */
    private fun getEndCategoryList(list: List<GoodsCategory>): ArrayList<GoodsCategory> {
        // Collects leaf categories depth-first by recursion. Example: A with sonList [B, C], where
        // B has no sonList and C has sonList [D], gives [B, D]. A node with an empty but non-null
        // sonList adds nothing.
        val listBean = ArrayList<GoodsCategory>()
        list.forEach {
            if (it.sonList == null) {
                listBean.add(it)
            } else {
                it.sonList?.let { its ->
                    listBean.addAll(getEndCategoryList(its))
                }
            }
        }

        return listBean
    }

    /**
     * 图片上传到服务器
     */
    fun uploadMultiType(pathList: List<String?>) {
        val parts: MutableList<MultipartBody.Part> = ArrayList()
        for (p in pathList) {
            // Null paths are skipped. If every path is null, the upload is still sent with an
            // empty part list.
            if (p != null) {
                val file = File(p)
                // Every file is tagged image/jpg, whatever its real format.
                val requestBody = RequestBody.create(
                    MediaType.parse("image/jpg"),
                    file
                )
                //"file","file"要和接口的一致
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                parts.add(part)
            }
        }

        // All images go up in one multipart request. netImageList is only updated when the
        // response carries data.
        request(StorageRoomApiRetrofit.requestService!!.uploadMultiType(parts), {

            failureMessage.value = it
        },

            {
                //回调成功，添加数据到bean
                it.data?.let { item ->
                    netImageList.value = item
                }

            })
    }

}
