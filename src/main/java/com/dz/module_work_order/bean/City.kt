/*
 * One city record, linked by parentId, with lon and lat held as strings.
 */
package com.dz.module_work_order.bean

data class City(
    var id: Int,       //城市id
    var parentId: Int,
    var name: String,  //城市名
    var level: Int,
    var pingying: String,
    var alias: String,
    var lon: String,
    var lat: String
)
