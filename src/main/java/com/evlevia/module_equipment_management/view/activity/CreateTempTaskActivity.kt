/*
 * Drives the screen for creating a temporary task. The user picks a project from a filtered
 * drop-down popup, an execution type, positions or members and, in one mode, individual executors,
 * plus rated hours and start and end times, then submits through CreateTempTaskVM. Data flows
 * through the view model's LiveData in a chain: picking a project loads its member list and clears
 * selected members. Selected members are flattened into executorList, and executorList fills the
 * executor grid. taskWorkHour is kept in sync with the hours field in both directions, and a
 * successful submit returns RESULT_OK and closes the screen.
 */
package com.evlevia.module_equipment_management.view.activity

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.TaskExecuteType
import com.evlevia.module_equipment_management.bean.User
import com.evlevia.module_equipment_management.view.adapter.ExecuteTypeAdapter
import com.evlevia.module_equipment_management.view.adapter.ProjectNamePopAdapter
import com.evlevia.module_equipment_management.view.adapter.TaskExecutorAdapter
import com.evlevia.module_equipment_management.view.dialog.ExecuteRangeDialog
import com.evlevia.module_equipment_management.viewModel.CreateTempTaskVM
import kotlinx.android.synthetic.main.activity_create_temp_task.*

class CreateTempTaskActivity : BaseActivity<CreateTempTaskVM>(), View.OnClickListener {

    // Backs the execution type grid. Its selectedItem value decides the labels and the submit
    // mode: "1" is handled as the position mode and "2" as the person mode.
    private var mExecuteTypeAdapter: ExecuteTypeAdapter? = null
    private var mProjectNamePopAdapter: ProjectNamePopAdapter? = null
    private var mTaskExecutorAdapter: TaskExecutorAdapter? = null
    // Created lazily on the first showProjectNameDialog call and reused on every later call, so
    // its width and content view are fixed from then on.
    private var mProjectPopWindow: PopupWindow? = null


