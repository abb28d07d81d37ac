/*
 * Shows the consultation list screen with only its layout, title bar and status bar; initData and
 * initView are empty and no view model is supplied, so what the screen shows comes from the layout
 * itself.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_customer_service.R

/**
 * 咨询列表
 */
@Route(path = "/module_customer_service/ConsultingServiceActivity")
class ConsultingServiceActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_consulting_service

    override fun initData() {

    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {

    }

    override fun setTitle(): String = "咨询列表"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true
}
