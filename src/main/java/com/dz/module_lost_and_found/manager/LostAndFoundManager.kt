/*
 * Registers LostAndFoundFragment with ModuleHelper under a fixed path, only when initLostAndFound
 * is called.
 */
package com.dz.module_lost_and_found.manager

import com.dz.module_base.utils.ModuleHelper
import com.dz.module_lost_and_found.view.fragment.LostAndFoundFragment

fun initLostAndFound(){
    ModuleHelper.injectClass(
        "/module_lost_and_found/LostAndFoundFragment",LostAndFoundFragment::class.java
    )
}
