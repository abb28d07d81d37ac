package com.evlevia.module_equipment_management.events

/** A daily task changed (refresh it in the lists, or drop it when it became overdue). */
class MyTaskEvent {
    var taskId: Long = 0
    var source = ""
    var desc = ""
}
