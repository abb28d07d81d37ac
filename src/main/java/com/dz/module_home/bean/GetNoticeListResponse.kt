package com.dz.module_home.bean

/** Data of app/bdp/noticeManagement/pageList: the notice page's base URL and one page of notices. */
class GetNoticeListResponse {
    var info: String? = null
    var records: ArrayList<NoticeBean>? = null
}
