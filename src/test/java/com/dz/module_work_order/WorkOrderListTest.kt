/*
 * Checks the work-order list screens against the stub server. Each test opens a tabbed host
 * through its route tile or a plain intent, reads the tab titles and selects pager pages. It then
 * compares the ids in a page's adapter with the orders the stub store should return. Pages are
 * found by the tag the pager's fragment adapter gives them, so a page must be selected and settled
 * before it can be looked up. Filters, search, paging, refresh and card buttons are driven through
 * the views, and the requests sent are checked through calls on the stub endpoints.
 */
package com.dz.module_work_order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_work_order.manager.initWorkOrder
import com.dz.module_work_order.view.activity.FeeWorkOrderFixActivity
import com.dz.module_work_order.view.activity.FeeWorkOrderPoolActivity
import com.dz.module_work_order.view.activity.FixWorkOrderListActivity
import com.dz.module_work_order.view.activity.FixWorkOrderPoolActivity
import com.dz.module_work_order.view.activity.MineWorkOrderListActivity
import com.dz.module_work_order.view.activity.MyReportingWorkOrderActivity
import com.dz.module_work_order.view.activity.OvertimeApproveActivity
import com.dz.module_work_order.view.activity.PartAManagerActivity
import com.dz.module_work_order.view.activity.ReportingWorkOrderHandleActivity
import com.dz.module_work_order.view.activity.TurnOutOrderManagerActivity
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity
import com.dz.module_work_order.view.activity.WorkOrderManagerActivity
import com.dz.module_work_order.view.fragment.OvertimeApproveListFragment
import com.dz.module_work_order.view.fragment.WorkOrderListFragment
import com.dz.module_work_order.view.fragment.WorkOrderMainFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** Work-order lists and their filters (jobs WO-01 … WO-15). */
class WorkOrderListTest : testsupport.PartTest() {
    /**
     * Route prefix shared by every tile path in this class.
     */
    private val tiles = "/module_work_order/"

