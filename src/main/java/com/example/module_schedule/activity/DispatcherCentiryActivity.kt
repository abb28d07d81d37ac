/*
 * Lists certificate holders for a chosen project and organization, and opens detail and add
 * screens from that list. A chain of LiveData observers set up in initData drives loading: the
 * first project is auto-selected, which fetches its organizations; the first organization is then
 * auto-selected, which fetches the certificates that fill the adapter and the count label. The
 * project and organization pickers re-enter this chain by writing to the same selection LiveData.
 * A loading dialog is shown before each fetch and dismissed by the certificate or failure
 * observers.
 */
package com.example.module_schedule.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.example.module_schedule.adapter.CerityDisptcherAdapter
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.dialog.BottomTreeDialog
import com.example.module_schedule.viewmodule.CentifyDispacherViewModel

@Route(path = "/module_schedule/DispatcherCentiryActivity")
class DispatcherCentiryActivity : BaseActivity<CentifyDispacherViewModel>() {
    val TAG = "CertifyManagerActivity"

    /**
     * Created in initView; the observer in initData feeds it through setNewInstance.
     */
    var adapter: CerityDisptcherAdapter? = null

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String? {
        return "证件收发"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dispatcher
    }

    override fun initView() {
        this.addAddBtn()
        this.adapter = CerityDisptcherAdapter()
        this.findViewById<RecyclerView>(R.id.recycler_centify).adapter = adapter

        this.findViewById<View>(R.id.v_project).setOnClickListener {
            this.showProjectDialog()
        }

        this.findViewById<View>(R.id.v_org).setOnClickListener {
            this.showCompanyDialog()
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (mViewModel?.cerityLive?.value == null)
                return@setOnItemClickListener
            // isNullOrEmpty also covers the null case, so taps on an empty list do nothing.
            if (mViewModel?.cerityLive?.value.isNullOrEmpty())
                return@setOnItemClickListener

            // get(position) can throw if the list changed since it was drawn; the exception text
            // is shown in a snackbar instead of crashing.
            try {
                val bean = mViewModel?.cerityLive?.value?.get(position)
                val intent = Intent(this, CertifyDetailActivity::class.java)
                intent.putExtra("projectId", mViewModel?.selectProjectLive?.value?.id.toString())
                intent.putExtra("orgId", mViewModel?.selectOrganiLive?.value?.id.toString())
                intent.putExtra("userId", bean?.userId.toString())
                intent.putExtra("userName", bean?.userName.toString())
                intent.putExtra("positionName", bean?.positionName.toString())
                startActivity(intent)
            } catch (e: Exception) {
                snackBar(e.toString())
            }

        }
    }

    /**
     * The observers are registered here, but fetching only starts once projectLive emits, so each
     * step starts the next.
     */
    override fun initData() {
        mViewModel?.projectLive?.observe(this, Observer {
            if (it == null) {
                snackBar("没有项目数据")
            }
            // A null list only shows a message; an empty list selects nothing and the chain stops
            // here.
            it?.firstOrNull()?.let { first -> mViewModel?.selectProjectLive?.value = first }

        })

        mViewModel?.selectProjectLive?.observe(this, Observer {
            this.findViewById<TextView>(R.id.tv_project).text = it.name
            showLoadingDialog()
            // Loading is dismissed on both callbacks. Inside the success lambda, it is that
            // callback's own parameter, not the selected project.
            mViewModel?.getProjectOrgList(it.id, {
                dismissLoadingDialog()
                it?.firstOrNull()?.let { first -> mViewModel?.selectOrganiLive?.value = first }
            }, {
                dismissLoadingDialog()
            })
        })

        mViewModel?.selectOrganiLive?.observe(this, Observer {
            this.findViewById<TextView>(R.id.tv_org).text = it.name
            showLoadingDialog()

            // The loading dialog shown above is closed by the cerityLive or failureMessage
            // observer.
            mViewModel?.getAllCentify()
        })

        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })

        mViewModel?.cerityLive?.observe(this, Observer {
            dismissLoadingDialog()
            adapter?.setNewInstance(it)
            // Example: a list of 3 entries gives the label text "3人有证件"; null or empty falls back
            // to the fixed text.
            if(it.isNullOrEmpty()){
                this.findViewById<TextView>(R.id.tv_all_centify).text = "全部证件"
            }else{
                this.findViewById<TextView>(R.id.tv_all_centify).text = "${it.size}人有证件"
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Refreshes after returning from the detail or add screen. Until both selections exist, no
        // request is sent from here and the initData chain does the first load.
        if (mViewModel?.selectProjectLive?.value != null && mViewModel?.selectOrganiLive?.value != null) {
            showLoadingDialog()
            mViewModel?.getAllCentify()
        }


    }

    /**
     * 选择项目界面
     */
    fun showProjectDialog() {
        if (mViewModel?.projectLive?.value == null || mViewModel?.projectLive?.value.isNullOrEmpty()) {
            snackBar("没有项目数据")
            return
        }
        val projectList = mViewModel?.projectLive?.value
        val tempList = ArrayList<String>()
        // tempList is built in the same order as projectList, so the index the dialog returns also
        // picks the matching project.
        projectList!!.forEach {
            tempList.add(it.name)
        }

        val dialog =
            BottomDialog(
                this,
                "选择项目",
                tempList
            ) { index: Int ->
                this@DispatcherCentiryActivity.findViewById<TextView>(R.id.tv_project).text =
                    tempList.get(index)
                val project = projectList.get(index)

                this@DispatcherCentiryActivity.showLoadingDialog()
                // Writing this value re-runs the selectProjectLive observer, which reloads
                // organizations and auto-selects the first one, so the organization shown is reset
                // too.
                mViewModel?.selectProjectLive?.value = project
            }
        dialog.show()
    }

    /**
     * 选择组织
     */
    fun showCompanyDialog() {
        if (mViewModel?.orgListLive?.value.isNullOrEmpty()) {
            snackBar("没有组织数据")
            return
        }

        // The dialog gets its own copy rather than the LiveData's list.
        val orgList = ArrayList<OrganizationInfo>()
        orgList.addAll(mViewModel?.orgListLive?.value!!)
        // Choosing an item sets selectOrganiLive, whose observer updates the label and fetches
        // certificates.
        val dialog = BottomTreeDialog(this, "选择组织", orgList) { item: OrganizationInfo ->
            mViewModel?.selectOrganiLive?.value = item
        }
        dialog.show()
    }

    /**
     * 添加证件按钮
     */
    private fun addAddBtn() {
        val button = TextView(this)
        button.text = "添加证件"
        button.textSize = 16f
        button.gravity = Gravity.CENTER
        button.setTextColor(ContextCompat.getColor(this, R.color.black_one))
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Converts 15dp to pixels so the gap from the right edge is the same across screen
        // densities.
        params.rightMargin = dip2px(this, 15f)
        button.layoutParams = params
        // The button is added at runtime to the title bar's right container, which the layout must
        // provide.
        this.findViewById<LinearLayout>(R.id.title_bar_right).addView(button)
        // After the add screen closes, onResume reloads the list.
        button.setOnClickListener {
            val intent = Intent(this, AddCertifyActivity::class.java)
            startActivity(intent)
        }
    }
}
