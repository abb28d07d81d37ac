/*
 * Holds the relative endpoint paths for the cleaning-order, staff-list, push-record, file-upload
 * and order-detail calls. XiaoXingApiService uses each one as a compile-time constant in its
 * Retrofit annotations.
 */
package com.evlevia.module_xiao_xing.constants

object XiaoXingUrls {
    /**
     * None of the paths starts with a slash, so Retrofit resolves each one against the base URL's
     * path instead of replacing that path.
     */
    const val orders = "app/wos/cleanOrder/orders"
    const val reschedule = "app/wos/cleanOrder/reschedule"
    /**
     * 订单查询
     */
    const val getCleanOrder = "app/wos/cleanOrder/getPage"
    /**
     * 订单检查
     */
    const val cleanOrderCheck = "app/wos/cleanOrder/check"
    /**
     * 订单重做
     */
    const val cleanOrderAgain = "app/wos/cleanOrder/again"
    /**
     * 退单
     */
    const val quitOrder = "app/wos/cleanOrder/quitOrder"

    /**
     * 项目/部门的用户列表-不包含用户信息
     */
    const val getProjectAuthorityUser = "app/ums/user/getProjectAuthorityUser"
    /**
     * 项目/部门的用户列表-部分用户信息
     */
    const val getProjectAuthorityUserInfo = "app/ums/user/getProjectAuthorityUserInfo"
    /**
     * XiaoXingApiService.complete posts to this path.
     */
    const val complete = "app/wos/cleanOrder/complete"
    /**
     * 订单接单
     */
    const val confirm = "app/wos/cleanOrder/confirm"

    /**
     * 推送状态修改
     */
    const val updatePushRecordStatus = "app/bdp/pushRecord/updateStatus"

    /**
     * 文件多部分块
     */
    const val uploadMultiType = "file/file/uploadMultiType"

    /**
     * 订单详情
     */
    const val getDetails = "app/wos/cleanOrder/getDetails"
}
