/*
 * Drives the work-order pickers and forms through Robolectric and checks what they hand back and
 * what reaches the stub server. Each test opens a screen with `route`, `start`, or `press` on an
 * order detail, then taps rows and buttons and waits with `waitFor`. Robolectric does not deliver
 * results between activities, so when one screen picks something for another, the picker's result
 * code and intent are passed back to the opener by hand. Saved orders are read from
 * `StubServer.store()`, and sent requests are read with `calls`. The helpers at the end share one
 * routine: wait until a row shows, tap it, then idle the main looper.
 */
package com.dz.module_work_order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.MotionEvent
import com.bridarex.lib_audio.utils.Mp3Encoder
import com.dz.module_base.widget.SiriWaveView
import com.dz.module_work_order.view.dialog.VoiceIdentifyDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.bean.FixType
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.bean.Service
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.activity.ActionHandleActivity
import com.dz.module_work_order.view.activity.DoorToDoorServiceActivity
import com.dz.module_work_order.view.activity.FinishWorkOrderActivity
import com.dz.module_work_order.view.activity.FixContentActivity
import com.dz.module_work_order.view.activity.FixTypeListActivity
import com.dz.module_work_order.view.activity.FloorAndRoomSearchingActivity
import com.dz.module_work_order.view.activity.LocationSelectedActivity
import com.dz.module_work_order.view.activity.ProblemRectificationActivity
import com.dz.module_work_order.view.activity.RepairObjectActivity
import com.dz.module_work_order.view.activity.ReportRepairActivity
import com.dz.module_work_order.view.activity.XReportRepairActivity
import com.dz.module_database.equipment.Space
import com.dz.module_work_order.view.activity.ServiceSelectedActivity
import com.dz.module_work_order.view.activity.StaffSelectedActivity
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import testsupport.PartTest
import java.time.Duration

