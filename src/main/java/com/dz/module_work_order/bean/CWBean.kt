/*
 * Mutable holder of a nullable Float and a nullable String, both starting null.
 */
package com.dz.module_work_order.bean

class CWBean {
    var sc:Float?=null
    var w:String?=null
}
