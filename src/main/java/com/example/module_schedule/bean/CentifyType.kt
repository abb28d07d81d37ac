/*
 * Data holder for one type entry; only id and name are var, so just those two can change after
 * construction.
 */
package com.example.module_schedule.bean

data class CentifyType(
    val attributeRelNum: Int ,
    val brandRelNum: Int ,
    val categoryId: Int ,
    val code: String ,
    val dataSource: Int ,
    val delFlag: Boolean ,
    val fullPath: String ,
    var id: Int ,
    val isRecord: Int ,
    var name: String ,
    val parentId: Int ,
    val tenantId: Int ,
    val uniCode: String
)