/** The work-order pickers and forms outside the detail's buttons (jobs WO-48 … WO-58). */
class WorkOrderOtherTest : PartTest() {
    /**
     * Read on each access, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Walks the two-level fix-type picker: the top list has two types, and 水电维修 opens a second
     * list where several leaf types can be ticked together.
     */
    @Test
    fun WO_48_pickServiceTypesDownTheTree() {
        // Order 5005's detail shows a 完成 button, and `press` returns the finish screen it opens.
        val f = finishScreen("5005")
        f.findViewById<View>(R.id.tv_add_fix_type).performClick()
        val top = next<FixTypeListActivity>()
        val topList = top.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(topList, "土建维修")
        // Waiting for one known row first means the count is taken only after the list has loaded.
        assertEquals(2, rows(topList).size)
        row(topList, "水电维修").performClick()
        val sub = next<FixTypeListActivity>()
        val subList = sub.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(subList, "灯具更换").performClick()
        row(subList, "水管漏水").performClick()
        // `settle` runs the pending work on the sub-list screen so the tick state is applied
        // before 确定 reads it.
        click(settle(sub), "确定")
        // The sub-list's result is handed to the top list by hand with request code 1, and the top
        // list then finishes and passes the picked types on.
        shadowOf(top).callOnActivityResult(1, shadowOf(sub).resultCode, shadowOf(sub).resultIntent)
        assertTrue(top.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(top).resultIntent.getSerializableExtra("selectedFixTypeList") as ArrayList<FixType>
        assertEquals(listOf("灯具更换", "水管漏水"), picked.map { it.name })
        // The chain is then closed on the finish screen with request code 2, which is the code it
        // handles for the picked fix types.
        shadowOf(f).callOnActivityResult(2, shadowOf(top).resultCode, shadowOf(top).resultIntent)
        // The finish screen's tv_time shows "3" once the two picked types are applied.
        assertEquals("3", f.findViewById<TextView>(R.id.tv_time).text.toString())
        assertTrue(shows(f, "灯具更换"))
    }

    @Test
    fun WO_49_finishCopyScreenAsksForAServiceFirst() {
        // Status "5" together with the order and project ids is enough for the copy screen to show
        // 维修内容 without going through a detail.
        val c = start(FixContentActivity::class.java, Intent().putExtra("workOrderId", "5005").putExtra("projectId", "1").putExtra("status", "5"))
        assertTrue(shows(c, "维修内容"))
        c.findViewById<View>(R.id.tv_finish).performClick()
        waitShows(c, "请添加服务信息")
        // The refusal happens before any request: no repairSuccess call is recorded.
        assertTrue(calls("app/wos/repairOrder/repairSuccess").isEmpty())
    }

    @Test
    fun WO_50_pickPaidServicesWithTheirPrice() {
        // Order 7003 is opened with `orderModuleType` 7, the module whose detail offers 上门核查.
        val s = doorToDoor("7003")
        s.findViewById<View>(R.id.add_service).performClick()
        val p = next<ServiceSelectedActivity>()
        val list = p.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(list, "疏通下水道")
        // The stub catalogue holds three services, and 疏通下水道 is only used to know that the list
        // has loaded.
        assertEquals(3, rows(list).size)
        row(list, "更换灯泡").findViewById<View>(R.id.add).performClick()
        // Each tap on add raises the quantity of that service by one, and the footer shows the
        // running total: one 更换灯泡 gives 20.0元 and two give 40.0元.
        waitShows(p, "服务费：20.0元")
        row(list, "更换灯泡").findViewById<View>(R.id.add).performClick()
        waitShows(p, "服务费：40.0元")
        p.findViewById<View>(R.id.tv_sure).performClick()
        val out = shadowOf(p).resultIntent
        @Suppress("UNCHECKED_CAST")
        val picked = out.getSerializableExtra("selectedService") as ArrayList<Service>
        assertEquals("更换灯泡", picked.single().name)
        // Two taps on the same service give one entry with quantity 2, not two entries, and the
        // total extra equals 2 × 20.
        assertEquals(2f, picked.single().quantity)
        assertEquals(40f, out.getFloatExtra("totalServicePrice", 0f))
    }

    @Test
    fun WO_51_reportARepair() {
        // Fills the whole report form, with the address picked from the building list, the room
        // from the building tree, the type from a popup and the urgency from a row list, and then
        // follows the saved order into its detail.
        val r = route<ReportRepairActivity>("/module_work_order/ReportRepairActivity")
        type(r, R.id.et_customer_name, "孙女士")
        type(r, R.id.et_phone, "13900000009")
        type(r, R.id.et_problem_detail, "卧室插座没电")
        r.findViewById<View>(R.id.address).performClick()
        val l = next<LocationSelectedActivity>()
        // The intent that opened the location picker is kept so `receiveResult` can match the
        // result back to that request.
        val toLocation = lastStarted
        waitRow(l.findViewById(R.id.rc_container), "1栋").performClick()
        shadowOf(r).receiveResult(toLocation, shadowOf(l).resultCode, shadowOf(l).resultIntent)
        r.findViewById<View>(R.id.location).performClick()
        pickRoom(r, "101室")
        r.findViewById<View>(R.id.fix_type).performClick()
        // The fix-type popup loads its list asynchronously, so the test waits until the adapter of
        // the latest popup has rows before it looks for 水电维修.
        waitFor { (shadowOf(app).latestPopupWindow?.contentView?.findViewById<RecyclerView>(R.id.rc_container)?.adapter?.itemCount ?: 0) > 0 }
        waitRow(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rc_container), "水电维修").performClick()
        waitRow(r.findViewById(R.id.rc_importance_container), "普通").performClick()
        r.findViewById<View>(R.id.bt_send).performClick()
        waitFor { r.isFinishing }
        // `last()` picks the order this test just sent, because the store already holds earlier
        // orders.
        val saved = stubserver.StubServer.store().all("repairOrder").last()
        assertEquals("孙女士", saved.get("clientName").asString)
        assertEquals("卧室插座没电", saved.get("info").asString)
        // The ids follow the stub building tree: 1栋 is 101, its floor 1层 is 10111 and the room
        // 101室 is 101101. 水电维修 has type id 1.
        assertEquals(listOf("101", "10111", "101101", "1"), listOf("buildId", "buildFloorId", "buildSpaceId", "repairTypeId").map { saved.get(it).asString })
        assertEquals(1, saved.get("status").asInt)
        val d = detail(saved.get("id").asString, 0)
        fun shown(id: Int) = d.findViewById<TextView>(id).text.toString()
        // The sender line is filled only after the detail has loaded, so the test waits for it
        // before it reads the project and urgency fields.
        waitFor { shown(R.id.send_person) == "张伟（13800000000)" }
        assertEquals(listOf("阳光花园", "普通"), listOf(shown(R.id.tv_project_name), shown(R.id.importance)))
    }

