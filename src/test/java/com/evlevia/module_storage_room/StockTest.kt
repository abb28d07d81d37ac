/*
 * Checks the storage-room hubs, the goods box, the goods pickers, new goods, goods detail and the
 * number sheet against the stub server. Tests open a hub by route or build a screen directly,
 * drive it with the inherited taps and waits, and assert on shown text, the stub store or the
 * requests recorded. Hub tiles are read by their position in re_manager_container, so the tile
 * order asserted in SR_01 and SR_02 is what the other tests index into. Picker and dialog results
 * are read from the result intent or the latest dialog instead of from a receiving screen.
 */
package com.evlevia.module_storage_room

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.storageRoom.Goods
import com.evlevia.module_storage_room.view.activity.EntryStorageRoomRecordActivity
import com.evlevia.module_storage_room.view.activity.GoodsActivity
import com.evlevia.module_storage_room.view.activity.GoodsDetailActivity
import com.evlevia.module_storage_room.view.activity.GoodsManageActivity
import com.evlevia.module_storage_room.view.activity.MyGoodsStorageRoomActivity
import com.evlevia.module_storage_room.view.activity.NFCTestActivity
import com.evlevia.module_storage_room.view.activity.NewGoodsActivity
import com.evlevia.module_storage_room.view.activity.ApplyGoodsActivity
import com.evlevia.module_storage_room.view.activity.StaffGoodsActivity
import com.evlevia.module_storage_room.view.activity.SelectStoreActivity
import com.evlevia.module_storage_room.view.activity.StorageRoomActivity
import com.evlevia.module_storage_room.view.dialog.BottomInputNumDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Hubs, the goods box, the goods picker, new goods and goods detail (SR-01 … SR-03, SR-08, SR-10, SR-11, SR-30, SR-32, SR-33). */
class StockTest : SrTest() {

    /**
     * Pairs the hub with its grid. The grid holds the tiles first and then a row of counts: index
     * 5 on the materials hub and index 4 on the staff hub.
     */
    private fun hub(path: String): Pair<android.app.Activity, RecyclerView> {
        val a = openTile<android.app.Activity>(path)
        return a to a.findViewById(R.id.re_manager_container)
    }

    @Test
    fun SR_01_materialsHubShowsTilesAndStockInCounts() {
        val (a, rv) = hub("/module_storage_room/GoodsManageActivity")
        assertTrue(a is GoodsManageActivity)
        // Waiting for the labels ensures the counts reply has arrived before reading them.
        waitFor { texts(rows(rv)[5]).containsAll(listOf("入库记录", "暂存", "待审核")) }
        assertEquals(listOf("出库", "新增入库", "出库记录", "入库记录", "新增物料"), (0..4).flatMap { texts(rows(rv)[it]) })
        val enter = texts(rows(rv)[5])
        // Each number sits just before its label in the row's texts, so indexOf minus one reads
        // the 待审核 count.
        assertEquals("1", enter[enter.indexOf("待审核") - 1])
        // text_two opens the stock-in records with extra page 1, which is the 暂存 tab.
        tap(rows(rv)[5].findViewById<View>(R.id.text_two))
        val records = next<EntryStorageRoomRecordActivity>()
        assertEquals(1, lastStarted.getIntExtra("page", -1))
        assertEquals("暂存", tabs(records)[1])
    }

    @Test
    fun SR_02_myMaterialsHubShowsTilesAndApplyCounts() {
        val (a, rv) = hub("/module_storage_room/StaffGoodsActivity")
        assertTrue(a is StaffGoodsActivity)
        waitFor { texts(rows(rv)[4]).containsAll(listOf("申领记录", "待领取")) }
        assertEquals(listOf("物料箱", "申领物料", "申领记录", "消料记录"), (0..3).flatMap { texts(rows(rv)[it]) })
        val counts = texts(rows(rv)[4])
        // Reads the number placed just before 全部.
        assertEquals("3", counts[counts.indexOf("全部") - 1])
        tap(rows(rv)[0])
        assertTrue(next<android.app.Activity>() is MyGoodsStorageRoomActivity)
    }

    /**
     * Tile 0 of the staff hub is 物料箱.
     */
    private fun goodsBox(): MyGoodsStorageRoomActivity {
        val (_, rv) = hub("/module_storage_room/StaffGoodsActivity")
        tap(rows(rv)[0])
        return next()
    }

