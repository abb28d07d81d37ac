/*
 * One page of Message records, with total, page size, current index and page count.
 */
package com.dz.module_home.bean

data class PushRecordQueryResponse(
        var total: Int,
        var size: Int,
        var current: Int,
        var records: ArrayList<Message>,
        var pages: Int
)
