/*
 * Plain holder for the user fields; every property is nullable and starts as null, so a field
 * absent from a reply stays null.
 */
package com.dz.module_base.bean.home

/**
 * The signed-in user as the login and user-info replies give it.
 */
class UserBean {
    var id: String? = null
    var accessToken: String? = null
    var tokenType: String? = null
    var refreshToken: String? = null
    var userId: String? = null
    var oauthId: String? = null
    var avatar: String? = null
    var authority: String? = null
    var userName: String? = null
    var account: String? = null
    var expiresIn: String? = null
    var accountId: String? = null
    var name: String? = null
    var nickname: String? = null
    var email: String? = null
    var birthday: String? = null
    var sex: String? = null
    var roleName: String? = null
    var companyName: String? = null
    var deptName: String? = null
    var postName: String? = null
    var birthdayStr: String? = null
    var sexStr: String? = null
    var position: PositionName? = null
    var repairTypeIds: String? = null
    /**
     * The list elements and defaultProjectIds are typed only as Any.
     */
    var projectList: List<Any>? = null
    var defaultProjectIds: Any? = null
    /**
     * wechatIs, qqIs and orderReceiveFlag are boxed, so null stays distinct from 0 or false.
     */
    var wechatIs: Int? = null
    var qqIs: Int? = null
    var orderReceiveFlag: Boolean? = null
}