    @Test
    fun WO_51_reportNeedsAClientName() {
        val r = route<ReportRepairActivity>("/module_work_order/ReportRepairActivity")
        // A name of only a space counts as empty: the form refuses it with a toast and sends no
        // orders call.
        type(r, R.id.et_customer_name, " ")
        r.findViewById<View>(R.id.bt_send).performClick()
        waitShows(r, "请输入客户名称")
        assertTrue(calls("app/wos/repairOrder/orders").isEmpty())
    }

    @Test
    fun WO_51_threeVoiceNotesInARowEachHoldTheirOwnWholeTake() {
        val r = route<ReportRepairActivity>("/module_work_order/ReportRepairActivity")
        // Three takes in a row, of 22, 24 and 26 chunks, check that each new recording keeps its
        // own full length rather than a length cut short or carried over from the one before.
        for (chunks in listOf(22, 24, 26)) {
            r.findViewById<View>(R.id.ib_voice_identify).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            // the wave animates every frame; with no display clock here idling would never end
            sheet.findViewById<SiriWaveView>(R.id.siri_wave_view).stopAnim()
            val hold = sheet.findViewById<View>(R.id.bt_record_voice)
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            // The speech service stand-in hears nothing, so its callbacks are given here: speech
            // begins, then 100 ms of 16 kHz audio every 100 ms, then the take ends on release.
            val voice = (shadowOf(sheet.findViewById<View>(R.id.bt_give_up)).onClickListener as VoiceIdentifyDialog).VoiceListener()
            voice.onBeginOfSpeech()
            repeat(chunks) { c ->
                val pcm = ByteBuffer.allocate(3200).order(ByteOrder.LITTLE_ENDIAN)
                // A 440 Hz sine at amplitude 8000. The sample index runs on as c × 1600 + it, so
                // the wave carries on without a break from one chunk to the next.
                repeat(1600) { pcm.putShort((8000 * sin(2 * Math.PI * 440 * (c * 1600 + it) / 16000)).toInt().toShort()) }
                voice.onVolumeChanged(10, pcm.array())
                Thread.sleep(100)
            }
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            // The event call made after the release closes the take, in the same order as listed
            // above: begin, audio, release, end.
            voice.onEvent(22003, 0, 0, null)
            // Waits up to 30 s until `Mp3Encoder`'s static `mMp3Encoder` field, read by
            // reflection, is null again, and only then confirms the take and reads the file.
            waitFor(30000) { Mp3Encoder::class.java.getDeclaredField("mMp3Encoder").apply { isAccessible = true }.get(null) == null }
            sheet.findViewById<View>(R.id.bt_sure).performClick()
            assertEquals(View.VISIBLE, r.findViewById<View>(R.id.group_voice).visibility)
            // The sample count is taken from the MP3 that the view model's `voicePath` points to
            // after 确定.
            val samples = mp3Samples(File(r.mViewModel!!.voicePath!!).readBytes())
            // The file must hold at least every sample fed in and fewer than four more frames. For
            // 22 chunks that is 35200 ≤ samples < 35200 + 2304.
            assertTrue("$samples samples for ${chunks * 1600}", samples >= chunks * 1600 && samples < chunks * 1600 + 4 * 576)
        }
    }

