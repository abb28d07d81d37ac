/*
 * Mutable holder for one numbered piece of a recognition result; every field is nullable and
 * defaults to null.
 */
package com.dz.module_work_order.bean

class VoiceIdentifyBean {

    /**
     * 当前返回结果的序号
     */
    var sn: Int? = null

    /**
     * 是否是最后一片结果
     */
    var ls: Boolean? = null

    /**
     * 开始端点时间点
     */
    var bg: Int? = null

    /**
     * 结束端点时间点
     */
    var ed: Int? = null
    /**
     * Segments of this piece, each with a start frame offset and its results.
     */
    var ws: Array<WSBean>? = null
}
