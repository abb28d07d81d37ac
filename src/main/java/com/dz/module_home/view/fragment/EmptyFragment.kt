/*
 * A placeholder fragment with no view model, title bar or status area; its view setup only shows
 * the base class's no-data view over its layout.
 */
package com.dz.module_home.view.fragment

import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R

class EmptyFragment:BaseFragment<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_module_empty_page
    }

    override fun initView() {
        showNoDataView()
    }

    override fun initData() {

    }

    override fun createViewModule() = null

    override fun isHaveTitles() = false

    override fun setTitle() = ""

    override fun isHaveStatus(): Boolean = false
}
