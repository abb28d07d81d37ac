/*
 * Exercises the feedback list screens reached through workbench tiles, the feedback detail, and
 * the consultation chat. Tiles and routes open their screens through ARouter paths from the seeded
 * menu; tabs and rows are read through the ViewPager's pages once their replies arrive. Results
 * are checked in the UI and in the stub server's recorded calls and stored records. Some tests
 * remove or change a stored record first, to reach failure replies or different buttons.
 */
package com.evlevia.module_customer_service

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_base.view.fragment.base.BaseFragment
import com.evlevia.module_customer_service.manager.initCustomerService
import com.evlevia.module_customer_service.view.activity.CommonComplaintDetailActivity
import com.evlevia.module_customer_service.view.activity.CommonCreateOrderActivity
import com.evlevia.module_customer_service.view.activity.CommonDealWithActivity
import com.evlevia.module_customer_service.view.activity.ConsultingDetailActivity
import com.evlevia.module_customer_service.view.fragment.CommonComplaintFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The feedback lists, the feedback detail and the consultation chat (CS-07 … CS-19, CS-38). */
class FeedbackTest : CsTest() {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens the detail as a list card would, with the record id and the list's fragmentType.
     */
    fun detail(id: String, fragmentType: Int): Activity =
        started(Intent(app, CommonComplaintDetailActivity::class.java).putExtra("id", id).putExtra("fragmentType", fragmentType))

    /** The 新增 of a management screen opens the create screen with this type. */
    private fun addOpens(screen: Activity, type: Int) {
        (screen.v<LinearLayout>(R.id.title_bar_right).getChildAt(0)).performClick()
        // The started intent is only inspected, never built. A missing type extra reads as -1,
        // which fails the comparison.
        val intent = next(screen)
        assertEquals(CommonCreateOrderActivity::class.java.name, intent.component!!.className)
        assertEquals(type, intent.getIntExtra("type", -1))
    }

    @Test
    fun CS_07_complaintHandlingListsMyOrdersToPickUp() {
        // The handling list's first tab should hold one card, and its list request filters by
        // handlerId 1001.
        val screen = tile("complaintHandle")
        assertEquals(listOf("待接单", "处理中", "全部"), tabs(screen))
        val rows = pageRows(screen, 0, 1)
        assertEquals("投诉单号：2002", rows[0].text(R.id.tv_code))
        assertEquals("接单", rows[0].text(R.id.button_one))
        assertEquals("1001", lastCall("app/css/cssFeedback/page").getAsJsonObject("searchParam").get("handlerId").asString)
    }

    @Test
    fun CS_08_complaintManagementTabsAndAdd() {
        val screen = tile("complaintManager")
        assertEquals(listOf("待处理", "处理中", "待回访", "全部"), tabs(screen))
        assertEquals(listOf("受理", "转处理"), pageRows(screen, 0, 1)[0].let { listOf(it.text(R.id.button_one), it.text(R.id.button_two)) })
        // The complaint management screen creates with type 0; the praise, consultation and
        // suggestion screens below use 1, 2 and 3.
        addOpens(screen, 0)
    }

