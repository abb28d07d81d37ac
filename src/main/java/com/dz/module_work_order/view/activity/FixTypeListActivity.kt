/*
 * Lets the user pick service types from a list loaded through FixTypeListViewModel, where tapping
 * an item opens another instance of this same activity for that item's id, so the screens stack
 * one level per tap. Each level receives fixTypeId, projectId, reportRepairType and the current
 * selection in its intent. It hands the selection back through setResult, with backType set to
 * back for the system back action or sure for the title-bar confirm text. A parent that receives
 * sure passes the selection on and finishes, so one confirm unwinds the whole stack, while back
 * only updates the parent's selection.
 */
package com.dz.module_work_order.view.activity

import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.view.adapter.FixTypeListAdapter
import com.dz.module_work_order.viewModel.FixTypeListViewModel

class FixTypeListActivity : BaseActivity<FixTypeListViewModel>() {

    private lateinit var fixTypeListAdapter: FixTypeListAdapter
    override fun getLayoutId(): Int = R.layout.activity_module_work_order_fix_type_list
    override fun initView() {
        findViewById<RecyclerView>(R.id.rc_container).layoutManager =
            LinearLayoutManager(this)
        fixTypeListAdapter = FixTypeListAdapter(this)
        findViewById<RecyclerView>(R.id.rc_container).adapter = fixTypeListAdapter
        fixTypeListAdapter.setOnItemClickListener { onNextItemSelectedListener(it) }
        setOnBackPressedListener { onBackPressed() }
        addEditBar()
    }

    override fun createViewModule(): FixTypeListViewModel? {
        return ViewModelProvider(this).get(FixTypeListViewModel::class.java)
    }

    override fun initData() {
        // If a key is missing, the defaults 0, "0" and "1" apply, but if the intent has no extras
        // at all, the !! throws.
        mViewModel?.fixTypeId = intent.extras?.getInt("fixTypeId", 0)!!
        mViewModel?.projectId = intent?.extras?.getString("projectId", "0")!!
        mViewModel?.reportRepairType = intent?.extras?.getString("reportRepairType", "1")!!
        // A selection arrives only from a parent level, and otherwise the view model's own list is
        // kept.
        if (intent.extras?.getSerializable("selectedFixTypeList") != null) {
            mViewModel?.selectedFixTypeList =
                intent.extras?.getSerializable("selectedFixTypeList") as ArrayList<FixType>
        }
        // The selection reaches the adapter before getFixType starts loading the list.
        fixTypeListAdapter.setSelectedFixTypeList(mViewModel?.selectedFixTypeList!!)
        mViewModel?.getFixType() //获取列表
        // Registering after the request still works, because LiveData gives a new observer its
        // current value.
        observeFixTypeList()
    }

    private fun observeFixTypeList() {//拿到列表之后 ，添加到适配器
        mViewModel?.fixTypeList?.observe(this, {
            fixTypeListAdapter.setData(it)
        })
    }

    fun onNextItemSelectedListener(position: Int) {
        val intent = Intent(this@FixTypeListActivity, FixTypeListActivity::class.java)
        // The position indexes the view model's current list, so it must line up with the data
        // last given to the adapter.
        intent.putExtra("fixTypeId", mViewModel?.fixTypeList?.value!![position].id)
        // The child level starts from this level's current selection.
        intent.putExtra("selectedFixTypeList", fixTypeListAdapter.selectedFixTypeList)
        intent.putExtra("projectId", mViewModel?.projectId)
        intent.putExtra("reportRepairType", mViewModel?.reportRepairType)
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(intent, 1)
    }

    override fun onBackPressed() {
        val intent = Intent()
        // backType back tells the parent to keep the choices but stay open.
        intent.putExtra("selectedFixTypeList", fixTypeListAdapter.selectedFixTypeList)
        intent.putExtra("backType", "back")
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Every result set in this class carries selectedFixTypeList, so the cast relies on
            // that key being present.
            val selectedList = data?.extras?.getSerializable(
                    "selectedFixTypeList") as ArrayList<FixType>
            val flag = data?.extras?.getString("backType","back")
            // On sure, the child's selection is passed up unchanged and this level closes, and the
            // same step repeats at each level up to the first caller.
            if(flag == "sure"){
                val intent = Intent()
                intent.putExtra("selectedFixTypeList", selectedList)
                intent.putExtra("backType", "sure")
                setResult(RESULT_OK, intent)
                finish()
            }else{
                // On back, this level adopts the choices made deeper down.
                fixTypeListAdapter.setSelectedFixTypeList(selectedList)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true
    override fun setTitle(): String = "服务类型"

    private fun addEditBar() {
        val tv = TextView(this)
        tv.text = "确定"
        tv.textSize = 16f
        tv.gravity = Gravity.CENTER
        // The literal 0xFF3FA4FF is too large for Int and is a Long, so toInt turns it into the
        // ARGB colour int with full alpha.
        tv.setTextColor(0xFF3FA4FF.toInt())
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The 15 dp right margin is converted to pixels by dip2px.
        params.rightMargin = dip2px(this, 15F)
        tv.layoutParams = params
        // Confirming returns the adapter's selection at this level with backType sure.
        tv.setOnClickListener {
            val intent = Intent()
            intent.putExtra("selectedFixTypeList", fixTypeListAdapter.selectedFixTypeList)
            intent.putExtra("backType", "sure")
            setResult(RESULT_OK, intent)
            finish()
        }
       // The confirm text goes into the title bar's right-hand container.
       findViewById<LinearLayout>(R.id.title_bar_right).addView(tv)
    }
}
