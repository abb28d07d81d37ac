/*
 * Drives the storage-room record and approval screens against the stub server. Each test opens a
 * screen by route or through a hub tile, reads one status tab's list, then taps a row button, the
 * filter or a row. It checks both what the list or detail shows and what the stub store holds or
 * was sent. Rows are found by document number through docNos and rowOf, so a test depends on row
 * order only where it asserts a list. Every tap goes through the inherited tap, which waits past
 * the double-tap guard before clicking.
 */
package com.evlevia.module_storage_room

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.evlevia.module_storage_room.bean.Warehouse
import com.evlevia.module_storage_room.view.activity.ApplyGoodsActivity
import com.evlevia.module_storage_room.view.activity.ApplyGoodsRecordActivity
import com.evlevia.module_storage_room.view.activity.EntryStorageFilterDataActivity
import com.evlevia.module_storage_room.view.activity.EntryStorageRoomRecordActivity
import com.evlevia.module_storage_room.view.activity.FilterDataActivity
import com.evlevia.module_storage_room.view.activity.OutboundFilterDataActivity
import com.evlevia.module_storage_room.view.activity.OutboundGoodsRecordActivity
import com.evlevia.module_storage_room.view.activity.RecordDetailActivity
import com.evlevia.module_storage_room.view.activity.UseGoodsRecordActivity
import com.evlevia.module_storage_room.view.adapter.RecordListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Record and approval pages, their row actions, filters and the record detail (SR-12 … SR-29). */
class RecordTest : SrTest() {
    /**
     * Routes of the three approval screens. Each opens on a ViewPager of status tabs, and its
     * first page lists every record.
     */
    private val applyApprove = "/module_storage_room/ApplyApproveActivity"
    private val entryApprove = "/module_storage_room/EntryStorageRoomApproveActivity"
    private val outApprove = "/module_storage_room/OutboundStorageRoomApproveActivity"

    /** Opens a hub tile (its position in the hub's grid). */
    private fun <T : Activity> fromHub(path: String, position: Int): T {
        // The hub's tiles are rows of re_manager_container. On the staff hub, position 2 is 申领记录
        // and 3 is 消料记录; on the materials hub, 2 is 出库记录 and 3 is 入库记录.
        val hub = openTile<Activity>(path)
        tap(rows(hub.findViewById(R.id.re_manager_container))[position])
        // The started screen comes back as T, so the caller's type argument must match the tile at
        // that position.
        return next()
    }

    private fun applyRecords() = fromHub<ApplyGoodsRecordActivity>("/module_storage_room/StaffGoodsActivity", 2)

    /**
     * Takes from each row the first text of two capitals followed by digits, such as
     * LL20240301501. Row order is kept, so comparing with listOf also checks order. A row with no
     * such text makes first throw.
     */
    private fun docNos(rv: RecyclerView) = rows(rv).map { texts(it).first { t -> t.matches(Regex("[A-Z]{2}\\d+")) } }

    /** Taps a row button, then the sure button of the dialog it asks with. */
    private fun act(rv: RecyclerView, docNo: String, button: String, note: String? = null) {
        // The row is awaited first; the tap hits the button's text or its nearest clickable
        // parent. answerDialog then confirms, with note as the dialog's input when it is not null.
        tap(rowOf(rv, docNo), button)
        answerDialog(note)
    }

    @Test
    fun SR_12_recordPageSearchesAndRefreshes() {
        val a = openTile<FragmentActivity>(applyApprove)
        val rv = list(a)
        // Both pending approvals of the stub data must load before searching, or the search would
        // race the first page.
        waitFor { rows(rv).size == 2 }
        type(a, R.id.et_search_record, "李强")
        tap(a, R.id.tv_search)
        waitFor { docNos(rv) == listOf("LL20240301501") }
        // Clearing the search must bring back the unfiltered list rather than keep the last
        // result.
        type(a, R.id.et_search_record, "")
        tap(a, R.id.tv_search)
        waitFor { rows(rv).size == 2 }
    }

