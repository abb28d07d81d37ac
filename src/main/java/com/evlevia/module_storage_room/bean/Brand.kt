package com.evlevia.module_storage_room.bean

import java.io.Serializable

/**
 * A goods brand from app/ems/brand/brandList: the id sent as brandId and the name shown and sent
 * as brandName.
 */
data class Brand(val id: Int, val name: String) : Serializable
