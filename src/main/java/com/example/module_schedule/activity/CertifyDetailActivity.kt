/*
 * Shows the certificates of one user and lets the user open one for editing or add a new one.
 * initData copies the ids and the optional name and position from the intent into the view model
 * and the header, and it registers the observers. onResume shows a loading dialog and reloads the
 * certificates, so the list is fetched again each time the screen comes back, for example after
 * returning from the add or edit screens. A result fills the count text and the adapter. A failure
 * only dismisses the dialog.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.CentifyDetailAdapter
import com.example.module_schedule.viewmodule.CentifyDetailViewModel

class CertifyDetailActivity : BaseActivity<CentifyDetailViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_centify_detail
    override fun initView() {
        // Adds a text button to the title bar's right container that opens AddCertifyActivity.
        addAddBtn()


        adapter = CentifyDetailAdapter()
        findViewById<RecyclerView>(R.id.recycler_centify_detail).adapter = adapter
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (mViewModel?.cerityFileLive?.value.isNullOrEmpty()) {
                return@setOnItemClickListener
            }
            val file = mViewModel?.cerityFileLive?.value?.get(position) ?: return@setOnItemClickListener
            val intent = Intent(this, EditCertifyActivity::class.java)
            intent.putExtra("centifyFile", file)
            // The edit screen gets the selected file along with the owner's id and name.
            intent.putExtra("userId", mViewModel?.userId)
            intent.putExtra("userName", mViewModel?.userName ?: null)
            startActivity(intent)

        }
    }

    override fun initData() {
        // The three ids are required: each !! throws if the extra is missing.
        mViewModel?.projectId = intent?.getStringExtra("projectId")!!
        mViewModel?.orgId = intent?.getStringExtra("orgId")!!
        mViewModel?.userId = intent?.getStringExtra("userId")!!
        val userName = intent?.getStringExtra("userName")
        val postName = intent?.getStringExtra("positionName")
        val sb = StringBuilder()
        if (!TextUtils.isEmpty(userName)) {
            mViewModel?.userName = userName!!
            setToolTvTitle(userName)
            // The header joins name, id and position with spaces, e.g. name U, id 42 and post P
            // give "U 42 P". When the name is empty, the id is left out as well.
            sb.append(userName).append(" ").append(mViewModel?.userId ?: null).append(" ")
        }
        if (!TextUtils.isEmpty(postName)) {
            sb.append(postName)
        }
        findViewById<TextView>(R.id.tv_name).text = sb.toString()

        // Either observer closes the loading dialog opened in onResume.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
        mViewModel?.cerityFileLive?.observe(this) { it ->

            dismissLoadingDialog()
            // Shows the number of certificates received, e.g. " 3个证件" for three files.
            findViewById<TextView>(R.id.tv_nums).text = " ${it.size}个证件"
            adapter?.setNewInstance(it)
        }
    }

    override fun onResume() {
        super.onResume()
        showLoadingDialog()
        mViewModel?.loadCentifyFromUser()
    }

    var adapter: CentifyDetailAdapter? = null
    val TAG: String = "CertifyManagerActivity"

    private fun addAddBtn() {
        val textView = TextView(this)
        textView.text = "添加证件"
        textView.textSize = 16f
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(this, R.color.black_one))
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Converts a 15dp right margin to pixels for this device.
        layoutParams.rightMargin = dip2px(this, 15f)
        textView.layoutParams = layoutParams

        val root = findViewById<LinearLayout>(R.id.title_bar_right)
        root.addView(textView)
        textView.setOnClickListener {
            startActivity(Intent(this, AddCertifyActivity::class.java))
        }
    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "证件详情"
}
