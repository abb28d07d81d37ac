/*
 * A serializable record for one goods, service or repair-type line with its warehouse, unit,
 * quantity and price values. Equality and hashing look only at warehouse id, goods-info id and
 * type, so records with different quantities or prices still match.
 */
package com.dz.module_base.bean.storageRoom

import java.io.Serializable

/**
 * Only rate and type have defaults, so every other field must be supplied when building an
 * instance.
 */
data class Goods(
    var id: Int?,
    var tenantId: Int,
    var name: String,//商品名称
    var goodsName: String,//商品名称
    var goodInfoName: String,//商品名称
    var code: String,
    var barcode: String,//条形码
    var barCode: String,//条形码
    var brand: String,//品牌
    var brandName: String,//品牌名称
    var categoryDetailId: Int,
    var categoryDetailName: String,
    var categoryDetailCode: String,
    var productSpecs: String,
    var unitId: Int,
    var unitName: String,
    var info: String,
    var supplierId: Int,
    var supplierName: String,
    var imgUrl: String,
    var creatorId: Int,
    var creatorName: String,
    var createTime: String,
    var delFlag: Int,
    var isEnable: Int,
    var warehouseId: Int,//仓库id
    var warehouseName: String, //仓库名称
    var shelfId: Int,
    var sort: Int,
    var currentQuantity: Float,
    var quantity: Float,
    var unitCost: Float,
    var amount: Float,
    var isUnit: String,
    var price: Float,//采购价 销售价
    var changeDesc: String,
    var baseUnitId: Int,
    var stockId: Int,
    var goodInfoId: Int,
    var goodInfoCode: String,
    var initQuantity: Float,
    var realTimeQuantity: Float,//实时库存
    var isMultiUnit: Int,
    var goodWarehouseQuantity: String,
    var positionId: Int,
    var goodWarehouse: GoodWarehouse?,
    var goodWarehouses: ArrayList<GoodWarehouse>?,
    var goodsImgUrl: String,
    var unitList: ArrayList<Unit>,
    var rate: Float = 1F,//仓库盘点 使用 (所有数量 x rate 让他增大)

    var type: Int = 0,//默认是商品 1 服务 2 维修类型

    //维修类型
    var repairTypeName: String,//维修类型名称
    var repairTypeFullPath: String,//维修类型名称全连接
    var repairTypeId: String,//维修类型id
    var repairTypeFullPathName: String,//维修类型名称全连接
    var status: Int,//报修维修状态
    var descInfo: String,//备注
    var projectId: String,//维修项目
    var projectName: String,//维修项目
    var totalPrice: Float,//服务单价 合计
    var unitPrice: Float//商品 单价  合计

) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument yields a null class here, so comparing with null returns false.
        if (javaClass != other?.javaClass) return false

        other as Goods

        // Only these three fields decide equality; two lines for the same goods in the same
        // warehouse are equal even if quantity differs.
        if (warehouseId != other.warehouseId) return false
        if (goodInfoId != other.goodInfoId) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Must use the same three fields as equals; for warehouseId 2, goodInfoId 5, type 0 the
        // result is (2·31+5)·31+0 = 2077.
        var result = warehouseId
        result = 31 * result + goodInfoId
        result = 31 * result + type
        return result
    }
}
