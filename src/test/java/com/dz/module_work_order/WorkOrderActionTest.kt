/*
 * Tests each action button of the work-order detail against the stub server's repairOrder and
 * payOrder records. detail opens the screen by route with an order id and module type, 0 unless
 * given, and waits until the order code and the button list are both loaded; press then finds a
 * button by name in the view model, scrolls it into the button strip and taps it. Dialog actions
 * are completed with pickStaff and confirm. Screens started for a result, such as the staff
 * picker, type tree, service picker and storage room, are answered by hand with receiveResult or
 * callOnActivityResult, because Robolectric does not deliver a finished activity's result on its
 * own. Outcomes are read from the store through order and pay, or from the endpoints recorded by
 * calls.
 */
package com.dz.module_work_order

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_work_order.view.activity.DoorToDoorServiceActivity
import com.dz.module_work_order.view.activity.FinishWorkOrderActivity
import com.dz.module_work_order.view.activity.FixTypeListActivity
import com.dz.module_work_order.view.activity.ServiceSelectedActivity
import com.dz.module_work_order.view.activity.StaffSelectedActivity
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity
import com.evlevia.module_storage_room.view.activity.StorageRoomActivity
import com.evlevia.module_storage_room.view.activity.UseGoodsActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.PartTest
import java.time.Duration

/** The action buttons of the work-order detail (jobs WO-30 … WO-47), on the orders of the seed. */
class WorkOrderActionTest : PartTest() {

