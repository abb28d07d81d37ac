package com.dz.module_home.bean

/** A page of orders of which the home counters read only the total. */
class GetWorkOrderListNewResponse {
    var total: Int? = null
}
