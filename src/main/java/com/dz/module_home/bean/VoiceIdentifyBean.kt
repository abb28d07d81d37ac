package com.dz.module_home.bean

/**
 * Every property is nullable and starts as null, so readers must null-check each one.
 */
class VoiceIdentifyBean {
    // Property names mirror the keys of the speech recognition result
    var sn: Int? = null
    var ls: Boolean? = null
    var bg: Int? = null
    var ed: Int? = null
    var ws: Array<WSBean>? = null
}
