/*
 * Maps names to classes; getObject builds a fresh no-arg instance on each call, or returns null
 * for an unknown name.
 */
package com.dz.module_base.utils

object ModuleHelper {
    private val clazz_s: HashMap<String, Class<*>> = hashMapOf()
    fun <T> injectClass(name: String, clazz: Class<out T>) {
        clazz_s.put(name, clazz)
    }
    fun getObject(name: String): Any? {
        return clazz_s[name]?.newInstance()
    }
}
