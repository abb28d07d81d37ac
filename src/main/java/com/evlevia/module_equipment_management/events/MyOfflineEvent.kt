package com.evlevia.module_equipment_management.events

/** Upload progress of a task executed offline: code 0 running, -1 failed, 1 done. */
class MyOfflineEvent {
    var taskId: Long? = null
    var source = ""
    var code = 0
    var desc = ""
}
