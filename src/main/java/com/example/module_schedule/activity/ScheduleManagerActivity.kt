/*
 * Runs a schedule-management screen: a grid of four entry tiles, a list of today's shifts with
 * headcounts, and a team list, all scoped to a selected project and organization. Loading is a
 * chain of LiveData observers. A non-empty projectLive selects its first project and requests that
 * project's organizations; organizationLive then picks the first organization, or null, into
 * selectOrganiLive; that observer calls getShiftWorkRecord, and the shiftBeanLive and
 * shiftManagerLive observers fill the counts and shift cards. The companion scheduleHelp holds the
 * chosen project and organization, which the tile clicks read and onDestroy clears.
 */
package com.example.module_schedule.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.dz.module_base.BaseApplication
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.MenuBeanDao
import com.dz.module_database.db.MenuPowerDao
import com.dz.module_database.home.MenuPower
import com.example.module_schedule.R
import com.example.module_schedule.adapter.GridManagerAdapter
import com.example.module_schedule.adapter.TeamAdapter
import com.example.module_schedule.adapter.TodayAdapter
import com.example.module_schedule.bean.ImageBean
import com.example.module_schedule.bean.OrganizationInfo
import com.example.module_schedule.bean.TodayBean
import com.example.module_schedule.dialog.BottomTreeDialog
import com.example.module_schedule.utils.ScheduleDataHelp
import com.example.module_schedule.viewmodule.ManagerViewModel
import kotlinx.android.synthetic.main.activity_schedule_manager.*

