/*
 * Lets the user pick projects from the local GreenDao store and returns their ids as
 * "select_project" with result code 291. initData loads every project, and each project whose id
 * came in on the incoming "select_project" extra is collected into the adapter's selection. Two
 * header labels switch `type` between showing all projects (0) and only the selection (1);
 * filterDate swaps the adapter's data to match. The reset button empties the selection, and the
 * confirm button returns the ids and finishes.
 */
package com.evlevia.module_storage_room.view.activity

import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.view.adapter.SelectProjectAdapter
import java.io.Serializable

class SelectProjectActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId() = R.layout.activity_storage_room_select_store
    var adapter: SelectProjectAdapter? = null
    /**
     * 0 shows every project and 1 shows only the selection. A click on the label that is already
     * active returns early, which skips the recolor and the reload.
     */
    var type = 0
    var selectProject = ArrayList<Project>()
    var projects = ArrayList<Project>()
    override fun createViewModule() = null

    override fun initView() {
        adapter = SelectProjectAdapter()
        findViewById<RecyclerView>(R.id.recycler_store).adapter = adapter
        findViewById<TextView>(R.id.tv_all).setOnClickListener {
            if (type == 0) return@setOnClickListener
            type = 0
            findViewById<TextView>(R.id.tv_all).setTextColor(ContextCompat.getColor(this, R.color.blue))
            findViewById<TextView>(R.id.tv_selected).setTextColor(ContextCompat.getColor(this, R.color.black_one))
            filterDate()
        }

        findViewById<TextView>(R.id.tv_selected).setOnClickListener {
            if (type == 1) return@setOnClickListener
            type = 1
            findViewById<TextView>(R.id.tv_all).setTextColor(ContextCompat.getColor(this, R.color.black_one))
            findViewById<TextView>(R.id.tv_selected).setTextColor(ContextCompat.getColor(this, R.color.blue))
            filterDate()
        }

        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            // This replaces the selection with a new empty list. The list shown while type is 1 is
            // refreshed as well.
            adapter?.selects = arrayListOf()
            adapter?.notifyDataSetChanged()
            if (type == 1) adapter?.setNewInstance(adapter?.selects)
        }

        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // Ids are gathered in the order of adapter.selects. `map` is used only for its side
            // effect. An empty selection still returns an empty list.
            val selectList = ArrayList<Int>()
            adapter?.selects?.map {
                selectList.add(it.id)
            }
            // The launching intent is reused as the result, so all its original extras go back
            // with it, and "select_project" is overwritten with the new ids.
            intent.putExtra("select_project", selectList as Serializable)
            setResult(291,intent)
            finish()
        }
    }

    override fun initData() {
        // loadAll's List is cast to ArrayList; this throws ClassCastException if the runtime list
        // is a different type.
        projects = getProject() as ArrayList
        val selectProjectIds = intent.getIntegerArrayListExtra("select_project")
        // Every incoming id scans all projects, so duplicate ids add the same project again. For
        // example, ids [3,3] put project 3 into the selection twice. With no incoming ids,
        // adapter.selects keeps its default.
        selectProjectIds?.map {
            projects.map {project ->
                if (project.id == it) {
                    selectProject.add(project)
                }
            }
            adapter?.selects = selectProject
        }
        // The full list is shown first, which matches the starting type 0.
        adapter?.setNewInstance(projects)
    }

    private fun filterDate() {
        // With no projects loaded, neither mode changes the displayed list.
        if (projects.isEmpty()) return
        //全部
        if (type == 0) {
            adapter?.setNewInstance(projects)
        } else {
            adapter?.setNewInstance(adapter?.selects)
        }
    }

    /**
     * The manager is looked up by the current user id. detachAll runs after loadAll, so the
     * returned entities are no longer held in the DAO's identity scope.
     */
    private fun getProject() = GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.getUserId()).session.projectDao.loadAll()
        .apply {
            GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.getUserId()).session.projectDao.detachAll()
        }

    override fun isHaveStatus() = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle() = "选择仓库"
}
