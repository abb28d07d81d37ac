/*
 * Wraps a list of ClearOrder records with total, size and current counts; unlike its sibling
 * beans, it is not Serializable.
 */
package com.evlevia.module_xiao_xing.bean

data class GetCleanOrderResponse(
    val total: Int,
    val size: Int,
    val current: Int,
    val records: ArrayList<ClearOrder>
)
