/*
 * Generic single-field editor: the caller supplies the header title, a label and the starting text
 * as extras. When save is pressed, the trimmed edit is returned under the key result with
 * RESULT_OK.
 */
package com.dz.module_home.view.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_change_info.*

class ChangeInfoActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_change_info
    }

    override fun initView() {
        // Missing keys fall back to empty strings; without any extras bundle all three values are
        // null, which clears the views.
        val title = intent.extras?.getString("title", "")
        val tag = intent.extras?.getString("tag", "")
        val content = intent.extras?.getString("content", "")
        findViewById<TextView>(com.dz.module_base.R.id.tv_title).text = title
        tv_tag.text = tag
        et.setText(content)
        bt_save.setOnClickListener {
            // Blank or whitespace-only input shows a prompt and keeps the screen open, so callers
            // only ever receive a non-empty result.
            if (et.text.toString().trim().length == 0) {
                "输入内容".snackBar()
            } else {
                val intent = Intent()
                intent.putExtra("result", et.text.toString().trim())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun createViewModule(): BaseViewModel? {
        return null
    }

    override fun initData() {

    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return ""
    }
}
