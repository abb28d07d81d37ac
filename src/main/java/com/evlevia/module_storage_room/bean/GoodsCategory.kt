/*
 * Models a category node that can hold child categories in sonList and track an isExpand flag; two
 * instances with the same id are equal even if their other fields differ.
 */
package com.evlevia.module_storage_room.bean

import java.util.ArrayList

data class GoodsCategory(
    var id:Int,

    var pid:Int?=null,
    var name:String?=null,
    var code:String?=null,
    var categoryId:Int?=null,

    var tenantId:Int?=null,
    var delFlag:Boolean?=null,
    var sonList:ArrayList<GoodsCategory>?=null,
    var isExpand:Boolean=false,
    var parentId:Int?=null,
    ){
    // Identity is the id alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodsCategory

        if (id != other.id) return false

        return true
    }

    /**
     * Returns id directly, which matches equals, so hash sets and maps treat same-id nodes as one
     * entry.
     */
    override fun hashCode(): Int {
        return id
    }
}
