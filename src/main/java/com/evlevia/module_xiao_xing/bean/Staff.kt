package com.evlevia.module_xiao_xing.bean

import java.io.Serializable

data class Staff(
    val id: Int, //ID
    val mobilePhone: String, //手机
    val name: String, //名称
    val orderReceiveFlag: Boolean, //是否接单
    val type: Int, //类型
    val userNumber: String, //工号
    val positionName: String, //岗位名
    val typeName: String, //类型名
    var pingYing: String, //拼音
    val orgId: String, //组织Id
    val orgName: String, //组织名称
):Serializable{
    // Staff are considered equal when their ids match
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or an object of any other class is never equal.
        if (javaClass != other?.javaClass) return false

        other as Staff

        return id == other.id
    }

    /**
     * The hash is just the id, matching equals, so reassigning pingYing keeps instances findable
     * in hash sets.
     */
    override fun hashCode(): Int {
        return id
    }
}
