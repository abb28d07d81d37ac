/*
 * One segment of a recognition piece: its start frame offset and results.
 */
package com.dz.module_work_order.bean

class WSBean {

    /**
     * 起始的端点帧偏移值
     */
    var bg: Int? = null

    /**
     * 识别结果
     */
    var cw: Array<CWBean>? = null
}
