/*
 * Holds one record's fields, all nullable and defaulting to null, so any subset can be supplied.
 */
package com.evlevia.module_storage_room.bean

data class DataBean(
    val id:Int?=null,
    val dictTypeCode:String?=null,
    val status:Boolean?=null,
    val name:String?=null,
    val value:String?=null,
    val sort:Int?=null,
    val tenantId:Int?=null

)
