/*
 * Exercises the message list, workbench screens reached by ARouter paths, the home dashboards and
 * the web host against the stub server, under Robolectric on a tall 480x1600dp configuration. Each
 * test logs in, seeds or edits the stub store, builds a real activity or fragment, and then polls
 * with waitFor until the UI or the recorded server calls reach the expected state. Shared helpers
 * turn route paths into intents, lay views out so RecyclerViews bind rows, host fragments in a
 * bare screen, and mark menus as common apps. The @Before hook gives ARouter's launcher the
 * application context before any test runs.
 */
package com.dz.module_home

import android.content.Intent
import android.view.DragEvent
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.widget.SwitchButton
import com.dz.module_base.widget.dsbridge.DWebView
import com.dz.module_base.widget.drag.DragState
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.MenuBeanDao
import com.dz.module_home.view.activity.MessageActivity
import com.dz.module_home.view.activity.NoticeDetailActivity
import com.dz.module_home.view.activity.NoticeListActivity
import com.dz.module_home.view.activity.OrderApplicationActivity
import com.dz.module_home.view.adapter.OrderApplicationAdapter
import com.dz.module_home.view.fragment.HomeFragment
import com.dz.module_home.view.fragment.HomePageFragment
import com.dz.module_home.view.fragment.MessageFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.dz.module_home.HomeTest.Companion.findText
import com.dz.module_home.HomeTest.Companion.started
import com.dz.module_home.view.activity.CommonWebViewActivity
import com.dz.module_home.view.activity.HomeActivity
import com.dz.module_home.view.activity.LoginActivity
import com.dz.module_home.view.activity.MyAppSettingActivity
import com.dz.module_home.view.activity.StaffRankingActivity
import com.dz.module_home.view.activity.WorkSpaceActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zh.module_home.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.AppTest

/** Messages, the workbench screens reached by route or server menu, and the H5 host. */
@Config(qualifiers = "w480dp-h1600dp")
class WorkbenchTest : AppTest() {

    @Before
    fun currentApplicationForRoutes() {
        // mContext is a private static field of ARouter's internal launcher, hence reflection and
        // set(null, …). Every test then routes with the current Robolectric application.
        val f = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        f.isAccessible = true
        f.set(null, RuntimeEnvironment.getApplication())
    }

    private fun messages(): View {
        // Logs in, opens the home screen and switches the bottom navigation to the message tab. It
        // returns once the seeded "新工单" entry has rendered.
        login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.message
        waitFor { findText(home.window.decorView, "新工单") != null }
        return home.window.decorView
    }

