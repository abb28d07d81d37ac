/*
 * Serializable service item holding catalogue data plus mutable quantity, price and creator
 * fields. Its identity rests on id alone, so lists and sets treat copies with different quantities
 * or prices as one item.
 */
package com.dz.module_work_order.bean

import java.io.Serializable

data class Service(
    val createTime: String,
    val descInfo: String,
    val id: Int,
    val imgUrl: String,
    val info: String,
    val jobTime: Int,
    val materialPrice: Float,

    val name: String,
    val projectId: Int,
    val projectName: String,
    val repairTypeFullPath: String,
    val repairTypeFullPathName: String,
    val repairTypeId: Int,
    val repairTypeName: String,
    val status: Int,
    val tenantId: Int,
    val unitName: String,
    var quantity: Float,
    var needAvgPrice: Float,
    var byWorkHourCal: Int,
    var unitPrice: Float,
    var totalPrice:Float,
    var creatorId:Int,
    var creatorName:String,
):Serializable{
    /**
     * Changing a mutable field after adding the item to a hash set keeps it findable, because only
     * id is compared and hashed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Service

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }
}
