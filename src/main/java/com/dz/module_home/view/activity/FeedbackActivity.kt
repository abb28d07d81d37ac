/*
 * Shows the feedback screen with two three-column grids, one of question types and one of images,
 * each filled by its own adapter built with this activity. It uses no view model, so
 * createViewModule returns null and initData does nothing.
 */
package com.dz.module_home.view.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.view.adapter.FeedBackImageAdapter
import com.dz.module_home.view.adapter.FeedbackQuestionTypeAdapter
import com.zh.module_home.R

class FeedbackActivity : BaseActivity<Void>() {
    override fun createViewModule(): Void? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_feedback;
    }

    override fun isHaveTitles(): Boolean {
        return true

    }

    override fun isHaveStatus(): Boolean {
        return true

    }

    override fun setTitle(): String? {
        return "意见反馈"
    }

    /**
     * Each RecyclerView needs a layout manager set or it shows no items; both use a grid of three
     * columns.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.re_type_container).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.re_type_container).adapter =
            FeedbackQuestionTypeAdapter(this)

        findViewById<RecyclerView>(R.id.re_image_container).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.re_image_container).adapter =
            FeedBackImageAdapter(this)
    }

    override fun initData() {

    }
}