    private fun routed(path: String): Intent {
        // completion fills the postcard's destination class from ARouter's route table. Building
        // the Intent directly lets buildActivity launch the screen and proves the path resolves.
        val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path)
        com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard)
        return Intent(RuntimeEnvironment.getApplication(), postcard.destination)
    }

    @Test
    fun HM_24_workbenchScreenFromItsShortcutRoute() {
        login()
        val screen = Robolectric.buildActivity(WorkSpaceActivity::class.java, routed("/module_home/WorkSpaceActivity")).setup().get()
        waitFor { findText(screen.window.decorView, "报事工单池") != null }
    }

    @Test
    fun HM_25_messagesListAndFilterByTab() {
        val v = messages()
        assertNotNull(findText(v, "停水通知"))
        assertNotNull(findText(v, "系统消息"))
        // Tab index 2 is the third tab.
        v.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_title).getTabAt(2)!!.select()
        // The list is filtered once "新工单" disappears.
        waitFor { findText(v, "新工单") == null }
        assertNotNull(findText(v, "停水通知"))
        // Selecting the third tab sends pushType "3" in the latest page query.
        assertEquals("3", StubServer.calls("app/bdp/pushRecord/pageQuery").last().asJsonObject["searchParam"].asJsonObject["pushType"].asString)
    }

    @Test
    fun HM_26_markAllRead() {
        val v = messages()
        v.findViewById<View>(R.id.tv_read_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        // Waits until every stored push record has isRead "1".
        waitFor { StubServer.store().all("pushRecord").all { it["isRead"].asString == "1" } }
        val list = v.findViewById<RecyclerView>(R.id.re_container)
        // The unread dot must then be gone from every bound row.
        waitFor { (0 until list.childCount).all { list.getChildAt(it).findViewById<View>(R.id.dot).visibility == View.GONE } }
    }

    @Test
    fun HM_27_OT_07_anH5MessageOpensTheWebHostWithTheToken() {
        val v = messages()
        (findText(v, "停水通知")!!.parent.parent.parent as View).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
        val loaded = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The message's url has no query, so the token is appended with ?.
        assertEquals(intent.getStringExtra("url") + "?token=" + PreferenceManager.accessToken, loaded)
    }

    @Test
    fun OT_12_pageAsksForTheTokenAndReportsItsExpiry() {
        login()
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java,
            Intent().putExtra("url", "${baseUrl}page?x=1")).setup().get()
        val view = web.findViewById<DWebView>(R.id.webView)
        // The url already has ?x=1, so the token is joined with &.
        assertTrue(shadowOf(view).lastLoadedUrl.startsWith("${baseUrl}page?x=1&token="))
        val bridge = shadowOf(view).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        // The synchronous echo returns the exact JSON text with code 0 and the echoed data.
        assertEquals("{\"code\":0,\"data\":\"hi\"}", bridge.call("echo.syn", "{\"data\":\"hi\"}"))
        bridge.call("getToken", "{\"data\":null,\"_dscbstub\":\"cb\"}")
        // The token reaches the page inside the evaluated callback script.
        waitFor { shadowOf(view).lastEvaluatedJavascript?.contains(PreferenceManager.accessToken) == true }
        bridge.call("tokenExpire", "{\"data\":null,\"_dscbstub\":\"cb2\"}")
        waitFor { started() == LoginActivity::class.java.name }
        assertTrue(web.isFinishing)
    }

    @Test
    fun HM_29_switchingACommonAppOnIsSaved() {
        login()
        val screen = Robolectric.buildActivity(MyAppSettingActivity::class.java, routed("/module_home/MyAppSettingActivity")).setup().get()
        waitFor { findText(screen.window.decorView, "维修工单") != null }
        val row = findText(screen.window.decorView, "维修工单")!!.parent as View
        // Toggling the row's switch is what saves the app as common.
        row.findViewById<SwitchButton>(R.id.voice_state_switch).performClick()
        waitFor { StubServer.store().all("menuActive").isNotEmpty() }
        val menuId = StubServer.store().all("menu").first { it["name"].asString == "维修工单" }["id"].asString
        // The first stored menuActive row references the toggled menu's id.
        assertEquals(menuId, StubServer.store().all("menuActive")[0]["menuId"].asString)
    }

    /** Stores a finished order (a copy of the seeded 5007) of [handler] in [project] with its actual hours. */
    private fun finished(id: String, handler: String, project: String, hours: Int, time: String = stubserver.Store.now()) =
        StubServer.store().insert("repairOrder", StubServer.store().get("repairOrder", "5007").apply {
            // Starts from the seeded order 5007 and overrides its id, handler, project, actual
            // hours and finish time. time defaults to Store.now(), and HM_31 passes an old date to
            // move one order out of range.
            addProperty("id", id); addProperty("handlerId", handler); addProperty("projectId", project)
            getAsJsonObject("finishDetail").addProperty("actualHour", hours); addProperty("finishTime", time)
        })

    @Test
    fun HM_31_staffRankingRanksTheHoursFinishedThisMonthInMyProject() {
        login()
        PreferenceManager.defaultProjectId = "1"   // as the dashboard's project pick stores it
        // seeded this month in 阳光花园: 张伟 2 hours (5007), 李强 3 (5011)
        finished("5012", "1002", "1", 4)
        // This order is in project 2, so it is excluded despite its 9 hours.
        finished("5013", "1003", "2", 9)
        // Same handler and project, but finished in 2020, so it is excluded too.
        finished("5014", "1003", "1", 9, "2020-01-01 08:00:00")
        val screen = Robolectric.buildActivity(StaffRankingActivity::class.java, routed("/module_home/StaffRankingActivity")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.re_container)
        waitFor { list.adapter!!.itemCount > 0 }
        laidOut(screen.window.decorView)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are sorted by hours, highest first, and each time carries a ' suffix, e.g. 7
        // becomes "7'".
        assertEquals(listOf("李强" to "7'", "张伟" to "2'"), rows.map { it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_time).text.toString() })
    }

    /** Shows [fragment] in a bare screen of the app, as a home screen would host it. */
    private fun <F : Fragment> host(fragment: F): F {
        val screen = Robolectric.buildActivity(WorkSpaceActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so requireView works as soon as this
        // returns.
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Lays the view out as on a phone screen, so its lists bind their rows. */
    private fun laidOut(v: View) {
        // Exact specs of 1080x3000 px force a full measure and layout, so RecyclerViews bind their
        // visible rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 3000)
    }

    /**
     * Looks up the first stored menu with that name; first throws if none matches.
     */
    private fun menuId(name: String) = StubServer.store().all("menu").first { it["name"].asString == name }["id"].asInt

    /**
     * The sort value is the name's position: the first name gets sort 0, the second sort 1.
     */
    private fun activate(vararg names: String) = names.forEachIndexed { i, n ->
        StubServer.store().insert("menuActive", JsonParser.parseString("""{"menuId":${menuId(n)},"sort":$i}""").asJsonObject)
    }

    @Test
    fun HM_28_messageScreenListsFiltersAndMarksAllRead() {
        login()
        val screen = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val v = screen.window.decorView
        waitFor { findText(v, "停水通知") != null }
        v.findViewById<TabLayout>(R.id.tab_title).getTabAt(2)!!.select()
        // The third tab shows once the latest query carries pushType "3".
        waitFor { StubServer.calls("app/bdp/pushRecord/pageQuery").last().asJsonObject["searchParam"].asJsonObject["pushType"].asString == "3" }
        findText(v, "全部已读")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        waitFor { StubServer.store().all("pushRecord").all { it["isRead"].asString == "1" } }
    }

    @Test
    fun HM_28_failedMessageRefreshStopsTheSpinner() {
        login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.message
        waitFor { findText(home.window.decorView, "新工单") != null }
        val page = home.supportFragmentManager.findFragmentByTag(R.id.message.toString()) as MessageFragment
        // With the server stopped, the refresh request fails.
        StubServer.stop()
        val refresh = page.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refresh.isRefreshing = true
        page.onRefresh()
        // The spinner must still be cleared after the failure, within the longer 15000 wait.
        waitFor(15000) { !refresh.isRefreshing }
    }

    @Test
    fun HM_30_draggingACommonAppSavesTheNewOrder() {
        // 维修工单 starts with sort 0 and 员工排行 with sort 1.
        activate("维修工单", "员工排行")
        login()
        // The workbench keeps the menus, with the common apps marked, in the local database.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The home screen's red-dot request marks that it has finished its startup loading.
        waitFor { StubServer.calls("app/redDot/countBatch").isNotEmpty() }
        val screen = Robolectric.buildActivity(OrderApplicationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.app_container)
        // The local rows show first; the server's list (beans with no local key) then replaces them.
        waitFor { (list.adapter as OrderApplicationAdapter).getData().let { it.size == 2 && it.all { b -> b.keyId == null } } }
        // Layout gives the list real child positions, so getChildAt(1) exists for the drop point.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1500)
        val first = (list.adapter as OrderApplicationAdapter).getData()[0]
        val drag = screen.dragManager!!
        // Every event carries the first bean and its id as local state, as a real drag started
        // from that row would.
        fun event(action: Int, y: Float) = DragEventBuilder.newBuilder().setAction(action).setX(10f).setY(y).setLocalState(DragState(first, first.id!!)).build()
        drag.onDrag(list, event(DragEvent.ACTION_DRAG_STARTED, 0f))
        // Moving 5 px below the top of the second row places the first item there, swapping the
        // two apps.
        drag.onDrag(list, event(DragEvent.ACTION_DRAG_LOCATION, list.getChildAt(1).top + 5f))
        drag.onDrag(list, event(DragEvent.ACTION_DRAG_ENDED, 0f))
        waitFor { StubServer.calls("app/pms/menuActive/saveList").isNotEmpty() }
        val sortOf = { name: String -> StubServer.store().all("menuActive").first { it["menuId"].asInt == menuId(name) }["sort"].asInt }
        // After the swap the server holds 员工排行 at sort 0 and 维修工单 at sort 1.
        waitFor { sortOf("员工排行") == 0 && sortOf("维修工单") == 1 }
        val dao = GreenDaoManager.getInstance(RuntimeEnvironment.getApplication(), PreferenceManager.userId).session.menuBeanDao
        // The local database's selected menus follow the same new order.
        waitFor { dao.queryBuilder().where(MenuBeanDao.Properties.IsSelected.eq(true)).orderAsc(MenuBeanDao.Properties.Sort).list().map { it.name } == listOf("员工排行", "维修工单") }
    }

    @Test
    fun HM_45_moduleHomeShowsAppsNoticesAndAModuleTabPerCommonApp() {
        activate("投诉处理")
        StubServer.store().insert("notice", JsonParser.parseString("""{"title":"电梯检修通知","publishTime":"2024-05-01"}""").asJsonObject)
        login()
        val home = host(HomeFragment())
        val v = home.requireView()
        laidOut(v)
        // These four shortcuts sit in the first container regardless of the server's menus.
        listOf("报事报修", "员工排名", "扫一扫", "吐槽一下").forEach { assertNotNull(it, findText(v.findViewById(R.id.application_one_container), it)) }
        // The second container lists the one common app followed by "更多". Layout is repeated on
        // each poll, so rows bind once the data arrives.
        waitFor { laidOut(v); findText(v.findViewById(R.id.application_two_container), "投诉处理") != null && findText(v.findViewById(R.id.application_two_container), "更多") != null }
        // The inserted notice makes the notice group visible.
        waitFor { v.findViewById<View>(R.id.group_notice).visibility == View.VISIBLE }
        val pager = v.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_container)
        // The common app gets its own page titled with its name.
        assertEquals("投诉处理", pager.adapter!!.getPageTitle(0))
        waitFor { home.childFragmentManager.fragments.any { it is com.evlevia.module_customer_service.view.fragment.CommonComplaintFragment } }
        // The advert list is requested while the home fragment loads.
        assertTrue(StubServer.calls("app/bdp/baseAdv/getAdvList").isNotEmpty())
    }

    @Test
    fun HM_46_dashboardShowsCountsAndTheStaffPodium() {
        login()
        finished("5007", "1001", "1", 2)
        // These orders give 张伟 2 hours and 李强 3 in project 1.
        finished("5011", "1002", "1", 3)
        val page = host(HomePageFragment())
        val v = page.requireView()
        waitFor { StubServer.calls("app/wos/repairOrderStats/appHome").isNotEmpty() }
        waitFor { v.findViewById<TextView>(R.id.staff_two).text.toString() == "李强" }
        assertEquals("张伟", v.findViewById<TextView>(R.id.staff_one).text.toString())
        // The counts container shows the "待派遣" entry once it is laid out after the stats arrive.
        waitFor { laidOut(v); findText(v.findViewById(R.id.work_order_count_container), "待派遣") != null }
        assertEquals("阳光花园", v.findViewById<TextView>(R.id.tv_project).text.toString())
        v.findViewById<View>(R.id.tv_month).performClick()
        // Tapping the month filter requests stats again with timeRange 3.
        waitFor { StubServer.calls("app/wos/repairOrderStats/appHome").last().asJsonObject["timeRange"].asInt == 3 }
    }

    @Test
    fun HM_46_projectPickerConfirmedBeforeTheProjectsLoadJustCloses() {
        login()
        // The server is stopped before the fragment loads, so the project list never arrives.
        StubServer.stop()
        val page = host(HomePageFragment())
        page.requireView().findViewById<View>(R.id.tv_project).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tv_sure).performClick()
        // Confirming with no projects loaded dismisses the popup.
        assertTrue(!popup.isShowing)
    }

    @Test
    fun HM_47_noticeListOpensANoticesDetail() {
        StubServer.store().insert("notice", JsonParser.parseString("""{"title":"电梯检修通知","publishTime":"2024-05-01","publishPerson":"物业中心"}""").asJsonObject)
        login()
        val screen = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.re_container)
        // measure(0, 0) uses unspecified specs, and the 1000x1000 layout is repeated on each poll
        // until the notice row binds.
        waitFor { list.measure(0, 0); list.layout(0, 0, 1000, 1000); findText(list, "电梯检修通知") != null }
        assertNotNull(findText(list, "物业中心"))
        (0 until list.childCount).map { list.getChildAt(it) }.first { findText(it, "电梯检修通知") != null }.performClick()
        // Tapping the notice's row starts the detail screen.
        assertEquals(NoticeDetailActivity::class.java.name, started())
    }
}
