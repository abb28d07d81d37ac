/*
 * Lets the user pick staff from a list and returns the picks to the calling screen. initView wires
 * a RecyclerView adapter, a letter index bar, and the search and confirm buttons. initData reads a
 * limit, preselected staff and a numeric type from the intent extras, then getData asks the view
 * model for one of several user lists. The view model's staffList LiveData feeds observeStaffList,
 * which sorts the entries by pingYing before handing them to the adapter. The adapter's
 * selectedData is the shared state read by the count labels, the bottom-sheet review dialog and
 * the RESULT_OK intent.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.ChineseSpellUtils
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.charindexbar.CharIndexBar
import com.dz.module_base.widget.charindexbar.CharIndicateView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.adapter.StaffSelectedListAdapter
import com.dz.module_work_order.viewModel.StaffSelectedViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable

/**
 * Registered under this ARouter path so other modules can open it by path; the caller supplies
 * extras such as max, type, selectedData and the ids that getData reads.
 */
@Route(path = "/module_work_order/StaffSelectedActivity")
class StaffSelectedActivity : BaseActivity<StaffSelectedViewModel>(), View.OnClickListener {

    /**
     * Assigned in initView; because it is lateinit, any use before initView runs throws. Its
     * selectedData holds the current picks shared by the list, the dialog and the returned result.
     */
    private lateinit var mStaffSelectedListAdapter: StaffSelectedListAdapter

