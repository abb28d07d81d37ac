/*
 * Turns the menu power list from TaskManager into one boolean flag per equipment button, all set
 * once at construction. A flag is true only when some MenuPower has exactly that code, so every
 * flag stays false when the list is null or empty.
 */
package com.evlevia.module_equipment_management.utils

import com.dz.module_database.home.MenuPower

/**
@Des:按钮状态
 */
class ButtonPower {


    /**
     * Holds the menu powers as they were when this object was built; later changes to
     * TaskManager.getPowerFromMenu() need a new instance.
     */
    var powerList : List<MenuPower>?

    var equipmentReceive  = false
    var equipmentAssign = false
    var equipmentApplyClose = false
    var equipmentScan = false
    var equipmentCancel = false
    var equipmentCommit = false
    var equipmentReback = false
    var equipmentChange = false
    var equipmentApproval = false
    var equipmentReject = false
    //通过MenuPower.code字段控制
    init {
        val powerFromMenu = TaskManager.getPowerFromMenu()
        powerList = powerFromMenu
        // Codes outside the ten listed match no branch and are ignored, and a repeated code just
        // sets the same flag again.
        if(powerFromMenu != null && !powerFromMenu.isEmpty()){
            for (power in powerList!!){
                // Matching is exact, case-sensitive string equality on the code.
                when(power.code){
                    "equipmentReceive" -> equipmentReceive = true
                    "equipmentAssign" -> equipmentAssign = true
                    "equipmentApplyClose" -> equipmentApplyClose = true
                    "equipmentScan" -> equipmentScan = true
                    "equipmentCancel" -> equipmentCancel = true
                    "equipmentCommit" -> equipmentCommit = true
                    "equipmentReback" -> equipmentReback = true
                    "equipmentChange" -> equipmentChange = true
                    "equipmentApproval" -> equipmentApproval = true
                    "equipmentReject" -> equipmentReject = true
                }
            }
        }
    }

}
