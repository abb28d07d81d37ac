package com.evlevia.module_equipment_management.events

/**
 * This has the same fields as RefreshSuperviorTask but is a separate type.
 */
class RefreshSuperviorManagerTask {
    //业务实体主键id
    var taskId = "";
    //操作模块
    var source = "";
    //操作类型编号
    var code = 0
    //操作描述
    var desc = "";
}
