/*
 * Holds optional search text, null by default when none is given.
 */
package com.evlevia.module_storage_room.bean

data class SearchEvent(var text:String? = null)
