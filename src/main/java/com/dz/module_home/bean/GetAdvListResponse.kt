package com.dz.module_home.bean

import com.dz.module_database.home.Advertisement

/** Data of app/bdp/baseAdv/getAdvList: the adverts of one position. */
class GetAdvListResponse {
    var list: ArrayList<Advertisement>? = null
}