    @Test
    fun SR_03_goodsBoxListsWhatIHoldAndOpensReturn() {
        val box = goodsBox()
        val goods = box.findViewById<RecyclerView>(R.id.rec_goods_container)
        waitFor { rows(goods).size == 2 }
        assertTrue(texts(rowOf(goods, "LED灯泡")).any { it.contains("G0001") })
        // button_two opens the apply form in return mode, with actionType 2 and type 以旧换新.
        tap(box, R.id.button_two)
        val form = next<ApplyGoodsActivity>()
        assertEquals(2, lastStarted.getIntExtra("actionType", -1))
        assertEquals("以旧换新", form.findViewById<TextView>(R.id.tv_type).text.toString())
    }

    @Test
    fun SR_03_aTypePickedAfterTheNextPageShowsThatTypeOnly() {
        // deepCopy leaves entry 41 untouched, and removing id lets the store assign new ones. The
        // 22 entries then split into a page of 20 and a page of 2.
        repeat(20) { StubServer.store().insert("toolBox", record("toolBox", "41").deepCopy().apply { remove("id") }) }
        val box = goodsBox()
        val goods = box.findViewById<RecyclerView>(R.id.rec_goods_container)
        waitFor { goods.adapter!!.itemCount == 20 }
        // A fixed 1080×1500 layout gives the list a real height, so scrolling reaches its end and
        // asks for page two.
        goods.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        goods.layout(0, 0, 1080, 1500)
        goods.scrollBy(0, 100000)
        waitFor { goods.adapter!!.itemCount == 22 }
        // A type picked after page two must replace the list rather than append to it, leaving the
        // one 五金 item.
        tap(box.findViewById<RecyclerView>(R.id.rec_type_container), "五金")
        waitFor { goods.adapter!!.itemCount != 22 }
        assertEquals(1, goods.adapter!!.itemCount)
        assertTrue(texts(rows(goods)[0]).any { it.contains("水龙头") })
    }

    @Test
    fun SR_03_backingOutOfTheStorePickerKeepsTheStoreChosen() {
        val box = goodsBox()
        tap(box, R.id.ll_store)
        val picker = next<SelectStoreActivity>()
        tap(rowOf(picker.findViewById(R.id.recycler_store), "海景大厦工程仓").findViewById<View>(R.id.checked_selectStore))
        tap(picker, R.id.btn_sure)
        // The picker's result is delivered back to the box as if by the system.
        returnTo(box, picker)
        assertEquals("海景大厦工程仓", box.findViewById<TextView>(R.id.tv_store).text.toString())
        tap(box, R.id.ll_store)
        next<SelectStoreActivity>()
        // A cancelled result with no data stands for backing out; the earlier choice must survive
        // it.
        shadowOf(box).receiveResult(lastStarted, android.app.Activity.RESULT_CANCELED, null)
        val asked = calls("app/wms/toolBox/getUsePage").size
        tap(box, R.id.tv_search)
        waitFor { calls("app/wms/toolBox/getUsePage").size > asked }
        val filter = calls("app/wms/toolBox/getUsePage").last().asJsonObject["searchParam"].asJsonObject
        // The next search must still send the store chosen first.
        assertEquals("[2]", filter["warehouseIds"]?.toString())
    }

    @Test
    fun SR_08_pickerSearchesAndFillsTheCart() {
        // The picker gets type as an int extra through the router.
        val picker = route<StorageRoomActivity>("/module_storage_room/StorageRoomActivity") { withInt("type", 1) }
        val rv = picker.findViewById<RecyclerView>(R.id.rec_goods_container)
        waitFor { rows(rv).size == 3 }
        tap(picker, R.id.et_search_bar)
        type(picker, R.id.search_bar, "水龙")
        tap(picker, R.id.search_button)
        // Search results fill their own list, separate from the catalogue list.
        val found = picker.findViewById<RecyclerView>(R.id.search_goods_container)
        tap(rowOf(found, "水龙头").findViewById<View>(R.id.add))
        assertEquals("1", picker.findViewById<TextView>(R.id.tv_selected_num).text.toString())
        tap(picker, R.id.tv_sure)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(picker).resultIntent.getSerializableExtra("selectedGoods") as ArrayList<Goods>
        assertEquals(listOf("水龙头"), picked.map { it.goodInfoName })
        assertEquals(1f, picked[0].quantity)
    }

    @Test
    fun SR_08_confirmingAnEmptyCartIsRefused() {
        val picker = route<StorageRoomActivity>("/module_storage_room/StorageRoomActivity") { withInt("type", 2) }
        tap(picker, R.id.tv_sure)
        // An empty cart is refused with a toast, and the picker stays open.
        assertEquals("数量为不可为0", ShadowToast.getTextOfLatestToast())
        assertTrue(!picker.isFinishing)
    }

