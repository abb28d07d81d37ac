package com.dz.module_home.bean

/**
 * Both properties start as null until assigned, so check them before use.
 */
class WSBean {
    // Property names mirror the keys of a word segment in the recognition result
    var bg: Int? = null
    var cw: Array<CWBean>? = null
}
