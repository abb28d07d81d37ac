/*
 * Registers two fragment classes with ModuleHelper.injectClass under path-style string keys; any
 * lookup through ModuleHelper has to use these exact strings.
 */
package com.evlevia.module_customer_service.manager

import com.dz.module_base.utils.ModuleHelper
import com.evlevia.module_customer_service.view.fragment.CommonComplaintFragment
import com.evlevia.module_customer_service.view.fragment.ComplaintSuggestionListFragment

fun initCustomerService() {
    ModuleHelper.injectClass<Any>("/module_customer_service/CommonComplaintFragment", CommonComplaintFragment::class.java)
    ModuleHelper.injectClass<Any>("/module_customer_service/ComplaintSuggestionListFragment", ComplaintSuggestionListFragment::class.java)
}
