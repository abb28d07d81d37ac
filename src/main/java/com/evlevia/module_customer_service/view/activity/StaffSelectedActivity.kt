/*
 * Lets the user pick staff members from a list sorted by pinyin initials, then returns the picks
 * to the caller as the activity result. initData copies the intent extras into the view model and
 * seeds the adapter with earlier picks and the maximum count. It then observes staffList and
 * starts a load, and each emitted list is sorted before it reaches the adapter. The letter index
 * bar and the search button move or filter that list. Each selection callback refreshes the count
 * labels, and the bottom sheet shows only the current picks.
 */
package com.evlevia.module_customer_service.view.activity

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
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.Staff
import com.evlevia.module_customer_service.view.adapter.StaffSelectedListAdapter
import com.evlevia.module_customer_service.viewModel.StaffSelectedViewModel
import kotlinx.android.synthetic.main.activity_module_customer_service_staff_selected.*
import java.io.Serializable

class StaffSelectedActivity : BaseActivity<StaffSelectedViewModel>(),
    View.OnClickListener {

    private lateinit var mStaffSelectedListAdapter: StaffSelectedListAdapter

    override fun createViewModule(): StaffSelectedViewModel {
        return ViewModelProvider(this)[StaffSelectedViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_customer_service_staff_selected
    }

    override fun initView() {
        staff_container.layoutManager = LinearLayoutManager(this)
        mStaffSelectedListAdapter = StaffSelectedListAdapter(this)
        staff_container.adapter = mStaffSelectedListAdapter
        // The adapter reports a selection change with a position, which is used only to refresh
        // the count labels.
        mStaffSelectedListAdapter.setOnItemSelected {
            staffSelectedListener(it)
        }
        tv_have_selected.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        CharIndicateView(this).also {
            char_index_bar.setupWithIndicateView(it)
        }
        // Picking a letter on the index bar scrolls the list through goTo.
        char_index_bar.setOnSelectedListener { index, value ->
            Log.e("", "选中--$value")
            goTo(value)
        }
    }

    override fun initData() {
        // The non-null assertions here require that the activity be started with extras; otherwise
        // this throws before any loading starts.
        mViewModel?.max = intent.extras?.getInt("max", 0)!!
        val selectedData :Serializable? = intent.extras?.getSerializable("selectedData")

        mViewModel?.projectId = intent.extras?.getInt("projectId", 0)!!
        mViewModel?.type = intent.extras?.getInt("type", 0)!!
        mViewModel?.level = intent.extras?.getString("level")
        mViewModel?.menuPerms = intent.extras?.getString("menuPerms")
        mViewModel?.cssFeedbackId = intent.extras?.getString("cssFeedbackId")


        selectedData?.let {
            // The unchecked cast requires the caller to pass a List of Staff under "selectedData".
            mStaffSelectedListAdapter.setSelectedData(it as List<Staff>)
        }
        mViewModel?.max?.let {
            mStaffSelectedListAdapter.setMaxNum(it)
        }

        observeStaffList()
        setNumText()
        // Type 1 loads the project list and the project's users; any other type loads users with
        // positions for projectId, which defaults to 0 when the extra is absent.
        if (mViewModel?.type == 1) {
            mViewModel?.getProjectList()
            mViewModel?.getProjectUserList()
        } else {
            mViewModel?.projectId?.let { mViewModel?.getUserWithPosition(it) }
        }
    }

    private fun observeStaffList() {
        mViewModel?.staffList?.observe(this, Observer {
            mStaffSelectedListAdapter.setData(reSetData(it as ArrayList<Staff>))
        })
    }

    /**
     * Fills each staff member's pingYing, bubble-sorts the incoming list in place in ascending
     * order, then returns a new list holding the same items. For initials ZS, LS, WW, the first
     * pass gives LS, WW, ZS, and the second pass swaps nothing.
     */
    private fun reSetData(value: ArrayList<Staff>): ArrayList<Staff> {
        val arrayList: ArrayList<Staff> = ArrayList()

        for (staff in value) {
            staff.pingYing = ChineseSpellUtils.getFirstSpell(staff.name)
        }
        // Bubble sort by pinyin initials
        var tmp:Staff
        val size = value.size
        for (i in 1 until size) {
            for (j in 0 until size - i) {
                // Only a strictly greater key swaps, so entries with equal initials keep their
                // order; a null pingYing throws here.
                if (value[j].pingYing!!
                        .compareTo(value[j + 1].pingYing!!) > 0
                ) {
                    tmp = value[j]
                    value[j] = value[j + 1]
                    value[j + 1] = tmp
                }
            }
        }
        arrayList.addAll((value))
        return arrayList
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_have_selected -> {
                showSelectedDialog()
            }
            R.id.tv_sure -> {
                val intent = Intent()
                // The adapter's selection must be Serializable for this cast to succeed; the
                // caller reads it under "selectedStaff".
                intent.putExtra("selectedStaff", mStaffSelectedListAdapter.getSelectedData() as Serializable)
                setResult(RESULT_OK, intent)
                finish()
            }
            R.id.tv_search -> {
                mStaffSelectedListAdapter.search(et_search_bar.text.toString().trim())
            }
            else -> {
            }
        }
    }

    /**
     * Scrolls to the first entry whose initials sort at or after the letter, which relies on the
     * order from reSetData. With LS, WW, ZS and the letter M, it scrolls to index 1; if no entry
     * qualifies, the list does not move.
     */
    private fun goTo(s: String) {
        for ((i, staff) in mStaffSelectedListAdapter.getDataList().withIndex()) {
            if (staff.pingYing!!.compareTo(s) >= 0) {
                staff_container.smoothScrollToPosition(i)
                return
            }
        }
    }
    fun staffSelectedListener(position: Int) {
        setNumText()
    }

    private fun setNumText() {
        // Both labels show the selection size, and the confirm label also shows the maximum from
        // the view model.
        tv_have_selected.text = "已选择：" + mStaffSelectedListAdapter.getSelectedData().size + "人"
        tv_sure.text = "确定（" + mStaffSelectedListAdapter.getSelectedData().size + "/" + mViewModel?.max + "）"
    }

    private fun showSelectedDialog() {
        val dialogView: View = View.inflate(this, R.layout.dialog_customer_service_staff_selected, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        // Clears the background of the sheet container so only the inflated layout's background
        // shows.
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        // After setContentView, the inflated view's parent is the sheet container that
        // BottomSheetBehavior controls; the peek height is set to 600dp.
        BottomSheetBehavior.from(dialogView.getParent() as View).peekHeight = dip2px(this, 600f)

        dialog.show()
        val rvCourseContainer: RecyclerView = dialogView.findViewById(R.id.staff_container)
        val tvSelectedNumber: TextView = dialogView.findViewById(R.id.tv_have_selected)
        val tvSure: TextView = dialogView.findViewById(R.id.tv_sure)
        rvCourseContainer.layoutManager = LinearLayoutManager(this)
        // This local adapter shadows the field, so the lines below use this. to reach the
        // activity's own adapter and its selection.
        val mStaffSelectedListAdapter = StaffSelectedListAdapter(this)
        rvCourseContainer.adapter = mStaffSelectedListAdapter
        mStaffSelectedListAdapter.setOnItemSelected {
            staffSelectedListener(it)
        }
        mStaffSelectedListAdapter.setData(this.mStaffSelectedListAdapter.getSelectedData())

        tvSure.setOnClickListener {
            dialog.dismiss()
            val intent = Intent()
            intent.putExtra("selectedStaff", this.mStaffSelectedListAdapter.getSelectedData() as Serializable)
            setResult(RESULT_OK, intent)
            finish()
        }

        // These dialog labels are filled once, from the main adapter's selection at the moment the
        // sheet opens.
        tvSelectedNumber.text = "已选择：" + this.mStaffSelectedListAdapter.getSelectedData().size + "人"
        tvSure.text = "确定（" + this.mStaffSelectedListAdapter.getSelectedData().size + "/" + mViewModel?.max + "）"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "选择人员"
    }
}
