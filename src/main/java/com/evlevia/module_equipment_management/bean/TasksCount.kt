package com.evlevia.module_equipment_management.bean

/**
 * 计数
 */
data class TasksCount(
    val dailyTodoNumber: Int,
    val specialTodoNumber: Int,
    val tempTodoNumber: Int,
    val supervisionTodoNumber: Int
)
