/*
 * Carries three integer to-do counts, split into daily, special and temporary tasks.
 */
package com.evlevia.module_equipment_management.bean

data class MyTaskCount(val dailyTodoNumber:Int,val specialTodoNumber:Int,val tempTodoNumber:Int)
