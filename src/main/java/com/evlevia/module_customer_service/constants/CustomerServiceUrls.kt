/*
 * Collects the relative endpoint paths of the customer-service module as compile-time constants,
 * which the Retrofit annotations in CustomerServiceApiService require. Paths without a leading
 * slash are appended to the base URL's path. The two that begin with "/" are resolved from the
 * host root instead, dropping any path segment the base URL carries.
 */
package com.evlevia.module_customer_service.constants

/**
 * Description:    客服模块URL
 */
object CustomerServiceUrls {

    //重点投诉
        //获取重点投诉列表
        const val getComplaintList = "app/bdp/projectComplaints/getPage"
        /**
         * Each of these maps to the method of the same name in CustomerServiceApiService;
         * getDetails, for example, is answered with a ComplaintOrder.
         */
        const val getDetails = "app/bdp/projectComplaints/getDetails"
        const val save = "app/bdp/projectComplaints/save"
        const val handle = "app/bdp/projectComplaints/handle"
        /**
         * Sits under the pushRecord resource rather than projectComplaints, although it is grouped
         * with the key-complaint paths.
         */
        const val updatePushRecordStatus = "app/bdp/pushRecord/updateStatus"
        const val complete = "app/bdp/projectComplaints/complete"

        //获取人员列表
        const val getUser = "app/css/cssFeedback/getUser"
        /**
         * Same cssFeedback resource as getUser; CustomerServiceApiService uses both to fetch a
         * List<Staff>, and this one is declared there for fetching assignees.
         */
        const val getUserWithPosition = "app/css/cssFeedback/getUserWithPosition"
        //获取项目列表
        const val getProjectList = "app/bdp/project/getList"
        //获取项目用户列表
        const val getProjectUserList = "/app/ums/user/getProjectUser"
        // 获取有特权用户列表
        const val getProjectAuthorityUser = "app/ums/user/getProjectAuthorityUser"
        //获取话术回复列表
        const val getComplaintReplyList = "/app/css/complaintReply/list"
        //获取处理记录列表
        const val getListVo = "app/css/cssFeedbackRecord/listVo"

    //普通投诉
        //获取普通投诉列表
        const val getCommonComplaintList = "app/css/cssFeedback/page"
        /**
         * Detail path for ordinary complaints, answered as a CommonOrder rather than the
         * ComplaintOrder returned for getDetails.
         */
        const val getCommonDetails = "app/css/cssFeedback/getDetails"
        //获取投诉渠道
        const val listComplaintChannel = "app/css/cssFeedback/listComplaintChannel"
        //获取投诉类型
        const val listComplaintCategory = "app/css/cssFeedback/listComplaintCategory"
        //获取投诉等级
        const val listComplaintGrade = "app/css/cssFeedback/listComplaintGrade"
        //普通投诉----------------------start
        const val update = "app/css/cssFeedback/update"
        /**
         * The actions from here down to transfer each act on one ordinary complaint and are
         * answered with an untyped BaseResponse<Any>.
         */
        const val withdrawComplaint = "app/css/cssFeedback/withdrawComplaint"
        const val acceptComplaint = "app/css/cssFeedback/acceptComplaint"
        const val validateComplaint = "app/css/cssFeedback/validateComplaint"
        const val assignComplaint = "app/css/cssFeedback/assignComplaint"
        const val finishComplaint = "app/css/cssFeedback/finishComplaint"
        const val returnVisitComplaint = "app/css/cssFeedback/returnVisitComplaint"
        const val directHandle = "app/css/cssFeedback/directHandle"
        const val specialCloseComplaint = "app/css/cssFeedback/specialCloseComplaint"
        const val transfer = "app/css/cssFeedback/transfer"
        //取件、升级、复议
        const val pickupComplaint = "app/css/cssFeedback/pickupComplaint"
        const val upgradeComplaint = "app/css/cssFeedback/upgradeComplaint"
        const val secondComplaint = "app/css/cssFeedback/secondComplaint"
        //普通投诉-----------------------end

    //咨询
    // 获取咨询列表
    const val listConsultationRecord = "app/css/cssFeedback/listConsultationRecord"
    // 普通指派
    const val assignConsultation = "app/css/cssFeedback/assignConsultation"
    // 回复咨询
    const val replyConsultation = "app/css/cssFeedback/replyConsultation"

    //建议表扬
    // 建议表扬回复
    const val replyAdvicePraise = "app/css/cssFeedback/replyAdvicePraise"

    //提交建议
    const val submitProposal = "app/css/cssFeedback/submitProposal"
    // 提交临时处理方案
    const val executeProposal = "app/css/cssFeedback/executeProposal"
    // 修改户号建议
    const val checkProposal = "app/css/cssFeedback/checkProposal"
    //文件
    const val uploadMultiType = "file/file/uploadMultiType"
    /**
     * Kept under cssFeedback, unlike uploadMultiType above, whose file/file prefix addresses a
     * different resource under the same base URL.
     */
    const val saveFeedback = "app/css/cssFeedback/saveFeedback"
}
