/*
 * Holds a list of CommonOrder records together with its total, size and current values.
 */
package com.evlevia.module_customer_service.bean

import java.util.ArrayList

data class GetCommonComplaintListResponse(
    val total: Int,
    val size: Int,
    val current: Int,
    val records: ArrayList<CommonOrder>,
)