    @Test
    fun SR_12_recordPageShowsNoDataWhenTheServerCannotBeReached() {
        // Nothing listens on port 1 of the loopback address, so every request fails. refreshData
        // is called before the screen opens, so the first load already uses this path.
        PreferenceManager.setEnvironmentPath("http://127.0.0.1:1/")
        BaseApiRetrofit.getInstance()!!.refreshData()
        val a = openTile<FragmentActivity>(applyApprove)
        list(a)
        // A failed load must end on the empty-state text.
        waitShows(a, "暂无数据")
    }

    @Test
    fun SR_13_applyRecordsListMineByStatus() {
        val a = applyRecords()
        // The tab order fixes the indexes below: list(a, 3) is the 待领取 page.
        assertEquals(listOf("全部", "暂存", "待审核", "待领取", "已完成", "已驳回"), tabs(a))
        val all = list(a)
        // Only the user's own applies are listed, in descending document number. Apply 501 shows
        // only on the approval screens.
        waitFor { docNos(all) == listOf("LL20240303503", "LL20240302502") }
        val waiting = list(a, 3)
        waitFor { docNos(waiting) == listOf("LL20240303503") }
        assertTrue(has(texts(rows(waiting)[0]), "确认领料", "再来一单", "待领取"))
    }

    @Test
    fun SR_13_aRecordTabShownAgainShowsItsRows() {
        val a = applyRecords()
        waitFor { docNos(list(a)).size == 2 }
        // Smooth scrolling is off, so the jump is immediate. Page 5 is far outside the pager's
        // offscreen window of one, so 全部 loses its view, and list(a) returns to page 0 and must
        // show its rows again.
        a.findViewById<ViewPager>(R.id.vp_container).setCurrentItem(5, false)   // 已驳回: 全部 leaves the pager's window
        settle(a)
        waitFor { docNos(list(a)) == listOf("LL20240303503", "LL20240302502") }
    }

    @Test
    fun SR_14_stockOutRecordsListMine() {
        val a = fromHub<OutboundGoodsRecordActivity>("/module_storage_room/GoodsManageActivity", 2)
        assertEquals(listOf("全部", "暂存", "待审核", "已出库", "未通过"), tabs(a))
        val rv = list(a)
        waitFor { docNos(rv) == listOf("CK20240302702") }
        assertTrue(has(texts(rows(rv)[0]), "维修出库", "暂存", "提交申请", "更多"))
    }

    @Test
    fun SR_15_stockInRecordsListMine() {
        val a = fromHub<EntryStorageRoomRecordActivity>("/module_storage_room/GoodsManageActivity", 3)
        assertEquals(listOf("全部", "暂存", "待审核", "已入库", "未通过"), tabs(a))
        val rv = list(a)
        // The pending RK20240301601 appears only on the approval screen, as SR_18 shows.
        waitFor { docNos(rv) == listOf("RK20240302602") }
        assertTrue(has(texts(rows(rv)[0]), "采购入库", "补货"))
    }

    @Test
    fun SR_16_applyApprovalsListOthersApplies() {
        val a = openTile<FragmentActivity>(applyApprove)
        // Approval screens have no 暂存 tab, so index 1 is 待审核 here but 暂存 on the records screens.
        assertEquals(listOf("全部", "待审核", "待领取", "已完成", "未通过"), tabs(a))
        val pending = list(a, 1)
        waitFor { docNos(pending) == listOf("LL20240301501") }
        assertTrue(has(texts(rows(pending)[0]), "李强", "通过", "驳回", "更换楼道灯"))
    }

