/*
 * Carries one page of Goods with the total, page size, current page and page count; every field is
 * mutable.
 */
package com.evlevia.module_storage_room.bean

import com.dz.module_base.bean.storageRoom.Goods

import java.util.ArrayList

data class GetGoodWarehousePageListDataResponse(

    var total:Int,
    var size:Int,
    var current:Int,
    var pages:Int,
    var records:ArrayList<Goods>

)
