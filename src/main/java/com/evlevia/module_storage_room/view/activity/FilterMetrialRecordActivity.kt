/*
 * Lets the user choose a start time, an end time and a set of projects, then hands that filter
 * back to the caller. initView loads every Project from the user's GreenDao database, wires a
 * three-column grid, and restores any previous filter from the launching intent. initData then
 * shows at most six projects, and the sixth cell opens SelectProjectActivity when more exist. The
 * adapter's selects list of project ids is the shared selection state: grid taps, the selection
 * screen's result, reset and confirm all read or change it.
 */
package com.evlevia.module_storage_room.view.activity

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.evlevia.module_storage_room.R
import com.evlevia.module_storage_room.bean.RecordRefreshEvent
import com.evlevia.module_storage_room.view.adapter.FilterProjectAdapter
import kotlinx.android.synthetic.main.activity_storage_room_filtermetrial.*
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class FilterMetrialRecordActivity : BaseActivity<BaseViewModel>() {
    /**
     * Holds the visible projects, the more flag and the selects list of chosen project ids.
     */
    var storeAdapter: FilterProjectAdapter? = null
    /**
     * Full project list from the database, which may be longer than the six cells shown; initData
     * relies on initView having filled it.
     */
    var projectList: ArrayList<Project>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_room_filtermetrial
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "数据筛选"
    }

    override fun initView() {
        storeAdapter = FilterProjectAdapter()
        projectList = getProject() as ArrayList<Project>
        recycler_store.layoutManager = GridLayoutManager(this, 3)
        recycler_store.adapter = storeAdapter
        // When more is true, position 5 is the sixth cell and opens the full selection screen with
        // request code 20 and the current ids. Any other tap toggles that project's id in selects,
        // and only that cell is redrawn.
        storeAdapter?.setOnItemClickListener { adapter, view, position ->
            if (storeAdapter?.more == true && position == 5) {
                val intent = Intent(this, SelectProjectActivity::class.java)
                intent.putExtra("select_project", storeAdapter?.selects as Serializable?)
                startActivityIfNeeded(intent, 20)
            } else {
                val id = storeAdapter?.data?.get(position)
                id?.let {id->
                    if (storeAdapter?.selects?.contains(id.id) == true) {
                        storeAdapter?.selects?.remove(id.id)
                    } else {
                        storeAdapter?.selects?.add(id.id)
                    }
                }
                storeAdapter?.notifyItemChanged(position)
            }
        }
        clickInit()
        initIntent()
    }

    /**
     * Runs after the adapter exists, because setSelect writes into it; a missing or empty id list
     * leaves the selection untouched.
     */
    private fun initIntent() {
        val startTime = intent?.getStringExtra("start_time")
        val endTime = intent?.getStringExtra("end_time")
        val selectProject = intent?.getIntegerArrayListExtra("select_project")

        if (startTime != null) {
            tv_start_time.text = startTime
        }
        if (endTime != null) {
            tv_end_time.text = endTime
        }

        if (!selectProject.isNullOrEmpty()){
            storeAdapter?.setSelect(selectProject)
            storeAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        if (!projectList.isNullOrEmpty()) {
            // With 8 projects, more becomes true and only indices 0 to 5 are shown, so the sixth
            // cell doubles as the entry to the rest.
            if (projectList!!.size > 6) {
                storeAdapter?.more = true
                storeAdapter?.setNewInstance(projectList?.subList(0, 6))
            } else {
                storeAdapter?.more = false
                storeAdapter?.setNewInstance(projectList)
            }
        } else {
            storeAdapter?.more = false
            storeAdapter?.setNewInstance(projectList)
        }
    }

    /**
     * Loads all rows for the current user, then detaches them from the DAO session's cache before
     * returning the list.
     */
    private fun getProject(): MutableList<Project> {
        val projects = GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.getUserId()).session.projectDao.loadAll()
        GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.getUserId()).session.projectDao.detachAll()
        return projects
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not request code 20; a missing or empty id list clears
        // the selection rather than keeping the old one.
        if (resultCode == 291) {//从选择项目传过来的数据
            val projects = data?.getIntegerArrayListExtra("select_project")
            if (projects.isNullOrEmpty()) {
                storeAdapter?.setSelect(ArrayList())
            }else{
                storeAdapter?.setSelect(projects)
            }
            storeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each field from the dialog has its last character dropped, and single digits get a leading
     * zero. For example, an hour of "9" plus one trailing character becomes "09", giving text
     * shaped like yyyy-MM-dd HH:mm.
     */
    fun showDateDialog(listence: (dateStr: String) -> Unit) {
        val dialog = MinuteSelectedDialog(this,0,null,0,0,true,null,null)
        dialog.show().setOnSureClickListener { year, month, day, hour, minute ->
            var month = month.subSequence(0,month.length-1).toString()
            var year = year.subSequence(0,year.length-1).toString()
            var day = day.subSequence(0,day.length-1).toString()
            var hour = hour.subSequence(0,hour.length-1).toString()
            var minute = minute.subSequence(0,minute.length-1).toString()
            if (day.length == 1) {
                day = "0" + day
            }
            if (hour.length == 1) {
                hour = "0" + hour
            }
            if (minute.length == 1) {
                minute = "0" + minute
            }
            if (month.length == 1) {
                month = "0" + month
            }
            //只算到分
            val selectTime = year + "-" + month + "-" + day + " " + hour + ":" + minute
            listence.invoke(selectTime)

        }
    }

    private fun clickInit() {
        tv_start_time.setOnClickListener { showDateDialog { dateStr ->  if (!dateStr.isNullOrEmpty()) tv_start_time.text = dateStr }  }
        tv_end_time.setOnClickListener { showDateDialog { dateStr ->  if (!dateStr.isNullOrEmpty()) tv_end_time.text = dateStr }  }
        // Restores the placeholder texts, which btn_sure compares against to tell whether a time
        // was actually picked.
        btn_reset.setOnClickListener {
            tv_start_time.text = "开始时间"
            tv_end_time.text = "结束时间"
            storeAdapter?.selects?.clear()
            storeAdapter?.notifyDataSetChanged()
        }
        // A time is added only if its text differs from the placeholder, and project ids only if
        // the list is non-empty. The same values go into the result intent and into a
        // RecordRefreshEvent. The result is set with code 292, and the event is posted after
        // finish is called.
        btn_sure.setOnClickListener {
            val intent = Intent()
            val event = RecordRefreshEvent()
            if (tv_start_time.text != "开始时间"){
                intent.putExtra("start_time",tv_start_time.text.toString())
                event.startTime = tv_start_time.text.toString()
            }
            if (tv_end_time.text != "结束时间"){
                intent.putExtra("end_time",tv_end_time.text.toString())
                event.endTime = tv_end_time.text.toString()
            }
            storeAdapter?.selects?.let {
                if (!it.isNullOrEmpty()){
                    intent.putExtra("select_project", it as Serializable)
                    event.selectProjectIds = it
                }
            }
            setResult(292,intent)
            finish()
            EventBus.getDefault().post(event)
        }
    }

}