    @Test
    fun SR_16_pendingApprovalsShownAgainListEachApplicationOnce() {
        // Adds 23 pending applies built from 501's fields, with ids 600–622 and matching document
        // numbers. The pending tab then holds 24: a first page of 20 and a second of 4.
        repeat(23) { i -> StubServer.store().insert("receive", record("receive", "501").apply { addProperty("id", "${600 + i}"); addProperty("docNo", "LL20240301${600 + i}") }) }
        val a = openTile<FragmentActivity>(applyApprove)
        val pending = list(a, 1)
        // Reads the adapter's data rather than laid-out rows, so rows off screen still count.
        fun shown() = (pending.adapter as RecordListAdapter).getData().map { it.docNo }
        waitFor { shown().size == 20 }
        // Scrolling far past the end triggers the next-page load, taking the total from 20 to 24.
        pending.scrollBy(0, 100000)
        waitFor { shown().size == 24 }
        val pager = a.findViewById<ViewPager>(R.id.vp_container)
        // Tab 4 is three pages from tab 1, outside the offscreen window, so the 待审核 page is torn
        // down and reloads on return.
        pager.setCurrentItem(4, false)   // 未通过: 待审核 leaves the pager's window
        settle(a)
        pager.setCurrentItem(1, false)
        settle(a)
        // The pause leaves time for a late second load, and the settle after it lets that load
        // reach the adapter before counting.
        Thread.sleep(300)
        settle(a)
        // On return the page must hold all 24, each once: neither only the first page nor pages
        // appended twice.
        assertEquals(24, shown().size)
        assertEquals(24, shown().distinct().size)
    }

    @Test
    fun SR_17_stockOutApprovalsLeaveDraftsOut() {
        val a = openTile<FragmentActivity>(outApprove)
        assertEquals(listOf("全部", "待审核", "已出库", "未通过"), tabs(a))
        val rv = list(a)
        // The draft CK20240302702 from SR_14 must not reach approvals; only the pending one does.
        waitFor { docNos(rv) == listOf("CK20240301701") }
        assertTrue(has(texts(rows(rv)[0]), "通过", "驳回"))
    }

    @Test
    fun SR_18_stockInApprovalsLeaveDraftsOut() {
        val a = openTile<FragmentActivity>(entryApprove)
        assertEquals(listOf("全部", "待审核", "已入库", "未通过"), tabs(a))
        val rv = list(a)
        waitFor { docNos(rv) == listOf("RK20240301601") }
        assertTrue(has(texts(rows(rv)[0]), "月度采购", "通过", "驳回"))
    }

    @Test
    fun SR_19_consumptionRecords() {
        val a = fromHub<UseGoodsRecordActivity>("/module_storage_room/StaffGoodsActivity", 3)
        // The consumption records screen has a single tab.
        assertEquals(listOf("全部"), tabs(a))
        val rv = list(a)
        waitFor { docNos(rv) == listOf("WO20240301001") }
        assertTrue(has(texts(rows(rv)[0]), "工单消料", "楼道灯维修"))
    }

    @Test
    fun SR_20_combinedApprovalsOpenByRoute() {
        val a = route<FragmentActivity>("/module_storage_room/EntryAndOutboundStorageRoomApproveActivity")
        assertEquals(listOf("全部", "待审核", "已入库", "已出库", "未通过"), tabs(a))
        val rv = list(a)
        waitFor { rows(rv).isNotEmpty() }
        // Checks only that an apply is present, so the test does not depend on how the mixed kinds
        // are ordered.
        assertTrue(docNos(rv).contains("LL20240303503"))
    }

    @Test
    fun SR_21_submitADraftApply() {
        val rv = list(applyRecords())
        act(rv, "LL20240302502", "提交申请")
        // Status 2 is the pending state, and the row must refresh to 待审核 without the screen being
        // reopened.
        waitFor { status("receive", "502") == 2 }
        waitFor { texts(row(rv, "LL20240302502")).contains("待审核") }
    }

    @Test
    fun SR_22_repeatAnApply() {
        val rv = list(applyRecords())
        act(rv, "LL20240303503", "再来一单")
        // 再来一单 opens the apply form filled from 503's warehouse and goods.
        val form = next<ApplyGoodsActivity>()
        settle(form)
        assertEquals("阳光花园工程仓", form.findViewById<TextView>(R.id.tv_warehouse).text.toString())
        rowOf(form.findViewById(R.id.goods_container), "LED灯泡")
        // Counting first lets the new record be told apart as the last one added.
        val before = all("receive").size
        tap(form, R.id.bt_send)
        waitFor { all("receive").size > before }
        val copy = all("receive").last()
        // The copy is sent straight to status 2 with quantity 2, and 503 keeps its own status, 3.
        assertEquals(2, copy.get("status").asInt)
        assertEquals(2, copy.getAsJsonArray("detailList")[0].asJsonObject.get("quantity").asInt)
        assertEquals(3, status("receive", "503"))
    }

