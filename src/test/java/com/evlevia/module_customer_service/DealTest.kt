/*
 * Drives the deal form under Robolectric. Each test reaches CommonDealWithActivity in one of two
 * ways: dealFrom opens the feedback detail and clicks whichever button carries an action label,
 * and dealByIntent builds the form's intent straight from the stored record. The test then types
 * text, submits, and polls the stub server's store until the record's fields change. Several tests
 * first rewrite a record with change, so the detail reads the new values when it builds its
 * buttons. pickStaff chains into StaffSelectedActivity and hands the picker's result intent back
 * to the form, because the two activities come from separate controllers.
 */
package com.evlevia.module_customer_service

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.view.activity.CommonComplaintDetailActivity
import com.evlevia.module_customer_service.view.activity.CommonDealWithActivity
import com.evlevia.module_customer_service.view.activity.StaffSelectedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The deal form (CommonDealWithActivity) for each action, its pickers, and the staff picker (CS-20 … CS-37, CS-39, CS-40). */
class DealTest : CsTest() {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the feedback detail as a list card does and taps the action button with this label. */
    private fun dealFrom(id: String, fragmentType: Int, label: String): Activity {
        // Opens the detail the way a list card does, with the id and the fragmentType of the list;
        // the same id is opened with different fragmentType values across tests.
        val detail = started(Intent(app, CommonComplaintDetailActivity::class.java).putExtra("id", id).putExtra("fragmentType", fragmentType))
        // The labels only appear after the detail's reply arrives. A label may sit on either of
        // the two buttons, so both are checked, and the line after clicks whichever one matched.
        waitFor { detail.text(R.id.button_one) == label || detail.text(R.id.button_two) == label }
        (if (detail.text(R.id.button_one) == label) detail.v<TextView>(R.id.button_one) else detail.v(R.id.button_two)).performClick()
        // The click starts the deal form without building it. next(detail) takes that pending
        // intent and started builds the form, so the caller gets the form and not the detail.
        return started(next(detail))
    }

    /** Opens the deal form with the extras the detail passes, for the actions no button offers. */
    private fun dealByIntent(type: Int, id: String): Activity {
        // Copies projectId and belongBusiness from the stored record so the extras match what the
        // detail would pass; asInt throws if the record lacks either field.
        val o = record("cssFeedback", id)
        return started(Intent(app, CommonDealWithActivity::class.java).putExtra("type", type).putExtra("id", id)
            .putExtra("projectId", o.get("projectId").asInt).putExtra("belongBusiness", o.get("belongBusiness").asInt))
    }

    /**
     * With text null the suggestion field is left as it is, which lets a test submit an empty form
     * first and check the validation message.
     */
    private fun submit(deal: Activity, text: String? = null) {
        text?.let { deal.v<EditText>(R.id.deal_suggestion).setText(it) }
        deal.v<TextView>(R.id.send).performClick()
    }

    /**
     * Reads the store afresh on every call, so waitFor can poll it until the form's request has
     * been handled.
     */
    private fun status(id: String) = record("cssFeedback", id).get("status").asInt

    /**
     * The last note inserted into cssFeedbackRecord; the tests compare it with the text or action
     * label just submitted.
     */
    private fun lastNote() = stubserver.StubServer.store().all("cssFeedbackRecord").last()

