/*
 * Collects relative endpoint paths as compile-time string constants for complaint categories,
 * project lists, pickup addresses, and saving, listing, viewing, claiming, removing and updating
 * lost property, plus multi-file upload.
 */
package com.dz.module_lost_and_found.constants

object LostAndFoundUrls {

    // 投诉管理-投诉建议类型列表
    const val listComplaintCategory = "app/css/cssFeedback/listComplaintCategory"
    /**
     * This path and listPickupAddress begin with a slash while the others do not, so the two forms
     * may join a base URL differently depending on how the caller combines them.
     */
    const val getComplaintCategoryList = "/app/css/cssFeedback/getComplaintCategoryList"

    // 费用-项目列表
    const val getProjectList = "app/bdp/project/getList"

    // 失物招领-获取认领地点列表-接口地址
    const val listPickupAddress = "/app/css/cssLostProperty/listPickupAddress"

    // 失物招领-保存失物招领
    const val saveLostProperty = "app/css/cssLostProperty/saveLostProperty"

    // 失物招领-列表
    const val getLostAndFoundList = "app/css/cssLostProperty/pageWithImg"

    // 失物招领-详情
    const val getDetails = "app/css/cssLostProperty/getDetails"

    // 失物招领-认领
    const val receiveProperty = "app/css/cssLostProperty/receiveProperty"

    // 失物招领-移除
    const val removeProperty = "app/css/cssLostProperty/removeProperty"

    //失物招领-更新
    const val updateProperty = "app/css/cssLostProperty/updateProperty"
    //多文件上传的地址
    const val uploadMultiType = "file/file/uploadMultiType"

}
