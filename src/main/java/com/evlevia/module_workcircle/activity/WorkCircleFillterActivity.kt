/*
 * Lets the user pick a project and one of its members as a filter, and returns both ids to the
 * caller as the activity result. initData requests the project list. When it arrives, the project
 * whose id matches the incoming "projectId" extra is selected. Each project selection loads that
 * project's members through the selectProject observer, and the member matching the incoming
 * "taskExecutor" extra is then selected. The dialogs, the reset and confirm buttons, and the
 * labels all work through the ViewModel's selectProject and selectUserName LiveData.
 */
package com.evlevia.module_workcircle.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.dz.module_base.dialog.SearchBottomDialog
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.viewmodel.FilterViewModel

class WorkCircleFillterActivity : BaseActivity<FilterViewModel>() {
    /**
     * Member id taken from the "taskExecutor" extra. It is never cleared, so any later member list
     * that contains this id selects that member again.
     */
    private var taskExecutorId: String? = null
    val TAG = "WorkCircleFillterActivity"
    override fun getLayoutId(): Int {
        return R.layout.activity_fillter
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_name_project).setOnClickListener {
            showProjectDialog()
        }
        findViewById<TextView>(R.id.tv_userName).setOnClickListener {
            // Members are loaded per project, so the member dialog is refused until a project is
            // chosen.
            val project = mViewModel?.selectProject?.value
            if (project == null) {
                snackBar("请先选择项目")
                return@setOnClickListener
            }
            showUserDialog()
        }

        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            // Setting both values to null makes the observers blank both labels. No member reload
            // follows, because the project observer loads members only for a non-null project.
            mViewModel?.selectProject?.value = null
            mViewModel?.selectUserName?.value = null
        }

        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            val intent = Intent()

            // Only values that are actually selected are put in the result, so the caller gets no
            // extra for an empty field.
            mViewModel?.selectProject?.value?.let {
                intent.putExtra("projectId", it.id.toString())
            }

            mViewModel?.selectUserName?.value?.let {
                intent.putExtra("taskExecutor", it.id.toString())
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {
        showLoadingDialog()
        mViewModel?.getProjectList()

        // Every non-null project, whether restored from the intent or picked in the dialog, starts
        // a member load here.
        mViewModel?.selectProject?.observe(this) {
            if (null == it) {
                findViewById<TextView>(R.id.tv_name_project).setText("")
            } else {
                findViewById<TextView>(R.id.tv_name_project).setText(it.name)
                //请求项目下的成员
                loadUser()
            }
        }
        mViewModel?.selectUserName?.observe(this) {
            if (null == it) {
                findViewById<TextView>(R.id.tv_userName).setText("")
            } else {
                findViewById<TextView>(R.id.tv_userName).setText(it.name)
            }
        }

        mViewModel?.userListLive?.observe(this) {
            dismissLoadingDialog()
            // The field is read into a local value so it can be null-checked and parsed. It must
            // be a numeric string, because toInt is compared with each member's Int id.
            val strs = taskExecutorId
            if (!it.isNullOrEmpty() && !strs.isNullOrEmpty()) {
                val taskExecutorId = strs.toInt()
                //鉴定是否和回调显示 执行人一致
                for (userBean in it) {
                    // The loop does not break, so if several members share the id, the last one
                    // wins.
                    if (taskExecutorId == userBean.id) {
                        mViewModel?.selectUserName?.value = userBean
                    }
                }
            }
        }

        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
        // Read before any project list can arrive, so it is in place by the time the member list
        // is matched.
        taskExecutorId = intent?.getStringExtra("taskExecutor")
        mViewModel?.projectListLive?.observe(this) {
            dismissLoadingDialog()
            if (!it.isNullOrEmpty()) {
                val projectId = intent?.getStringExtra("projectId")
                //按项目 id 匹配回传的项目
                if (!TextUtils.isEmpty(projectId)) {
                    for (projectBean in it) {
                        if (projectId == projectBean.id.toString()) {
                            mViewModel?.selectProject?.value = projectBean
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载项目成员列表
     */
    fun loadUser() {
        showLoadingDialog()
        mViewModel?.loadUser()
    }


    /**
     * 显示项目选择框
     */
    fun showProjectDialog() {
        val list = mViewModel?.projectListLive?.value
        if (list.isNullOrEmpty()) {
            snackBar("项目数据为空")
            return
        }
        // Names are added in list order, so the index the dialog returns points at the same
        // project in projectListLive.
        val mList: ArrayList<String> = ArrayList()
        for (projectBean in list) {
            mList.add(projectBean.name)
        }
        SearchBottomDialog(this, "请输入项目名称", mList) { index: Int ->
            mViewModel?.selectProject?.let {
                val userList = mViewModel?.projectListLive?.value
                // The previous member is cleared before the project changes, so no member from the
                // old project stays selected. Setting the project then triggers a new member load.
                mViewModel?.selectUserName?.value = null
                it.value = userList!![index]
            }
        }.show()
    }

    /**
     * 显示人名选择框
     */
    fun showUserDialog() {
        val list = mViewModel?.userListLive?.value
        if (list.isNullOrEmpty()) {
            // With no members loaded, the dialog is not shown. A load is started instead, and the
            // user has to tap again once it finishes.
            loadUser()
            return
        }
        val mList: ArrayList<String> = ArrayList()
        for (userBean in list) {
            val name = userBean.name
            val param = if (name.isNullOrEmpty()) "" else name
            mList.add(param)
        }
        SearchBottomDialog(this, "请输入查找名称", mList) { index: Int ->
            mViewModel?.selectUserName?.let {
                val userList = mViewModel?.userListLive?.value
                it.value = userList!![index]
            }
        }.show()
    }

    override fun setTitle(): String {
        return "数据筛选"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

}
