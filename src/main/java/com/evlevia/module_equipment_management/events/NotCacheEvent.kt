package com.evlevia.module_equipment_management.events

/** The lists fetched without the local copy (overdue, to review) must be loaded again. */
class NotCacheEvent {
    var taskId: Long? = null
    var source = ""
}