    private fun newGoods(): NewGoodsActivity {
        val (_, rv) = hub("/module_storage_room/GoodsManageActivity")
        // Tile 4 of the materials hub is 新增物料.
        tap(rows(rv)[4])
        return next()
    }

    @Test
    fun SR_10_createNewGoods() {
        val form = newGoods()
        // The unit and category lists must both be fetched before their pickers can be opened.
        waitFor { calls("app/wms/good/getUnitList").isNotEmpty() && calls("app/wms/good/getGoodsCategoryAllLevelList").isNotEmpty() }
        settle(form)
        type(form, R.id.tv_goods_name, "门锁")
        type(form, R.id.tv_goods_standards, "C级")
        type(form, R.id.tv_code, "6900000000042")
        tap(form, R.id.tv_goods_type)
        // The category is picked in two levels and then confirmed with sure; the unit sheet picks
        // on a single tap.
        tap(dialogView(), "电料")
        tap(dialogView(), "灯具")
        tap(dialogView().findViewById<View>(R.id.sure))
        tap(form, R.id.tv_good_unit)
        tap(dialogView(), "个")
        assertEquals("个", form.findViewById<TextView>(R.id.tv_good_unit).text.toString())
        tap(form, R.id.send)
        // The store assigns the id, so the new goods are found by name.
        waitFor { all("good").any { it.get("name").asString == "门锁" } }
        val saved = all("good").first { it.get("name").asString == "门锁" }
        assertEquals("21", saved.get("categoryDetailId").asString)
        assertEquals("个", saved.get("unitName").asString)
        assertEquals("6900000000042", saved.get("barcode").asString)
    }

    @Test
    fun SR_10_newGoodsWithoutANameIsRefused() {
        val form = newGoods()
        // Without a name, the form shows its prompt and never calls saveGoodInfo.
        tap(form, R.id.send)
        assertTrue(shows(form, "请输入商品名称"))
        assertTrue(calls("app/wms/good/saveGoodInfo").isEmpty())
    }

    @Test
    fun SR_11_goodsDetailByItsId() {
        val d = route<GoodsDetailActivity>("/module_storage_room/GoodsDetailActivity") { withString("id", "1") }
        waitShows(d, "LED灯泡")
        assertTrue(has(texts(settle(d)), "飞利浦", "G0001", "9W", "个"))
    }

    @Test
    fun SR_30_goodsByCategoryPickerListsAllGoods() {
        val app = RuntimeEnvironment.getApplication()
        // The picker is built directly with an empty starting selection.
        val a = Robolectric.buildActivity(GoodsActivity::class.java, Intent(app, GoodsActivity::class.java).putExtra("selectedGoods", ArrayList<Goods>())).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rec_goods_container)
        waitFor { rows(rv).size == 3 }
        tap(rowOf(rv, "膨胀螺丝").findViewById<View>(R.id.add))
        assertEquals("已选择1件", a.findViewById<TextView>(R.id.tv_selected_num_two).text.toString())
        tap(a, R.id.tv_sure)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(a).resultIntent.getSerializableExtra("selectedGoods") as ArrayList<Goods>
        assertEquals("膨胀螺丝", picked.single().name)
    }

    @Test
    fun SR_32_nfcTestScreenOpens() {
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(NFCTestActivity::class.java, Intent(app, NFCTestActivity::class.java)).setup().get()
        assertTrue(shows(a, "NFC测试"))
    }

    /** The number sheet opened with "3" over a bare activity; its view. */
    private fun numberDialog(onNumber: (Int) -> Unit): View {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(NFCTestActivity::class.java, Intent(app, NFCTestActivity::class.java)).setup().get()
        // The sheet is not shown explicitly; dialogView lays out the latest dialog so its views
        // can be found and tapped.
        BottomInputNumDialog(host, "3", onNumber)
        return dialogView()
    }

    @Test
    fun SR_33_bottomNumberDialogHandsBackTheNumber() {
        var got = -1
        val d = numberDialog { got = it }
        assertEquals("3", d.findViewById<TextView>(R.id.et_input_num).text.toString())
        d.findViewById<TextView>(R.id.et_input_num).text = "12"
        tap(d.findViewById<View>(R.id.tv_input_sure))
        // The typed text reaches the callback as an Int, and the sheet closes.
        assertEquals(12, got)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun SR_33_bottomNumberDialogStaysOpenOnANumberTooLarge() {
        var got = -1
        val d = numberDialog { got = it }
        // 99999999999 is above Int's largest value, so the callback is not called and the sheet
        // stays open.
        d.findViewById<TextView>(R.id.et_input_num).text = "99999999999"
        tap(d.findViewById<View>(R.id.tv_input_sure))
        assertEquals(-1, got)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
