package com.dz.module_home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_home.view.activity.HomeActivity
import com.dz.module_home.view.activity.StaffRankingActivity
import com.dz.module_home.view.fragment.MessageFragment
import com.dz.module_home.view.fragment.PersonalFragment
import com.dz.module_home.view.fragment.WorkSpaceFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.zh.module_home.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.AppTest

/** Home: the tab shell, the workbench built from the server's menus, badges, version check. */
@Config(qualifiers = "w480dp-h2400dp")
class HomeTest : AppTest() {

    companion object {
        /** The first view under [root] showing [text]. */
        fun findText(root: View, text: String): View? = when {
            root is TextView && root.text.toString() == text -> root
            root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
            else -> null
        }

        fun shownMessage(activity: Activity): String? =
            (findAll(activity.window.decorView) { it is SnackbarContentLayout }.firstOrNull() as? SnackbarContentLayout)
                ?.messageView?.text?.toString()

        fun findAll(root: View, test: (View) -> Boolean): List<View> =
            (if (test(root)) listOf(root) else listOf()) +
                ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { findAll(g.getChildAt(it), test) } } ?: listOf())

        fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }

    /** ARouter keeps the Application of the test that first initialised it; hand it this test's. */
    @org.junit.Before
    fun currentApplicationForRoutes() {
        val f = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        f.isAccessible = true
        f.set(null, RuntimeEnvironment.getApplication())
    }

    private fun home(): HomeActivity {
        login()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { findText(activity.window.decorView, "报事工单池") != null }
        return activity
    }

    private fun HomeActivity.tab(id: Int): Fragment {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag(id.toString())!!
    }

    @Test
    fun HM_12_homeShowsFourTabsAndSwitchesBetweenThem() {
        val activity = home()
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        assertEquals(listOf("工作台", "工作圈", "消息", "我的"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertTrue(activity.supportFragmentManager.findFragmentByTag(R.id.first_view.toString()) is WorkSpaceFragment)
        assertTrue(activity.tab(R.id.message) is MessageFragment)
        assertTrue(activity.tab(R.id.navigation_personal) is PersonalFragment)
        assertTrue(activity.tab(R.id.first_view) is WorkSpaceFragment)
    }

    @Test
    fun HM_13_aNewerVersionOpensTheUpgradeDialog() {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10))
        val v = StubServer.store().coll("appVersion").values.first()
        v.addProperty("versionNumber", "2.0.0"); v.addProperty("updateInfo", "修复问题")
        login()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertNotNull(findText(dialog.window!!.decorView, "修复问题"))
    }

    @Test
    fun HM_14_HM_15_homeLoadsTheUserProjectsAndTheWorkCircleFeed() {
        home()
        waitFor { StubServer.calls("app/ums/userInfo").isNotEmpty() && StubServer.calls("app/work/workList").isNotEmpty() }
        waitFor { PreferenceManager.repairTypeIds == "1,2,3,4" }
        assertEquals("13800000000", StubServer.calls("app/ums/userInfo")[0].asJsonObject["accountId"].asString)
        waitFor { GreenDaoManager.getInstance(RuntimeEnvironment.getApplication(), PreferenceManager.userId).session.projectDao.loadAll().size == 2 }
    }

    @Test
    fun HM_17_reportRepairButtonOpensTheReportScreen() {
        val activity = home()
        activity.findViewById<View>(R.id.bt_work_order).performClick()
        assertEquals("com.dz.module_work_order.view.activity.ReportRepairActivity", started())
    }

    @Test
    fun HM_19_backTwiceLeaves() {
        val activity = home()
        Thread.sleep(2100)
        activity.onBackPressed()
        waitFor { shownMessage(activity) != null }
        assertEquals("再按一次退出程序", shownMessage(activity))
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun HM_20_workbenchGroupsTilesByMenuGroup() {
        val activity = home()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_title)
        assertEquals("工单管理", tabs.getTabAt(0)!!.text)
        assertEquals(7, tabs.tabCount)
        assertNotNull(findText(activity.findViewById(R.id.rl_content), "维修工单"))
    }

    @Test
    fun HM_22_aTileOpensItsRouteWithItsTitle() {
        val activity = home()
        findText(activity.findViewById(R.id.rl_content), "员工排行")!!.let { (it.parent.parent as View).performClick() }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(StaffRankingActivity::class.java.name, intent.component!!.className)
        assertEquals("员工排行", intent.getStringExtra("title"))
    }

    @Test
    fun HM_22_aTileWithoutPathSaysItIsNotReady() {
        StubServer.store().coll("menu").values.first { it["name"].asString == "延时审批" }.addProperty("path", "")
        val activity = home()
        findText(activity.findViewById(R.id.rl_content), "延时审批")!!.let { (it.parent.parent as View).performClick() }
        waitFor { shownMessage(activity) != null }
        assertEquals("工程师正在加班开发中..", shownMessage(activity))
    }
}