    /** The card-by-card report form with [building] picked from the building list. */
    private fun cardReportAt(building: String): XReportRepairActivity {
        // `bt_continue` moves the form on to the card with the address button, which opens the
        // building list.
        val x = route<XReportRepairActivity>("/module_work_order/XReportRepairActivity")
        x.findViewById<View>(R.id.bt_continue).performClick()
        x.findViewById<View>(R.id.bottom_address).performClick()
        val l = next<LocationSelectedActivity>()
        val toLocation = lastStarted
        waitRow(l.findViewById(R.id.rc_container), building).performClick()
        shadowOf(x).receiveResult(toLocation, shadowOf(l).resultCode, shadowOf(l).resultIntent)
        return x
    }

    private fun pickFixType(x: XReportRepairActivity, name: String) {
        x.findViewById<View>(R.id.bottom_fix_type).performClick()
        // Waits for the popup's rows as the plain report form does, because this popup also fills
        // asynchronously.
        waitFor { (shadowOf(app).latestPopupWindow?.contentView?.findViewById<RecyclerView>(R.id.rc_container)?.adapter?.itemCount ?: 0) > 0 }
        waitRow(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rc_container), name).performClick()
    }

    @Test
    fun WO_52_reportCardByCard() {
        val x = cardReportAt("1栋")
        x.findViewById<View>(R.id.bottom_location).performClick()
        pickRoom(x, "101室")
        pickFixType(x, "土建维修")
        type(x, R.id.et_bottom_problem_detail, "墙皮脱落")
        x.findViewById<View>(R.id.sure).performClick()
        waitFor { x.isFinishing }
        val saved = stubserver.StubServer.store().all("repairOrder").last()
        // The card form has no name field, and the saved client name is 张伟 even though this test
        // typed no name.
        assertEquals("张伟", saved.get("clientName").asString)
        assertEquals("墙皮脱落", saved.get("info").asString)
        assertEquals(listOf("101", "101101", "2"), listOf("buildId", "buildSpaceId", "repairTypeId").map { saved.get(it).asString })
    }

    @Test
    fun WO_52_aLocationFixListingAnotherBuildingFirstDropsTheFixTypeChosen() {
        // A location fix that arrives after the user picked 2栋 and a type replaces the building
        // with the first nearby one, 1栋 (id 101), and clears the fix type picked for the old
        // building.
        val x = cardReportAt("2栋")
        pickFixType(x, "土建维修")
        assertEquals("土建维修", x.mViewModel!!.selectedFixType?.name)
        // the phone's location fix arrives; the buildings around it are listed with 1栋 first
        x.mViewModel!!.getBuildInfoListByLatLon(22.5431, 113.9360)
        waitFor { x.mViewModel!!.selectedLocation?.id == "101" }
        assertNull(x.mViewModel!!.selectedFixType)
    }

    @Test
    fun WO_53_pickANearbyBuilding() {
        val l = route<LocationSelectedActivity>("/module_work_order/LocationSelectedActivity") {
            withString("latitude", "22.5431")
            withString("longitude", "113.9360")
        }
        val list = l.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(list, "2栋")
        row(list, "1栋").performClick()
        val picked = shadowOf(l).resultIntent.getSerializableExtra("selectedLocation") as Location
        assertEquals("101", picked.id)
        assertEquals(Activity.RESULT_OK, shadowOf(l).resultCode)
    }

    @Test
    fun WO_53_searchByNameNeedsACity() {
        val l = route<LocationSelectedActivity>("/module_work_order/LocationSelectedActivity") { withString("origin", "release") }
        l.findViewById<View>(R.id.tv_search).performClick()
        waitShows(l, "请先选择城市")
        assertTrue(calls("app/bdp/build/getPageBuildByAreaAndName").isEmpty())
    }

    @Test
    fun WO_53_projectFilterWithNoProjectsAsksForThemOnce() {
        // Empties the project collection so both project-list requests get an empty answer.
        stubserver.StubServer.store().coll("project").clear()
        val l = route<LocationSelectedActivity>("/module_work_order/LocationSelectedActivity") {
            withString("latitude", "22.5431")
            withString("longitude", "113.9360")
        }
        waitFor { calls("app/bdp/project/getList").isNotEmpty() }
        tap(l.findViewById(R.id.is_selected_project))
        // Opening the filter asks for projects again, which gives at least two calls in all.
        waitFor { calls("app/bdp/project/getList").size >= 2 }
        // an empty project list is answered with an empty building list, not by asking again and again
        repeat(10) { Thread.sleep(100); shadowOf(android.os.Looper.getMainLooper()).idle() }
        // After about a second of sleeping and idling, a third call at most is allowed, so any
        // further requests would come from a repeating loop.
        assertTrue(calls("app/bdp/project/getList").size <= 3)
    }

    @Test
    fun WO_54_pickARoomFromTheBuildingTree() {
        val r = route<FloorAndRoomSearchingActivity>("/module_work_order/FloorAndRoomSearchingActivity") {
            withString("locationId", "101")
            withString("name", "1栋")
        }
        val tree = r.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(tree, "1单元")
        // The tree opens with only one region, 1单元, and floors and rooms appear as each node is
        // tapped open.
        assertEquals(1, rows(tree).size)
        tap(row(tree, "1单元").findViewById(R.id.ll_content))
        tap(waitRow(tree, "1层").findViewById(R.id.ll_content))
        tap(waitRow(tree, "102室").findViewById(R.id.checkBox))
        r.findViewById<View>(R.id.bt_sure).performClick()
        val room = shadowOf(r).resultIntent.getSerializableExtra("selectedRoom") as Room
        // The room carries its region, floor and space ids, and 102室 sits under region 1011 and
        // floor 10111.
        assertEquals(listOf("1011", "10111", "101102"), listOf(room.buildRegionId, room.buildFloorId, room.buildSpaceId))
        assertEquals("102室", room.buildSpaceName)
    }

    @Test
    fun WO_54_sureWithoutARoomIsRefused() {
        val r = route<FloorAndRoomSearchingActivity>("/module_work_order/FloorAndRoomSearchingActivity") { withString("locationId", "101") }
        waitRow(r.findViewById(R.id.rc_container), "1单元")
        r.findViewById<View>(R.id.bt_sure).performClick()
        waitShows(r, "请选择详细地址")
        // Without a ticked room, 确定 shows a toast and the picker stays open.
        assertTrue(!r.isFinishing)
    }

    @Test
    fun WO_55_pickStaffBySearchUpToTheMaximum() {
        val s = route<StaffSelectedActivity>("/module_work_order/StaffSelectedActivity") {
            withInt("type", 5)
            withInt("max", 2)
            withString("projectId", "1")
        }
        val list = s.findViewById<RecyclerView>(R.id.staff_container)
        // The three stub staff of project 1 for type 5 are shown in the order 李强, 王芳, 张伟.
        waitFor { rows(list).size == 3 }
        assertEquals(listOf("李强", "王芳", "张伟"), rows(list).map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        // All three rows are tapped, but with `max` 2 only the first two stay selected, and the
        // third tap is refused.
        rows(list).forEach { it.performClick() }
        // The sure label counts the selected staff against the maximum.
        assertEquals("确定（2/2）", s.findViewById<TextView>(R.id.tv_sure).text.toString())
        s.findViewById<EditText>(R.id.et_search_bar).setText("张")
        s.findViewById<View>(R.id.tv_search).performClick()
        // The search filters the rows on the screen only. The selection made before it stays, so
        // 张伟 appears but is still not picked.
        assertEquals(listOf("张伟"), rows(list).map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        s.findViewById<View>(R.id.tv_sure).performClick()
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(s).resultIntent.getSerializableExtra("selectedStaff") as ArrayList<Staff>
        assertEquals(listOf("李强", "王芳"), picked.map { it.name })
    }

    @Test
    fun WO_56_raiseARectificationOrderFromAnInspection() {
        val p = route<ProblemRectificationActivity>("/module_work_order/ProblemRectificationActivity") { withLong("taskID", 3001L) }
        type(p, R.id.et_location, "2栋大堂")
        type(p, R.id.et_desc, "地砖破损")
        // The first commit has location and description but no type, so it is refused with
        // 请选择维修类型.
        p.findViewById<View>(R.id.btn_commit).performClick()
        waitShows(p, "请选择维修类型")
        pickRectificationType(p, "土建维修")
        p.findViewById<View>(R.id.btn_commit).performClick()
        waitFor { p.isFinishing }
        val saved = stubserver.StubServer.store().all("repairOrder").last()
        // The type 土建维修 is saved both as the repair type and as the order type, both with id 2.
        assertEquals(listOf("2栋大堂", "地砖破损", "2", "2"), listOf("address", "info", "repairTypeId", "orderTypeId").map { saved.get(it).asString })
        // The screen finishes with result code 1, not `RESULT_OK`.
        assertEquals(1, shadowOf(p).resultCode)
        val d = detail(saved.get("id").asString, 0)
        waitFor { d.findViewById<TextView>(R.id.send_person).text.toString() == "张伟（13800000000)" }
    }

    @Test
    fun WO_57_pickTheRepairObjectsOfTheSpace() {
        // A space passed in with the task makes the form show the address as 1栋>101室 and lets it
        // open the repair objects of that space.
        val space = Space().apply { buildId = "101"; buildName = "1栋"; buildSpaceId = "101101"; buildSpaceName = "101室"; taskId = 3001L }
        val p = route<ProblemRectificationActivity>("/module_work_order/ProblemRectificationActivity") {
            withLong("taskID", 3001L)
            withSerializable("space", space)
        }
        assertTrue(shows(p, "1栋>101室"))
        p.findViewById<View>(R.id.rl_object).performClick()
        val o = next<RepairObjectActivity>()
        val request = lastStarted
        waitRow(o.findViewById(R.id.recycler), "1栋生活水泵").findViewById<View>(R.id.check).performClick()
        o.findViewById<View>(R.id.btn_sure).performClick()
        shadowOf(p).receiveResult(request, shadowOf(o).resultCode, shadowOf(o).resultIntent)
        // tv_object shows how many objects are picked, here 1.
        assertEquals("1", p.findViewById<TextView>(R.id.tv_object).text.toString())
        type(p, R.id.et_desc, "水泵异响")
        pickRectificationType(p, "水电维修")
        p.findViewById<View>(R.id.btn_commit).performClick()
        waitFor { p.isFinishing }
        // The picked object is sent as an extension of the order in a separate orderExt call,
        // which is made once, with one entry that names the device.
        val ext = calls("app/wos/orderExt/orders").single().asJsonObject.getAsJsonArray("orderExts").single().asJsonObject
        assertEquals("1栋生活水泵", ext.get("deviceName").asString)
    }

    @Test
    fun WO_58_emptyActionScreenOpens() {
        val a = start(ActionHandleActivity::class.java, Intent())
        // Opening the action screen with no extras must not make it close itself.
        assertTrue(!a.isFinishing)
    }

    // ---------------------------------------------------------------- helpers

    /** The samples of the whole frames of an MPEG-2 Layer III stream (576 a frame) from its start. */
    private fun mp3Samples(mp3: ByteArray): Int {
        // Walks the frames one header at a time from the start of the data. The loop stops at the
        // first byte pair that is not a frame header, or when fewer than four bytes are left.
        var at = 0
        var frames = 0
        // 0xFF, then 0xF2 after the protection bit is masked off, is the frame sync for an MPEG-2
        // Layer III frame, as the comment above names it.
        while (at + 4 <= mp3.size && mp3[at].toInt() and 0xFF == 0xFF && mp3[at + 1].toInt() and 0xFE == 0xF2) {
            val header = mp3[at + 2].toInt()
            // The top four bits of the third header byte index the MPEG-2 Layer III bitrate table,
            // which is given in kbit/s.
            val kbps = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)[(header shr 4) and 15]
            // Frame length in bytes = 72000 × kbps / sample rate + padding bit. The rate is chosen
            // by bits 3–2 of the same byte. At 32 kbit/s and 16000 Hz this gives 144 bytes, or 145
            // with padding.
            at += 72000 * kbps / intArrayOf(22050, 24000, 16000)[(header shr 2) and 3] + ((header shr 1) and 1)
            // A frame counts only if it ends within the data, so a frame cut off at the end of the
            // file adds no samples.
            if (at <= mp3.size) frames++
        }
        // Each MPEG-2 Layer III frame carries 576 samples per channel.
        return frames * 576
    }

    /**
     * `setup()` takes the activity through create, start, resume and visible, so its views are
     * ready to be read when it is returned.
     */
    private fun <T : Activity> start(type: Class<T>, extras: Intent): T =
        Robolectric.buildActivity(type, Intent(app, type).putExtras(extras)).setup().get()

    private fun waitRow(rv: RecyclerView, text: String): View {
        // Matches by substring over all the texts of a row, so a name that is part of a longer
        // label also matches. `row` then picks the same row by the same text.
        waitFor { rows(rv).any { r -> texts(r).any { it.contains(text) } } }
        return row(rv, text)
    }

    private fun tap(v: View) {
        v.performClick()
        // Idling the main looper lets the tree add the child rows that the click posted before the
        // next `waitRow`.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Picks a room in the building tree the form opens (region 1单元, floor 1层) and hands it back. */
    private fun pickRoom(form: Activity, room: String) {
        val f = next<FloorAndRoomSearchingActivity>()
        val request = lastStarted
        val tree = f.findViewById<RecyclerView>(R.id.rc_container)
        tap(waitRow(tree, "1单元").findViewById(R.id.ll_content))
        tap(waitRow(tree, "1层").findViewById(R.id.ll_content))
        tap(waitRow(tree, room).findViewById(R.id.checkBox))
        f.findViewById<View>(R.id.bt_sure).performClick()
        // The room picker's result goes back to the form under the request that opened it.
        shadowOf(form).receiveResult(request, shadowOf(f).resultCode, shadowOf(f).resultIntent)
    }

    /** Taps 维修类型 of the rectification form and picks [name] in the bottom sheet. */
    private fun pickRectificationType(p: ProblemRectificationActivity, name: String) {
        // The type sheet is built from `fixTypeList`, so it is opened only once that list has
        // loaded.
        waitFor { p.mViewModel?.fixTypeList?.value != null }
        p.findViewById<View>(R.id.tv_type).performClick()
        // The sheet's ids come from module_base, not from this module's R.
        val list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.dz.module_base.R.id.recycler_dialog)
        waitRow(list, name).findViewById<View>(com.dz.module_base.R.id.tv_content).performClick()
    }

    /** The detail of an order, as a list card opens it. */
    private fun detail(id: String, m: Int): WorkOrderDetailActivity {
        val d = route<WorkOrderDetailActivity>("/module_work_order/WorkOrderDetailActivity") {
            withString("workOrderId", id)
            withInt("orderModuleType", m)
        }
        // A detail counts as loaded once its view model has action buttons. An order with none
        // would make this wait time out.
        waitFor { d.mViewModel!!.buttons.isNotEmpty() }
        return d
    }

    /** Taps the detail's action button [name] (swiping the button row to it) and returns the screen it opens. */
    private fun <T : Activity> press(d: WorkOrderDetailActivity, name: String): T {
        val rv = d.findViewById<RecyclerView>(R.id.rc_button_container)
        // Scrolls to the position of the named button so its row gets bound and can be found among
        // the visible rows.
        rv.scrollToPosition(d.mViewModel!!.buttons.indexOfFirst { it.name == name })
        settle(d)
        // Moves the clock one second forward before the tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Each button row is a bare TextView, so it is matched by its text.
        rows(rv).first { (it as TextView).text.toString() == name }.performClick()
        return next()
    }

    /**
     * Order 5005 is opened in module 0, where the detail offers 完成.
     */
    private fun finishScreen(id: String): FinishWorkOrderActivity = press(detail(id, 0), "完成")

    /**
     * The door-to-door screen is returned only after its view model holds the loaded order.
     */
    private fun doorToDoor(id: String): DoorToDoorServiceActivity =
        press<DoorToDoorServiceActivity>(detail(id, 7), "上门核查").also { s -> waitFor { s.mViewModel?.workOrder?.value != null } }
}
