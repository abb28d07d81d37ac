/*
 * Registers ReleaseFragment's class with ModuleHelper.injectClass under the path
 * "/module_release_management/ReleaseFragment".
 */
package com.dz.module_release_management.manager

import com.dz.module_base.utils.ModuleHelper
import com.dz.module_release_management.view.fragment.ReleaseFragment

fun initRelease() {
    ModuleHelper.injectClass("/module_release_management/ReleaseFragment",ReleaseFragment::class.java)
}
