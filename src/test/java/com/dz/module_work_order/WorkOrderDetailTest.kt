/*
 * Drives the work-order detail screen end to end against the stub server. Each test opens an order
 * by id through the router, taps title-bar or bottom buttons and answers the dialogs they raise.
 * It then checks both the stored record and what the screen shows. The helpers run in a fixed
 * order: open waits until the order code is on screen, press finds a button in the view model's
 * list and scrolls the bottom bar to it, and transfer fills the dialog that a press has just
 * shown. The @Before step stores four repair type ids, and the grab button depends on them.
 */
package com.dz.module_work_order

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.view.activity.ReportRepairActivity
import com.dz.module_work_order.view.activity.StaffSelectedActivity
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The order detail and its buttons (jobs WO-16 … WO-29). */
class WorkOrderDetailTest : testsupport.PartTest() {

    /** The home screen stores the user's repair types after login. */
    @org.junit.Before
    fun repairTypes() = com.dz.module_base.manager.PreferenceManager.setRepairTypeIds("1,2,3,4")

    /** Opens an order's detail as a push or a message does. */
    private fun open(id: String): WorkOrderDetailActivity {
        // The id goes in the workOrderId string extra, the same key that a list card's click puts
        // on its intent.
        val d = route<WorkOrderDetailActivity>("/module_work_order/WorkOrderDetailActivity") { withString("workOrderId", id) }
        // Waiting for the code field to show the id means the checks that follow read a loaded
        // order, not an empty screen.
        waitFor { d.findViewById<TextView>(R.id.work_order_code).text.toString() == id }
        settle(d)
        return d
    }

    /**
     * Reads the stub store's current repairOrder record on every call. Tests poll it inside
     * waitFor because the app's writes arrive after its requests complete.
     */
    private fun order(id: String) = record("repairOrder", id)

    /**
     * Button names come from the view model, not the views, so a name is found even when its
     * button is scrolled out of the bar. The view model must be set, or !! throws.
     */
    private fun buttons(d: WorkOrderDetailActivity) = d.mViewModel!!.buttons.map { it.name }

    /** Taps a bottom button of the detail (scrolled into view), past the buttons' 200 ms debounce. */
    private fun press(d: WorkOrderDetailActivity, name: String) {
        Thread.sleep(250)
        val rv = d.findViewById<RecyclerView>(R.id.rc_button_container)
        // The position in the view model's list is used as the bar's adapter position. A missing
        // name gives -1, which fails the assert with the current list in the message.
        val i = buttons(d).indexOf(name)
        assertTrue("no button $name in ${buttons(d)}", i >= 0)
        // Scrolling and settling first makes the target a laid-out child, since a RecyclerView
        // only builds views near visible positions.
        rv.scrollToPosition(i)
        settle(d)
        click(rv, name)
    }

    /** Fills the reason of the transfer dialog and, when asked, picks [staff] in the staff picker. */
    private fun transfer(d: WorkOrderDetailActivity, reason: String, staff: String? = null): Intent? {
        // Call this right after the press that opened the dialog, because it takes whichever
        // dialog was shown last.
        val dialog = ShadowDialog.getLatestDialog()
        var picker: Intent? = null
        if (staff != null) {
            dialog.findViewById<View>(R.id.deal_people).performClick()
            // deal_people starts the staff picker, and lastStarted keeps that intent for the
            // caller. Its type extra is 2 for dispatch, 3 for reassign, 4 for forward and 5 for
            // handle in the tests below.
            val p = next<StaffSelectedActivity>()
            picker = lastStarted
            val rv = p.findViewById<RecyclerView>(R.id.staff_container)
            waitFor { rows(rv).any { r -> texts(r).contains(staff) } }
            row(rv, staff).performClick()
            p.findViewById<View>(R.id.tv_sure).performClick()
            // Robolectric does not deliver the picker's result by itself, so the picker's result
            // intent is fed back to the detail as RESULT_OK.
            shadowOf(d).receiveResult(picker, Activity.RESULT_OK, shadowOf(p).resultIntent)
        }
        // The reason is set after the picker returns, so the confirm sees both an engineer and a
        // reason. Without a staff name only the reason is filled and null is returned, as for a
        // rejection.
        dialog.findViewById<EditText>(R.id.et_reason).setText(reason)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        return picker
    }

