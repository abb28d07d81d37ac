/*
 * Holds one project's pricing result: float totals for services and materials, plus the paid
 * service entries and the Goods material lines behind them.
 */
package com.dz.module_work_order.bean

import com.dz.module_base.bean.storageRoom.Goods

data class ByListCalServiceAndMaterialPriceResponse(
    val  calPrice:Int,
    val  calType:Int,
    val  chargeMode:Int,
    val  customerOwnedMaterial:Int,
    val  projectId:Int,
    val  repairWorkHour:Int,
    val  totalMaterialPrice:Float,
    val  totalServicePrice:Float,
    val  payServiceInfoList:ArrayList<Service>,
    val  payMaterialConfigList:ArrayList<Goods>

)
