package com.evlevia.module_equipment_management.events

/**
 * All strings default to empty and code to 0, so no field is ever null.
 */
class RefreshSuperviorTask {
    //业务实体主键id
    var taskId = "";
    //操作模块
    var source = "";
    //操作类型编号
    var code = 0
    //操作描述
    var desc = "";
}