    /**
     * Reads the tab titles in display order from any view that holds tab_title, so it works on an
     * activity's decor view and on a fragment's view.
     */
    private fun tabs(v: View) = v.findViewById<TabLayout>(R.id.tab_title).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /** The list page at [position] of a tabbed host (pages are added by the pager as the user swipes). */
    private fun page(a: FragmentActivity, position: Int = 0): WorkOrderListFragment {
        // Setting currentItem makes the pager create the page. The tag is the FragmentPagerAdapter
        // form android:switcher:<pager id>:<position>, and the cast fails if the page was never
        // created.
        a.findViewById<ViewPager>(R.id.vp_container).currentItem = position
        settle(a)
        return a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container}:$position") as WorkOrderListFragment
    }

    /**
     * Reads the adapter's data list rather than the visible rows, so ids that are scrolled off
     * screen still count.
     */
    private fun ids(f: WorkOrderListFragment) = f.adapter!!.dataList.map { it.id }

    /**
     * Both sides are sorted, so the server's order does not matter. The wait ends only when the
     * two sets match exactly.
     */
    private fun shows(f: WorkOrderListFragment, vararg id: String) = waitFor { ids(f).sorted() == id.sorted() }

    private fun list(f: WorkOrderListFragment): RecyclerView = f.requireView().findViewById(R.id.rc_container)

    private fun <T : android.app.Activity> start(type: Class<T>): T {
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        RuntimeEnvironment.getApplication().startActivity(Intent(RuntimeEnvironment.getApplication(), type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return next()
    }

    @Test
    fun WO_01_orderPoolTabsAndSearch() {
        val a = openTile<WorkOrderManagerActivity>(tiles + "WorkOrderManagerActivity")
        assertEquals(listOf("待办任务", "处理中", "待回访", "全部"), tabs(a.window.decorView))
        shows(page(a, 0), "5008")
        val processing = page(a, 1)
        // The processing tab lists seven orders and the all tab lists eleven. Searching 空调 on the
        // all page narrows it to 5009, through the pool endpoint.
        shows(processing, "5001", "5002", "5003", "5004", "5005", "5006", "5010")
        val all = page(a, 3)
        waitFor { ids(all).size == 11 }
        type(a, R.id.et_search_bar, "空调")
        a.findViewById<View>(R.id.tv_search).performClick()
        shows(all, "5009")
        assertTrue(calls("app/wos/repairOrder/getPageWorkOrderPool").isNotEmpty())
    }

    @Test
    fun WO_02_repairOrdersTakeTheirTabsFromTheServer() {
        val a = openTile<FixWorkOrderListActivity>(tiles + "FixWorkOrderListActivity")
        waitFor { tabs(a.window.decorView).size == 4 }
        assertEquals(listOf("待派遣", "待接单", "处理中", "已完成"), tabs(a.window.decorView))
        shows(page(a, 1), "5002")
        // The list request sends the handler in searchParam.handlerId. 1001 is expected here, as
        // it is for the paid list in WO_08.
        assertEquals("1001", calls("app/wos/repairOrder/getPage").last().asJsonObject.getAsJsonObject("searchParam").get("handlerId").asString)
    }

    @Test
    fun WO_03_orderPoolShowsOrdersToDispatch() {
        val a = openTile<FixWorkOrderPoolActivity>(tiles + "FixWorkOrderPoolActivity")
        shows(page(a), "5001", "5009")
        assertTrue(texts(settle(a)).contains("单号：5001"))
    }

    @Test
    fun WO_04_partAAuditTabs() {
        val a = openTile<PartAManagerActivity>(tiles + "PartAManagerActivity")
        assertEquals(listOf("全部", "待审核", "待派单"), tabs(a.window.decorView))
        shows(page(a, 0), "5002", "5003")
        // The third tab holds only 5003 of the two orders shown under the first.
        shows(page(a, 2), "5003")
        assertTrue(calls("app/wos/repairOrderAudit/getFirstPartyPage").isNotEmpty())
    }

    @Test
    fun WO_04_partAFilterTakesATypedDescriptionAndResets() {
        val a = openTile<PartAManagerActivity>(tiles + "PartAManagerActivity")
        val f = page(a)
        shows(f, "5002", "5003")
        a.findViewById<View>(R.id.tv_more_condition).performClick()
        // The description filter narrows the list to 5002, and reset clears the typed text back to
        // empty.
        type(a, R.id.tv_order_describe, "客厅")
        a.findViewById<View>(R.id.tv_sure).performClick()
        shows(f, "5002")
        a.findViewById<View>(R.id.tv_reset).performClick()
        assertEquals("", a.findViewById<TextView>(R.id.tv_order_describe).text.toString())
    }

    @Test
    fun WO_05_transferOutAuditTabs() {
        val a = openTile<TurnOutOrderManagerActivity>(tiles + "TurnOutOrderManagerActivity")
        assertEquals(listOf("全部", "待审核", "待派单"), tabs(a.window.decorView))
        shows(page(a, 1), "5002")
        assertTrue(calls("app/wos/repairOrderAudit/getTransferExtOrderPage").isNotEmpty())
    }

    @Test
    fun WO_06_myReportsShowTheReceivedReports() {
        val a = openTile<MyReportingWorkOrderActivity>(tiles + "MyReportingWorkOrderActivity")
        assertEquals(listOf("我收到的"), tabs(a.window.decorView))
        shows(page(a), "5008")
    }

    @Test
    fun WO_07_reportHandlingTabs() {
        val a = openTile<ReportingWorkOrderHandleActivity>(tiles + "ReportingWorkOrderHandleActivity")
        assertEquals(listOf("我收到的", "已解决的"), tabs(a.window.decorView))
        shows(page(a, 0), "5010")
        shows(page(a, 1), "5007", "5011")
    }

    @Test
    fun WO_08_paidRepairsListMyPaidOrders() {
        // The paid screens are opened by a plain intent through start, not by a route tile.
        val a = start(FeeWorkOrderFixActivity::class.java)
        assertEquals(listOf("待派遣", "待接单", "处理中", "待付款", "全部"), tabs(a.window.decorView))
        shows(page(a, 1), "7002")
        shows(page(a, 2), "7003", "7004")
        val all = page(a, 4)
        // There are five paid orders under the last tab, and searching by the number 7003 leaves
        // only that one.
        waitFor { ids(all).size == 5 }
        type(a, R.id.et_search_bar, "7003")
        a.findViewById<View>(R.id.tv_search).performClick()
        shows(all, "7003")
        assertEquals("1001", calls("app/wos/payOrder/getPage").last().asJsonObject.getAsJsonObject("searchParam").get("handlerId").asString)
    }

    @Test
    fun WO_09_paidOrderPoolTabs() {
        val a = start(FeeWorkOrderPoolActivity::class.java)
        assertEquals(listOf("待派遣", "处理中", "待付款", "待结单", "全部"), tabs(a.window.decorView))
        shows(page(a, 0), "7001")
        shows(page(a, 3), "7005")
    }

    @Test
    fun WO_10_mainFragmentShowsServerTabs() {
        // initWorkOrder runs before the fragment is fetched by its route path. The fragment is
        // then added to a bare FragmentActivity's content.
        initWorkOrder()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = screen.get()
        val f = ModuleHelper.getObject("/module_work_order/WorkOrderMainFragment") as WorkOrderMainFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        waitFor { tabs(f.requireView()).size == 4 }
        settle(host)
        // The main fragment's pager is vp_container_main inside its child fragment manager, so the
        // tag differs from the one page looks up.
        val first = f.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container_main}:0") as WorkOrderListFragment
        shows(first, "5001", "5009")
        // The host was built directly by Robolectric, so it is torn down here by hand.
        screen.pause().stop().destroy()
    }

    @Test
    fun WO_11_filterByImportanceAndDescription() {
        // A copy of 5001 at level 3 adds a third pool order, so each importance filter has its own
        // order to single out.
        StubServer.store().insert("repairOrder", record("repairOrder", "5001").apply { addProperty("id", "5020"); addProperty("level", 3); addProperty("levelName", "普通") })
        val a = openTile<FixWorkOrderPoolActivity>(tiles + "FixWorkOrderPoolActivity")
        val f = page(a)
        shows(f, "5001", "5009", "5020")
        a.findViewById<View>(R.id.tv_more_condition).performClick()
        settle(a)
        // Chips are clicked by label: 紧急 leaves 5009, and 普通 leaves 5020 without a reset in
        // between. After the reset, 厨房 matches 5001 and its copy 5020, which shares the same
        // description.
        click(a.findViewById(R.id.tv_importance_container), "紧急")
        a.findViewById<View>(R.id.tv_sure).performClick()
        shows(f, "5009")
        click(a.findViewById(R.id.tv_importance_container), "普通")
        a.findViewById<View>(R.id.tv_sure).performClick()
        shows(f, "5020")
        a.findViewById<View>(R.id.tv_reset).performClick()
        type(a, R.id.tv_order_describe, "厨房")
        a.findViewById<View>(R.id.tv_sure).performClick()
        shows(f, "5001", "5020")
    }

    @Test
    fun WO_11_aLowerImportanceOrderShowsItsLabel() {
        // A copy of 5001 at level 4 checks that the card shows its label 较低.
        StubServer.store().insert("repairOrder", record("repairOrder", "5001").apply { addProperty("id", "5021"); addProperty("level", 4); addProperty("levelName", "较低") })
        val a = openTile<FixWorkOrderPoolActivity>(tiles + "FixWorkOrderPoolActivity")
        val f = page(a)
        shows(f, "5001", "5009", "5021")
        assertTrue(texts(card(f, "5021")).contains("较低"))
    }

    @Test
    fun WO_12_listPagesRefreshesAndACardOpensTheDetail() {
        // 25 copies plus 5001 and 5009 make 27 pool orders. A first load of 20 and a total of 27
        // after scrolling show pages of 20, followed by the remaining 7.
        repeat(25) { i ->
            StubServer.store().insert("repairOrder", record("repairOrder", "5001").apply { addProperty("id", "${6100 + i}") })
        }
        val a = openTile<FixWorkOrderPoolActivity>(tiles + "FixWorkOrderPoolActivity")
        val f = page(a)
        waitFor { ids(f).size == 20 }
        val rv = list(f)
        // Laying out the rows before the large scroll lets the scroll reach the end and load the
        // second page.
        rows(rv)
        rv.scrollBy(0, 100000)
        waitFor { ids(f).size == 27 }
        StubServer.store().remove("repairOrder", "5009")
        // A refresh goes back to the first page. Of the 26 orders left, 20 are shown again, and
        // 5009 is gone because it was removed from the store.
        f.onRefresh()
        waitFor { ids(f).size == 20 && "5009" !in ids(f) }
        rv.scrollToPosition(0)
        row(rv, "单号：").performClick()
        val d = next<WorkOrderDetailActivity>()
        assertEquals(ids(f)[0], d.intent.getStringExtra("workOrderId"))
        // A pool card opens the detail with the first id as workOrderId and orderModuleType 2.
        assertEquals(2, d.intent.getIntExtra("orderModuleType", -1))
    }

    /** The card of an order, scrolled into view and laid out with its buttons. */
    private fun card(f: WorkOrderListFragment, id: String): View {
        val rv = list(f)
        // Scrolling to the order's adapter index makes its card a laid-out row, which is then
        // found by its 单号： text.
        rv.scrollToPosition(ids(f).indexOf(id))
        rows(rv)
        return row(rv, "单号：$id")
    }

    /** Taps a button of a card's button row (one button wide; scrolled to the button), past the buttons' 200 ms debounce. */
    private fun press(card: View, name: String) {
        Thread.sleep(250)
        val inner = card.findViewById<RecyclerView>(R.id.rc_button_container)
        // The inner bar shows one button at a time, so each position is scrolled to and its rows
        // are searched. The first match is clicked and the method returns. If no position matches,
        // an AssertionError names the button.
        for (i in 0 until inner.adapter!!.itemCount) {
            inner.scrollToPosition(i)
            rows(inner).firstOrNull { (it as android.widget.TextView).text.toString() == name }?.let { it.performClick(); return }
        }
        throw AssertionError("no button $name")
    }

    private fun grab(f: WorkOrderListFragment, id: String) {
        // Each grab asks for confirmation, which is answered with no text.
        press(card(f, id), "抢单")
        answerDialog(null)
    }

    @Test
    fun WO_12_cardButtonGrabsAnOrderOrReportsTheFailure() {
        // The grab button only appears when repair types are stored, as WO_23 in the detail tests
        // shows.
        PreferenceManager.setRepairTypeIds("1,2,3,4")
        val a = openTile<FixWorkOrderPoolActivity>(tiles + "FixWorkOrderPoolActivity")
        val f = page(a)
        shows(f, "5001", "5009")
        grab(f, "5001")
        // A grabbed order leaves the pool list, and its record is stored with status 3.
        shows(f, "5009")
        assertEquals(3, record("repairOrder", "5001").get("status").asInt)
        StubServer.store().remove("repairOrder", "5009")
        // Grabbing an order that was removed from the store makes the server's error text appear
        // on screen.
        grab(f, "5009")
        waitShows(a, "记录不存在")
    }

    @Test
    fun WO_12_cardHandleNeedsAPerson() {
        val a = openTile<WorkOrderManagerActivity>(tiles + "WorkOrderManagerActivity")
        val f = page(a)
        shows(f, "5008")
        press(card(f, "5008"), "处理")
        // Confirming with a reason but no person stops at the engineer check, so no processed
        // request is sent.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.et_reason).setText("已清理")
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请选择工程师", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/wos/repairOrder/processed").isEmpty())
    }

    @Test
    fun WO_12_listShowsNoDataWhenTheServerCannotBeReached() {
        // The environment points at port 1 on loopback, and refreshData is then called on the
        // shared instance before the screen opens. The list's requests then fail, and the error
        // text is expected.
        PreferenceManager.setEnvironmentPath("http://127.0.0.1:1/")
        BaseApiRetrofit.getInstance()!!.refreshData()
        val a = openTile<FixWorkOrderPoolActivity>(tiles + "FixWorkOrderPoolActivity")
        page(a)
        waitShows(a, "网络连接失败，请检查网络")
    }

    @Test
    fun WO_13_myCountOpensTheOrdersOfMyProject() {
        PreferenceManager.setDefaultProjectId("1")   // the home page stores the chosen project
        val a = route<MineWorkOrderListActivity>(tiles + "MineWorkOrderListActivity") {
            withString("name", "待接单"); withString("count", "1"); withString("type", "mine")
        }
        // The title joins the name and count extras as name(count), for example 待接单(1).
        assertEquals("待接单(1)", a.findViewById<android.widget.TextView>(com.dz.module_base.R.id.tv_title).text.toString())
        val rv = a.findViewById<RecyclerView>(R.id.rc_container)
        waitFor { rows(rv).isNotEmpty() }
        // This screen loads its orders through getPageNoFilter.
        assertFalse(calls("app/wos/repairOrder/getPageNoFilter").isEmpty())
        rv.scrollToPosition(0)
        row(rv, "单号：").performClick()
        assertTrue(next<WorkOrderDetailActivity>().intent.hasExtra("workOrderId"))
    }

    /**
     * Same lookup as page, but for the overtime host's OvertimeApproveListFragment pages, and it
     * returns the list view itself.
     */
    private fun overtimePage(a: FragmentActivity, position: Int): RecyclerView {
        a.findViewById<ViewPager>(R.id.vp_container).currentItem = position
        settle(a)
        val f = a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container}:$position") as OvertimeApproveListFragment
        return f.requireView().findViewById(R.id.rc_container)
    }

    @Test
    fun WO_14_overtimeApprovalTabsAndSearch() {
        val a = openTile<OvertimeApproveActivity>(tiles + "OvertimeApproveActivity")
        assertEquals(listOf("全部", "待审批", "已通过", "未通过"), tabs(a.window.decorView))
        val all = overtimePage(a, 0)
        // All three requests show under the first tab and one under the third. Searching 配件 then
        // narrows the first tab to one row.
        waitFor { rows(all).size == 3 }
        val passed = overtimePage(a, 2)
        waitFor { rows(passed).size == 1 }
        assertTrue(texts(rows(passed)[0]).contains("已通过"))
        type(a, R.id.et_search_bar, "配件")
        a.findViewById<View>(R.id.tv_search).performClick()
        val all2 = overtimePage(a, 0)
        waitFor { rows(all2).size == 1 }
    }

    @Test
    fun WO_15_approveAndRejectADelay() {
        val a = openTile<OvertimeApproveActivity>(tiles + "OvertimeApproveActivity")
        val rv = overtimePage(a, 1)
        waitFor { rows(rv).size == 2 }
        // Passing the first pending request with a reason removes it from the pending list. The
        // record is stored with status 3 and the reason as approvalInfo. Rejecting the other
        // stores status 2 and empties the list.
        rows(rv)[0].findViewById<View>(R.id.bt_pass).performClick()
        answerDialog("同意延期")
        waitFor { rows(rv).size == 1 }
        // single finds the record by its approval text, not by id, and fails if no record or more
        // than one carries that text.
        val passed = StubServer.store().all("repairOrderOvertime").single { it.get("approvalInfo")?.asString == "同意延期" }
        assertEquals(3, passed.get("status").asInt)
        rows(rv)[0].findViewById<View>(R.id.bt_reject).performClick()
        answerDialog("不同意")
        waitFor { rows(rv).isEmpty() }
        assertEquals(2, StubServer.store().all("repairOrderOvertime").single { it.get("approvalInfo")?.asString == "不同意" }.get("status").asInt)
        val done = overtimePage(a, 0)
        // All three requests still show under the first tab after they are decided.
        waitFor { rows(done).size == 3 }
        rows(done)[0].performClick()
        val d = next<WorkOrderDetailActivity>()
        // A detail opened from an approval row gets ifCanAction false and hides its bottom bar.
        // The default of true makes a missing extra fail this check.
        assertFalse(d.intent.getBooleanExtra("ifCanAction", true))
        waitFor { d.findViewById<android.widget.TextView>(R.id.work_order_code).text.isNotEmpty() }
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_bottom).visibility)
    }
}