    @Test
    fun SR_23_confirmReceiptMovesGoodsIntoMyBox() {
        val rv = list(applyRecords())
        act(rv, "LL20240303503", "确认领料")
        // Receipt moves 503 to status 5 and moves goods from warehouse entry 31 into the user's
        // box entry 41. The values checked are what the stub store holds afterwards.
        waitFor { status("receive", "503") == 5 }
        assertEquals(7, record("toolBox", "41").get("quantity").asInt)
        assertEquals(98, record("goodWarehouse", "31").get("currentQuantity").asInt)
    }

    @Test
    fun SR_24_resubmitAStockInDraft() {
        val rv = list(fromHub<EntryStorageRoomRecordActivity>("/module_storage_room/GoodsManageActivity", 3))
        act(rv, "RK20240302602", "提交申请")
        waitFor { status("enterStock", "602") == 2 }
        // After resubmitting, the row offers 撤回申请 in place of the submit button.
        waitFor { texts(row(rv, "RK20240302602")).contains("撤回申请") }
    }

    @Test
    fun SR_25_resubmitAStockOutDraft() {
        val rv = list(fromHub<OutboundGoodsRecordActivity>("/module_storage_room/GoodsManageActivity", 2))
        act(rv, "CK20240302702", "提交申请")
        waitFor { status("leaveStock", "702") == 2 }
        // Resubmitting must keep the draft's type name.
        assertEquals("维修出库", record("leaveStock", "702").get("typeName").asString)
    }

    @Test
    fun SR_26_approveAnApplyWithANote() {
        val rv = list(openTile(applyApprove))
        act(rv, "LL20240301501", "通过", "同意领取")
        // Approval moves 501 to status 3, the 待领取 state seen on 503. The dialog's note is stored
        // as approveInfo, and the signed-in user as approver.
        waitFor { status("receive", "501") == 3 }
        assertEquals("同意领取", record("receive", "501").get("approveInfo").asString)
        assertEquals("张伟", record("receive", "501").get("approvePersonName").asString)
    }

    @Test
    fun SR_27_approveAStockInAddsStock() {
        val rv = list(openTile(entryApprove))
        act(rv, "RK20240301601", "通过", "核对无误")
        waitFor { status("enterStock", "601") == 3 }
        assertEquals(110, record("goodWarehouse", "31").get("currentQuantity").asInt)
        assertEquals("核对无误", record("enterStock", "601").get("approveInfo").asString)
    }

    @Test
    fun SR_27_stockOutBeyondStockIsRefused() {
        // Emptying stock entry 32 leaves the stock-out larger than what the warehouse holds.
        StubServer.store().coll("goodWarehouse")["32"]!!.addProperty("currentQuantity", 0)
        val a = openTile<FragmentActivity>(outApprove)
        act(list(a), "CK20240301701", "通过", "同意")
        // The refusal changes no status, so the test waits for the approval request itself and
        // then lets the screen handle the reply.
        waitFor { calls("app/wms/approval/summaryApproval").isNotEmpty() }
        settle(a)
        assertEquals(2, status("leaveStock", "701"))
    }

    @Test
    fun SR_28_filterApplyApprovalsByType() {
        val a = openTile<FragmentActivity>(applyApprove)
        val rv = list(a)
        waitFor { rows(rv).size == 2 }
        // the screen opens the filter with startActivityIfNeeded, which Robolectric does not record:
        // the filter is started with the intent the screen builds
        tap(a, R.id.tv_more_condition)
        val filter = start<FilterDataActivity>(Intent(a, FilterDataActivity::class.java))
        waitFor { shows(filter, "阳光花园工程仓") }
        // The filter's types are shown once its warehouse list has loaded; settle lays the screen
        // out so 借用 can be found and tapped.
        tap(settle(filter), "借用")
        tap(filter, R.id.btn_sure)
        // 292 is the code the filter finishes with and 23 the request code the screen takes. The
        // result is handed back with both as the screen expects them.
        assertEquals(292, shadowOf(filter).resultCode)
        shadowOf(a).callOnActivityResult(23, 292, shadowOf(filter).resultIntent)
        // No apply approval in the stub data is of the chosen type, so the list empties.
        waitFor { rows(rv).isEmpty() }
        val sent = calls("app/wms/receive/getPage").last().asJsonObject.getAsJsonObject("searchParam")
        // The next page request carries the chosen type as a one-element array.
        assertEquals("[4]", sent.get("types").toString())
    }

