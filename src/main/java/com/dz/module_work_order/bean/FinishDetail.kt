/*
 * Serializable record of one finished repair order: standard and actual hours, thumbnail and full
 * image URLs, FixType entries and Goods detail lines.
 */
package com.dz.module_work_order.bean

import com.dz.module_base.bean.storageRoom.Goods
import java.io.Serializable

data class FinishDetail(
    val id:Int,
    var repairOrderId:String,
    var standardHour:Int,
    var actualHour:Int,
    var createTime:String,
    var delFlag:Int,
    var thumbImgUrl:String,
    var imgUrl:String,
    var repairTypeList:ArrayList<FixType>,
    var detailList:ArrayList<Goods>
):Serializable