    /** Picks the first offered person in the staff picker the form opens and returns to the form. */
    private fun pickStaff(deal: Activity) {
        // In the forms that use this helper, the first option opens the staff picker rather than a
        // dialog.
        deal.v<TextView>(R.id.tv_option_one).performClick()
        // The request intent is kept because receiveResult matches the result to the request code
        // recorded for that exact intent.
        val request = next(deal)
        val picker = started(request)
        val list = picker.v<RecyclerView>(R.id.staff_container)
        // The staff list is filled from a reply, so it may still be empty when the picker is first
        // shown.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        rows(list)[0].performClick()
        // Confirming sets the picker's result intent; the next line passes it to the form as if
        // the picker had finished.
        picker.v<TextView>(R.id.tv_sure).performClick()
        shadowOf(deal).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun CS_20_upgradeNeedsTextThenUpgrades() {
        // For this record the detail shows the upgrade label when opened from list type 1.
        val deal = dealFrom("2003", 1, "投诉升级")
        assertEquals("投诉升级", deal.text(com.dz.module_base.R.id.tv_title))
        // The first submit has no text and must only show the empty-text prompt; the second submit
        // carries text and changes the record.
        submit(deal)
        assertTrue(shows(deal, "请添加内容"))
        submit(deal, "需要上级处理")
        waitFor { status("2003") == 2 }
        assertEquals(1, record("cssFeedback", "2003").get("isComplaintUp").asInt)
        assertEquals("需要上级处理", lastNote().get("info").asString)
    }

    @Test
    fun CS_21_verifyNotTrue() {
        val deal = dealFrom("2009", 1, "核实")
        // The option rows exist only after rows lays the list out; index 1 is the second option.
        val options = rows(deal.v(R.id.customer_score_container))
        assertEquals("不属实", (options[1] as TextView).text)
        options[1].performClick()
        submit(deal, "核实后不属实")
        waitFor { status("2009") == 5 }
        assertEquals(0, record("cssFeedback", "2009").get("isTrue").asInt)
    }

    @Test
    fun CS_22_submitProposal() {
        // Set before the detail opens, so it reads requireProposal 1 and offers the proposal label
        // clicked below.
        change("cssFeedback", "2003", "requireProposal" to 1)
        submit(dealFrom("2003", 1, "提交方案(完成)"), "更换水泵")
        waitFor { status("2003") == 6 }
        assertEquals(1, record("cssFeedback", "2003").get("proposalCheckStatus").asInt)
    }

    @Test
    fun CS_23_carryOutProposal() {
        change("cssFeedback", "2003", "status" to 7)
        submit(dealFrom("2003", 1, "处理"), "已更换")
        waitFor { status("2003") == 8 }
    }

    @Test
    fun CS_24_finishWithIdentification() {
        change("cssFeedback", "2003", "status" to 8)
        val deal = dealFrom("2003", 1, "完成")
        // The identification option shows a default before anything is picked; choosing dialog row
        // 1 leads to complaintValidity 2 in the store.
        assertEquals("沟通性投诉", deal.text(R.id.tv_option_one))
        deal.v<TextView>(R.id.tv_option_one).performClick()
        rows(dialog().findViewById(R.id.project_container))[1].performClick()
        submit(deal, "处理完毕")
        waitFor { status("2003") == 9 }
        assertEquals(2, record("cssFeedback", "2003").get("complaintValidity").asInt)
    }

    @Test
    fun CS_25_replyPraiseWithQuickReply() {
        val deal = dealFrom("2006", 4, "回复")
        // Exactly two quick replies are expected from the reply before a row is tapped.
        waitFor { (deal.v<RecyclerView>(R.id.repeat_container).adapter?.itemCount ?: 0) == 2 }
        rows(deal.v(R.id.repeat_container))[0].performClick()
        assertEquals("感谢您的表扬", deal.v<EditText>(R.id.deal_suggestion).text.toString())
        submit(deal)
        waitFor { status("2006") == 15 }
        assertEquals("回复", lastNote().get("memo").asString)
    }

    @Test
    fun CS_25_quickReplyKeepsTheTypedText() {
        val deal = dealFrom("2006", 4, "回复")
        waitFor { (deal.v<RecyclerView>(R.id.repeat_container).adapter?.itemCount ?: 0) == 2 }
        deal.v<EditText>(R.id.deal_suggestion).setText("吴女士您好，")
        rows(deal.v(R.id.repeat_container))[0].performClick()
        assertEquals("吴女士您好，感谢您的表扬", deal.v<EditText>(R.id.deal_suggestion).text.toString())
    }

    @Test
    fun CS_26_transferSendsTheShownCategory() {
        // No category is chosen here, so the category sent (belongBusiness 1) is the one the form
        // preselects and shows.
        val deal = dealFrom("2007", 6, "转处理")
        assertEquals("投诉", deal.text(R.id.tv_option_one))
        submit(deal, "属于投诉")
        waitFor { status("2007") == 1 }
        assertEquals(1, lastCall("app/css/cssFeedback/transfer").get("belongBusiness").asInt)
    }

    @Test
    fun CS_26_transferSuggestionToComplaint() {
        val deal = dealFrom("2007", 6, "转处理")
        deal.v<TextView>(R.id.tv_option_one).performClick()
        // Row 0 of the category dialog is the category that ends up stored as changeBelongBusiness
        // 1.
        rows(dialog().findViewById(R.id.project_container))[0].performClick()
        assertEquals("投诉", deal.text(R.id.tv_option_one))
        submit(deal)
        assertTrue(shows(deal, "请添加内容"))
        submit(deal, "属于投诉")
        waitFor { status("2007") == 1 }
        assertEquals(1, record("cssFeedback", "2007").get("changeBelongBusiness").asInt)
    }

    @Test
    fun CS_26_aTransferFormTurnedStillOffersTheOtherThreeCategories() {
        dealFrom("2007", 6, "转处理")
        // recreate() tears the form down and builds it again, as a configuration change does. The
        // category dialog must still list three entries after that, with row 1 giving the label
        // checked.
        val deal = controllers.last().recreate().get()
        deal.v<TextView>(R.id.tv_option_one).performClick()
        val offered = rows(dialog().findViewById(R.id.project_container))
        assertEquals(3, offered.size)
        offered[1].performClick()
        assertEquals("表扬", deal.text(R.id.tv_option_one))
    }

    @Test
    fun CS_27_acceptSendsTheCategoryIdsAndHandler() {
        val deal = dealFrom("2001", 2, "受理")
        // The accept form shows the complaint info panel, and its type field is filled once the
        // record's categories load.
        assertEquals(View.VISIBLE, deal.v<View>(R.id.complaint_deal_info).visibility)
        waitFor { deal.text(R.id.tv_complaint_type) == "态度生硬" }
        submit(deal)
        // Submitting before a handler is picked only shows the handler prompt; the status check
        // comes after pickStaff.
        assertTrue(shows(deal, "请选择处理人"))
        pickStaff(deal)
        submit(deal)
        waitFor { status("2001") == 3 }
        val sent = lastCall("app/css/cssFeedback/acceptComplaint")
        // The category ids go out as a string; the single id 5 gives "5".
        assertEquals("5", sent.get("complaintCategoryIds").asString)
        // The form shows the name of the person picked, and the server stored that same name as
        // handlerName.
        assertEquals(record("cssFeedback", "2001").get("handlerName").asString, deal.text(R.id.tv_option_one))
    }

    @Test
    fun CS_28_dispatchToAHandler() {
        change("cssFeedback", "2001", "status" to 2)
        val deal = dealFrom("2001", 2, "派单")
        pickStaff(deal)
        submit(deal, "请尽快处理")
        waitFor { status("2001") == 3 }
        assertEquals("派单", lastNote().get("memo").asString)
    }

    @Test
    fun CS_29_returnVisitSatisfied() {
        val deal = dealFrom("2005", 2, "回访")
        // Three score options are listed in this order. No option is tapped, so the
        // returnVisitStatus of 3 stored below comes from the form's default choice.
        assertEquals(listOf("满意", "一般", "不满意"), rows(deal.v(R.id.customer_score_container)).map { (it as TextView).text.toString() })
        submit(deal, "客户满意")
        waitFor { status("2005") == 10 }
        assertEquals(3, record("cssFeedback", "2005").get("returnVisitStatus").asInt)
    }

    @Test
    fun CS_30_withdraw() {
        change("cssFeedback", "2001", "status" to 2)
        submit(dealFrom("2001", 2, "撤单"), "客户撤回")
        waitFor { status("2001") == 12 }
    }

    @Test
    fun CS_31_closeSendsNothing() {
        // Type 13 has no button on the detail, so the form is opened straight from an intent.
        val deal = dealByIntent(13, "2001")
        assertEquals("关闭", deal.text(com.dz.module_base.R.id.tv_title))
        // The total count of stub calls is taken before submit and again after settle, so any
        // request posted by submit would change it.
        val before = stubserver.StubServer.calls().size
        submit(deal, "关闭")
        settle()
        assertEquals(before, stubserver.StubServer.calls().size)
    }

    @Test
    fun CS_32_specialClose() {
        change("cssFeedback", "2003", "status" to 5)
        submit(dealFrom("2003", 2, "特殊关闭"), "重复投诉")
        waitFor { status("2003") == 13 }
    }

    @Test
    fun CS_33_secondComplaint() {
        // Both fields are set so the detail offers the second-complaint action for this record.
        change("cssFeedback", "2005", "status" to 10, "returnVisitStatus" to 5)
        submit(dealFrom("2005", 2, "二次投诉"), "问题复发")
        waitFor { status("2005") == 1 }
        assertEquals(1, record("cssFeedback", "2005").get("isSecondComplaint").asInt)
    }

    @Test
    fun CS_34_approveProposal() {
        val deal = dealFrom("2004", 3, "审批")
        // The approval form shows the attachment control.
        assertEquals(View.VISIBLE, deal.v<View>(R.id.add_file).visibility)
        submit(deal, "同意")
        waitFor { status("2004") == 7 }
        assertEquals(2, record("cssFeedback", "2004").get("proposalCheckStatus").asInt)
    }

    @Test
    fun CS_35_transferToReply() {
        // Type 18 has no button on the detail, so the form is opened straight from an intent.
        val deal = dealByIntent(18, "2008")
        assertEquals("转回复", deal.text(com.dz.module_base.R.id.tv_title))
        pickStaff(deal)
        submit(deal, "请回复")
        waitFor { calls("app/css/cssFeedback/assignConsultation").isNotEmpty() }
        // The handler sent in the call must match the one the store kept, which ties the picked
        // person to the saved record.
        assertEquals(lastCall("app/css/cssFeedback/assignConsultation").get("handlerId").asInt, record("cssFeedback", "2008").get("handlerId").asInt)
    }

    @Test
    fun CS_36_replyConsultation() {
        submit(dealByIntent(19, "2008"), "已回复客户")
        waitFor { status("2008") == 15 }
        assertEquals("已回复客户", stubserver.StubServer.store().all("consultationRecord").last().get("message").asString)
    }

    @Test
    fun CS_37_handleDirectly() {
        submit(dealFrom("2003", 1, "处理"), "已修复")
        waitFor { status("2003") == 8 }
    }

    @Test
    fun CS_37_failureReplyKeepsTheForm() {
        val deal = dealFrom("2003", 1, "处理")
        // Removing the record before submit makes the stub server's directHandle request fail for
        // this id.
        stubserver.StubServer.store().remove("cssFeedback", "2003")
        submit(deal, "已修复")
        waitFor { calls("app/css/cssFeedback/directHandle").isNotEmpty() }
        // Waits for the latest dialog, the one shown while the request runs, to close before
        // checking that no note was stored.
        waitFor { !dialog().isShowing }
        assertTrue(stubserver.StubServer.store().all("cssFeedbackRecord").none { it.get("cssFeedbackId").asString == "2003" && it.get("memo").asString == "处理" })
    }

    @Test
    fun CS_39_gradeTypeAndPhotoPickers() {
        val deal = dealFrom("2001", 2, "受理")
        // The grade picker is only clicked once the grade list is in the view model; the type
        // picker waits the same way below.
        waitFor { (deal as CommonDealWithActivity).getMViewModel()?.complaintGradeList?.value != null }
        deal.v<TextView>(R.id.tv_complaint_grade).performClick()
        // Row index 2 of the grade dialog shows one grade label and later goes out as
        // complaintGradeId 3.
        rows(dialog().findViewById(R.id.project_container))[2].performClick()
        assertEquals("重大", deal.text(R.id.tv_complaint_grade))
        waitFor { (deal as CommonDealWithActivity).getMViewModel()?.complaintTypeList?.value != null }
        deal.v<TextView>(R.id.tv_complaint_type).performClick()
        val types = dialog()
        // The type dialog has two levels: tapping the first group expands it, settle lets its
        // child list be built, then the first child is tapped and confirmed.
        rows(types.findViewById(R.id.container))[0].performClick()
        settle()
        rows(rows(types.findViewById(R.id.container))[0].v(R.id.child_container))[0].performClick()
        types.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals("态度生硬", deal.text(R.id.tv_complaint_type))
        // A three-byte file in the cache dir stands in as the photo on disk.
        val photo = File(app.cacheDir, "deal.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path
        // Delivers the picker's result with request code 5 and a key_image_path extra straight to
        // the form; the photo counter should then read one of nine.
        shadowOf(deal).callOnActivityResult(5, Activity.RESULT_OK, Intent().putExtra("key_image_path", photo))
        assertEquals("上传照片 (1/9)", deal.text(R.id.tv_input_image))
        pickStaff(deal)
        submit(deal)
        waitFor { status("2001") == 3 }
        assertEquals(3, lastCall("app/css/cssFeedback/acceptComplaint").get("complaintGradeId").asInt)
        // On submit, the photo is uploaded through the multi-type upload endpoint as well as the
        // accept call.
        assertTrue(calls("file/file/uploadMultiType").isNotEmpty())
    }

    @Test
    fun CS_40_staffPickerReturnsTheChosenPerson() {
        // The picker is built directly with max 1, so a single pick fills it and the confirm label
        // shows 1/1.
        val picker = started(Intent(app, StaffSelectedActivity::class.java).putExtra("max", 1).putExtra("projectId", 2).putExtra("level", "2"))
        val list = picker.v<RecyclerView>(R.id.staff_container)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("王芳", "张伟"), rows(list).map { it.text(R.id.tv_name) })
        // The search narrows the list; the first row after the search is the person whose name is
        // read back from the result.
        picker.v<EditText>(R.id.et_search_bar).setText("王")
        picker.v<TextView>(R.id.tv_search).performClick()
        rows(list)[0].performClick()
        assertEquals("确定（1/1）", picker.text(R.id.tv_sure))
        picker.v<TextView>(R.id.tv_sure).performClick()
        // The result carries the chosen staff as a serializable list, hence the unchecked cast.
        @Suppress("UNCHECKED_CAST")
        val chosen = shadowOf(picker).resultIntent.getSerializableExtra("selectedStaff") as List<com.evlevia.module_customer_service.bean.Staff>
        assertEquals("王芳", chosen[0].name)
    }
}
