/*
 * Immutable record linking a goodInfoId to a warehouseId with unit ids and Float quantity fields;
 * implementing Serializable allows Java serialization of instances.
 */
package com.dz.module_base.bean.storageRoom

import java.io.Serializable

data class GoodWarehouse(
    val initQuantity: Float,
    val baseUnitId: Int,
    val unitId: Int,
    val isMultiUnit: Int,
    val id: Int,
    val tenantId: Int,
    val goodInfoId: Int,
    val warehouseId: Int,
    val warehouseName:String,
    val realTimeQuantity: Float,//实时库存
    val currentQuantity: Float,
    val createTime: String,
) : Serializable
