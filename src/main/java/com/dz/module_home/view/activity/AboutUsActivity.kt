/*
 * Static about screen built on the shared BaseActivity scaffold, with a status bar and a title bar
 * whose text comes from setTitle. initView makes the activity itself the click listener for the
 * two text links. onClick then opens WebActivity for whichever link was tapped, passing the page
 * address and the page title under the extras keys url and title.
 */
package com.dz.module_home.view.activity

import android.content.Intent
import android.view.View

import com.dz.module_base.view.activity.base.BaseActivity
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_about_us.*

class AboutUsActivity : BaseActivity<Nothing>(),View.OnClickListener {
    // No view model is created, matching the Nothing type argument; null is the only value
    // Nothing? can hold.
    override fun createViewModule(): Nothing? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_about_us
    }

    override fun initView() {
        tv_user_agreement.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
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
        return "关于我们"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_user_agreement -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("url","http://app-maker.example/serviceprotocol.html")
                intent.putExtra("title","用户协议")
                startActivity(intent)
            }

            R.id.tv_privacy_policy->{
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("url","http://app-maker.example/privacypolicy.html")
                intent.putExtra("title","隐私政策")
                startActivity(intent)
            }
        }
    }
}
