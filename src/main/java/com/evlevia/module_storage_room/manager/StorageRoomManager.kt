/*
 * Maps the route key to RecordListFragment through ModuleHelper.injectClass when initStorageRoom
 * runs.
 */
package com.evlevia.module_storage_room.manager

import com.dz.module_base.utils.ModuleHelper
import com.evlevia.module_storage_room.view.fragment.RecordListFragment

fun initStorageRoom() {
    ModuleHelper.injectClass("/module_storage_room/RecordListFragment", RecordListFragment::class.java)
}
