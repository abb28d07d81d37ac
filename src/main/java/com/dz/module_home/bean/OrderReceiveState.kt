/*
 * Wraps one Boolean, so equality and copy depend only on it.
 */
package com.dz.module_home.bean

data class OrderReceiveState(
        //是否处于接单状态
        var orderReceiveFlag: Boolean
)
