/*
 * Test screen with the test_nfc layout and a fixed title. It has no view model, since
 * createViewModule returns null, and initView and initData do nothing, so only the layout, status
 * bar and title are shown.
 */
package com.evlevia.module_storage_room.view.activity

import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.R

class NFCTestActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.test_nfc
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initView() {
    }

    override fun initData() {

    }


    override fun setTitle(): String {
        return "NFC测试"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }


}
