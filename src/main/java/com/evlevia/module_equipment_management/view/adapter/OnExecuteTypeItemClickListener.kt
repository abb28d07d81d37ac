/*
 * A single-method callback that passes a clicked TaskExecuteType to the caller, so it can be given
 * as a lambda.
 */
package com.evlevia.module_equipment_management.view.adapter

import com.evlevia.module_equipment_management.bean.TaskExecuteType

fun interface OnExecuteTypeItemClickListener {
    fun onClick(item: TaskExecuteType)
}
