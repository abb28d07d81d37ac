package com.dz.module_home.bean

import com.dz.module_work_order.bean.CWBean

/**
 * Both properties start as null until assigned, so check them before use.
 */
class WSBean {
    // Property names mirror the keys of a word segment in the recognition result
    var bg: Int? = null
    var cw: Array<CWBean>? = null
}