    @Test
    fun WO_16_detailShowsTheOrderTimelineAndCountdown() {
        // Removing audioUrl from the stored order is why group_audio is expected to be GONE below.
        StubServer.store().coll("repairOrder")["5002"]!!.remove("audioUrl")
        val d = open("5002")
        val shown = texts(settle(d))
        assertTrue(shown.containsAll(listOf("客厅灯具不亮", "5002", "灯具更换", "1单元1层101室", "客厅灯具不亮，请尽快处理")))
        assertTrue(shown.any { it.startsWith("赵先生") } && shown.any { it.startsWith("张伟") })
        waitFor { d.findViewById<RecyclerView>(R.id.rc_work_order_process_container).adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ll_remainder_timer).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.group_audio).visibility)
        // Opening the detail is expected to mark the stored order read, so readStatus becomes 1.
        assertEquals(1, order("5002").get("readStatus").asInt)
        d.findViewById<View>(R.id.iv_copy).performClick()
        assertEquals("5002", (d.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        d.findViewById<View>(R.id.connect_customer).performClick()
        // The call button asks for confirmation first. Only after the answer does the dial intent
        // start, with the customer's number as a tel: URI.
        answerDialog(null)
        val call = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:13900000001", call.data.toString())
    }

    @Test
    fun WO_16_finishedOrderKeepsTheCountdownHidden() {
        // The countdown must stay hidden for 5011 both when the screen opens and after a tick
        // could have fired.
        val d = open("5011")
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_remainder_timer).visibility)
        Thread.sleep(1500)   // the countdown ticks once a second
        settle(d)
        assertEquals(View.GONE, d.findViewById<View>(R.id.ll_remainder_timer).visibility)
    }

    @Test
    fun WO_17_submitterEditsTheOrder() {
        // Two copies of 5001 with levels 3 and 2 let the loop check that an edit keeps every
        // level, not only level 1.
        StubServer.store().insert("repairOrder", order("5001").apply { addProperty("id", "5020"); addProperty("level", 3); addProperty("levelName", "普通") })
        StubServer.store().insert("repairOrder", order("5001").apply { addProperty("id", "5021"); addProperty("level", 2); addProperty("levelName", "紧急") })
        // an edit that changes only the client's name keeps the order's importance
        for ((id, level, label) in listOf(Triple("5001", 1, "重要"), Triple("5020", 3, "普通"), Triple("5021", 2, "紧急"))) {
            val d = open(id)
            click(settle(d), "编辑")
            val edit = next<ReportRepairActivity>()
            val toEdit = lastStarted
            // The editor is started with type 1 and prefilled with the order's description.
            // Issuing from a report uses type 2 instead.
            assertEquals(1, toEdit.getIntExtra("type", 0))
            assertEquals("厨房水管漏水，请尽快处理", edit.findViewById<EditText>(R.id.et_problem_detail).text.toString())
            type(edit, R.id.et_customer_name, "赵女士")
            edit.findViewById<View>(R.id.bt_send).performClick()
            waitFor { order(id).get("clientName").asString == "赵女士" }
            assertEquals(level, order(id).get("level").asInt)
            waitFor { edit.isFinishing }
            // The detail refreshes from the editor's result, so that result is handed back by hand
            // before the new name and the unchanged importance label are checked.
            shadowOf(d).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).resultIntent)
            waitShows(d, "赵女士")
            assertEquals(label, d.findViewById<TextView>(R.id.importance).text.toString())
        }
    }

    @Test
    fun WO_18_cancelTheOrderWithAReason() {
        val d = open("5001")
        click(settle(d), "撤单")
        answerDialog("重复报修")
        // The detail finishes itself once the cancel succeeds. The record then holds status 9,
        // with the reason stored as message.
        waitFor { d.isFinishing }
        assertEquals(9, order("5001").get("status").asInt)
        assertEquals("重复报修", order("5001").get("message").asString)
    }

    @Test
    fun WO_19_shareOffersThreePlatforms() {
        val d = open("5003")
        // Exactly one 分享 entry must sit in the title bar before it is tapped.
        assertEquals(1, texts(d.findViewById(R.id.title_bar_right)).count { it == "分享" })
        click(settle(d), "分享")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.qq).performClick()
        // Picking a platform closes the share dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun WO_20_forwardAReportToAManager() {
        val d = open("5008")
        // Report 5008 offers exactly these three buttons, in this order.
        assertEquals(listOf("转发", "处理", "下工单"), buttons(d))
        press(d, "转发")
        val picker = transfer(d, "请主管处理", "李强")!!
        assertEquals(4, picker.getIntExtra("type", 0))
        // After the forward to 李强, the order has status 15 and handler 1002, and the bar shrinks
        // to 完成 and 转发.
        waitFor { order("5008").get("status").asInt == 15 }
        assertEquals("1002", order("5008").get("handlerId").asString)
        waitFor { buttons(d) == listOf("完成", "转发") }
    }

    @Test
    fun WO_21_markAReportHandled() {
        val d = open("5008")
        press(d, "处理")
        assertEquals(5, transfer(d, "已清理", "张伟")!!.getIntExtra("type", 0))
        waitFor { order("5008").get("status").asInt == 7 }
        assertEquals("已清理", order("5008").get("message").asString)
    }

    @Test
    fun WO_22_issueAWorkOrderFromAReport() {
        val d = open("5008")
        press(d, "下工单")
        val issue = next<ReportRepairActivity>()
        val toIssue = lastStarted
        assertEquals(2, toIssue.getIntExtra("type", 0))
        // Sending waits until the form has been prefilled from the report.
        waitFor { issue.findViewById<EditText>(R.id.et_problem_detail).text.isNotEmpty() }
        issue.findViewById<View>(R.id.bt_send).performClick()
        waitFor { order("5008").get("status").asInt == 1 }
        assertTrue(calls("app/wos/repairOrder/confirm").isNotEmpty())
        waitFor { issue.isFinishing }
        // The editor's own result code is passed on here, not a fixed RESULT_OK, so the detail
        // reacts to whatever ReportRepairActivity set.
        shadowOf(d).receiveResult(toIssue, shadowOf(issue).resultCode, shadowOf(issue).resultIntent)
        waitFor { "下工单" !in buttons(d) }
        assertEquals("待派遣", d.findViewById<TextView>(R.id.tv_work_order_status).text.toString())
    }

    @Test
    fun WO_23_grabFromThePoolAndAcceptMyOrder() {
        // 5001 is a pool order that offers both grab and dispatch. 5002 is then accepted. Grabbing
        // and accepting both move the record to status 3.
        val pool = open("5001")
        assertTrue(buttons(pool).containsAll(listOf("抢单", "派单")))
        press(pool, "抢单")
        answerDialog(null)
        waitFor { order("5001").get("status").asInt == 3 }
        waitFor { pool.findViewById<TextView>(R.id.handler_person).text.toString() == "张伟（13800000000)" }
        val mine = open("5002")
        press(mine, "接单")
        answerDialog(null)
        waitFor { order("5002").get("status").asInt == 3 }
        waitFor { "预约" in buttons(mine) }
        // After acceptance the title bar holds exactly these three items, in this order.
        assertEquals(listOf("撤单", "编辑", "分享"), texts(mine.findViewById(R.id.title_bar_right)))
    }

    @Test
    fun WO_23_noGrabOutsideMyRepairTypes() {
        // With only repair type 4 stored, 5001 offers no grab, so the button depends on the stored
        // types as well as on the order.
        com.dz.module_base.manager.PreferenceManager.setRepairTypeIds("4")
        assertFalse("抢单" in buttons(open("5001")))
    }

    @Test
    fun WO_24_dispatchAnOrder() {
        val d = open("5001")
        press(d, "派单")
        assertEquals(2, transfer(d, "请尽快上门", "李强")!!.getIntExtra("type", 0))
        waitFor { order("5001").get("status").asInt == 2 }
        assertEquals("1002", order("5001").get("handlerId").asString)
        waitFor { d.findViewById<TextView>(R.id.handler_person).text.toString() == "李强（13800000001)" }
    }

    @Test
    fun WO_24_dispatchNeedsAnEngineerAndAReason() {
        val d = open("5001")
        press(d, "派单")
        val dialog = ShadowDialog.getLatestDialog()
        // Confirming with nothing picked stops at the engineer check. A reason of only blanks,
        // with an engineer chosen, stops at the reason check. Neither reaches the dispatch
        // endpoint.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请选择工程师", ShadowToast.getTextOfLatestToast())
        transfer(d, "  ", "李强")
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/wos/repairOrder/dispatch").isEmpty())
    }

    @Test
    fun WO_25_rejectAndReturnAnOrder() {
        val d = open("5002")
        press(d, "拒单")
        // A rejection needs no staff, so transfer is called without one.
        transfer(d, "不是我的片区")
        waitFor { order("5002").get("status").asInt == 1 }
        assertEquals("不是我的片区", order("5002").get("message").asString)
        val back = open("5005")
        press(back, "退单")
        val app = RuntimeEnvironment.getApplication()
        // The camera permission is granted up front so that take_pic can start the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val dialog = ShadowDialog.getLatestDialog()
        rows(dialog.findViewById(R.id.input_image_container))[0].performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.take_pic).performClick()
        val camera = shadowOf(app).nextStartedActivity
        // The camera's result leads to a second started activity. That activity's result carries
        // the image path under key_image_path, and only then does the image list grow to two rows.
        shadowOf(back).receiveResult(camera, Activity.RESULT_OK, null)
        val graffiti = shadowOf(app).nextStartedActivity
        shadowOf(back).receiveResult(graffiti, Activity.RESULT_OK, Intent().putExtra("key_image_path", photo()))
        assertEquals(2, rows(dialog.findViewById(R.id.input_image_container)).size)
        dialog.findViewById<EditText>(R.id.et_reason).setText("缺少配件")
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        waitFor { order("5005").get("status").asInt == 1 }
        assertTrue(order("5005").get("imgUrl").asString.isNotEmpty())
    }

    @Test
    fun WO_26_reassignAnOrder() {
        val d = open("5002")
        press(d, "改派遣")
        assertEquals(3, transfer(d, "换人处理", "李强")!!.getIntExtra("type", 0))
        waitFor { order("5002").get("handlerId").asString == "1002" }
        // Reassigning changes the handler but leaves the status at 2.
        assertEquals(2, order("5002").get("status").asInt)
    }

    @Test
    fun WO_27_arriveOnSite() {
        // 5003 already offers 上门. 5004 is the one pressed, after which its status is 5 and 完成
        // appears.
        assertTrue("上门" in buttons(open("5003")))
        val d = open("5004")
        press(d, "上门")
        answerDialog(null)
        waitFor { order("5004").get("status").asInt == 5 }
        waitFor { "完成" in buttons(d) }
    }

    @Test
    fun WO_28_bookAVisit() {
        val d = open("5003")
        press(d, "预约")
        // Two confirms are needed: first the library dialog's sure, then the module dialog's sure.
        // The two ids come from different R classes.
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        waitFor { order("5003").get("status").asInt == 4 }
        val start = order("5003").get("appointStartTime").asString
        // The stored start is a four-digit year and two-digit month, day and hour, with minutes
        // and seconds both 00.
        assertTrue(start, start.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:00:00")))
        waitFor { "重新预约" in buttons(d) && "上门" in buttons(d) }
    }

    @Test
    fun WO_29_suspendAndResume() {
        val d = open("5005")
        press(d, "挂起")
        answerDialog("等待业主回家")
        waitFor { order("5005").get("status").asInt == 6 }
        // While the order has status 6 the only button is 恢复, and resuming brings the status back
        // to 5.
        waitFor { buttons(d) == listOf("恢复") }
        press(d, "恢复")
        answerDialog(null)
        waitFor { order("5005").get("status").asInt == 5 }
    }
}
