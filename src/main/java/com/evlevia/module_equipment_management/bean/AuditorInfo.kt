/*
 * Holds one auditor's user, role, department and position data, plus a mutable checked flag for
 * selection. It builds a display label from the name, the position and one segment of orgName.
 */
package com.evlevia.module_equipment_management.bean

data class AuditorInfo(
    val allRoleId: String,//角色ID
    val allRoleName: String,//角色名称
    val id: Int,//id
    val name: String,//用户名
    val orderReceiveFlag: Boolean,//接单标识
    val orgId: Int,//部门ID
    val orgName: String,//部门名称
    val positionId: Int,//岗位ID
    val positionName: String,//岗位名称

    //是否已选择
    var checked: Boolean = false,
) {

    /**
     * 拼接为“用户名/岗位/部门”
     */
    fun nameAndOrg(): String {
        var result: String = name
        // Empty parts are skipped: name "Li", position "" and orgName "A-B" give "Li/B".
        if (this.positionName.isNotEmpty()) {
            result += "/" + this.positionName
        }
        if (firstOrgName().isNotEmpty()) {
            result += "/" + firstOrgName()
        }
        return result
    }

    /**
     * 第一个组织信息
     */
    private fun firstOrgName(): String {
        // "A-B-C" gives "B" and "A" gives "A". An empty orgName splits to [""], which yields "",
        // so nothing is appended.
        val list = this.orgName.split("-")
        return if (list.size > 1) {
            list[1]
        } else if (list.size == 1) {
            list[0]
        } else {
            ""
        }
    }
}
