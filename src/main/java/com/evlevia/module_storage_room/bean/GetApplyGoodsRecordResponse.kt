/*
 * Carries one page of Records along with the total, page size, current page number and page count.
 */
package com.evlevia.module_storage_room.bean

import java.util.ArrayList

data class GetApplyGoodsRecordResponse(

    var total:Int,
    var size:Int,
    var current:Int,
    var pages:Int,
    var records:ArrayList<Records>

) {
}
