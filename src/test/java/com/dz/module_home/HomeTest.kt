/*
 * Tests HomeActivity after login(), using StubServer data, on a tall screen so the workbench can
 * lay out its tiles. The companion helpers search a view tree for text, read the current Snackbar
 * message, and take the next started activity. Before each test, ARouter's static context is set
 * to this test's Application. home() waits until a workbench tile label appears, which shows the
 * menu reply has been rendered. tab() selects a bottom-navigation item, idles the main looper, and
 * returns the fragment tagged with that item's id. Several tests change StubServer records or
 * static fields before home() runs. HM_23 restores Build.MANUFACTURER in finally.
 */
package com.dz.module_home

import android.app.Activity
import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_home.manager.FloatingMenuManager
import com.dz.module_home.view.activity.WorkSpaceActivity
import com.dz.module_home.widget.FloatingBar
import com.dz.module_home.widget.FloatingMenu
import com.evlevia.module_workcircle.activity.WorkCircleMainFragment
import com.example.hms_scan.HmsScanActivity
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import testsupport.AppTest

/** Home: the tab shell, the workbench built from the server's menus, badges, version check. */
@Config(qualifiers = "w480dp-h2400dp")
class HomeTest : AppTest() {

    /**
     * Companion members, so they can be used without a test instance.
     */
    companion object {
        /** The first view under [root] showing [text]. */
        fun findText(root: View, text: String): View? = when {
            // Matches only exact text. A partial match or a view that is not a TextView does not
            // count.
            root is TextView && root.text.toString() == text -> root
            // Searches depth-first in child order. firstNotNullOfOrNull stops at the first subtree
            // that returns a view.
            root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
            else -> null
        }

        /**
         * Searches the decor view for a SnackbarContentLayout and returns null when no Snackbar is
         * showing.
         */
        fun shownMessage(activity: Activity): String? =
            (findAll(activity.window.decorView) { it is SnackbarContentLayout }.firstOrNull() as? SnackbarContentLayout)
                ?.messageView?.text?.toString()

        /**
         * Pre-order search: the root comes first if it matches, then each child's matches in child
         * order.
         */
        fun findAll(root: View, test: (View) -> Boolean): List<View> =
            (if (test(root)) listOf(root) else listOf()) +
                ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { findAll(g.getChildAt(it), test) } } ?: listOf())

        /**
         * Takes the next started activity off the Application's queue, so repeated calls return
         * later starts. Returns null when nothing was started.
         */
        fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }

    /** ARouter keeps the Application of the test that first initialised it; hand it this test's. */
    @org.junit.Before
    fun currentApplicationForRoutes() {
        // ARouter's private static mContext is replaced by reflection so routed startActivity
        // calls go through the current Application.
        val f = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        f.isAccessible = true
        f.set(null, RuntimeEnvironment.getApplication())
    }

    private fun home(): HomeActivity {
        // Login runs before the activity is built, so HomeActivity's startup requests are made for
        // the logged-in user.
        login()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tile label appears only after the menu reply has been rendered, so callers can
        // search the workbench right away.
        waitFor { findText(activity.window.decorView, "报事工单池") != null }
        return activity
    }

    private fun HomeActivity.tab(id: Int): Fragment {
        // Setting selectedItemId triggers the navigation listener, which swaps the fragment.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        // The fragment transaction is committed only once the looper idles, so without this the
        // lookup below finds nothing.
        shadowOf(Looper.getMainLooper()).idle()
        // Fragments are tagged with the menu item id as a string. The !! fails the test if the tab
        // added no fragment.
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
    fun HM_12_aTabShownAgainShowsItsPageAgain() {
        val activity = home()
        // The same MessageFragment reference is checked after switching away and back. This proves
        // the page is shown again with its views intact, not rebuilt.
        val message = activity.tab(R.id.message)
        activity.tab(R.id.first_view)
        assertNotNull(findText(activity.findViewById(R.id.rl_content), "维修工单"))
        activity.tab(R.id.message)
        assertEquals(3, message.requireView().findViewById<TabLayout>(R.id.tab_title).tabCount)
        assertNotNull(message.requireView().findViewById<RecyclerView>(R.id.re_container).adapter)
    }

    @Test
    fun HM_13_aNewerVersionOpensTheUpgradeDialog() {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10))
        // The first stored appVersion record is edited before login, so the startup version check
        // sees version 2.0.0 and this update text.
        val v = StubServer.store().coll("appVersion").values.first()
        v.addProperty("versionNumber", "2.0.0"); v.addProperty("updateInfo", "修复问题")
        login()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The version check runs asynchronously, so the test waits for the dialog to be showing.
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertNotNull(findText(dialog.window!!.decorView, "修复问题"))
    }

    @Test
    fun HM_01_startUpRegistersTheModulesPagesAndServices() {
        assertTrue(RuntimeEnvironment.getApplication() is com.dz.dzwy.DZWYppApplication)
        // ModuleHelper resolves each route path to an instance of the class registered for it.
        assertTrue(ModuleHelper.getObject("/library_jpush/JPushHelperImpl") is com.dz.library_jpush.JPushHelperImpl)
        assertTrue(ModuleHelper.getObject("/module_lost_and_found/LostAndFoundFragment") is com.dz.module_lost_and_found.view.fragment.LostAndFoundFragment)
        assertTrue(ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment") is com.evlevia.module_customer_service.view.fragment.CommonComplaintFragment)
        assertTrue(ModuleHelper.getObject("/module_work_order/WorkOrderListFragment") is Fragment)
        assertTrue(ModuleHelper.getObject("/module_equipment_management/NetworkStateReceiver") is BroadcastReceiver)
    }

    @Test
    fun HM_14_homeLoadsTheUserProjects() {
        home()
        waitFor { StubServer.calls("app/ums/userInfo").isNotEmpty() }
        // The repair type ids are stored as one comma-separated string.
        waitFor { PreferenceManager.repairTypeIds == "1,2,3,4" }
        // The first userInfo request carries the logged-in account in accountId.
        assertEquals("13800000000", StubServer.calls("app/ums/userInfo")[0].asJsonObject["accountId"].asString)
        // Projects land in the GreenDao database of the current user id; the stub data supplies
        // two.
        waitFor { GreenDaoManager.getInstance(RuntimeEnvironment.getApplication(), PreferenceManager.userId).session.projectDao.loadAll().size == 2 }
    }

    @Test
    fun HM_15_theWorkCircleTabShowsTheFeedPreloadedAtStart() {
        val activity = home()
        // The work feed is loaded at startup, before the work-circle tab is opened.
        waitFor { activity.getMViewModel()?.workTaskList?.value != null }
        val preloaded = activity.getMViewModel()!!.workTaskList.value!!
        assertTrue(preloaded.isNotEmpty())
        val circle = activity.tab(R.id.work_circle) as WorkCircleMainFragment
        waitFor { circle.adapter?.itemCount == preloaded.size }
        // Exactly one workList call shows the tab used the preloaded list instead of fetching it
        // again.
        assertEquals(1, StubServer.calls("app/work/workList").size)
    }

    @Test
    fun HM_16_homeSetsThePushAliasToTheUserId() {
        val alias = JPushInterface::class.java.getDeclaredField("alias").apply { isAccessible = true }
        // The static alias is cleared first, so the check below sees only the value set by this
        // home().
        alias.set(null, null)
        home()
        assertEquals("1001", alias.get(null))
    }

    @Test
    fun HM_17_reportRepairButtonOpensTheReportScreen() {
        val activity = home()
        activity.findViewById<View>(R.id.bt_work_order).performClick()
        assertEquals("com.dz.module_work_order.view.activity.ReportRepairActivity", started())
    }

    @Test
    fun HM_18_floatingBarOpensItsMenuWhoseButtonsOpenReportAndScan() {
        // Clears the manager's singleton, so a bar from an earlier test does not count toward
        // single().
        FloatingMenuManager.setInstances(null)
        val activity = home()
        // Request 2000 (the overlay-permission screen's answer) shows the bar; nothing starts it.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, 2000, Activity.RESULT_OK, null)
        // Reads every view added to the activity's WindowManager, where the floating bar and menu
        // are attached.
        fun windows() = Shadow.extract<ShadowWindowManagerImpl>(activity.getSystemService(Context.WINDOW_SERVICE)).views
        val bar = windows().filterIsInstance<FloatingBar>().single()
        // A down followed by an up at the same point counts as a tap. It replaces the bar with the
        // menu.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val menu = windows().filterIsInstance<FloatingMenu>().single()
        assertTrue(windows().none { it is FloatingBar })
        findText(menu, "报单")!!.performClick()
        assertEquals("com.dz.module_work_order.view.activity.ReportRepairActivity", started())
        findText(menu, "扫码")!!.performClick()
        assertEquals(HmsScanActivity::class.java.name, started())
    }

    @Test
    fun HM_19_backTwiceLeaves() {
        val activity = home()
        Thread.sleep(2100)
        activity.onBackPressed()
        waitFor { shownMessage(activity) != null }
        // The first back press only shows this Snackbar and keeps the activity open.
        assertEquals("再按一次退出程序", shownMessage(activity))
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        // A second press right after the first finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun HM_20_workbenchGroupsTilesByMenuGroup() {
        val activity = home()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_title)
        assertEquals("工单管理", tabs.getTabAt(0)!!.text)
        // One tab per menu group in the stub menu data, with the work-order group first.
        assertEquals(7, tabs.tabCount)
        assertNotNull(findText(activity.findViewById(R.id.rl_content), "维修工单"))
    }

    @Test
    fun HM_21_tilesShowTheServersRedCounts() {
        // Counts the orders with status 1 or 10 that are already stored, so the expected badge is
        // this count plus the 2 added below.
        val pool = StubServer.store().find("repairOrder", JsonParser.parseString("""{"status":[1,10]}""")).size
        repeat(2) { StubServer.store().insert("repairOrder", JsonParser.parseString("""{"status":1}""").asJsonObject) }
        // 100 lost-property records push the count past 99, so the badge is capped at "99+".
        repeat(100) { StubServer.store().insert("cssLostProperty", JsonParser.parseString("""{"status":1}""").asJsonObject) }
        val activity = home()
        waitFor { StubServer.calls("app/redDot/countBatch").isNotEmpty() }
        // The badge is found in the tile view two levels above the label.
        fun badge(name: String) = (findText(activity.findViewById(R.id.rl_content), name)!!.parent.parent as View).findViewById<TextView>(R.id.num)
        waitFor { badge("维修工单池").visibility == View.VISIBLE }
        assertEquals("${pool + 2}", badge("维修工单池").text.toString())
        assertEquals("99+", badge("失物招领").text.toString())
        // The batch count request is sent for the logged-in user id.
        assertEquals("1001", StubServer.calls("app/redDot/countBatch")[0].asJsonObject["userId"].asString)
    }

    @Test
    fun HM_22_aTileOpensItsRouteWithItsTitle() {
        val activity = home()
        // The click goes to the tile view two levels above the label, as a user tap would.
        findText(activity.findViewById(R.id.rl_content), "员工排行")!!.let { (it.parent.parent as View).performClick() }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(StaffRankingActivity::class.java.name, intent.component!!.className)
        // The tile's name is passed to the route as the "title" extra.
        assertEquals("员工排行", intent.getStringExtra("title"))
    }

    @Test
    fun HM_22_aTileWithoutPathSaysItIsNotReady() {
        // A blank path on this menu record makes the tile show the not-ready message instead of
        // routing.
        StubServer.store().coll("menu").values.first { it["name"].asString == "延时审批" }.addProperty("path", "")
        val activity = home()
        findText(activity.findViewById(R.id.rl_content), "延时审批")!!.let { (it.parent.parent as View).performClick() }
        waitFor { shownMessage(activity) != null }
        assertEquals("工程师正在加班开发中..", shownMessage(activity))
    }

    @Test
    fun HM_23_theGearPinsTheWholeWorkbenchAsAShortcut() {
        val activity = home()
        activity.findViewById<View>(R.id.icon_setting).performClick()
        // The gear opens a popup window, and its add-shortcut entry starts the pinning.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.add_shortcut).performClick()
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)
        // Pinning completes asynchronously, so the test waits until the ShortcutManager lists the
        // shortcut.
        waitFor { shortcuts.pinnedShortcuts.isNotEmpty() }
        val pinned = shortcuts.pinnedShortcuts.single()
        assertEquals("workSpace", pinned.id)
        assertEquals("物业工作台", pinned.shortLabel.toString())
        assertEquals(WorkSpaceActivity::class.java.name, pinned.intent!!.component!!.className)
        waitFor { shownMessage(activity) == "添加成功" }
    }

    @Test
    fun HM_23_withoutTheShortcutPermissionThePermissionPageIsOffered() {
        // MANUFACTURER is a shared static field. The original value is kept so the finally block
        // can restore it for later tests.
        val maker = Build.MANUFACTURER
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        try {
            val activity = home()
            shadowOf(activity.getSystemService(AppOpsManager::class.java))
                .setMode(10017, activity.applicationInfo.uid, activity.packageName, AppOpsManager.MODE_IGNORED)
            activity.findViewById<View>(R.id.icon_setting).performClick()
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.add_shortcut).performClick()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            assertNotNull(findText(dialog.window!!.decorView, "请打开桌面快捷方式权限"))
            dialog.findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
            // Confirming the dialog opens this manufacturer's app permission editor.
            assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
            // No shortcut is pinned while the permission is missing.
            assertTrue(activity.getSystemService(ShortcutManager::class.java).pinnedShortcuts.isEmpty())
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
        }
    }
}
