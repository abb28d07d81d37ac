/*
 * Models one storage-room document, such as a stock-in, stock-out, payment, reimbursement or
 * transfer-request form, as one serializable value object holding its total, people, warehouse,
 * approval details and goods lines, with type and status kept as integer codes beside their
 * display names.
 */
package com.evlevia.module_storage_room.bean

import com.dz.module_base.bean.storageRoom.Goods
import java.io.Serializable

/**
 * Every property is a non-null var with no default, so callers must supply them all; Java
 * serialization of a record also serializes detailList, so each Goods in it must be serializable
 * too.
 */
data class Records(var id:Int,
                   var tenantId:Int,
                   var projectId:String,
                   var docNo:String,
                   var useType:String,
                   var docDate:String,
                   var type:Int,   // 0、入库单，1、出库单,2、付款单(看3的状态) 、3、报销单 、4、调拨申请单
                   var total:Float,   // 总金额
                   var orgId:String,
                   var orgNames:String,
                   var creatorId:Int,
                   var creatorName:String, // 流程发起的名字
                   var receiveUserId:Int,
                   var receiveUserName:String, // 供应商  签收人
                   var createTime:String,
                   var warehouseId:String,
                   var warehouseName:String,
                   var status:Int,     //  0进行中,1已完成,2未通过
                   var delFlag:Int,
                   var detailList:ArrayList<Goods>,
                   var info:String,
                   var typeName:String,  //  属于什么表单（付款单，入库单，出库单）
                   var statusName:String,
                   var mobilePhone:String,
                   var creatorMobile:String,
                   var approveInfo:String,
                   var approvePerson:String,
                   var approvePersonName:String,
                   var approvePersonId:String,
                   var approveTime:String,
                   var approvalTime:String): Serializable
