/*
 * Carries one task id string that starts empty and is set after construction.
 */
package com.evlevia.module_equipment_management.events

class FinshSuperviorDetailEvent {
    //业务实体主键id
    var taskId = "";

}
