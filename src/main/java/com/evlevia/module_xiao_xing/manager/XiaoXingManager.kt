/*
 * Registers XiaoXingListFragment's class with ModuleHelper under a path key so other modules can
 * look it up.
 */
package com.evlevia.module_xiao_xing.manager

import com.dz.module_base.utils.ModuleHelper
import com.evlevia.module_xiao_xing.view.fragment.XiaoXingListFragment

/**
 * @Description: 入口，注入界面
 */

fun initXiaoXing() {
    ModuleHelper.injectClass("/module_xiao_xing/XiaoXingListFragment",XiaoXingListFragment::class.java)
}
