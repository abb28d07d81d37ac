/*
 * Lets the user pick staff from a list loaded by the view model, capped at a maximum passed in the
 * launching intent, and returns the picks as the "selectedStaff" extra. initView wires up the list
 * adapter, buttons and letter index bar. initData then reads "max" and "selectedData", seeds the
 * adapter and starts observing the staff list, so it must run after initView has created the
 * adapter. Each loaded list gets first-letter spellings and is sorted before display, which the
 * index bar relies on for scrolling. A bottom sheet shows the current picks in a second adapter
 * and copies changes back to the main one.
 */
package com.evlevia.module_xiao_xing.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.ChineseSpellUtils
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.charindexbar.CharIndicateView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.view.adapter.StaffSelectedListAdapter
import com.evlevia.module_xiao_xing.viewModel.StaffSelectedViewModel
import kotlinx.android.synthetic.main.activity_module_xiao_xing_staff_selected.*

/**
 * 选择员工activity
 */
class StaffSelectedActivity : BaseActivity<StaffSelectedViewModel>(), View.OnClickListener {

    // Created in initView; it holds the full staff list and the set of picks that is returned.
    private lateinit var mStaffSelectedListAdapter: StaffSelectedListAdapter
    override fun createViewModule(): StaffSelectedViewModel = ViewModelProvider(this).get(StaffSelectedViewModel::class.java)

    override fun getLayoutId(): Int {
        return R.layout.activity_module_xiao_xing_staff_selected
    }