    @Test
    fun SR_28_filterReopenedKeepsTheWarehouseChosenBefore() {
        val app = RuntimeEnvironment.getApplication()
        // A warehouse passed in under goods_store must come back as chosen even when sure is
        // tapped without touching the list.
        val chosen = arrayListOf(Warehouse(id = 1, name = "阳光花园工程仓"))
        val filter = start<FilterDataActivity>(Intent(app, FilterDataActivity::class.java).putParcelableArrayListExtra("goods_store", chosen))
        waitFor { shows(filter, "阳光花园工程仓") }
        tap(filter, R.id.btn_sure)
        assertEquals(292, shadowOf(filter).resultCode)
        val kept = shadowOf(filter).resultIntent.getParcelableArrayListExtra<Warehouse>("goods_store")
        assertEquals(listOf(1), kept?.map { it.id })
    }

    @Test
    fun SR_28_filterStockInAndStockOutRecordsByType() {
        // Opens one records screen's filter, picks a type and confirms. It then checks the types
        // sent with the next page request and that the draft of that type is still listed.
        fun filter(a: FragmentActivity, more: Int, screen: Class<out Activity>, type: String, value: Int, path: String, docNo: String) {
            val rv = list(a)
            rowOf(rv, docNo)
            tap(a, more)
            val f = start<Activity>(Intent(a, screen))
            waitFor { shows(f, type) }
            tap(settle(f), type)
            // Counting calls first lets the wait target the request this confirm causes.
            val before = calls(path).size
            tap(f, R.id.btn_sure)
            waitFor { calls(path).size > before }
            assertEquals("[$value]", calls(path).last().asJsonObject.getAsJsonObject("searchParam").get("types").toString())
            rowOf(rv, docNo)
        }
        // Stock-in 采购入库 is sent as type 1. The two screens use different ids for their
        // more-conditions button.
        filter(fromHub("/module_storage_room/GoodsManageActivity", 3), R.id.tv_more_condition, EntryStorageFilterDataActivity::class.java,
            "采购入库", 1, "app/wms/enterStock/getPage", "RK20240302602")
        // Stock-out 维修出库 is sent as type 5.
        filter(fromHub("/module_storage_room/GoodsManageActivity", 2), R.id.tv_morecondition_out, OutboundFilterDataActivity::class.java,
            "维修出库", 5, "app/wms/leaveStock/getPage", "CK20240302702")
    }

    @Test
    fun SR_29_recordDetailWithItsActions() {
        val rv = list(applyRecords())
        // Tapping the row itself, not a button, opens the detail.
        tap(rowOf(rv, "LL20240303503"))
        val d = next<RecordDetailActivity>()
        waitShows(d, "LL20240303503")
        assertTrue(has(texts(settle(d)), "领料单", "待领取", "张伟", "同意", "李强", "LED灯泡", "确认领料", "再来一单"))
        // The detail's own button runs the same confirmation as the list row, and the page then
        // refreshes to 已完成.
        tap(settle(d), "确认领料")
        answerDialog(null)
        waitFor { status("receive", "503") == 5 }
        waitShows(d, "已完成")
    }

    @Test
    fun SR_29_consumptionDetailLinksToTheWorkOrder() {
        val rv = list(fromHub<UseGoodsRecordActivity>("/module_storage_room/StaffGoodsActivity", 3))
        tap(rowOf(rv, "WO20240301001"))
        val d = next<RecordDetailActivity>()
        waitShows(d, "消料单")
        tap(d, R.id.tv_connect_order)
        val order = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Only the end of the class name is checked, and the work order number doubles as the
        // record's document number.
        assertTrue(order.component!!.className.endsWith("WorkOrderDetailActivity"))
        assertEquals("WO20240301001", order.getStringExtra("workOrderId"))
    }
}