    override fun initView() {
        // Every edit re-filters the popup by the whole current text, so typing "A" and then "Ab"
        // ends with only names containing "Ab".
        et_project_name?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                showProjectNameDialog(ll_project_name,s.toString())
            }

        })

        // Gaining focus opens the popup with an empty filter, which matches every project that has
        // a name.
        et_project_name?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                showProjectNameDialog(ll_project_name,"")
            }
        }
        iv_project_name?.setOnClickListener(this)
        ll_execute_range?.setOnClickListener(this)
        tv_minus?.setOnClickListener(this)
        tv_plus?.setOnClickListener(this)
        tv_start_time?.setOnClickListener(this)
        tv_end_time?.setOnClickListener(this)
        btn_submit?.setOnClickListener(this)

        // Picking a type in the grid relabels the range row through setExecuteRangeDesc.
        mExecuteTypeAdapter = ExecuteTypeAdapter(this, arrayListOf()){
            type -> setExecuteRangeDesc(type)
        }
        gv_execute_type?.adapter = mExecuteTypeAdapter

        mTaskExecutorAdapter = TaskExecutorAdapter(this, arrayListOf())

        gv_execute_range?.adapter = mTaskExecutorAdapter

        // Toggles the tapped executor's selected flag in place and redraws the whole grid. Submit
        // later reads the selection back through getSelection.
        gv_execute_range?.setOnItemClickListener { _, _, position, _ ->
            mTaskExecutorAdapter?.getItem(position)?.selected = !(mTaskExecutorAdapter?.getItem(position)?.selected?:false)
            mTaskExecutorAdapter?.notifyDataSetChanged()
        }

        // Writes the parsed hours back into taskWorkHour. An empty field or non-numeric text such
        // as "1a" gives null, and "12" gives 12. The taskWorkHour observer ignores null and skips
        // setText when the text already matches, which stops an edit loop.
        et_rated_hours?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    mViewModel?.taskWorkHour?.value = if (it.isEmpty()) null else it.toIntOrNull()
                }


            }
        })
    }

    override fun initData() {
        observe()

        // Seeds the hours at 0 after the observers are registered, so the field shows "0" and the
        // minus and plus buttons start from 0.
        mViewModel?.taskWorkHour?.value = 0

        // One loading dialog covers both requests. It is dismissed by whichever failure or success
        // signal arrives first.
        showLoadingDialog()
        mViewModel?.getProjects()
        mViewModel?.getExecuteTypeList()


    }

    // Must run before any request is started in initData, so that no LiveData update arrives
    // before its observer exists.
    private fun observe() {
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })

        mViewModel?.isResponseSuccess?.observe(this, Observer {
            dismissLoadingDialog()
        })

        mViewModel?.isSubmitSuccess?.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })

        mViewModel?.apply {
            // A newly chosen project fills the name field and loads that project's members by id.
            // It also resets the selected members to an empty list, which in turn clears
            // executorList through the selectedMember observer.
            selectedProject.observe(this@CreateTempTaskActivity, Observer {bean ->
                et_project_name?.setText(bean.name)
                showLoadingDialog()
                getMemberList(bean.id)

                selectedMember.value = arrayListOf()
            })
            
            // The first type is preselected by default, and the range labels are set to match it.
            taskExecuteTypeList.observe(this@CreateTempTaskActivity, Observer {list ->
                if (list.size > 0)
                    list[0].selected = true
                mExecuteTypeAdapter?.updateList(list)

                if (list.size > 0)
                    setExecuteRangeDesc(list[0])
            })

            // Shows the first selected name plus a counter for the rest, so three selections give
            // the first name and "+2". It then concatenates the userList of every selected member
            // into a new executorList.
            selectedMember.observe(this@CreateTempTaskActivity, Observer {list ->
                if (list.isNullOrEmpty()){
                    tv_execute_range_text?.text = ""
                    tv_project_counter.text = ""

                    executorList.value = arrayListOf()
                }else{
                    tv_execute_range_text?.text = list[0].name

                    if (list.size > 1){
                        tv_project_counter.text = "+${list.size-1}"
                    }else{
                        tv_project_counter.text = ""
                    }

                    val finalList = arrayListOf<User>()
                    list.forEach {
                        finalList.addAll(it.userList)
                    }
                    executorList.value = ArrayList(finalList)
                }


            })

            executorList.observe(this@CreateTempTaskActivity, Observer {list ->
                mTaskExecutorAdapter?.update(list)

                // The executor grid is visible only when there are executors and the selected type
                // value is "2".
                gv_execute_range.visibility = if (list.size > 0 && mExecuteTypeAdapter?.selectedItem?.value == "2") View.VISIBLE else View.GONE
            })


            // A null value, from an empty or non-numeric field, leaves the text untouched.
            taskWorkHour.observe(this@CreateTempTaskActivity, Observer { hours ->
                hours?.apply {
                    // 避免循环调用
                    if (hours.toString() != et_rated_hours?.text?.toString()){
                        et_rated_hours?.setText(hours.toString())
                    }
                }
            })
        }



    }

    // Type "1" shows the position labels and always hides the executor grid. Any other value shows
    // the person labels and reveals the grid only if executors are already loaded; this branch
    // never hides it.
    private fun setExecuteRangeDesc(type: TaskExecuteType) {
        if (type.value == "1"){
            tv_execute_range.setText(R.string.execute_position)

            tv_execute_range_text.hint = getString(R.string.hint_execute_position)

            gv_execute_range.visibility = View.GONE
        }else{
            tv_execute_range.setText(R.string.execute_person)

            tv_execute_range_text.hint = getString(R.string.hint_execute_person)

            if ((mViewModel?.executorList?.value?.size?:0) > 0){
                gv_execute_range.visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_create_temp_task

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "创建临时任务"

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_project_name ->{
                showProjectNameDialog(ll_project_name,"")
            }

            R.id.ll_execute_range ->{
                showProjectRangeDialog()
            }

            R.id.tv_minus ->{
                // A null value counts as 0, and the count never goes below 0.
                val count = mViewModel?.taskWorkHour?.value?:0

                if (count == 0) return

                mViewModel?.taskWorkHour?.value = count - 1
            }

            R.id.tv_plus ->{
                val count = mViewModel?.taskWorkHour?.value?:0

                mViewModel?.taskWorkHour?.value = count + 1
            }

            R.id.tv_start_time ->{
                // Each string from the dialog has its last character dropped. Month, day and hour
                // are then padded to two digits, so "5" becomes "05". The text takes the form
                // year-MM-dd HH:00:00, with minutes and seconds always zero, and the argument
                // named end is used as the hour.
                MinuteSelectedDialog(this, isShowHour = true).show().setOnSureClickListener { start, start1, start2, end, end1 ->

                    val year = start.subSequence(0, start.length-1).toString()
                    var month = start1.subSequence(0, start1.length-1).toString()
                    var day = start2.subSequence(0, start2.length-1).toString()
                    var fen = end.subSequence(0, end.length-1).toString()

                    if (day.length == 1) day = "0$day"
                    month = if (month.length == 1) "0$month" else month
                    fen = if (fen.length == 1) "0$fen" else fen

                    val time = "$year-$month-$day $fen:00:00"

                    tv_start_time?.text = time
                }
            }

            R.id.tv_end_time ->{
                // Formats the end time exactly as the start time is formatted.
                MinuteSelectedDialog(this, isShowHour = true).show().setOnSureClickListener { start, start1, start2, end, end1 ->

                    val year = start.subSequence(0, start.length-1).toString()
                    var month = start1.subSequence(0, start1.length-1).toString()
                    var day = start2.subSequence(0, start2.length-1).toString()
                    var fen = end.subSequence(0, end.length-1).toString()

                    day = if (day.length == 1) "0$day" else day
                    month = if (month.length == 1) "0$month" else month
                    fen = if (fen.length == 1) "0$fen" else fen

                    val time = "$year-$month-$day $fen:00:00"
                    tv_end_time?.text = time
                }
            }

            // The checks run in order, and the first one that fails shows a toast. The return
            // inside apply leaves onClick, so the confirm dialog never opens.
            R.id.btn_submit ->{
                mViewModel?.apply {
                    if (selectedProject.value == null){
                        ToastUtils.show("请选择项目名称")
                        return
                    }

                    if (et_task_name?.text.isNullOrEmpty()){
                        ToastUtils.show("请填写任务名称")
                        return
                    }

                    if (et_work_content?.text.isNullOrEmpty()){
                        ToastUtils.show("请填写工作内容")
                        return
                    }

                    if (mExecuteTypeAdapter?.selectedItem == null){
                        ToastUtils.show("请选择执行方式")
                        return
                    }

                    if (selectedMember?.value?.isEmpty() == true){
                        ToastUtils.show("请选择执行岗位")
                        return
                    }

                    if (mExecuteTypeAdapter?.selectedItem?.value == "2"){
                        // A null selection is treated the same as an empty one.
                        if (mTaskExecutorAdapter?.getSelection()?.isEmpty() != false) {
                            ToastUtils.show("请选择执行人员")
                            return
                        }
                    }

                    if (tv_start_time?.text.isNullOrEmpty()){
                        ToastUtils.show("请选择开始时间")
                        return
                    }

                    if (tv_end_time?.text.isNullOrEmpty()){
                        ToastUtils.show("请选择结束时间")
                        return
                    }
                }


                // After confirmation, mode "1" sends the selected members' position ids and names.
                // Any other mode sends the selected executors' ids and names. Both are
                // comma-joined, so ids 3 and 7 become "3,7", and the mode is passed as 1 or 2.
                CommonTagDialog(this@CreateTempTaskActivity).show("是否提交任务").setOnSureClickListener {
                    showLoadingDialog()
                    val executRange = mExecuteTypeAdapter?.selectedItem?.value == "1"
                    val positionName: String
                    val executRangeValue = if (executRange) {
                        positionName = mViewModel?.selectedMember?.value?.joinToString(",") { it.name.toString() } ?: ""
                        mViewModel?.selectedMember?.value?.joinToString(",") { it.positionId.toString() } ?: ""
                    } else {
                        positionName = mTaskExecutorAdapter?.getSelection()?.joinToString(",") { it.name.toString() } ?: ""

                        mTaskExecutorAdapter?.getSelection()?.joinToString(",") { it.id.toString() } ?: ""
                    }
                    mViewModel?.submit(et_task_name.text.toString(), et_work_content.text.toString(), if (executRange) 1 else 2, executRangeValue,
                        positionName, tv_start_time.text.toString(), tv_end_time.text.toString())
                }



            }
        }
    }

    private fun showProjectNameDialog(v: View,content: String) {
        // The popup is built once. Its width comes from the anchor's width at that first call, and
        // its adapter from the first project list that is loaded when the popup is requested.
        if (mProjectPopWindow == null){
            val view = View.inflate(this, R.layout.pop_project_name, null)

            mProjectPopWindow = PopupWindow(v.width,ViewGroup.LayoutParams.WRAP_CONTENT)

            mProjectPopWindow?.contentView = view

            mProjectPopWindow?.isOutsideTouchable = true

            val rvOperateList = view.findViewById<RecyclerView>(R.id.rc_ppn)

            rvOperateList.layoutManager = LinearLayoutManager(this)
            mProjectNamePopAdapter = mViewModel?.projectList?.value?.let { ProjectNamePopAdapter(this, it) }
            rvOperateList.adapter = mProjectNamePopAdapter
            rvOperateList.isNestedScrollingEnabled = false

            mProjectNamePopAdapter?.setOnItemSelectedListener {
                mViewModel?.selectedProject?.value = it

                mProjectPopWindow?.dismiss()
            }
        }

        // The popup is shown only if it is not already showing. Showing it is posted to the
        // anchor's message queue rather than done at once.
        if (mProjectPopWindow?.isShowing != true) v.post { mProjectPopWindow?.showAsDropDown(v,0, 10) }
        mViewModel?.projectList?.value?.apply {
            // If the project list was still null when the popup was built, the adapter and its
            // selection listener are created here on the first call after the list has loaded.
            if (mProjectNamePopAdapter == null) {
                mProjectNamePopAdapter = ProjectNamePopAdapter(this@CreateTempTaskActivity, this)
                mProjectPopWindow?.contentView?.findViewById<RecyclerView>(R.id.rc_ppn)?.adapter = mProjectNamePopAdapter
                mProjectNamePopAdapter?.setOnItemSelectedListener {
                    mViewModel?.selectedProject?.value = it

                    mProjectPopWindow?.dismiss()
                }
            }
            // The filter is a case-sensitive substring match on the full project list. Projects
            // with a null name never match, and an empty filter keeps every named project.
            mProjectNamePopAdapter?.projectList = ArrayList(this.filter { it.name?.contains(content)?:false })
            mProjectNamePopAdapter?.notifyDataSetChanged()
        }
    }

    // Does nothing while the member list is null or empty. Otherwise the dialog's result replaces
    // selectedMember, which refreshes the labels and executors.
    private fun showProjectRangeDialog() {
        if (mViewModel?.memberList?.value?.isEmpty() != false) return

        ExecuteRangeDialog(this, mViewModel?.memberList?.value?:arrayListOf())
            .setOnSelectListener {
                mViewModel?.selectedMember?.value = it
            }
            .show()
    }
}
