/*
 * Exercises the cleaning-order module from its workbench tile through the order list, detail,
 * confirm, redo, cleaner picking, check and complete steps, against the stub server's cleanOrder
 * records. openList() opens the tile and waits for its five cards. detail() builds on it by
 * tapping a card, and cleanerPicker() and pickCleaner() go on into the staff picker. Assertions
 * compare card and screen texts with the status numbers and process records the stub server
 * stored. Activity results that Robolectric does not deliver by itself are handed back with
 * receiveResult or callOnActivityResult.
 */
package com.evlevia.module_xiao_xing

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.view.activity.CheckOrderActivity
import com.evlevia.module_xiao_xing.view.activity.ConfirmOrderActivity
import com.evlevia.module_xiao_xing.view.activity.OrderDetailActivity
import com.evlevia.module_xiao_xing.view.activity.StaffSelectedActivity
import com.evlevia.module_xiao_xing.view.activity.XiaoXingActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.PartTest

/** Xiao xing cleaning orders, from the workbench tile 小新阿姨 (jobs XX-01 … XX-08). */
class XiaoXingTest : PartTest() {
    /**
     * ARouter path of the tile. openTile starts XiaoXingActivity through it.
     */
    private val tile = "/module_xiao_xing/XiaoXingActivity"

    private fun list(a: FragmentActivity): RecyclerView {
        // Settling first lets the pager attach its first page before the fragment lookup.
        settle(a)
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so position 0 reaches the first page's fragment. The !! fails if that page is not
        // attached.
        return a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container}:0")!!
            .requireView().findViewById(R.id.rc_container)
    }

    private fun openList(): Pair<XiaoXingActivity, RecyclerView> {
        val a = openTile<XiaoXingActivity>(tile)
        val rv = list(a)
        // The stub data seeds five orders, so five rows means the first load has rendered.
        waitFor { rows(rv).size == 5 }
        return a to rv
    }

    /** The detail of the card showing [text], opened by tapping the card. */
    private fun detail(text: String): OrderDetailActivity {
        val (_, rv) = openList()
        row(rv, text).performClick()
        // The detail screen is returned only after it shows the same text as the tapped card, so
        // its data has loaded.
        return next<OrderDetailActivity>().also { waitShows(it, text) }
    }

    /**
     * The title is read from the title bar of the base module, which the confirm and check screens
     * share.
     */
    private fun title(a: Activity) = a.findViewById<android.widget.TextView>(com.dz.module_base.R.id.tv_title).text.toString()

    /**
     * Reads the status stored on the server, not what the screen shows.
     */
    private fun status(id: String) = record("cleanOrder", id).get("status").asInt

    /** Picks [name] in the cleaner picker the confirm screen opens, and hands the choice back. */
    private fun pickCleaner(confirm: Activity, name: String) {
        // The last row of the staff list is the one that opens the picker.
        rows(confirm.findViewById(R.id.staff_container)).last().performClick()
        val picker = next<StaffSelectedActivity>()
        // The starting intent is kept, because receiveResult needs it to match the confirm
        // screen's request code.
        val request = lastStarted
        val staff = picker.findViewById<RecyclerView>(R.id.staff_container)
        // The staff list loads asynchronously, so the name must appear before it is tapped.
        waitFor { rows(staff).any { r -> texts(r).contains(name) } }
        row(staff, name).performClick()
        picker.findViewById<View>(R.id.tv_sure).performClick()
        // The picker's result is passed back by hand, and the confirm screen then lists the chosen
        // cleaner.
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    /** Adds a photo as the drawing screen hands one back, then submits. */
    private fun submitWithPhoto(check: CheckOrderActivity) {
        // Calls onActivityResult directly with request code 5 and a key_image_path extra, which is
        // how the drawing screen's reply arrives, so no drawing screen is started.
        shadowOf(check).callOnActivityResult(5, Activity.RESULT_OK, Intent().putExtra("key_image_path", photo()))
        type(check, R.id.et_extra, "已处理")
        check.findViewById<View>(R.id.bt_sure).performClick()
        // The check screen finishes only after the photo upload and the submit have both
        // succeeded.
        waitFor { check.isFinishing }
    }

    @Test
    fun XX_01_tileListsOrdersWithTabsButtonsSearchAndCall() {
        val (a, rv) = openList()
        val tabs = a.findViewById<TabLayout>(R.id.tab_title)
        // The six status tabs must appear in this order.
        assertEquals(listOf("全部", "待支付", "待确认", "待检查", "待完成", "待评价"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // A card waiting for confirmation shows its cleaner, the appointment time and the return
        // and confirm buttons.
        assertTrue(texts(row(rv, "深度保洁4小时")).containsAll(listOf("待确认", "韩梅", "退回", "确认", "预约时间：2024-03-13 14:00~18:00")))
        assertTrue(texts(row(rv, "玻璃清洁")).contains("完成"))
        // The same card must not offer the later check or complete actions.
        assertTrue(texts(row(rv, "深度保洁4小时")).none { it == "检查" || it == "完成" })
        // Searching by a cleaner's name narrows the list to that cleaner's two orders.
        type(a, R.id.et_search_bar, "韩梅")
        a.findViewById<View>(R.id.tv_search).performClick()
        waitFor { rows(rv).size == 2 }
        row(rv, "深度保洁4小时").findViewById<View>(R.id.iv_call_phone).performClick()
        // Calling first asks for confirmation in a dialog, and only its sure button starts the
        // dial intent.
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        val call = shadowOf(a).nextStartedActivity
        // ACTION_DIAL only fills in the number, so no call permission is needed.
        assertEquals(Intent.ACTION_DIAL to "tel:13900000002", call.action to call.dataString)
    }

    @Test
    fun XX_01_listShowsNoButtonsWithoutPowers() {
        // With usePowers() given nothing before the list opens, every card's button bar must be
        // GONE.
        usePowers()
        val (_, rv) = openList()
        assertTrue(rows(rv).all { r -> r.findViewById<View>(R.id.ll_button).visibility == View.GONE })
    }

    @Test
    fun XX_02_returnAnOrderFromTheList() {
        val (_, rv) = openList()
        click(row(rv, "深度保洁4小时"), "退回")
        // The return dialog asks for a reason, and the reason is answered here.
        answerDialog("时间冲突")
        // A returned order is stored with status 9.
        waitFor { status("9002") == 9 }
        // The reason becomes the info of the newest process record.
        assertEquals("时间冲突", record("cleanOrder", "9002").getAsJsonArray("records").last().asJsonObject.get("info").asString)
        waitFor { texts(row(rv, "深度保洁4小时")).contains("已退单") }
    }

    @Test
    fun XX_02_returnOfAnOrderNoLongerWaitingIsRefused() {
        val (_, rv) = openList()
        // The stored status is changed after the list has loaded, so the card still offers 退回
        // while the server now refuses it.
        StubServer.store().coll("cleanOrder")["9002"]!!.addProperty("status", 3)
        click(row(rv, "深度保洁4小时"), "退回")
        answerDialog("时间冲突")
        // The quitOrder request is still sent, and the refusal comes from the server.
        waitFor { calls("app/wos/cleanOrder/quitOrder").isNotEmpty() }
        // Settling lets the refusal reply be handled before the status is checked.
        settle(rv.context as Activity)
        // The refused return leaves status 3 untouched.
        assertEquals(3, status("9002"))
    }

    @Test
    fun XX_03_detailFromTheListAndFromAMessage() {
        val d = detail("深度保洁4小时")
        assertTrue(texts(settle(d)).containsAll(listOf("9002", "待确认", "业主小程序", "2024-03-13 14:00~18:00", "阳光花园>1栋201室",
            "厨房重点清洁", "160.0元", "P9002", "已支付", "160 元", "确认", "退回")))
        // An order waiting for confirmation has exactly one process step.
        assertEquals(1, rows(d.findViewById(R.id.rc_order_process_container)).size)
        // An unread push record pointing at order 9003 is set up for the message-route case.
        StubServer.store().insert("pushRecord", JsonParser.parseString("""{"id": "31", "msgType": "cleanOrder", "msgId": "9003", "isRead": "0"}""").asJsonObject)
        // This route carries the order id and the push record id instead of a card tap.
        val m = route<OrderDetailActivity>("/module_xiao_xing/OrderDetailActivity") { withString("id", "9003").withString("pushRecordId", "31") }
        waitShows(m, "海景大厦>A座1001室")
        assertTrue(shows(m, "检查"))
        // Opening the detail from a message must mark that push record read.
        waitFor { record("pushRecord", "31").get("isRead").asString == "1" }
    }

    @Test
    fun XX_03_reloadedDetailListsItsCleanerOnce() {
        val d = detail("海景大厦>A座1001室")
        // Checking from the detail screen returns to it, and the detail reloads.
        click(settle(d), "检查")
        submitWithPhoto(next())
        waitShows(d, "待完成")
        // After the reload, the handler list holds exactly one cleaner row, so reloading does not
        // append the same cleaner again.
        assertEquals(listOf("张伟（13800000000)"), rows(d.findViewById(R.id.rc_handler_people_container)).map { texts(it)[0] })
    }

    @Test
    fun XX_04_confirmAnOrderWithACleaner() {
        val d = detail("深度保洁4小时")
        click(settle(d), "确认")
        val c = next<ConfirmOrderActivity>()
        // The confirm screen is started with type 1, which is the confirm mode used from the
        // detail screen.
        assertEquals(ConfirmOrderActivity::class.java.name to 1, lastStarted.component!!.className to lastStarted.getIntExtra("type", 0))
        c.findViewById<View>(R.id.bt_sure).performClick()
        // Confirming without a cleaner is refused on screen, and nothing is sent to the confirm
        // endpoint.
        waitShows(c, "请添加工作人员")
        assertTrue(calls("app/wos/cleanOrder/confirm").isEmpty())
        pickCleaner(c, "李强")
        type(c, R.id.et_extra, "两人上门")
        c.findViewById<View>(R.id.bt_sure).performClick()
        waitFor { c.isFinishing }
        // Confirming moves the order to status 3 and stores the chosen cleaner's name as
        // handlerNames.
        assertEquals(3 to "李强", status("9002") to record("cleanOrder", "9002").get("handlerNames").asString)
        waitShows(d, "待检查")
    }

    @Test
    fun XX_05_redoAnOrderAfterABadRating() {
        // The card showing 已评价 is the rated order 9005, the only one offering 重做.
        val d = detail("已评价")
        click(settle(d), "重做")
        val c = next<ConfirmOrderActivity>()
        // The redo flow reuses the confirm screen under a different title.
        assertEquals("重做订单", title(c))
        pickCleaner(c, "王芳")
        c.findViewById<View>(R.id.bt_sure).performClick()
        waitFor { c.isFinishing }
        // A redo also ends in status 3, with the newly chosen cleaner stored.
        assertEquals(3 to "王芳", status("9005") to record("cleanOrder", "9005").get("handlerNames").asString)
    }

    /** 确认 on the 深度保洁4小时 order's detail, then the cleaner row: the picker, once it lists the three cleaners. */
    private fun cleanerPicker(): StaffSelectedActivity {
        val d = detail("深度保洁4小时")
        click(settle(d), "确认")
        val c = next<ConfirmOrderActivity>()
        rows(c.findViewById(R.id.staff_container)).last().performClick()
        val picker = next<StaffSelectedActivity>()
        // The picker is returned only once all three stub staff rows have loaded.
        waitFor { rows(picker.findViewById(R.id.staff_container)).size == 3 }
        return picker
    }

    @Test
    fun XX_06_cleanerPickerListsStaffAndCapsTheChoiceAtTwo() {
        val picker = cleanerPicker()
        val staff = picker.findViewById<RecyclerView>(R.id.staff_container)
        // The picker asks the server for staff holding the cleaningOperate permission.
        assertEquals("cleaningOperate", calls("app/ums/user/getProjectAuthorityUserInfo").last().asJsonObject.get("menuPerms").asString)
        // Three taps with a cap of two leave the third tap ignored, so both counters read 2.
        listOf("张伟", "李强", "王芳").forEach { row(staff, it).performClick() }
        assertTrue(shows(picker, "已选择：2人"))
        assertTrue(shows(picker, "确定（2/2）"))
    }

    @Test
    fun XX_06_unpickingInTheSelectedSheetChangesTheChoice() {
        val picker = cleanerPicker()
        val staff = picker.findViewById<RecyclerView>(R.id.staff_container)
        listOf("张伟", "李强").forEach { row(staff, it).performClick() }
        // Opens the sheet that lists the current choice as a dialog.
        picker.findViewById<View>(R.id.tv_have_selected).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Tapping a chosen cleaner in the sheet removes them from the picker's choice.
        row(sheet.findViewById(R.id.staff_container), "张伟").performClick()
        assertTrue(shows(picker, "已选择：1人"))
        picker.findViewById<View>(R.id.tv_sure).performClick()
        // The result carries the choice as a serializable list of Staff under selectedStaff.
        val picked = shadowOf(picker).resultIntent.getSerializableExtra("selectedStaff") as List<*>
        assertEquals(listOf("李强"), picked.map { (it as Staff).name })
    }

    @Test
    fun XX_07_checkAnOrderWithAPhoto() {
        val (_, rv) = openList()
        click(row(rv, "海景大厦>A座1001室"), "检查")
        val check = next<CheckOrderActivity>()
        assertEquals("检查", title(check))
        // Submitting without a photo is refused with a message, and the screen stays open.
        check.findViewById<View>(R.id.bt_sure).performClick()
        waitShows(check, "请添加完成图片")
        submitWithPhoto(check)
        // A checked order is stored with status 4, and its newest record holds the note and the
        // uploaded image URL.
        assertEquals(4, status("9003"))
        val step = record("cleanOrder", "9003").getAsJsonArray("records").last().asJsonObject
        assertEquals("已处理", step.get("info").asString)
        assertTrue(step.get("imgUrl").asString.isNotEmpty())
        // One photo means exactly one upload call.
        assertEquals(1, calls("file/file/uploadMultiType").size)
    }

    @Test
    fun XX_08_completeAnOrderWithAPhoto() {
        val d = detail("玻璃清洁")
        click(settle(d), "完成")
        val check = next<CheckOrderActivity>()
        assertEquals("完成", title(check))
        submitWithPhoto(check)
        // Completing moves the order to status 5, and the detail then shows it waiting for a
        // rating.
        assertEquals(5, status("9004"))
        waitShows(d, "待评价")
    }
}
