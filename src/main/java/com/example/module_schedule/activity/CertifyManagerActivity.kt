/*
 * Shows the certificate list for one selected project and organization, and opens screens to add a
 * certificate or view one person's details. Loading runs as a chain of LiveData observers: the
 * project list selects its first project, that project's organizations are fetched and the first
 * becomes selected, and that selection loads all certificates into the adapter. The two picker
 * dialogs replace a selection, which reruns the rest of the chain. The loading dialog is shown
 * before each request and dismissed when certificates arrive, when the organization fetch finishes
 * or fails, or when failureMessage emits.
 */
package com.example.module_schedule.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.home.Project
import com.example.module_schedule.R
import com.example.module_schedule.adapter.CerityManagerAdapter
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.dialog.BottomTreeDialog
import com.example.module_schedule.viewmodule.CentifyManagerViewModel

@Route(path = "/module_schedule/CertifyManagerActivity")
class CertifyManagerActivity : BaseActivity<CentifyManagerViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_centify_manager
    }
    val TAG = "CertifyManagerActivity"
    var adapter: CerityManagerAdapter? = null


    override fun initView() {
        addAddBtn()
        adapter = CerityManagerAdapter()
        findViewById<RecyclerView>(R.id.recycler_centify).adapter = adapter
        findViewById<View>(R.id.v_project).setOnClickListener {
            showProjectDialog()
        }

        findViewById<View>(R.id.v_org).setOnClickListener {
            showCompanyDialog()
        }

        // Reads the clicked row from cerityLive by position, so the adapter's list must stay in
        // the same order as cerityLive; an out-of-range index or other exception is caught and
        // shown in a snackbar.
        adapter?.setOnItemClickListener { adapter, view, i ->
            if(mViewModel?.cerityLive?.value.isNullOrEmpty()){
                return@setOnItemClickListener
            }
            try {
                val bean = mViewModel?.cerityLive?.value?.get(i)
                var intent = Intent(this@CertifyManagerActivity, CertifyDetailActivity::class.java)
                // Extras are passed as strings; a null id becomes the text "null", a missing name or
                // position an empty string.
                intent.putExtra("projectId", mViewModel?.selectProjectLive?.value?.id.toString())
                intent.putExtra("orgId", mViewModel?.selectOrganiLive?.value?.id.toString())
                intent.putExtra("userId", bean?.userId.toString())
                intent.putExtra("userName", bean?.userName?.toString() ?: "")
                intent.putExtra("positionName", bean?.positionName?.toString() ?: "")
                startActivity(intent)
            }catch (e : Exception){
                snackBar(e.toString())
            }
        }


    }


    override fun initData() {
        // A null list shows a message, while an empty list selects nothing and shows no message.
        // Otherwise the first project is selected, which fires the selectProjectLive observer.
        mViewModel?.projectLive?.observe(this, Observer {
            if (it == null) {
                snackBar("没有项目数据")

            }
            it?.firstOrNull()?.let { project -> mViewModel?.selectProjectLive?.value = project }
        })

        mViewModel?.selectProjectLive?.observe(this, Observer {
            findViewById<TextView>(R.id.tv_project).text = it.name
            showLoadingDialog()
            // Inside this success callback, it is the fetched organization list and no longer the
            // project; its first entry becomes the selected organization, which starts the
            // certificate load.
            mViewModel?.getProjectOrgList(it.id,{
                dismissLoadingDialog()
                it?.firstOrNull()?.let { org -> mViewModel?.selectOrganiLive?.value = org }
            },{
                dismissLoadingDialog()
            })

        })

        // Each new organization selection triggers a full certificate reload, even when the same
        // organization is picked again.
        mViewModel?.selectOrganiLive?.observe(this, Observer {
            findViewById<TextView>(R.id.tv_org).text = it.name
            showLoadingDialog()
            mViewModel?.getAllCentify()
        })
        mViewModel?.failureMessage?.observe(this){
            dismissLoadingDialog()
        }
        // A null or empty result shows the general label; otherwise the row count is shown, so 3
        // entries display as "3人有证件".
        mViewModel?.cerityLive?.observe(this) {
            dismissLoadingDialog()
            adapter?.setNewInstance(it)
            if(it.isNullOrEmpty())
                findViewById<TextView>(R.id.tv_all_centify).text = "全部证件"
            else
                findViewById<TextView>(R.id.tv_all_centify).text = "${it.size}人有证件"
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when both selections are set, so coming back from the add or detail screen
        // refreshes the list, while the first load is left to the observer chain.
        if(mViewModel?.selectProjectLive?.value != null && mViewModel?.selectOrganiLive?.value!= null){
            showLoadingDialog()
            mViewModel?.getAllCentify()
        }
    }

    fun showProjectDialog() {
        val projectList: List<Project>? = mViewModel?.projectLive?.value
        if (projectList.isNullOrEmpty()) {
            snackBar("没有项目数据")
            return
        }
        val tempList = ArrayList<String>()
        for (ptoject in projectList) {
            tempList.add(ptoject.name)
        }
        // The index from the dialog is valid for both tempList and projectList because tempList
        // was built from projectList in the same order. The loading dialog shown here is dismissed
        // by the requests that the new selection starts.
        BottomDialog(this, "选择项目", tempList) {
            findViewById<TextView>(R.id.tv_project).text = tempList[it]
            val item = projectList[it]
            showLoadingDialog()
            mViewModel?.selectProjectLive?.value = item
        }.show()
    }

    fun showCompanyDialog() {
        val orgList: MutableList<OrganizationInfo>? = mViewModel?.orgListLive?.value
        if (orgList.isNullOrEmpty()) {
            snackBar("没有组织数据")
            return
        }
        // The dialog receives a copy of orgList, not the LiveData's own list.
        val tempList = ArrayList<OrganizationInfo>()
        tempList.addAll(orgList)
        BottomTreeDialog(
            this,
            "选择组织",
            tempList
        ){
            mViewModel?.selectOrganiLive?.value = it
        }.show()
    }


    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }


    /**
     * Adds a text button to the title bar's right container, with a 15dp right margin and full bar
     * height, that opens AddCertifyActivity.
     */
    private fun addAddBtn() {
        val textView = TextView(this)
        textView.text = "添加证件"
        textView.textSize = 16f
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(this, R.color.black_one))
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lp.rightMargin = dip2px(this, 15f)
        textView.layoutParams = lp
        findViewById<LinearLayout>(R.id.title_bar_right).addView(textView)
        textView.setOnClickListener {
            startActivity(Intent(this, AddCertifyActivity::class.java))
        }
    }

    override fun setTitle(): String {
        return "证件管理"
    }
}