    override fun initView() {
        staff_container.layoutManager = LinearLayoutManager(this)
        mStaffSelectedListAdapter = StaffSelectedListAdapter(this)
        staff_container.adapter = mStaffSelectedListAdapter
        // Every item toggle refreshes the counters through staffSelectedListener.
        mStaffSelectedListAdapter.setOnItemSelected(::staffSelectedListener)
        tv_have_selected.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_search.setOnClickListener(this)

        val indicateView = CharIndicateView(this)
        char_index_bar.setupWithIndicateView(indicateView)
        // The bar reports a letter, and goTo scrolls to the first staff at or after it.
        char_index_bar.setOnSelectedListener { _, s ->
            Log.e("", "选中--$s")
            goTo(s)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        // The cap comes from the "max" extra, read as 0 when that key is absent.
        mViewModel?.max = intent.extras?.getInt("max", 0)!!
        // The earlier picks must arrive as a serializable List of Staff under "selectedData".
        mStaffSelectedListAdapter.setSelectedData(intent.extras?.getSerializable("selectedData") as List<Staff>)
        mViewModel?.max?.let { mStaffSelectedListAdapter.setMaxNum(it) }
        observeStaffList()
        setNumText()
    }

    private fun observeStaffList() {
        mViewModel?.apply {
            // LiveData calls this while the activity is at least started; each emitted list is
            // sorted and then replaces the adapter data.
            staffList?.observe(this@StaffSelectedActivity, Observer {
                mStaffSelectedListAdapter.setData(reSetData(it as ArrayList<Staff>))
            })
        }
    }

    // Sets each staff's pingYing to the first-letter spelling of the name, then bubble-sorts the
    // list in place by that string so the index bar can find letters. Equal keys never swap, so
    // ties keep their order. For keys C, A, B the first pass moves C past A and B, giving A, B, C.
    // A new list is returned, but the input list is reordered too.
    private fun reSetData(list: ArrayList<Staff>): ArrayList<Staff> {
        val resultList = arrayListOf<Staff>()
        list.forEach {
            it.pingYing = ChineseSpellUtils.getFirstSpell(it.name)
        }
        // Pass i moves the largest remaining key to index size - i. Empty or one-item lists skip
        // the loop.
        for (i in 1 until list.size) {
            for (j in 0 until (list.size - i)) {
                // Strings compare lexicographically by char code, so upper- and lower-case letters
                // sort apart.
                if (list[j].pingYing!! > list[j + 1].pingYing!!) {
                    val temp = list[j]
                    list[j] = list[j + 1]
                    list[j + 1] = temp
                }
            }
        }
        resultList.addAll(list)
        return resultList
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_have_selected -> {
                showSelectedDialog()
            }
            R.id.tv_sure -> {
                val intent = Intent()
                // The caller reads the picks back under the "selectedStaff" key.
                intent.putExtra("selectedStaff", mStaffSelectedListAdapter.selectedData)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tv_search -> {
                // The trimmed query goes to the adapter; an empty query is passed as it is.
                mStaffSelectedListAdapter.search(et_search_bar.text.toString().trim())
            }
        }
    }

    // Relies on the list being sorted by pingYing. The first item whose key is at or past the
    // letter starts that letter's group, or the next letter's group if none match. If every key is
    // smaller, nothing scrolls.
    private fun goTo(s: String) {
        mStaffSelectedListAdapter.getDataList().forEachIndexed { index, staff ->
            if (staff.pingYing!! >= s) {
                staff_container.smoothScrollToPosition(index)
                // Returns from goTo itself, ending the scan at the first match.
                return
            }
        }
    }

    // The position is ignored; any toggle just recounts the picks.
    private fun staffSelectedListener(position: Int) {
        setNumText()
    }

    private fun setNumText() {
        tv_have_selected.text = "已选择：${mStaffSelectedListAdapter.selectedData.size}人"
        // Shows picks over the cap; for example, 3 picks with a max of 5 reads 3/5.
        tv_sure.text = "确定（${mStaffSelectedListAdapter.selectedData.size}/${mViewModel?.max}）"
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun showSelectedDialog() {
        val dialogView = View.inflate(this, R.layout.dialog_xiao_xing_staff_selected, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        // design_bottom_sheet is the Material sheet container; clearing its background lets the
        // dialog layout's own background show.
        val bottomSheetInternal = dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheetInternal?.setBackgroundResource(android.R.color.transparent)
        val parent = dialogView.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        // The peek height is set on the sheet's parent, so the collapsed sheet shows 600dp.
        bottomSheetBehavior.peekHeight = dip2px(this, 600F)
        dialog.show()
        val container: RecyclerView = dialogView.findViewById(R.id.staff_container)
        val haveSelected: TextView = dialogView.findViewById(R.id.tv_have_selected)
        val sure: TextView = dialogView.findViewById(R.id.tv_sure)
        container.layoutManager = LinearLayoutManager(this)
        val dialogStaffSelectedListAdapter = StaffSelectedListAdapter(this)
        container.adapter = dialogStaffSelectedListAdapter
        // The dialog starts with a copy of the picks, so toggling there leaves the main set alone
        // until the listener copies it back.
        dialogStaffSelectedListAdapter.setSelectedData(mStaffSelectedListAdapter.selectedData.toList())
        mViewModel?.max?.let { dialogStaffSelectedListAdapter.setMaxNum(it) }
        dialogStaffSelectedListAdapter.setOnItemSelected { position ->
            mStaffSelectedListAdapter.selectedData.clear()
            mStaffSelectedListAdapter.setSelectedData(dialogStaffSelectedListAdapter.selectedData.toList())
            mStaffSelectedListAdapter.notifyDataSetChanged()
            staffSelectedListener(position)
            haveSelected.text = "已选择：${mStaffSelectedListAdapter.selectedData.size}人"
            sure.text = "确定（${mStaffSelectedListAdapter.selectedData.size}/${mViewModel?.max}）"
        }
        // The dialog lists only the current selection. Its listener copies the dialog's selection
        // back to the main list and updates the counters.
        dialogStaffSelectedListAdapter.setData(ArrayList(mStaffSelectedListAdapter.selectedData))
        // Confirming from the sheet returns the same result as tv_sure on the main screen.
        sure.setOnClickListener {
            dialog.dismiss()
            val intent = Intent()
            intent.putExtra("selectedStaff", mStaffSelectedListAdapter.selectedData)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // The counters are set once when the sheet opens; the listener refreshes them after each
        // toggle.
        haveSelected.text = "已选择：${mStaffSelectedListAdapter.selectedData.size}人"
        sure.text = "确定（${mStaffSelectedListAdapter.selectedData.size}/${mViewModel?.max}）"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "选择保洁人员"
    }
}