@Route(path = "/module_schedule/ScheduleManagerActivity")
class ScheduleManagerActivity : BaseActivity<ManagerViewModel>(), View.OnClickListener {
    // Tag passed to XLog when a tile is clicked.
    val TAG = "ScheduleManagerActivity"
    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_manager
    }

    // The adapters are created in initView and wired up in initData; through the ?. calls, a null
    // adapter would skip its setup silently.
    var managerAdapter: GridManagerAdapter? = null
    var todayAdapter: TodayAdapter? = null
    var teamAdapter: TeamAdapter? = null
    override fun initView() {

        // projectLive is set here, before obserableProject registers in initData; LiveData hands
        // its latest value to an observer once it becomes active, so the project chain still
        // starts.
        mViewModel?.projectLive?.value = scheduleHelp.getProject()
        addAddBtn()
        // Four columns, one row for the four tiles added in initData.
        gridview.layoutManager = GridLayoutManager(this, 4)
        managerAdapter = GridManagerAdapter()
        gridview.adapter = managerAdapter
        gridview_today.layoutManager = GridLayoutManager(this, 3)
        todayAdapter = TodayAdapter()
        gridview_today.adapter = todayAdapter

        gridview_teams.layoutManager = GridLayoutManager(this, 3)
        teamAdapter = TeamAdapter()
        gridview_teams.adapter = teamAdapter

        const_project.setOnClickListener(this)
        const_org.setOnClickListener(this)
    }

    override fun initData() {
        setToolTvTitle("排班管理")
        var list = ArrayList<ImageBean>()
        list.add(ImageBean(R.mipmap.icon_schedule_schedule, "排班计划"))
        list.add(ImageBean(R.mipmap.icon_schedule_plan, "班次管理"))
        list.add(ImageBean(R.mipmap.icon_schedule_team, "班组管理"))
        list.add(ImageBean(R.mipmap.icon_schedule_approve, "审批"))
        managerAdapter?.setNewInstance(list)
        // Rapid repeat taps are dropped by SingleClick. No tile opens until an organization has
        // been stored in scheduleHelp.selectOrgani by the selectOrganiLive observer.
        managerAdapter?.setOnItemClickListener { adapter, view, position ->
            XLog.i(TAG, "position: $position")
            if (SingleClick.isDouble()) return@setOnItemClickListener
            if (scheduleHelp.selectOrgani == null) {
                snackBar("没有组织数据")
                return@setOnItemClickListener
            }
            // Positions follow the order of the ImageBean list above, so reordering one means
            // reordering the other.
            when (position) {
                0 -> {
                    startActivity(Intent(this, SchedulePlanActivity::class.java))

                }
                1 -> startActivity(Intent(this, ScheduleClassManagerActivity::class.java))
                2 -> startActivity(Intent(this, ScheduleTeamsManagerActivity::class.java))
                3 -> startActivity(Intent(this, ScheduleExamineActivity::class.java))
            }
        }
        todayAdapter?.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this, SchedulePlanActivity::class.java))
        }
        teamAdapter?.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this, ScheduleTeamsManagerActivity::class.java))
        }
        obserableProject()
        obserableOrgani()
        obserableFail()
        obserableSelectOrgani()
        obserableTeamInfo()
        obserableShitBean()

    }

    // total adds personNum of every entry, including the one whose shiftName equals the literal;
    // notScheduled is assigned, not added, from that entry. For counts 5, 3 and a matching 2, the
    // label shows 10 and 2. A null personNum throws on !!.
    fun obserableShitBean() {
        mViewModel?.shiftBeanLive?.observe(this) {
            var total = 0
            var notScheduled = 0
            it.forEach {
                if ("未排班人员" == it.shiftName) {
                    total += it.personNum!!
                    notScheduled = it.personNum!!
                } else {
                    total += it.personNum!!
                }
            }
            tv_all_people.visibility = View.VISIBLE
            tv_all_people.text = "全部${total},未排班${notScheduled}人"
        }
        // Also closes the loading dialog left open by the shift request; an empty or null list
        // hides the today section.
        mViewModel?.shiftManagerLive?.observe(this) {
            dismissLoadingDialog()
            if (it.isNullOrEmpty()) {
                bg_today.visibility = View.GONE
                return@observe
            }
            bg_today.visibility = View.VISIBLE
            // shiftBeanLive is read once, when this list arrives; if it is still empty every card
            // gets 0, and a later shiftBeanLive update only refreshes the total label, not these
            // cards.
            var shiftList = mViewModel?.shiftBeanLive?.value
            var list = ArrayList<TodayBean>()

            if (shiftList.isNullOrEmpty()) {
                it.forEach {
                    // Only shifts with isEnable == 1 become cards.
                    if (it.isEnable == 1) {
                        var time = "${getTime(it.workStartTime)}~${getTime(it.workEndTime)}"
                        list.add(TodayBean(0, it.name?:"", time, it.workHours?:"0h"))
                    }
                }
            } else {
                it.forEach {
                    if (it.isEnable == 1) {
                        var time = "${getTime(it.workStartTime)}~${getTime(it.workEndTime)}"
                        var totalNum = 0
                        // The first shift record whose shiftId equals the shift's id supplies the
                        // count, as the size of its personList rather than its personNum; with no
                        // match the count stays 0.
                        for (shift in shiftList) {
                            if (it.id == shift.shiftId) {
                                totalNum = when (shift.personList.isNullOrEmpty()) {
                                    true -> 0
                                    else -> shift.personList!!.size
                                }
                                break
                            }
                        }

                        list.add(TodayBean(totalNum, it.name?:"", time, it.workHours?:"0h"))
                    }
                }
            }
            // Cards are ordered from largest to smallest headcount; sortByDescending is stable, so
            // shifts with equal counts keep their incoming order.
            if (list.size > 1) {
                list.sortByDescending {
                    it.nums
                }
            }
            todayAdapter?.setNewInstance(list)
        }
    }

    // Drops the seconds from a three-part time, e.g. "08:30:00" becomes "08:30"; "8:30" or a value
    // without a colon is returned unchanged, and null or empty gives "".
    fun getTime(time: String?): String {
        if (time.isNullOrEmpty()) {
            return ""
        }
        var timeStr = time
        if (timeStr.contains(":")) {
            var list = timeStr.split(":")
            if (list.size == 3) {
                timeStr = "${list[0]}:${list[1]}"
            }
        }
        return timeStr
    }

    fun obserableTeamInfo() {
        mViewModel?.teamInfoLive?.observe(this) {
            // An empty or null team list hides the team section; otherwise the count label and
            // adapter are refreshed together.
            if (it.isNullOrEmpty()) {
                bg_team.visibility = View.GONE
            } else {
                bg_team.visibility = View.VISIBLE
                tv_team_num.text = it.size.toString() + "个"
                teamAdapter?.setNewInstance(it)
            }
        }

    }

    fun obserableSelectOrgani() {
        // A null organization is also stored in scheduleHelp, which the tile click handler then
        // refuses. A non-null one is stored before getShiftWorkRecord is called.
        mViewModel?.selectOrganiLive?.observe(this) {
            if (it == null) {//清空数据
                tv_sub.text = ""
                scheduleHelp.selectOrgani = null
                bg_today.visibility = View.GONE
                bg_team.visibility = View.GONE
            } else { //查询数据
                scheduleHelp.selectOrgani = it
                tv_sub.text = it.name
                mViewModel?.getShiftWorkRecord()
            }
        }
    }

    fun obserableFail() {
        // A failure only closes the loading dialog; the screen keeps whatever it showed before.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    fun obserableProject() {
        mViewModel?.projectLive?.observe(this) {
            // An empty or missing project list is ignored. The first project needs a non-null id;
            // the !! below throws otherwise. The loading dialog shown here is closed by the
            // organizationLive or failureMessage observer.
            if (it.isNullOrEmpty()) return@observe
            // The selected project is written to scheduleHelp before its organizations are
            // requested.
            scheduleHelp.selectProject = mViewModel?.projectLive?.value?.get(0)
            tv_project.text = mViewModel?.projectLive?.value?.get(0)?.name
            showLoadingDialog()

            mViewModel?.getProjectOrgList(mViewModel?.projectLive?.value?.get(0)!!.id!!)
        }
    }

    fun obserableOrgani() {
        // Closes the dialog opened by the project observer or by showProjectDialog, then selects
        // the first organization so the shift data loads without user input.
        mViewModel?.organizationLive?.observe(this) {
            dismissLoadingDialog()
            if (it.isNullOrEmpty()) {
                mViewModel?.selectOrganiLive?.value = null
            } else {
                mViewModel?.selectOrganiLive?.value = it[0]
            }

        }
    }

    // The dialog callback receives an index into nameList, which is built in the same order as
    // list, so the same index picks the project. A null id on the chosen project throws on !!.
    fun showProjectDialog() {
        var list = mViewModel?.projectLive?.value
        if (list.isNullOrEmpty()) {
            snackBar("没有项目数据")
            return
        }
        var nameList = ArrayList<String>()
        list.forEach {
            nameList.add(it.name)
        }
        BottomDialog(this, "选择项目", nameList) {
            tv_project.text = nameList.get(it)
            scheduleHelp.selectProject = list.get(it)

            showLoadingDialog()
            mViewModel?.getProjectOrgList(list.get(it).id!!)
        }.show()
    }

    fun showCompanyDialog() {
        var list = mViewModel?.organizationLive?.value
        if (list.isNullOrEmpty()) {
            snackBar("没有组织数据")
            return
        }
        // The organizations are passed to the tree dialog as a fresh ArrayList; the choice goes
        // through selectOrganiLive, so it takes the same path as the automatic first pick.
        var tmpList = ArrayList<OrganizationInfo>()
        tmpList.addAll(list)
        BottomTreeDialog(this, "选择组织", tmpList) {
            mViewModel?.selectOrganiLive?.value = it
        }.show()

    }


    override fun onClick(v: View?) {
        // A null view throws on !!; ids other than the two containers are ignored.
        when (v!!.id) {
            R.id.const_project -> {
                showProjectDialog()
            }
            R.id.const_org -> {
                showCompanyDialog()
            }
        }
    }

    // Appends a text button to the base layout's title_bar_right container; the 15dp right margin
    // is converted to pixels by dip2px.
    private fun addAddBtn() {
        val view = TextView(this)
        view.text = "我的排班"
        view.textSize = 16f
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(this, R.color.black_one))
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.rightMargin = dip2px(this, 15f)
        view.layoutParams = params
        findViewById<LinearLayout>(R.id.title_bar_right).addView(view)
        view.setOnClickListener {
            val intent = Intent(this, ScheduleMyActivity::class.java)
            // The "from" extra names this screen as the caller for ScheduleMyActivity.
            intent.putExtra("from", "ScheduleManagerActivity")
            startActivity(intent)
        }
    }

    /**
     *是否有班次管理权限
     */
    fun dealPower() {

        // Looks up the stored menu entry with code "equipmentManagement"; its id is the parent of
        // the permission rows read next. The DAO instances come from the database opened for
        // PreferenceManager.userId.
        var menuBeanList = GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.userId)
            .session.menuBeanDao.queryBuilder()
            .where(MenuBeanDao.Properties.Code.eq("equipmentManagement")).list()

        // detachAll clears the identity scope of this DAO, so a later query reloads entities
        // instead of reusing cached objects.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId)
            .session.menuBeanDao.detachAll()

        // With no matching menu entry the method returns without checking permissions or
        // navigating.
        var equipmentManagementId: Int? = null
        if (menuBeanList != null && menuBeanList.size > 0) {
            equipmentManagementId = menuBeanList[0].id
        }else{
            return
        }

        val menuPowerList: List<MenuPower> =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId)
                .session.menuPowerDao.queryBuilder()
                .where(MenuPowerDao.Properties.ParentId.eq(equipmentManagementId)).list()

        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId)
            .session.menuPowerDao.detachAll()
        //是否有班次管理权限
        var isHasShiftPower = false
        //是否有我的排班权限
        var isHasMePower = false
        // Only the child permission codes are checked; both flags start false, so an empty list
        // leaves both false.
        for (bean in menuPowerList) {
            if ("scheduleManagerManager" == bean.code) {//班次管理
                isHasShiftPower = true
            }
            if ("scheduleManagerPerson" == bean.code) {//我的排班
                isHasMePower = true
            }
        }
        // Opens the personal schedule only when the user has the personal permission but lacks
        // shift management; every other combination stays on this screen.
        if(!isHasShiftPower&&isHasMePower){
            startActivity(Intent(this, ScheduleMyActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the helper that keeps the chosen project and organization.
        scheduleHelp?.clear()
    }

    companion object {
        /**
         * Held in the companion, so the helper lives as long as the class, not as long as one
         * activity instance.
         */
        var scheduleHelp: ScheduleDataHelp = ScheduleDataHelp()
    }

    override fun isHaveStatus(): Boolean = true

    override fun isHaveTitles(): Boolean = true

    // Returns the same title literal that initData sets on the toolbar.
    override fun setTitle(): String = "排班管理"

}
