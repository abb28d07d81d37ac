/*
 * Loads the release order list one page at a time, with optional search text and a status filter,
 * and keeps the paging state between calls. Each response replaces the whole value of
 * releaseOrderList rather than adding to it. The response also overwrites current and sets
 * haveMore, so a caller asks for the next page from those values. auditApplicantion sends an audit
 * decision for one order and posts the reply to ifResponseSucceed.
 */
package com.dz.module_release_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.net.ReleaseManagementApiRetrofit

/**
 * 功能　: 发布管理列表相关viewModel
 */
class ReleaseFragmentViewModel : BaseViewModel() {
    var releaseOrderList: MutableLiveData<List<ReleaseOrder>> = MutableLiveData()
    /**
     * Only the first element is used as the filter. A null or empty list sends no status filter.
     */
    var status: ArrayList<Int>? = null
    var current: Int = 1
    var haveMore = true
    var currentItem = -1
    var isRefresh: Boolean = true



    /**
     * 获取发布单列表
     */
    fun getReleaseList(current: Int, size: Int, searchStr: String? = null) {
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam
        // The results are sorted by id in descending order, so the newest ids come first.
        searchParam["orderByDesc"] = "id"
        // One search string is matched against id, applicant name and applicant phone, as the
        // key's name says.
        searchStr?.let { searchParam["idOrApplicantNameOrApplicantPhoneLikes"] = searchStr }
        status?.let {
            if (status!!.size > 0)
                searchParam["releaseStatus"] = status!![0]
        }

        request(
            ReleaseManagementApiRetrofit.getRequestService()!!
                .getReleaseList(map),
            {
                failureMessage.value = it
            },
            {
                // A null payload posts an empty list and leaves current and haveMore unchanged.
                if (it.data == null) {
                    releaseOrderList.value = mutableListOf()
                    return@request
                }
                // The page number returned by the server replaces the stored current, not the
                // argument that was passed.
                this.current = it.data?.current!!
                it.data?.records?.let { list ->
                    releaseOrderList.value = list
                    // A full page means more may follow. For example, with size 10, getting 10
                    // records sets haveMore to true and getting 7 sets it to false.
                    haveMore = list.size >= it.data?.size!!
                }
            })
    }

    /**
     * 审核申请接口
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()
    fun auditApplicantion(
        id: String,
        info: String,
        releaseStatus: Int
    ) {
        // This is the same three-key audit body as in the detail screen.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["info"] = info
        map["releaseStatus"] = releaseStatus

        request(
            ReleaseManagementApiRetrofit.getRequestService()!!
                .auditApplicantion(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

}
