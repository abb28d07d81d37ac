/*
 * Declares three hooks: a layout resource id, view setup and data setup.
 */
package com.dz.module_base.view.activity.base

interface ViewInitEvent {

    fun getLayoutId(): Int

    fun initView()

    fun initData()
}
