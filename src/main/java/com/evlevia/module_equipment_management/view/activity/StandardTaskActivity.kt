/*
 * Shows a task's standard items in a list and saves their edited details. The intent extras are
 * copied into the view model, then its LiveData is observed before data is requested. The
 * `isActive` flag shows or hides the save button. A loaded space fills the adapter, and a posted
 * space turns `isActive` off. Saving flattens every item's details into one list, and a success
 * response returns RESULT_OK and closes the screen.
 */
package com.evlevia.module_equipment_management.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.adapter.StandardTaskAdapter
import com.evlevia.module_equipment_management.viewModel.StandardTaskVM

class StandardTaskActivity : BaseActivity<StandardTaskVM>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_standard_task
    }

    private var mAdapter: StandardTaskAdapter? = null

    override fun initView() {
        mAdapter = StandardTaskAdapter(this@StandardTaskActivity)
        findViewById<RecyclerView>(R.id.rv_ast_standard).adapter = mAdapter
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            showLoadingDialog()
            // Merges each item's `detailList` into one flat list, so items holding 2 and 3 details
            // send 5 entries to `saveStandard`.
            val extendList2List = mAdapter?.dataList?.map {
                it.detailList
            }?.flatMap { it ->
                it
            }
            extendList2List?.let {
                mViewModel?.saveStandard(it)
            }
        }
    }

    override fun initData() {
        mViewModel?.spaceId = intent.extras?.getString("spaceId")
        // `Bundle.getLong` yields 0 when the `taskId` key is absent.
        mViewModel?.taskId = intent.extras?.getLong("taskId")
        mViewModel?.fragmentType = intent.getIntExtra("fragmentType", 1)
        mViewModel?.isActive?.value = intent.getBooleanExtra("isActive", false)
        // This relies on `mAdapter` from `initView`; if it is still null, the safe call skips
        // this.
        mAdapter?.setCanActive(mViewModel?.isActive?.value ?: false)
        observe()

        //获取数据
        mViewModel?.getData()
    }

    private fun observe() {
        mViewModel?.isActive?.observe(this) {
            if (it) {
                findViewById<TextView>(R.id.btn_save).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.btn_save).visibility = View.GONE
            }
        }

        mViewModel?.space?.observe(this) {
            // A posted space becomes read-only, and the `isActive` observer then hides the save
            // button.
            if (it.isPost) {
                mViewModel?.isActive?.value = false
            }
            mAdapter?.update(it.standardList)
        }

        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }

        // Any emitted value counts as success here, whatever it holds.
        mViewModel?.isResponseSuccess?.observe(this) {
            dismissLoadingDialog()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "巡检任务"
    }
}
