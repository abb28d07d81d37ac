/*
 * initEquipment registers the NetworkStateReceiver class with ModuleHelper under a path-style
 * string key.
 */
package com.evlevia.module_equipment_management.manager

import com.dz.module_base.utils.ModuleHelper
import com.evlevia.module_equipment_management.view.receiver.NetworkStateReceiver

fun initEquipment(){
    ModuleHelper.injectClass("/module_equipment_management/NetworkStateReceiver", NetworkStateReceiver::class.java)
}
