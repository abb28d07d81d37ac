/*
 * Shows a pull-to-refresh list of teams fetched through the view model, and opens the team editing
 * screen either empty or with a tapped team. A fetch starts in onResume, with a loading dialog, or
 * from the swipe gesture, without one. The two observers registered in initData end both the
 * dialog and the refresh spinner, whether the fetch fails or succeeds. Because onResume refetches,
 * coming back from the editing screen reloads the list.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.TeamManagerAdapter
import com.example.module_schedule.bean.TeamInfo
import com.example.module_schedule.viewmodule.TeamManagerViewModel

class ScheduleTeamsManagerActivity : BaseActivity<TeamManagerViewModel>() {
    val TAG = "ScheduleClassActivity"
    /**
     * Nullable so it can be created in initView; the observers and the click listener reach the
     * adapter through this field.
     */
    var teamAdapter: TeamManagerAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_team_manager
    }

    override fun initView() {
        addAddBtn()
        teamAdapter = TeamManagerAdapter()
        val recyclerBanci = findViewById<RecyclerView>(R.id.recycler_team)
        recyclerBanci.adapter = teamAdapter

        teamAdapter?.setOnItemClickListener { adapter, view, position ->
           val intent =Intent(this@ScheduleTeamsManagerActivity,ScheduleAddTeamActivity::class.java)
           // Passes the tapped row's TeamInfo under the "teamInfo" key, while the title-bar button
           // opens the same screen with no extra.
           intent.putExtra("teamInfo",teamAdapter?.data?.get(position))
           startActivity(intent)
        }
        val swipe: SwipeRefreshLayout = findViewById(R.id.swipeRefresh)
        // A pull only refetches; the spinner is cleared by the observers in initData, not here.
        swipe.setOnRefreshListener {
            mViewModel?.getTeamManage()
        }
    }

    override fun onResume() {
        super.onResume()
        showLoadingDialog()
        mViewModel?.getTeamManage()
    }

    override fun initData() {
        mViewModel?.run {
            failureMessage?.observe(this@ScheduleTeamsManagerActivity, Observer {
                dismissLoadingDialog()
                val swipe: SwipeRefreshLayout = findViewById(R.id.swipeRefresh)
                swipe.isRefreshing = false
            })

            teamInfoLive?.observe(this@ScheduleTeamsManagerActivity, Observer {
                val swipe: SwipeRefreshLayout = findViewById(R.id.swipeRefresh)
                swipe.isRefreshing = false
                dismissLoadingDialog()
                // Replaces the whole list with the fetched one rather than appending, so each
                // refresh shows only the latest data.
                teamAdapter?.setNewInstance(it as MutableList<TeamInfo>?)
            })
        }
    }

    private fun addAddBtn() {
        val tv = TextView(this)
        tv.text = "新建班组"
        tv.textSize = 16f
        tv.gravity = Gravity.CENTER
        tv.setTextColor(ContextCompat.getColor(this, R.color.black_one))
        val parmas: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Converts 15dp to pixels so the gap from the screen edge keeps the same physical size
        // across densities.
        parmas.rightMargin = dip2px(this, 15f)
        tv.layoutParams = parmas
        val titlesBarBtn = findViewById<LinearLayout>(R.id.title_bar_right)
        titlesBarBtn.addView(tv)
        tv.setOnClickListener {
            startActivity(Intent(this,ScheduleAddTeamActivity::class.java))
        }
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "班组管理"
    }
}
