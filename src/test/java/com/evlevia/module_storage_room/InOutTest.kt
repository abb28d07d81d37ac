/*
 * Drives the storage-room goods forms against the stub server: each test opens a form from a hub
 * tile, by route or directly, fills it through the goods picker or the scanner, taps a button, and
 * then checks the record the stub store gained, the requests it received or what the form shows. A
 * form starts the picker or scanner, the test works that screen, and returnTo is then called with
 * the form and that screen. The scanner is fed by invoking the camera view's result callback
 * directly.
 */
package com.evlevia.module_storage_room

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.base.BaseResponse
import com.evlevia.module_storage_room.view.activity.ApplyGoodsActivity
import com.evlevia.module_storage_room.view.activity.EntryStorageRoomActivity
import com.evlevia.module_storage_room.view.activity.NewGoodsActivity
import com.evlevia.module_storage_room.view.activity.OutboundGoodsActivity
import com.evlevia.module_storage_room.view.activity.ScanGoodsActivity
import com.evlevia.module_storage_room.view.activity.SelectedGoodsActivity
import com.evlevia.module_storage_room.view.activity.StorageRoomActivity
import com.evlevia.module_storage_room.view.activity.UseGoodsActivity
import com.google.gson.JsonObject
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The apply, stock-in, stock-out and consume forms with their goods pickers and the scanner (SR-04 … SR-07, SR-09, SR-31). */
class InOutTest : SrTest() {