    override fun isHaveTitles(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_module_work_order_staff_selected

    override fun initView() {
        findViewById<RecyclerView>(R.id.staff_container).apply {
            layoutManager = LinearLayoutManager(this@StaffSelectedActivity)

            // Each selection change in the adapter calls staffSelectedListener, which only
            // refreshes the count labels.
            mStaffSelectedListAdapter = StaffSelectedListAdapter(this@StaffSelectedActivity).apply {
                setOnItemSelected {
                    staffSelectedListener(it)
                }
            }
            adapter = mStaffSelectedListAdapter
        }

        findViewById<TextView>(R.id.tv_have_selected).apply {
            setOnClickListener(this@StaffSelectedActivity)
        }

        findViewById<Button>(R.id.tv_sure).apply {
            setOnClickListener(this@StaffSelectedActivity)
        }

        findViewById<Button>(R.id.tv_search).apply {
            setOnClickListener(this@StaffSelectedActivity)
        }

        // The indicator view is linked to the index bar, and each tag the bar reports is passed to
        // goTo to scroll the list.
        CharIndicateView(this@StaffSelectedActivity).let { indicateView ->
            findViewById<CharIndexBar>(R.id.char_index_bar).apply {
                setupWithIndicateView(indicateView)
                setOnSelectedListener { position, tag ->
                    Log.e("", "选中--$tag")
                    goTo(tag)
                }
            }
        }

    }

    override fun setTitle(): String {
        return "选择人员"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun createViewModule(): StaffSelectedViewModel {
        return ViewModelProvider(this)[StaffSelectedViewModel::class.java]
    }

    override fun initData() {
        // max falls back to 0 when the key is absent, but the !! still requires the intent to
        // carry extras at all, otherwise it throws.
        mViewModel?.let { it.max = intent.extras?.getInt("max", 0)!! }
        val selectedStaff = intent.extras?.getSerializable("selectedData")
        // getInt without a default yields 0 when "type" is absent, which selects the first branch
        // in getData.
        mViewModel?.let { it.type = intent.extras?.getInt("type")!! }
        // Preselected staff go into selectedData before the list loads, so they count toward the
        // limit and appear in the labels from the start; the cast assumes the extra is a List of
        // Staff.
        if (selectedStaff != null) {
            mStaffSelectedListAdapter.selectedData.addAll(selectedStaff as List<Staff>)
        }

        mViewModel?.let { mStaffSelectedListAdapter.setMaxNum(it.max) }

        // The observer is registered before getData so the loaded list reaches the adapter through
        // staffList.
        observeStaffList()

        getData()
        setNumText()
    }

    /**
     * Chooses the loading call by type; results are not returned here but arrive through
     * staffList. If mViewModel is null or the type matches no branch, no request starts and the
     * list stays empty.
     */
    private fun getData() {
        when (mViewModel?.type) {
            0 -> {
                val buildFloorId = intent.extras?.getString("buildFloorId")
                val buildId = intent.extras?.getString("buildId")
                val buildRegionId = intent.extras?.getString("buildRegionId")
                val buildSpaceId = intent.extras?.getString("buildSpaceId")
                val repairTypeId = intent.extras?.getString("repairTypeId")
                val projectId = intent.extras?.getString("projectId")
                mViewModel?.getRepairUserList(
                    buildFloorId, buildId, buildRegionId, buildSpaceId, repairTypeId, projectId
                )
            }
            1 -> {
                val repairTypeId = intent.extras?.getString("repairTypeId")!!
                val projectId = intent.extras?.getString("projectId")!!
                val filterUserId = intent.extras?.getString("filterUserIds")
                mViewModel?.getPropertyAllUser(repairTypeId, projectId, filterUserId, "1")
            }
            2, 3 -> {
                val repairTypeId = intent.extras?.getString("repairTypeId")
                val projectId = intent.extras?.getString("projectId")
                val filterUserId = intent.extras?.getString("filterUserIds")
                mViewModel?.getUserList(repairTypeId, projectId, filterUserId)
            }
            4 -> {
                val status = intent.extras?.getInt("status")!!
                val projectId = intent.extras?.getString("projectId")!!

                // Status 15 loads all project users; any other status loads only the project
                // admins.
                if (status == 15) {
                    mViewModel?.getProjectUserList(projectId)
                } else {
                    mViewModel?.getProjectAdminUser(projectId)
                }
            }
            5 -> {
                val projectId = intent.extras?.getString("projectId")!!
                val taskId = intent.extras?.getString("taskId")
                // Without a taskId, the whole project's users are loaded; with one, only that
                // task's users are loaded.
                if (TextUtils.isEmpty(taskId)) {
                    mViewModel?.getProjectUserList(projectId)
                } else {
                    mViewModel?.getTaskUserList(taskId!!)
                }
            }
            //获取督导任务的人员列表
            10 -> {
                val projectId = intent.extras?.getString("projectId")!!
                val taskId = intent.extras?.getString("taskId")
                // The taskId extra must be present, or the !! throws.
                mViewModel?.getSuperviorTaskUserList(taskId!!)
            }
            6 -> {
                val repairTypeId = intent.extras?.getString("repairTypeId")!!
                val projectId = intent.extras?.getString("projectId")!!
                val filterUserId = intent.extras?.getString("filterUserIds")
                mViewModel?.getPropertyAdminUser(repairTypeId, projectId, filterUserId, "1")
            }
            7 -> {
                val repairTypeId = intent.extras?.getString("repairTypeId")!!
                val projectId = intent.extras?.getString("projectId")!!
                val filterUserId = intent.extras?.getString("filterUserIds")
                mViewModel?.getFirstPartyAdminUser(repairTypeId, projectId, filterUserId, "1")
            }
            8 -> {
                val repairTypeId = intent.extras?.getString("repairTypeId")!!
                val projectId = intent.extras?.getString("projectId")!!
                val filterUserId = intent.extras?.getString("filterUserIds")
                mViewModel?.getFirstPartyUser(repairTypeId, projectId, filterUserId, "1")
            }
            9 -> {
                // Unlike the other branches, a missing projectId here becomes an empty string
                // instead of throwing.
                val projectId = intent.extras?.getString("projectId") ?: ""
                val filterUserId = intent.extras?.getString("filterUserIds")
                val filterMe = intent.extras?.getString("filterMe")
                mViewModel?.getProjectAuthorityUserInfo(projectId, filterUserId, filterMe)
            }
            11 -> {
                val projectId = intent.extras?.getString("projectId")!!
                // No request is made for an empty projectId, which leaves the list empty.
                if (!TextUtils.isEmpty(projectId)) {
                    mViewModel?.getProjectUserPositionTree(projectId)
                }
            }
        }

    }

    private fun observeStaffList() {
        mViewModel?.staffList?.observe(this) {
            // The cast requires staffList to hold an ArrayList; reSetData sorts that list in place
            // and passes the adapter a new list in the same order.
            mStaffSelectedListAdapter.apply { setData((it as ArrayList<Staff>).reSetData()) }
        }
    }

    // 按拼音首字母冒泡排序
    private fun ArrayList<Staff>.reSetData(): ArrayList<Staff> {
        // The first loop fills each pingYing from getFirstSpell on the name, so the comparisons
        // below and goTo rely on it being non-null.
        val resultSelectedList = ArrayList<Staff>()
        for (person in this) {
            person.pingYing = ChineseSpellUtils.getFirstSpell(person.name)
        }

        val len = size
        // Each outer pass moves the largest remaining pingYing to the end, and pass i stops before
        // the i entries already placed. With c, a, b: pass 1 swaps to a, c, b and then a, b, c;
        // pass 2 finds a, b in order; pass 3 has an empty inner range. An empty or single-item
        // list runs no comparisons.
        for (i in 1..len) {
            for (j in 0..len - 1 - i) {
                if (this[j].pingYing!!.compareTo(this[j + 1].pingYing!!) > 0) {
                    val temp = this[j + 1]
                    this[j + 1] = this[j]
                    this[j] = temp
                }
            }
        }

        resultSelectedList.addAll(this)
        return resultSelectedList
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_have_selected -> {
                showSelectedDialog()
            }
            // Returns the current selectedData, which must be Serializable at runtime, under
            // "selectedStaff" with RESULT_OK, then closes; the dialog's confirm button does the
            // same.
            R.id.tv_sure -> {
                intent.apply {
                    val intent = Intent()
                    intent.putExtra("selectedStaff", mStaffSelectedListAdapter.selectedData as Serializable)
                    setResult(RESULT_OK, intent)

                    finish()
                }
            }
            R.id.tv_search -> {
                findViewById<EditText>(R.id.et_search_bar).apply {
                    // Spaces around the typed text are dropped before the adapter's search runs.
                    val keyword = text.toString().trim()
                    mStaffSelectedListAdapter.search(keyword)
                }
            }
        }
    }

    /**
     * Scrolls to the first dataList entry whose pingYing is at or after tag in string order; with
     * entries A, K, N and tag M it scrolls to index 2. If no entry qualifies, nothing scrolls.
     * When dataList is in the order reSetData gives, this lands on that letter's group or the next
     * group present.
     */
    private fun goTo(tag: String) {
        for ((i, item) in mStaffSelectedListAdapter.dataList.withIndex()) {
            if (item.pingYing!!.compareTo(tag) >= 0) {
                findViewById<RecyclerView>(R.id.staff_container).smoothScrollToPosition(i)
                break
            }
        }
    }

    /**
     * The position is ignored; any selection change just refreshes both count labels.
     */
    fun staffSelectedListener(position: Int) {
        setNumText()
    }

    private fun setNumText() {
        // Both labels read the size of selectedData; the confirm button also shows max, so 2 picks
        // against a max of 5 reads as 2/5.
        findViewById<TextView>(R.id.tv_have_selected).apply { text = "已选择：${mStaffSelectedListAdapter.selectedData.size}人" }
        findViewById<Button>(R.id.tv_sure).apply {
            text = "确定（${mStaffSelectedListAdapter.selectedData.size}/${mViewModel?.max}）"
        }
    }

    /**
     * Opens a bottom sheet that lists only the current selections, using its own adapter. Its
     * count labels are set once when it opens. Changes made in the sheet refresh the activity's
     * labels through staffSelectedListener.
     */
    private fun showSelectedDialog() {
        val view: View = View.inflate(this@StaffSelectedActivity, R.layout.dialog_work_order_staff_selected, null)
        val bottomDialog = BottomSheetDialog(this@StaffSelectedActivity)
        bottomDialog.setContentView(view)
        // The sheet's container is made transparent so the dialog layout's own background shows.
        val parent = bottomDialog.window?.findViewById<View>(R.id.design_bottom_sheet)
        if (parent != null) {
            parent.setBackgroundResource(android.R.color.transparent)
        }

        val behavior = BottomSheetBehavior.from(view.parent as View)
        // A peek height of 600dp is converted to pixels before it is applied.
        behavior.peekHeight = dip2px(this, 600f);
        bottomDialog.show()

        val mStaffContainer = view.findViewById<RecyclerView>(R.id.staff_container).apply {
            layoutManager = LinearLayoutManager(this@StaffSelectedActivity)
        }

        val haveSelectedStaff = view.findViewById<TextView>(R.id.tv_have_selected)

        val sureStaff = view.findViewById<TextView>(R.id.tv_sure)

        val adapter = StaffSelectedListAdapter(this@StaffSelectedActivity).apply {
            setOnItemSelected {
                staffSelectedListener(it)
            }
        }

        mStaffContainer.adapter = adapter
        adapter.setData(mStaffSelectedListAdapter.selectedData)
        // Closes the dialog first, then returns the same result as the main confirm button and
        // finishes.
        sureStaff.setOnClickListener {
            bottomDialog.dismiss()
            intent.apply {
                val intent = Intent()
                intent.putExtra("selectedStaff", mStaffSelectedListAdapter.selectedData as Serializable)
                setResult(RESULT_OK, intent)

                finish()
            }
        }
        haveSelectedStaff.text = "已选择：${mStaffSelectedListAdapter.selectedData.size}人"
        sureStaff.text = "确定（${mStaffSelectedListAdapter.selectedData.size}/${mViewModel?.max}）"
    }
}
