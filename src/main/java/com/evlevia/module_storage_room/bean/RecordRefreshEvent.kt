/*
 * Groups optional filters: selected types, warehouses, start and end time strings, and project
 * ids; every field starts as null.
 */
package com.evlevia.module_storage_room.bean

import java.util.ArrayList

class RecordRefreshEvent {
    var typeList:ArrayList<GoodsType>?=null
    var storeList:ArrayList<Warehouse>?=null
    var startTime:String?=null
    var endTime:String?=null
    var selectProjectIds:ArrayList<Int>?=null
}