    /**
     * Gives every data source a 300 ms duration and no preparation delay, so ShadowMediaPlayer has
     * media info for any sound a screen loads.
     */
    @Before
    fun beepPlays() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }

    /** Opens a tile of a hub (its position in the hub's grid). */
    private fun <T : Activity> fromHub(path: String, position: Int): T {
        val hub = openTile<Activity>(path)
        // position indexes the laid-out rows of the hub grid and throws if the grid has fewer
        // tiles; the screen the tile starts is taken with next().
        tap(rows(hub.findViewById(R.id.re_manager_container))[position])
        return next()
    }

    /** Opens the form's goods picker, adds the goods and hands them back to the form. */
    private fun pickInto(form: Activity, vararg names: String) {
        tap(form, R.id.selected_goods)
        // The picker must be the next screen the form started; pick and returnTo then both act on
        // this one instance.
        val picker = next<StorageRoomActivity>()
        pick(picker, *names)
        returnTo(form, picker)
    }

    /** The newest record of a collection, after the one it held before. */
    private fun newest(collection: String, before: Int): JsonObject {
        // Waits for the collection to grow past the count taken before the tap, then treats the
        // last record as the new one, which holds only if all() lists records in insertion order.
        waitFor { all(collection).size > before }
        return all(collection).last()
    }

    /**
     * Throws if the record has no detailList or a detail lacks goodInfoName.
     */
    private fun goods(rec: JsonObject) = rec.getAsJsonArray("detailList").map { it.asJsonObject.get("goodInfoName").asString }

    @Test
    fun SR_04_applyForGoodsAndSubmit() {
        val form = fromHub<ApplyGoodsActivity>("/module_storage_room/StaffGoodsActivity", 1)
        waitFor { form.findViewById<TextView>(R.id.tv_warehouse).text.toString() == "阳光花园工程仓" }
        pickInto(form, "水龙头")
        type(form, R.id.extra_info, "换水龙头")
        // Counted before the tap, so a record the submit adds is never part of the baseline.
        val before = all("receive").size
        tap(form, R.id.bt_send)
        val rec = newest("receive", before)
        assertEquals(2, rec.get("status").asInt)
        assertEquals(listOf("水龙头"), goods(rec))
        assertEquals("换水龙头", rec.get("info").asString)
        assertEquals("1", rec.get("warehouseId").asString)
    }

    @Test
    fun SR_04_sendingWithoutGoodsIsRefused() {
        val form = fromHub<ApplyGoodsActivity>("/module_storage_room/StaffGoodsActivity", 1)
        tap(form, R.id.bt_send)
        assertEquals("数量为不可为0", ShadowToast.getTextOfLatestToast())
        // Both the toast and the absence of any submit request are checked, so a refusal that
        // still sends fails the test.
        assertTrue(calls("app/wms/receive/submit").isEmpty())
    }

    @Test
    fun SR_05_stockInApplicationWithNewGoodsType() {
        val form = fromHub<EntryStorageRoomActivity>("/module_storage_room/GoodsManageActivity", 1)
        waitFor { form.findViewById<TextView>(R.id.tv_type).text.toString() == "采购入库" }
        pickInto(form, "膨胀螺丝")
        val before = all("enterStock").size
        tap(form, R.id.bt_send)
        val rec = newest("enterStock", before)
        assertEquals(2, rec.get("status").asInt)
        assertEquals("采购入库", rec.get("typeName").asString)
        assertEquals(listOf("膨胀螺丝"), goods(rec))
        assertEquals("1", rec.getAsJsonArray("detailList")[0].asJsonObject.get("warehouseId").asString)
    }

    @Test
    fun SR_05_stockInWithoutGoodsIsRefused() {
        val form = fromHub<EntryStorageRoomActivity>("/module_storage_room/GoodsManageActivity", 1)
        tap(form, R.id.bt_save)
        assertTrue(shows(form, "请选择商品"))
        assertTrue(calls("app/wms/enterStock/saveStockSheet").isEmpty())
    }

    @Test
    fun SR_06_stockOutApplicationSavedAsDraft() {
        val form = fromHub<OutboundGoodsActivity>("/module_storage_room/GoodsManageActivity", 0)
        waitFor { form.findViewById<TextView>(R.id.tv_type).text.toString() == "维修出库" }
        pickInto(form, "水龙头")
        val before = all("leaveStock").size
        tap(form, R.id.bt_save)
        val rec = newest("leaveStock", before)
        assertEquals(1, rec.get("status").asInt)
        assertEquals("维修出库", rec.get("typeName").asString)
        assertEquals(listOf("水龙头"), goods(rec))
    }

    /** Remembers the sticky codes the forms post, as the screens that listen for them do. */
    class Codes {
        val seen = ArrayList<Any?>()
        /**
         * EventBus matches events by class, so every BaseResponse posted while registered is
         * recorded whatever its type argument; this subscriber is not sticky, so only posts made
         * after register() reach it.
         */
        @Subscribe fun on(r: BaseResponse<Any>) { seen.add(r.data) }
    }

    @Test
    fun SR_07_consumeGoodsAgainstAWorkOrder() {
        // Registered before the form opens, so the code posted on submit is caught.
        val codes = Codes().also { EventBus.getDefault().register(it) }
        // docNo names the work order the goods are consumed against and is what the later
        // toolBoxFlow check matches.
        val form = route<UseGoodsActivity>("/module_storage_room/UseGoodsActivity") { withString("projectId", "1"); withString("docNo", "WO20240302009") }
        waitFor { form.findViewById<TextView>(R.id.tv_warehouse).text.toString() == "阳光花园工程仓" }
        pickInto(form, "LED灯泡")
        tap(form, R.id.bt_send)
        waitFor { codes.seen.contains("50000") }
        assertTrue(all("toolBoxFlow").any { it.get("docNo")?.asString == "WO20240302009" })
        assertEquals(4, record("toolBox", "41").get("quantity").asInt)
        // The default bus is shared, so unregistering keeps later tests from recording into this
        // instance.
        EventBus.getDefault().unregister(codes)
    }

    @Test
    fun SR_07_consumingWhatWasUsedMeanwhileIsRefused() {
        val form = route<UseGoodsActivity>("/module_storage_room/UseGoodsActivity") { withString("docNo", "WO20240302009") }
        waitFor { form.findViewById<TextView>(R.id.tv_warehouse).text.toString() == "阳光花园工程仓" }
        pickInto(form, "LED灯泡")
        // Edits the live record in the stub store after the goods were picked, so the form still
        // holds the old stock while the server has none; the !! throws if record 41 is missing.
        StubServer.store().coll("toolBox")["41"]!!.addProperty("quantity", 0)
        tap(form, R.id.bt_send)
        waitFor { calls("app/wms/toolBox/useMaterials").isNotEmpty() }
        // Waits for the request, then lets the form handle the reply before checking that no flow
        // was written and the goods row is still listed.
        settle(form)
        assertTrue(all("toolBoxFlow").none { it.get("docNo")?.asString == "WO20240302009" })
        assertTrue(shows(form, "LED灯泡"))
    }

    /** Opens the form's scanner; the scanner's camera permission request is left aside. */
    private fun scanner(form: Activity): ScanGoodsActivity {
        tap(form, R.id.scan_goods)
        val scanner = next<ScanGoodsActivity>()
        // Opening the scanner also queues a permission-request intent; taking it here keeps later
        // next() calls from picking it up instead of the screen that follows.
        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.action)
        return scanner
    }

    /** The camera of the scanner reads [code]. */
    private fun scan(s: ScanGoodsActivity, code: String) {
        // Reflection reaches the scanner's private view and that RemoteView's stored result
        // callback, so a result can be fed in without a camera.
        val view = ScanGoodsActivity::class.java.getDeclaredField("remoteView").apply { isAccessible = true }.get(s)
        val callback = RemoteView::class.java.getDeclaredField("onResultCallback").apply { isAccessible = true }.get(view) as OnResultCallback
        // Advances the main looper clock by 1100 ms, running any work the scanner posted with a
        // delay up to then before the result arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        callback.onResult(arrayOf(HmsScan(code, 1.0)))
    }

    @Test
    fun SR_09_scanGoodsIntoAnApply() {
        val form = fromHub<ApplyGoodsActivity>("/module_storage_room/StaffGoodsActivity", 1)
        waitFor { form.findViewById<TextView>(R.id.tv_warehouse).text.toString() == "阳光花园工程仓" }
        val scanner = scanner(form)
        assertEquals("3", lastStarted.getStringExtra("scanType"))
        scan(scanner, "6900000000028")
        rowOf(scanner.findViewById(R.id.container), "水龙头")
        tap(scanner, R.id.iv_sure)
        answerDialog(null)
        returnTo(form, scanner)
        rowOf(form.findViewById(R.id.goods_container), "水龙头")
    }

    @Test
    fun SR_09_unknownCodeInAStockInOpensNewGoods() {
        val form = fromHub<EntryStorageRoomActivity>("/module_storage_room/GoodsManageActivity", 1)
        val scanner = scanner(form)
        scan(scanner, "6999999999999")
        // peekNextStartedActivity leaves the intent queued, so the wait can see the new-goods
        // screen start without consuming the intent that next() takes below.
        waitFor { calls("app/wms/good/findByGoodInfo").isNotEmpty() && org.robolectric.Shadows.shadowOf(scanner.application).peekNextStartedActivity() != null }
        settle(scanner)
        val goods = next<NewGoodsActivity>()
        assertEquals("6999999999999", goods.findViewById<TextView>(R.id.tv_code).text.toString())
    }

    @Test
    fun SR_31_otherStockOutOfPickedGoods() {
        // The record is edited in place before conversion, giving the picked goods a quantity of 2
        // and a warehouse, which the sent detail must carry back.
        val picked = record("good", "1").apply { addProperty("quantity", 2); addProperty("warehouseId", 1); addProperty("warehouseName", "阳光花园工程仓") }
        // Gson maps the JSON record onto Goods by field name.
        val goods = com.google.gson.Gson().fromJson(picked, com.dz.module_base.bean.storageRoom.Goods::class.java)
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(SelectedGoodsActivity::class.java, Intent(app, SelectedGoodsActivity::class.java).putExtra("selectedGoods", arrayListOf(goods))).setup().get()
        rowOf(a.findViewById(R.id.goods_container), "LED灯泡")
        type(a, R.id.extra_info, "报损")
        tap(a, R.id.bt_send)
        waitFor { a.isFinishing }
        // single() fails unless exactly one saveOrEdit request was made, so a double submit fails
        // too.
        val sent = calls("app/wms/otherLeaveStockSheet/saveOrEdit").single().asJsonObject
        assertEquals("报损", sent.get("info").asString)
        assertEquals(2, sent.getAsJsonArray("detailList")[0].asJsonObject.get("quantity").asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}
