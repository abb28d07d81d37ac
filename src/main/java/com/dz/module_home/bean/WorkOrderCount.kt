/*
 * Four mutable, nullable Int order counts default to zero, while name and a text count default to
 * null.
 */
package com.dz.module_home.bean

data class WorkOrderCount (
    var receivedOrderNum: Int? = 0,
    var sendOrderNum: Int? = 0,
    var statementOrderNum: Int? = 0,
    var timeOutReceiveOrderNum: Int? = 0,

    var name: String? = null,
    var count: String? = null

)
