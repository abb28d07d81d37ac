/*
 * isMobile accepts any 11-character string that starts with '1'. transNum drops trailing zeros in
 * plain notation, so "100.00" becomes "100" and "12.500" becomes "12.5"; non-numeric input throws.
 */
package com.dz.module_base.utils

import java.math.BigDecimal

/**
 * 验证手机号码是否有效
 * @param str 手机号码
 * @return 验证结果：true为合法、false为非法
 */
fun isMobile(str: String): Boolean {
    return str.length==11 && str[0]=='1'
}

/**
 * BigDecimal类型去掉后面为0的数据
 */
fun transNum(data : String): String{
    return BigDecimal(data).stripTrailingZeros().toPlainString()
}

@JvmName("isMobileExt")
fun String.isMobile(): Boolean = isMobile(this)

@JvmName("transNumExt")
fun String.transNum(): String = transNum(this)
