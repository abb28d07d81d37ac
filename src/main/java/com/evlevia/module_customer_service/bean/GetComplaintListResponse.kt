/*
 * Holds a list of ComplaintOrder records together with its total, size and current values.
 */
package com.evlevia.module_customer_service.bean

import java.util.ArrayList

data class GetComplaintListResponse(
    val total: Int,
    val size: Int,
    val current: Int,
    val records: ArrayList<ComplaintOrder>,
)