    @Test
    fun CS_08_aPageAwayFromThePagerReloadsAfterATransfer() {
        val screen = tile("complaintManager")
        assertEquals("投诉单号：2001", pageRows(screen, 0, 1)[0].text(R.id.tv_code))
        val pager = screen.v<androidx.viewpager.widget.ViewPager>(R.id.vp_container)
        // Jumping to page 3 without smooth scroll moves the pager far from page 0, whose list must
        // still refresh after the transfer.
        pager.setCurrentItem(3, false)
        pageRows(screen, 3, 1).first { it.text(R.id.tv_code) == "投诉单号：2001" }.performClick()
        val detail = started(next(screen))
        waitFor { detail.text(R.id.button_two) == "转处理" }
        detail.v<TextView>(R.id.button_two).performClick()
        val deal = started(next(detail))
        assertEquals("建议", deal.text(R.id.tv_option_one))
        deal.v<EditText>(R.id.deal_suggestion).setText("业主反映属于建议")
        // The number of list requests before send; the wait below needs at least two more, showing
        // that pages reload after the transfer.
        val lists = calls("app/css/cssFeedback/page").size
        deal.v<TextView>(R.id.send).performClick()
        waitFor { record("cssFeedback", "2001").get("status").asInt == 14 && calls("app/css/cssFeedback/page").size >= lists + 2 }
        pager.setCurrentItem(0, false)
        val list = page(screen, 0).requireView().findViewById<RecyclerView>(R.id.rc_container)
        // After the transfer, 2001 leaves the first tab, so that page's list must empty once the
        // pager returns to it.
        waitFor { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun CS_09_proposalApprovalListsProposals() {
        val screen = tile("complaintApproval")
        assertEquals(listOf("待审批", "全部"), tabs(screen))
        val rows = pageRows(screen, 0, 1)
        // Only one record is waiting for approval in the seeded store.
        assertEquals(1, rows.size)
        assertEquals("审批", rows[0].text(R.id.button_one))
    }

    @Test
    fun CS_10_praiseManagementListsPraiseAndAdds() {
        val screen = tile("praiseManage")
        assertEquals(listOf("未回复", "全部"), tabs(screen))
        assertEquals("单   号：2006", pageRows(screen, 0, 1)[0].text(R.id.tv_code))
        addOpens(screen, 1)
    }

    @Test
    fun CS_11_consultationManagementListsConsultations() {
        val screen = tile("complaintConsult")
        assertEquals(listOf("待回复", "已回复", "全部"), tabs(screen))
        val row = pageRows(screen, 0, 1)[0]
        assertEquals("咨询单号：2008", row.text(R.id.tv_code))
        // Consultation cards show the more button in the second slot.
        assertEquals("更多", row.text(R.id.button_two))
        addOpens(screen, 2)
    }

    @Test
    fun CS_12_suggestionManagementListsSuggestions() {
        val screen = tile("suggestionManage")
        assertEquals(listOf("未回复", "全部"), tabs(screen))
        assertEquals("描述内容：建议小区增设充电桩", pageRows(screen, 0, 1)[0].text(R.id.tv_describe_detail))
        addOpens(screen, 3)
    }

    @Test
    fun CS_13_pickUpFromTheListAndOpenACard() {
        val screen = tile("complaintHandle")
        pageRows(screen, 0, 1)[0].v<TextView>(R.id.button_one).performClick()
        // Picking up from the card changes the stored status; the first tab then empties and the
        // card moves to page 1.
        waitFor { record("cssFeedback", "2002").get("status").asInt == 4 }
        val list = page(screen, 0).requireView().findViewById<RecyclerView>(R.id.rc_container)
        waitFor { list.adapter!!.itemCount == 0 }
        pageRows(screen, 1, 1)[0].performClick()
        val open = next(screen)
        assertEquals(CommonComplaintDetailActivity::class.java.name, open.component!!.className)
        // A card opened from the handling list passes fragmentType 1 to the detail.
        assertEquals(1, open.getIntExtra("fragmentType", 0))
        // After initCustomerService, ModuleHelper can hand out the list fragment by its path.
        initCustomerService()
        assertTrue(ModuleHelper.getObject("/module_customer_service/CommonComplaintFragment") is CommonComplaintFragment)
        assertTrue(CommonComplaintFragment.newInstance(arrayListOf(14), 4) is BaseFragment<*>)
    }

    @Test
    fun CS_14_consultingListRoute() {
        assertEquals("咨询列表", route("/module_customer_service/ConsultingServiceActivity").text(com.dz.module_base.R.id.tv_title))
    }

    @Test
    fun CS_15_createComplaintSavesAndNeedsAPhone() {
        val create = started(Intent(app, CommonCreateOrderActivity::class.java).putExtra("type", 0))
        // The grade, source and project defaults come from replies, so the test waits for all
        // three before typing.
        waitFor { create.text(R.id.tv_complaint_grade) == "一般" && create.text(R.id.tv_resource) == "电话" && create.text(R.id.tv_project) == "阳光花园" }
        assertEquals("开始投诉", create.text(com.dz.module_base.R.id.tv_title))
        create.v<EditText>(R.id.tv_create_person).setText("李女士")
        create.v<EditText>(R.id.deal_suggestion).setText("电梯异响")
        // A first send without a phone only shows the contact prompt; nothing is saved until the
        // phone is filled.
        create.v<TextView>(R.id.send).performClick()
        assertTrue(shows(create, "请添加联系方式"))
        create.v<EditText>(R.id.tv_connect_phone).setText("13700000000")
        create.v<TextView>(R.id.send).performClick()
        waitFor { calls("app/css/cssFeedback/saveFeedback").isNotEmpty() }
        // The record saved last is the new complaint; its receptionist is the logged-in user's
        // name as stored by the stub.
        val saved = StubServer.store().all("cssFeedback").last()
        assertEquals(1, saved.get("belongBusiness").asInt)
        assertEquals("待受理", saved.get("statusName").asString)
        assertEquals("张伟", saved.get("receptionistName").asString)
    }

    @Test
    fun CS_16_cardOpensDetailWithTimeline() {
        val list = tile("complaintHandle")
        // The card for 2003 is looked up on page 1 by its code, not by position.
        pageRows(list, 1, 1).first { it.text(R.id.tv_code) == "投诉单号：2003" }.performClick()
        val detail = started(next(list))
        waitFor { detail.text(R.id.tv_complaint_code_str) == "2003" }
        assertEquals("处理中", detail.text(R.id.tv_status))
        assertEquals(listOf("处理", "投诉升级"), listOf(detail.text(R.id.button_one), detail.text(R.id.button_two)))
        val timeline = rows(detail.v(R.id.timeline_container))
        assertEquals("核实", timeline[0].text(R.id.tv_action))
    }

    @Test
    fun CS_17_editComplaintIdentification() {
        val detail = detail("2003", 2)
        // Identification is clickable only once the detail has loaded; picking dialog row 1 stores
        // complaintValidity 2.
        waitFor { detail.v<View>(R.id.tv_complaint_identify).isClickable }
        detail.v<TextView>(R.id.tv_complaint_identify).performClick()
        rows(dialog().findViewById(R.id.project_container))[1].performClick()
        waitFor { record("cssFeedback", "2003").get("complaintValidity").asInt == 2 }
        assertEquals("有效投诉", detail.text(R.id.tv_complaint_identify))
    }

    @Test
    fun CS_18_attachmentIsDownloadedAndOpened() {
        // Adds a timeline note whose file URL points at the stub server, so the detail shows a
        // second timeline row with a file link.
        StubServer.store().insert("cssFeedbackRecord", JsonObject().apply {
            addProperty("cssFeedbackId", "2003"); addProperty("memo", "方案"); addProperty("fileUrl", "${baseUrl}file/files/icon/plan.png")
        })
        val detail = detail("2003", 1)
        waitFor { (detail.v<RecyclerView>(R.id.timeline_container).adapter?.itemCount ?: 0) == 2 }
        rows(detail.v(R.id.timeline_container))[1].v<TextView>(R.id.tv_file).performClick()
        // The file is downloaded before the viewer is started, so the test waits for a pending
        // started activity.
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, next(detail).action)
    }

    @Test
    fun CS_19_pickUpFromTheDetail() {
        val detail = detail("2002", 1)
        waitFor { detail.text(R.id.button_one) == "接单" }
        detail.v<TextView>(R.id.button_one).performClick()
        waitFor { detail.text(R.id.tv_status) == "待核实" }
        assertEquals("核实", detail.text(R.id.button_one))
    }

    @Test
    fun CS_19_failureReplyLeavesTheDetail() {
        val detail = detail("2002", 1)
        waitFor { detail.text(R.id.button_one) == "接单" }
        // Removing the record makes the pickup request fail; the status label must stay as it was
        // before the tap.
        StubServer.store().remove("cssFeedback", "2002")
        detail.v<TextView>(R.id.button_one).performClick()
        waitFor { calls("app/css/cssFeedback/pickupComplaint").isNotEmpty() }
        settle()
        assertEquals("待接单", detail.text(R.id.tv_status))
    }

    @Test
    fun CS_38_consultationChatReadAndReply() {
        val chat = route("/module_customer_service/ConsultingDetailActivity", "id" to "2008") as ConsultingDetailActivity
        // Waits for both the code and the first message, since they may come from separate
        // replies.
        waitFor { chat.text(R.id.tv_consulting_code_str) == "2008" && rows(chat.v(R.id.consulting_container)).isNotEmpty() }
        assertEquals("物业费可以线上缴纳吗？", rows(chat.v(R.id.consulting_container))[0].text(R.id.tv_content))
        chat.v<EditText>(R.id.et_input_bar).setText("可以，在小程序缴纳")
        // The send button shows once text is typed.
        assertEquals(View.VISIBLE, chat.v<View>(R.id.send).visibility)
        chat.v<TextView>(R.id.send).performClick()
        waitFor { (chat.v<RecyclerView>(R.id.consulting_container).adapter?.itemCount ?: 0) == 2 }
        assertEquals("可以，在小程序缴纳", rows(chat.v(R.id.consulting_container))[1].text(R.id.tv_content))
        // A reply from the chat moves the stored record to status 15.
        assertEquals(15, record("cssFeedback", "2008").get("status").asInt)
    }

    @Test
    fun CS_38_cameraPhotoIsSentInTheChat() {
        val chat = route("/module_customer_service/ConsultingDetailActivity", "id" to "2008")
        waitFor { chat.v<View>(R.id.add).visibility == View.VISIBLE }
        // Camera permission is granted first, so the photo choice can start the camera without a
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        chat.v<View>(R.id.add).performClick()
        dialog().findViewById<View>(com.dz.library_dialog.R.id.take_pic).performClick()
        // The capture returns first with no data; a second result then carries the image path,
        // which leads to the reply with an image URL.
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, null)
        val photo = java.io.File(app.cacheDir, "chat.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, Intent().putExtra("key_image_path", photo))
        waitFor { calls("app/css/cssFeedback/replyConsultation").isNotEmpty() }
        assertTrue(lastCall("app/css/cssFeedback/replyConsultation").get("imgUrl").asString.isNotEmpty())
    }

    @Test
    fun CS_38_detailReplyOpensTheChatWithItsListType() {
        // Opened with list type 5, the detail passes that same value to the chat it starts.
        val detail = detail("2008", 5)
        waitFor { detail.text(R.id.button_one) == "回复" }
        detail.v<TextView>(R.id.button_one).performClick()
        val open = next(detail)
        assertEquals(ConsultingDetailActivity::class.java.name, open.component!!.className)
        assertEquals(5, open.getIntExtra("fragmentType", 0))
    }

    @Test
    fun CS_38_transferToReplyWhileUnanswered() {
        // With status 15 the chat offers the transfer-to-reply action, which opens the deal form
        // with type 18.
        change("cssFeedback", "2008", "status" to 15)
        val chat = route("/module_customer_service/ConsultingDetailActivity", "id" to "2008")
        waitFor { chat.text(R.id.button_one) == "转回复" }
        chat.v<TextView>(R.id.button_one).performClick()
        val open = next(chat)
        assertEquals(CommonDealWithActivity::class.java.name, open.component!!.className)
        assertEquals(18, open.getIntExtra("type", 0))
    }
}