    @Test
    fun WO_30_transferInternalThenExternalPickerListsPropertyAdmins() {
        val d = detail("5003")
        press(d, "转内部")
        // press idles the main looper, so the transfer dialog it opened is already the latest one.
        val dlg = ShadowDialog.getLatestDialog()
        pickStaff(d, dlg, "李强")
        confirm(dlg, "需要电工处理")
        // The chosen staff member's id becomes the order's handler and the typed reason becomes
        // its message.
        waitFor { order("5003").get("handlerId").asString == "1002" }
        assertEquals("需要电工处理", order("5003").get("message").asString)
        waitShows(d, "李强")
        // The external transfer is only opened here: choosing a handler must load the property
        // admin users, and nothing is submitted.
        val e = detail("5004")
        press(e, "转外部")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deal_people).performClick()
        next<StaffSelectedActivity>()
        waitFor { calls("app/wos/repairOrderAudit/getPropertyAdminUser").isNotEmpty() }
    }

    @Test
    fun WO_31_callCoWorkersIn() {
        val d = detail("5005")
        press(d, "协同")
        // The co-worker dialog fills its staff list after loading, so the test waits for the list
        // view before using the dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.re_people_container) != null }
        val dlg = ShadowDialog.getLatestDialog()
        row(dlg.findViewById(R.id.re_people_container), "李强").performClick()
        confirm(dlg, "需要两人搬运")
        waitFor { order("5005").has("coordinationUserIds") }
        assertEquals("1002", order("5005").getAsJsonArray("coordinationUserIds")[0].asString)
        // Co-workers are stored as a separate id list, the handler keeps its seeded id, and the
        // order is expected with type 4.
        assertEquals("1001", order("5005").get("handlerId").asString)
        assertEquals(4, order("5005").get("type").asInt)
    }

    @Test
    fun WO_32_hurryTheEngineer() {
        val d = detail("5003")
        d.findViewById<View>(R.id.ll_more).performClick()
        // 催单 sits in a popup menu opened from ll_more and is reached through the application
        // shadow's latest popup window.
        val more = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rc_container)
        row(more, "催单").performClick()
        answerDialog(null)
        waitFor { calls("app/wos/repairOrder/hurryUpOrder").isNotEmpty() }
        assertEquals("5003", calls("app/wos/repairOrder/hurryUpOrder")[0].asJsonObject.get("id").asString)
        // A second getDetails call shows that the detail reloaded the order after the success
        // toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "成功" && calls("app/wos/repairOrder/getDetails").size >= 2 }
    }

    @Test
    fun WO_33_applyForADelay() {
        // The flag is set on the stored order before the detail opens, so the detail offers the
        // delay button for this order.
        StubServer.store().coll("repairOrder")["5005"]!!.addProperty("overTimeApplyFlag", 1)
        val d = detail("5005")
        press(d, "申请延期")
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.et_time) != null }
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_time).setText("24")
        dlg.findViewById<View>(R.id.tv_type).performClick()
        // The delay type comes from a popup list that tv_type opens.
        row(popup(), "等待配件").performClick()
        confirm(dlg, "配件未到")
        waitFor { order("5005").get("applyInfo").asString == "配件未到" }
        // The stored deadline and reason code are compared with fixed expected values, and a
        // repairOrderOvertime record must be added for the order.
        assertEquals("2027-01-01 18:00:00", order("5005").get("latestFinishTime").asString)
        assertEquals("1", order("5005").get("delayReason").asString)
        assertTrue(StubServer.store().all("repairOrderOvertime").any { it.get("repairOrderId").asString == "5005" && it.get("applyInfo").asString == "配件未到" })
        waitShows(d, "申请成功")
    }

    @Test
    fun WO_34_finishTheOrderWithAServiceType() {
        val d = detail("5005")
        press(d, "完成")
        val f = next<FinishWorkOrderActivity>()
        // Read right after the finish screen opens, so it holds that screen's start intent for
        // handing its result back to the detail later.
        val request = lastStarted
        f.findViewById<View>(R.id.tv_finish).performClick()
        // Finishing with no service type is refused before anything is sent.
        waitShows(f, "请添加服务信息")
        pickFixType(f, "水电维修", "水管漏水")
        // Picking the leaf type fills the planned hours, 2 here.
        assertEquals("2", f.findViewById<TextView>(R.id.tv_time).text.toString())
        f.findViewById<View>(R.id.tv_add_goods).performClick()
        val picker = next<StorageRoomActivity>()
        val toPicker = lastStarted
        val goods = picker.findViewById<RecyclerView>(R.id.rec_goods_container)
        waitRow(goods, "水龙头").findViewById<View>(R.id.add).performClick()
        forgetTaps()
        picker.findViewById<View>(R.id.tv_sure).performClick()
        // The storage picker's result goes to the finish screen, matched by the intent that
        // started the picker.
        shadowOf(f).receiveResult(toPicker, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        f.findViewById<EditText>(R.id.tv_real_time).setText("3")
        f.findViewById<EditText>(R.id.extra_info).setText("已更换阀门")
        f.findViewById<View>(R.id.tv_finish).performClick()
        // The order reaches status 7 with the note as its message before the detail is told.
        waitFor { order("5005").get("status").asInt == 7 }
        assertEquals("已更换阀门", order("5005").get("message").asString)
        // Passing the finish screen's result back makes the detail show the completed order with
        // planned and real hours.
        shadowOf(d).receiveResult(request, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        waitShows(d, "已完成")
        assertEquals(listOf("2", "3"), listOf(R.id.tv_work_order_detail_time, R.id.tv_work_order_detail_real_time).map { d.findViewById<TextView>(it).text.toString() })
        assertTrue(texts(d.findViewById(R.id.fix_type_container)).contains("水管漏水"))
        // 员工排行 counts the hours: 张伟 2 (seeded) + 3, above 李强's seeded 3
        com.dz.module_base.manager.PreferenceManager.defaultProjectId = "1"
        val ranking = route<Activity>("/module_home/StaffRankingActivity")
        val rows = ranking.findViewById<RecyclerView>(R.id.re_container)
        waitFor { rows.adapter!!.itemCount == 2 }
        // The rows are compared in order, so the ranking must list the higher total first; hours
        // carry a trailing apostrophe.
        assertEquals(listOf("张伟" to "5'", "李强" to "3'"), rows(rows).map { it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_time).text.toString() })
    }

    @Test
    fun WO_35_recordUsedMaterialOpensTheUseForm() {
        val d = detail("5007")
        press(d, "用料补登")
        next<UseGoodsActivity>()
        // The use form gets the order id as docNo along with the order's project id.
        assertEquals("5007", lastStarted.getStringExtra("docNo"))
        assertEquals("1", lastStarted.getStringExtra("projectId"))
    }

    @Test
    fun WO_36_partAPassesTheAudit() {
        // Module type 5 makes the same order offer the party-A audit buttons.
        val d = detail("5002", 5)
        press(d, "通过")
        answerDialog(null)
        waitFor { order("5002").get("status").asInt == 3 }
        // After the pass the buttons are rebuilt from the reloaded order and hold only 派单.
        waitFor { d.mViewModel!!.buttons.map { it.name } == listOf("派单") }
    }

    @Test
    fun WO_37_partADispatches() {
        val d = detail("5003", 5)
        press(d, "派单")
        val dlg = ShadowDialog.getLatestDialog()
        pickStaff(d, dlg, "李强")
        // With module type 5 the staff picker loads party-A users.
        assertTrue(calls("app/wos/repairOrderAudit/getFirstPartyUser").isNotEmpty())
        confirm(dlg, "请甲方维修")
        waitFor { order("5003").get("handlerId").asString == "1002" }
        assertEquals("请甲方维修", order("5003").get("message").asString)
    }

    @Test
    fun WO_38_transferOutAuditFailsWithAReason() {
        val d = detail("5002", 6)
        press(d, "不通过")
        answerDialog("资料不全")
        // A failed audit sets status 9, stores the reason and shows 已撤单.
        waitFor { order("5002").get("status").asInt == 9 }
        assertEquals("资料不全", order("5002").get("message").asString)
        waitShows(d, "已撤单")
    }

    @Test
    fun WO_39_transferOutHandsToPartA() {
        val d = detail("5003", 6)
        press(d, "转甲方")
        val dlg = ShadowDialog.getLatestDialog()
        pickStaff(d, dlg, "李强")
        // In the transfer-out view (module type 6) the picker loads party-A admin users.
        assertTrue(calls("app/wos/repairOrderAudit/getFirstPartyAdminUser").isNotEmpty())
        confirm(dlg, "转甲方处理")
        waitFor { order("5003").get("handlerId").asString == "1002" }
    }

    @Test
    fun WO_40_grabAndAcceptPaidOrders() {
        // Module type 7 opens the paid-order view; a grab moves the payOrder to status 3 with a
        // handler set.
        val d = detail("7001", 7)
        press(d, "抢单")
        answerDialog(null)
        waitFor { pay("7001").get("status").asInt == 3 }
        assertEquals("1001", pay("7001").get("handlerId").asString)
        val a = detail("7002", 7)
        press(a, "接单")
        answerDialog(null)
        waitFor { pay("7002").get("status").asInt == 3 }
        // Accepting ends in the same status 3, shown as 处理中.
        waitShows(a, "处理中")
    }

    @Test
    fun WO_41_refuseAPaidOrder() {
        val d = detail("7002", 7)
        press(d, "拒单")
        confirm(ShadowDialog.getLatestDialog(), "时间冲突")
        // Refusing returns the paid order to status 1 and keeps the reason as its message.
        waitFor { pay("7002").get("status").asInt == 1 }
        assertEquals("时间冲突", pay("7002").get("message").asString)
    }

    /** 上门核查 on paid order 7003: the check screen, once it holds the order. */
    private fun onSiteCheck(): DoorToDoorServiceActivity {
        press(detail("7003", 7), "上门核查")
        val s = next<DoorToDoorServiceActivity>()
        // The check screen loads the order into its view model; acting before that would work on
        // an empty order.
        waitFor { s.mViewModel?.workOrder?.value != null }
        return s
    }

    @Test
    fun WO_42_onSiteCheckSubmitsTheServices() {
        val s = onSiteCheck()
        s.findViewById<View>(R.id.tv_finish).performClick()
        // Submitting with no service is refused first.
        waitShows(s, "请添加服务项目")
        pickService(s, "更换灯泡")
        s.findViewById<EditText>(R.id.extra_info).setText("灯座老化")
        s.findViewById<View>(R.id.tv_finish).performClick()
        // The check may be sent through either endpoint, so a call to either one is accepted.
        waitFor { calls("app/wos/payOrder/orderCheckReturn").isNotEmpty() || calls("app/wos/payOrder/orderCheckModify").isNotEmpty() }
        // The chosen service is stored in the payServiceInfos list, with the note as message.
        assertEquals("更换灯泡", pay("7003").getAsJsonArray("payServiceInfos")[0].asJsonObject.get("name").asString)
        assertEquals("灯座老化", pay("7003").get("message").asString)
    }

    @Test
    fun WO_42_onSiteCheckAddsATakenPhoto() {
        val s = onSiteCheck()
        val app = RuntimeEnvironment.getApplication()
        // Camera permission is granted on the application shadow so that take_pic starts the
        // camera rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val images = s.findViewById<RecyclerView>(R.id.rc_image_container)
        rows(images)[0].performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.take_pic).performClick()
        val camera = shadowOf(app).nextStartedActivity
        // The camera result carries no data; the screen then starts a drawing step, and that
        // result carries the image path.
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null)
        val graffiti = shadowOf(app).nextStartedActivity
        shadowOf(s).receiveResult(graffiti, Activity.RESULT_OK, Intent().putExtra("key_image_path", photo()))
        // Adding the photo grows the grid to two rows.
        assertEquals(2, rows(images).size)
    }

    @Test
    fun WO_43_changeThePaidAppointment() {
        val d = detail("7003", 7)
        val time = d.findViewById<TextView>(R.id.tv_appoint_time)
        // The seeded order shows 立即上门 until an appointment is set.
        waitFor { time.text.toString() == "立即上门" }
        press(d, "修改预约")
        // The first sure leads on to the time picker, which appears only after the available times
        // have been fetched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        waitFor { calls("wos/payServiceConfig/getAvailableConfigTime").isNotEmpty() && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.time) != null }
        // Confirming the picker unchanged takes its default slot, which must run from nine to ten.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        waitFor { pay("7003").has("appointStartTime") }
        assertTrue(pay("7003").get("appointStartTime").asString.endsWith(" 09:00:00"))
        assertTrue(pay("7003").get("appointEndTime").asString.endsWith(" 10:00:00"))
        // The label joins the stored start and end with two hyphens.
        waitFor { time.text.toString() == "${pay("7003").get("appointStartTime").asString}--${pay("7003").get("appointEndTime").asString}" }
    }

    @Test
    fun WO_44_completeAPaidOrder() {
        val d = detail("7004", 7)
        press(d, "完成")
        confirm(ShadowDialog.getLatestDialog(), "已修好")
        // Completing a paid order sets status 7, shown as 待付款.
        waitFor { pay("7004").get("status").asInt == 7 }
        waitShows(d, "待付款")
    }

    @Test
    fun WO_45_dispatchFromThePaidPool() {
        // Module type 8 opens the paid pool; dispatch loads project authority users and moves the
        // order to status 2 with the picked handler.
        val d = detail("7001", 8)
        press(d, "派单")
        val dlg = ShadowDialog.getLatestDialog()
        pickStaff(d, dlg, "李强")
        assertTrue(calls("app/ums/user/getProjectAuthorityUserInfo").isNotEmpty())
        confirm(dlg, "请上门")
        waitFor { pay("7001").get("status").asInt == 2 }
        assertEquals("1002", pay("7001").get("handlerId").asString)
        waitShows(d, "李强")
    }

    @Test
    fun WO_46_cancelFromThePaidPool() {
        val d = detail("7002", 8)
        press(d, "取消")
        confirm(ShadowDialog.getLatestDialog(), "客户取消")
        // Cancelling sets status 9, shown as 已取消.
        waitFor { pay("7002").get("status").asInt == 9 }
        waitShows(d, "已取消")
    }

    @Test
    fun WO_47_closeAPaidOrder() {
        val d = detail("7005", 8)
        press(d, "结单")
        confirm(ShadowDialog.getLatestDialog(), "费用已收")
        // Closing sets status 8, shown as 已结单.
        waitFor { pay("7005").get("status").asInt == 8 }
        waitShows(d, "已结单")
    }

    @Test
    fun WO_30_actionDialogsRefuseMissingStaffOrReason() {
        val d = detail("5003")
        press(d, "转内部")
        // With no staff picked, the transfer dialog refuses with a toast whatever the reason says.
        confirm(ShadowDialog.getLatestDialog(), "无人")
        assertEquals("请选择工程师", ShadowToast.getTextOfLatestToast())
        val r = detail("7002", 7)
        press(r, "拒单")
        // A reason of only spaces counts as missing.
        confirm(ShadowDialog.getLatestDialog(), "  ")
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/wos/repairOrder/orderTransfer").isEmpty() && calls("app/wos/payOrder/orderReturn").isEmpty())
    }

    @Test
    fun WO_33_delayIsRefusedWhenTheProjectAllowsNone() {
        // Order 5009 gets the same flag as 5005 but must still be refused, with a notice shown and
        // no delay request sent.
        StubServer.store().coll("repairOrder")["5009"]!!.addProperty("overTimeApplyFlag", 1)
        val d = detail("5009")
        press(d, "申请延期")
        waitShows(d, "该工单不能延期")
        assertTrue(calls("app/wos/repairOrder/orderOvertimeApply").isEmpty())
    }

    @Test
    fun WO_40_aFailedGrabLeavesTheDetailAsItWas() {
        val d = detail("7001", 7)
        // Removing the stored record makes the grab request fail on the server.
        StubServer.store().coll("payOrder").remove("7001")
        press(d, "抢单")
        answerDialog(null)
        waitFor { calls("app/wos/payOrder/orderGrab").isNotEmpty() }
        // The pause gives a wrongly triggered reload time to happen before the checks run.
        Thread.sleep(300)
        assertTrue(shows(d, "待派遣"))
        // One getDetails call, the initial load, shows that the failure did not reload the detail.
        assertEquals(1, calls("app/wos/payOrder/getDetails").size)
    }

    // ---------------------------------------------------------------- helpers

    private fun order(id: String): JsonObject = record("repairOrder", id)

    private fun pay(id: String): JsonObject = record("payOrder", id)

    /** Opens an order's detail as a list card does (its id and the list's orderModuleType). */
    private fun detail(id: String, m: Int = 0): WorkOrderDetailActivity {
        val d = route<WorkOrderDetailActivity>("/module_work_order/WorkOrderDetailActivity") {
            withString("workOrderId", id)
            withInt("orderModuleType", m)
        }
        // The buttons are waited for too, because press looks them up in the view model and fails
        // at once on an empty list.
        waitFor { d.findViewById<TextView>(R.id.work_order_code).text.toString() == id && d.mViewModel!!.buttons.isNotEmpty() }
        return d
    }

    /** Swipes the detail's button row to the button named [name] and taps it. */
    private fun press(d: WorkOrderDetailActivity, name: String) {
        // The button's index in the view model's list is used as its adapter position for
        // scrolling.
        val i = d.mViewModel!!.buttons.indexOfFirst { it.name == name }
        // Throws IllegalStateException listing the buttons that are present.
        check(i >= 0) { "no button $name in ${d.mViewModel!!.buttons.map { it.name }}" }
        val rv = d.findViewById<RecyclerView>(R.id.rc_button_container)
        // Scrolling brings the button's row among the laid-out children that rows returns.
        rv.scrollToPosition(i)
        settle(d)
        Thread.sleep(250)   // the buttons' 200 ms double-tap guard reads the host's clock
        // The emulated clock is moved on as well, so repeated presses in one test get past the
        // guard on either clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Each row of the strip is cast to TextView; any other row type throws.
        rows(rv).first { (it as TextView).text.toString() == name }.performClick()
        // Idling runs the work the click posts, such as showing a dialog, before the caller looks
        // for it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Taps the dialog's 处理人 field, picks [name] in the staff picker and hands the choice back. */
    private fun pickStaff(d: Activity, dlg: Dialog, name: String) {
        dlg.findViewById<View>(R.id.deal_people).performClick()
        val s = next<StaffSelectedActivity>()
        // Read right after next, so it is the picker's start intent, which receiveResult needs to
        // match the pending request.
        val request = lastStarted
        val rv = s.findViewById<RecyclerView>(R.id.staff_container)
        waitRow(rv, name).performClick()
        s.findViewById<View>(R.id.tv_sure).performClick()
        // Hands the picker's result back to the screen that owns the dialog, as RESULT_OK.
        shadowOf(d).receiveResult(request, Activity.RESULT_OK, shadowOf(s).resultIntent)
    }

    /** Writes the reason into a transfer-style dialog and presses its sure button. */
    private fun confirm(dlg: Dialog, reason: String) {
        dlg.findViewById<EditText>(R.id.et_reason).setText(reason)
        dlg.findViewById<View>(R.id.tv_sure).performClick()
        // Idles so the submission and any toast have happened before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun waitRow(rv: RecyclerView, text: String): View {
        // Lists fill after loading, so the wait ends once any view of some row contains the text.
        waitFor { rows(rv).any { r -> texts(r).any { it.contains(text) } } }
        return row(rv, text)
    }

    private fun popup(): RecyclerView =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView

    /** Adds a leaf service type through the type tree (two levels) and 确定, as the finish screen does. */
    private fun pickFixType(f: Activity, parent: String, leaf: String) {
        f.findViewById<View>(R.id.tv_add_fix_type).performClick()
        val top = next<FixTypeListActivity>()
        val topList = top.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(topList, parent).performClick()
        val sub = next<FixTypeListActivity>()
        val subList = sub.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(subList, leaf).performClick()
        click(settle(sub), "确定")
        // The two levels are the same screen, so their intents compare equal: hand back by request code.
        shadowOf(top).callOnActivityResult(1, shadowOf(sub).resultCode, shadowOf(sub).resultIntent)
        // The top level's result then reaches the finish screen.
        shadowOf(f).callOnActivityResult(2, shadowOf(top).resultCode, shadowOf(top).resultIntent)
    }

    /** Adds one service through the service picker (WO-50) of the on-site check screen. */
    private fun pickService(s: Activity, name: String) {
        s.findViewById<View>(R.id.add_service).performClick()
        val p = next<ServiceSelectedActivity>()
        val request = lastStarted
        val list = p.findViewById<RecyclerView>(R.id.rc_container)
        waitRow(list, name).findViewById<View>(R.id.add).performClick()
        // Waits for the price lookup before confirming the picker.
        waitFor { calls("app/wos/payServiceConfig/byListCalServiceAndMaterialPrice").isNotEmpty() }
        p.findViewById<View>(R.id.tv_sure).performClick()
        shadowOf(s).receiveResult(request, Activity.RESULT_OK, shadowOf(p).resultIntent)
    }
}
