/*
 * Immutable data holder for one person's record: organization, position, sex, status, contact and
 * user fields, plus that person's CerityFile list next to a fileNames string.
 */
package com.example.module_schedule.bean

data class CentifyBean(
    val dataSource: Int ,
    val fileList: List<CerityFile> ,
    val fileNames: String ,
    val orgFullPath: String ,
    val orgId: Int ,
    val orgName: String ,
    val positionName: String ,
    val sex: Int ,
    val sexStr: String ,
    val status: Int ,
    val tenantId: Int ,
    val type: Int ,
    val userId: Int ,
    val userName: String ,
    val userNumber: String ,
    val userPhone: String
)
