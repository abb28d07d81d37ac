package com.dz.module_lost_and_found.bean

/**
 * 描述　:按钮类型
 */
data class ButtonType(
    val name: String,
    val type: Int,
)
