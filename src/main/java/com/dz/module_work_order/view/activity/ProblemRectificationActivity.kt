/*
 * Collects and submits a problem report for a task, in one of two modes chosen by whether the
 * launching intent carries a `Space` extra. With a `Space`, the location is built from the space's
 * names and the work type is 1; without one, the location is typed by hand, the repair-object row
 * is hidden and the work type is 2. `initView` copies intent extras into the view model, registers
 * the launcher for `RepairObjectActivity` and sets up the urgency grid. `initData` wires the photo
 * grid, the photo dialog and the observers. `onClick` handles picking repair objects and the fix
 * type, and on commit copies the form into the view model and calls `postProblem`; a true
 * `resultLive` then closes the screen with result 1.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.ProjectDeviceInfo
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.dialog.SelectImageDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.view.adapter.SelectImageAdapter
import com.dz.module_database.equipment.Space
import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.OrderLevelAdapter
import com.dz.module_work_order.viewModel.ProblemRectificationViewModel

@Route(path = "/module_work_order/ProblemRectificationActivity")
class ProblemRectificationActivity : BaseActivity<ProblemRectificationViewModel>(), View.OnClickListener {
    override fun setTitle(): String = "问题整改"
    /**
     * Assigned in `initData`, so the commit branch of `onClick` and the photo-dialog callback
     * depend on `initData` having run first.
     */
    private lateinit var mAdapter: SelectImageAdapter
    var orderAdapter:OrderLevelAdapter? = null
    /**
     * Registered in `initView`; the `String` input is ignored, because `createIntent` builds the
     * whole request from view-model state.
     */
    lateinit var launcher: ActivityResultLauncher<String>
    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean =true

    val TAG:String = ProblemRectificationActivity::class.java.simpleName

    /**
     * Caps the photo count; the dialog gets only the remaining room, so 4 picked photos leave 5.
     */
    val maxNum: Int = 9
    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_problem_rectification
    }


    override fun initView() {
        var isSpace = false
        // `getLong` returns 0 for a missing key, so `it` is null only when there are no extras at
        // all.
        intent?.extras?.getLong("taskID").let {
            if (it != null) {
                mViewModel?.taskIdLive?.value = it
                findViewById<TextView>(R.id.tv_task).text = it.toString()
                mViewModel?.getTask(it)
            }
        }
        // Only a real `Space` switches to repair mode; a missing or differently typed extra falls
        // into the manual-entry branch.
        intent?.extras?.getSerializable("space").let {
            if (it is Space){
                isSpace = true
                mViewModel?.spaceLive?.value = it
                val arrayListOf = arrayListOf(
                    it.buildName,
                    it.buildRegionName,
                    it.buildFloorName,
                    it.buildSpaceName
                )
                // Joins the non-empty parts with ">", e.g. build "A", region null, floor "3F",
                // space "301" gives "A>3F>301".
                var address = ""
                arrayListOf.forEach { str->
                    if (!str.isNullOrEmpty()){
                        if (TextUtils.isEmpty(address)){
                            address = str
                        }else{
                            address += ">$str"
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_location).text = address
                findViewById<TextView>(R.id.tv_location_left).text = "报修位置: "
                findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_location).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_location).visibility = View.GONE
                findViewById<EditText>(R.id.et_location).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_location_left).text = "报事位置: "
                findViewById<RelativeLayout>(R.id.rl_object).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_people).text = "${PreferenceManager.userName}   ${PreferenceManager.account}"
        if (isSpace){
            findViewById<TextView>(R.id.tv_subtitle).text = "报修"
            findViewById<TextView>(R.id.tv_people_left).text = "报修人员: "
            // The work type sent with the report: 1 when a `Space` was passed, 2 otherwise.
            mViewModel?.workTypeLive?.value = 1
        }else{
            findViewById<TextView>(R.id.tv_subtitle).text = "报事"
            findViewById<TextView>(R.id.tv_people_left).text = "报事人员: "
            mViewModel?.workTypeLive?.value = 2
        }

        findViewById<EditText>(R.id.et_desc).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Refreshes the counter after each edit, so 15 typed characters show "15/200".
                findViewById<TextView>(R.id.tv_desc_nums).text = "${s?.length}/200"
            }

        })
        findViewById<RelativeLayout>(R.id.rl_object).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_type).setOnClickListener(this)
        findViewById<Button>(R.id.btn_commit).setOnClickListener(this)

        // `createIntent` sends the space, the shown address and the current repair list.
        // `parseResult` stores the returned "checked" list, even when it is null, so cancelling
        // without that extra clears the earlier selection.
        launcher = registerForActivityResult(object :
            ActivityResultContract<String, Unit>() {
            override fun createIntent(
                context: Context,
                input: String
            ): Intent {
                val intent = Intent(this@ProblemRectificationActivity, RepairObjectActivity::class.java)
                intent.putExtra("space",mViewModel?.spaceLive?.value)
                intent.putExtra("spaceAddress", findViewById<TextView>(R.id.tv_location).text.toString())
                intent.putExtra("repairList",mViewModel?.repairListLive?.value)
                return intent
            }

            override fun parseResult(
                resultCode: Int,
                intent: Intent?
            ) {
                val checkedList = intent?.getParcelableArrayListExtra<ProjectDeviceInfo>("checked")
                mViewModel?.repairListLive?.value = checkedList
                XLog.i(TAG, "parseResult: $checkedList")
                // A null list hides the count badge; an empty list keeps it visible and shows "0".
                if (checkedList == null){
                    findViewById<TextView>(R.id.tv_object).text = "0"
                    findViewById<TextView>(R.id.tv_object).visibility = View.GONE

                }else {
                    findViewById<TextView>(R.id.tv_object).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_object).text = checkedList.size.toString()
                }
            }

        }){

        }
        // Three-column urgency grid with nested scrolling off, so it scrolls together with the
        // enclosing page.
        findViewById<RecyclerView>(R.id.recycler_level).layoutManager = GridLayoutManager(this, 3)
        orderAdapter = OrderLevelAdapter()
        findViewById<RecyclerView>(R.id.recycler_level).adapter = orderAdapter
        findViewById<RecyclerView>(R.id.recycler_level).isNestedScrollingEnabled = false
    }

    override fun initData() {
        // 选择照片dialog
        val dialog = SelectImageDialog(this) {
            mAdapter.addImageData(it)
        }
        findViewById<RecyclerView>(R.id.rc_image_container).layoutManager = GridLayoutManager(this, 3)
        mAdapter = SelectImageAdapter(maxNum)
        mAdapter.addImageData(arrayListOf())
        findViewById<RecyclerView>(R.id.rc_image_container).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rc_image_container).isNestedScrollingEnabled = false

        // 点击添加项中的ImageView,弹出选择照片dialog
        mAdapter.addChildClickViewIds(R.id.image)
        // `realSize` counts real photos, so the position right after them is the add tile; with 3
        // photos, a tap at position 3 opens the dialog with a limit of 6.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position == mAdapter.realSize){
                dialog.setMaxNum(maxNum - mAdapter.realSize)
                dialog.showPhotoSelectedDialog()
            }

        }
        // Shows the photo count against the cap, e.g. "(3/9)".
        mAdapter.setChangeListence { size ->
            findViewById<TextView>(R.id.str_image_num).text = "($size/$maxNum)"
        }
        mViewModel?.orderLevelList?.observe(this){
            orderAdapter?.setNewInstance(it)
        }
        // Only a true result closes the screen with result code 1; null or false keeps the form
        // open for another try.
        mViewModel?.resultLive?.observe(this){
            if (it != null && it){
                setResult(1)
                finish()
            }
        }

        // The selected index is used directly as an index into `orderLevelList`, so both lists
        // must stay in the same order.
        orderAdapter?.setOnItemSelectedListener { it ->
            mViewModel?.selectUrgentLevel?.value = mViewModel?.orderLevelList?.value!![it]
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_object -> {
                // 跳转到选择报修项目
                val intent = Intent(this, RepairObjectActivity::class.java)
                intent.putExtra("space",mViewModel?.spaceLive?.value)
                intent.putExtra("spaceAddress", findViewById<TextView>(R.id.tv_location).text.toString())
                // The empty-string argument is ignored by the contract; the extras actually
                // delivered come from `createIntent`.
                launcher.launch("")
            }

            R.id.tv_type -> {
                // Fix types load lazily: a tap with no list only requests them, and the chooser
                // appears on a later tap once `fixTypeList` is filled.
                if (mViewModel?.fixTypeList?.value == null || mViewModel?.fixTypeList?.value!!.isEmpty() ){
                    mViewModel?.getFixType()
                }else {
                    var list = arrayListOf<String>()

                    // Entries with a null name are skipped, so a row index in the dialog may
                    // differ from the index in the raw list.
                    mViewModel?.fixTypeList?.value!!.forEach {
                        it.name?.let { it1 -> list.add(it1)
                        }
                    }

                    BottomDialog(this,"请选择维修类型", list) {
                        XLog.i(TAG, " position: ${list[it]}")
                        // Filtering out null names makes the index match the dialog rows, e.g. raw
                        // [A, null, B] shows [A, B], and picking 1 selects B.
                        mViewModel?.fixTypeLive?.value = mViewModel?.fixTypeList?.value!!.filter { type -> type.name != null }[it]
                        findViewById<TextView>(R.id.tv_type).text = list[it]
                    }.show()
                }

            }
            R.id.btn_commit ->{
               val list = mAdapter.getRealImageList()
                XLog.i(TAG, list.toString())
                // Uses the composed address when `tv_location` has text, otherwise whatever was
                // typed into `et_location`.
                if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_location).text.toString())){
                    mViewModel?.locationLive?.value = findViewById<EditText>(R.id.et_location).text.toString()

                }else{
                    mViewModel?.locationLive?.value = findViewById<TextView>(R.id.tv_location).text.toString()

                }
                // If the user never tapped an urgency level, the adapter's `checked` position is
                // used, provided the level list has loaded.
                if (mViewModel?.selectUrgentLevel?.value == null){
                    if (mViewModel?.orderLevelList?.value != null){
                        mViewModel?.selectUrgentLevel?.value = mViewModel?.orderLevelList?.value!![orderAdapter!!.checked]
                    }

                }

                mViewModel?.descLive?.value = findViewById<EditText>(R.id.et_desc).text.toString()

                // Only real photos are sent, never the add tile; success comes back through
                // `resultLive`.
                mViewModel?.postProblem(list)
            }
        }
    }

}
