/*
 * Groups payment and refund fields, all kept as strings, so amounts and times must be parsed
 * before any arithmetic or comparison; the class is Serializable.
 */
package com.evlevia.module_xiao_xing.bean

import java.io.Serializable

data class PayInfo(
    val payId: String,
    val payTime: String,
    val payMoney: String,
    val payStatus:String,
    val refundId:String,
    val refundTime:String,
    val refundMoney:String,
    val refundStatus:String,
    val refundInfo:String
) : Serializable
