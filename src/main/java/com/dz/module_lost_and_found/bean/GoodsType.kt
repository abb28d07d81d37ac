/*
 * Holds one goods category node whose childList nests subcategories and whose mutable isExpand
 * tracks its expand or collapse state in the list.
 */
package com.dz.module_lost_and_found.bean

import java.util.ArrayList

/**
 * 描述　:物品类型
 * @{params isExpand 展开收起状态}
 */
data class GoodsType(
    val id: Int,
    val name: String,
    val belongBusiness: Int,
    val delFlag: Boolean,
    val isEnable: Int,
    val parentId: Int,
    val tenantId: Int,
    val timeLimit: Int,
    val updateTime: String,
    var childList: ArrayList<GoodsType>,
    var isExpand: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodsType

        // Only id is compared, so two instances with id 5 are equal even when their names,
        // children or isExpand differ.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Returning id keeps hashing consistent with this id-only equality.
        return id
    }

    override fun toString(): String {
        return "GoodsType(id=$id, name=$name, belongBusiness=$belongBusiness, delFlag=$delFlag, isEnable=$isEnable, parentId=$parentId, tenantId=$tenantId, timeLimit=$timeLimit, updateTime=$updateTime, childList=$childList, isExpand=$isExpand)"
    }
}
