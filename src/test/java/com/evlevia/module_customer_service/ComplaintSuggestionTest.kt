/*
 * Drives the 投诉建议 screens through the helpers of `CsTest`, against the stub server's
 * `projectComplaints` and `pushRecord` collections. A test opens the list with `tile("complain")`,
 * reads the cards of one tab with `pageRows`, and acts through card buttons and the dialogs they
 * open. The results are checked in the stored records, in the recorded calls, or in the latest
 * toast. The records 5001, 5002 and 5003 come from the stub data: 5001 is the first card of tab 1
 * and 5002 the first of tab 2. The create form is checked both for a full send and for the
 * refusals on a missing type and on a bad phone number.
 */
package com.evlevia.module_customer_service

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evlevia.module_customer_service.view.activity.CreateComplaintSuggestionOrderActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

/** 投诉建议 (CS-01 … CS-06): the project complaints list, handling, finishing, detail and creating. */
class ComplaintSuggestionTest : CsTest() {
    /**
     * The nanoTime name gives each call its own file, and the three bytes are enough for it to
     * exist and be uploaded.
     */
    private fun photo() = File(RuntimeEnvironment.getApplication().cacheDir, "p${System.nanoTime()}.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path

    @Test
    fun CS_01_tileOpensTabsAndAdd() {
        val screen = tile("complain")
        assertEquals(listOf("全部", "待处理", "处理中", "已处理"), tabs(screen))
        assertEquals("新增", (screen.v<LinearLayout>(R.id.title_bar_right).getChildAt(0) as TextView).text)
    }

    @Test
    fun CS_02_listShowsCardsRefreshesAndLoadsMore() {
        // Adds 25 pending complaints (type 3, status 0) numbered 第0条 to 第24条.
        repeat(25) { StubServer.store().insert("projectComplaints", JsonObject().apply { addProperty("type", 3); addProperty("status", 0); addProperty("reason", "第${it}条") }) }
        val screen = tile("complain")
        val rows = pageRows(screen, 0, 20)
        // The newest record comes first, so the top card shows the last one inserted.
        assertEquals("描述内容：第24条", rows[0].text(R.id.tv_describe_detail))
        val list = page(screen, 0).requireView().findViewById<RecyclerView>(R.id.rc_container)
        list.scrollBy(0, 100000)
        // Scrolling to the end loads the second page. The list then has 28 rows, three more than
        // the 25 inserted, because the store already holds other complaints.
        waitFor { list.adapter!!.itemCount == 28 }
        // The last page request asked for page 2.
        assertEquals(2, lastCall("app/bdp/projectComplaints/getPage").get("current").asInt)
        // The spinner is set by hand because `onRefresh` is called directly, without a swipe.
        page(screen, 0).requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).also { it.isRefreshing = true }
        (page(screen, 0) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { list.adapter!!.itemCount == 20 }
    }

    @Test
    fun CS_02_transportFailureStopsTheSpinner() {
        val screen = tile("complain")
        // With the server stopped, the refresh fails at the transport level and not with an error
        // reply.
        StubServer.stop()
        val view = page(screen, 1).requireView()
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = true
        (page(screen, 1) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner must be turned off even on failure. 15 s leaves room for the connection
        // attempt to fail.
        waitFor(15000) { !view.findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing }
    }

    @Test
    fun CS_03_dealSetsTheComplaintInHand() {
        val card = pageRows(tile("complain"), 1, 1)[0]
        card.v<TextView>(R.id.tv_deal).performClick()
        // The third urgency row is 紧急, as the saved levelName shows.
        rows(dialog().findViewById(R.id.importance_container))[2].performClick()
        dialog().findViewById<EditText>(R.id.deal_suggestion).setText("马上安排")
        dialog().findViewById<TextView>(R.id.send).performClick()
        // Status 1 marks the complaint as in hand, and the handler is the logged-in user.
        waitFor { record("projectComplaints", "5001").get("status").asInt == 1 }
        val order = record("projectComplaints", "5001")
        assertEquals("马上安排", order.get("handlingSuggestions").asString)
        assertEquals("紧急", order.get("levelName").asString)
        assertEquals("张伟", order.get("handlerName").asString)
    }

    @Test
    fun CS_03_dealNeedsAnUrgency() {
        pageRows(tile("complain"), 1, 1)[0].v<TextView>(R.id.tv_deal).performClick()
        dialog().findViewById<TextView>(R.id.send).performClick()
        assertEquals("请选择要紧程度", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/bdp/projectComplaints/handle").isEmpty())
    }

    @Test
    fun CS_04_finishWithAPhotoUploadsThenCompletes() {
        val screen = tile("complain")
        pageRows(screen, 2, 1)[0].v<TextView>(R.id.tv_finish).performClick()
        val finish = dialog()
        // Calls the protected `Activity.onActivityResult` by reflection with request code 5 and an
        // image path, as the photo picker would return it.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(screen, 5, Activity.RESULT_OK, Intent().putExtra("key_image_path", photo()))
        // The photo counter shows one of at most nine.
        assertEquals("上传照片 (1/9)", finish.findViewById<TextView>(R.id.tv_input_image).text.toString())
        finish.findViewById<EditText>(R.id.deal_suggestion).setText("已解决")
        finish.findViewById<TextView>(R.id.send).performClick()
        waitFor { record("projectComplaints", "5002").get("status").asInt == 2 }
        assertEquals("已解决", record("projectComplaints", "5002").get("result").asString)
        // Status 2 marks it done, and the photo reached resultUrl only after an upload, since the
        // saved URL holds the server's file path.
        assertTrue(record("projectComplaints", "5002").get("resultUrl").asString.contains("file/files/"))
    }

    @Test
    fun CS_04_finishNeedsAReply() {
        pageRows(tile("complain"), 2, 1)[0].v<TextView>(R.id.tv_finish).performClick()
        dialog().findViewById<TextView>(R.id.send).performClick()
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun CS_05_cardOpensDetailAndMessageMarksPushRead() {
        val list = tile("complain")
        pageRows(list, 1, 1)[0].performClick()
        // The tap on a card starts the detail, and `started` brings up the activity for that
        // intent.
        val detail = started(next(list))
        waitFor { detail.text(R.id.complaint_code) == "5001" }
        assertEquals("投诉", detail.text(R.id.order_type))
        assertEquals(View.VISIBLE, detail.v<View>(R.id.tv_deal).visibility)
        StubServer.store().insert("pushRecord", JsonObject().apply { addProperty("id", "77"); addProperty("isRead", 0) })
        // Opening the detail from a message passes the push record id along with the complaint id.
        val fromMessage = route("/module_customer_service/ComplaintSuggestionDetailActivity", "pushRecordId" to "77", "id" to "5003")
        waitFor { fromMessage.text(R.id.staff_describe) == "已反馈给前台" }
        // Loading the detail from a message marks that push record as read.
        assertEquals(1, record("pushRecord", "77").get("isRead").asInt)
    }

    @Test
    fun CS_06_createComplaintClosesTheScreen() {
        val list = tile("complain")
        (list.v<LinearLayout>(R.id.title_bar_right).getChildAt(0)).performClick()
        val create = started(next(list)) as CreateComplaintSuggestionOrderActivity
        waitFor { calls("app/bdp/project/getList").isNotEmpty() }
        // The project list must have arrived and settled before the form is filled, or the project
        // dialog would have no rows.
        settle()
        create.v<TextView>(R.id.tv_complaint).performClick()
        create.v<EditText>(R.id.deal_suggestion).setText("门禁坏了")
        waitFor { create.mViewModel?.projectList?.isNotEmpty() == true }
        create.v<TextView>(R.id.tv_project).performClick()
        // The second project row is 海景大厦.
        rows(dialog().findViewById(R.id.project_container))[1].performClick()
        create.v<EditText>(R.id.connect_person).setText("钱先生")
        create.v<EditText>(R.id.connect_phone).setText("13912345678")
        create.v<TextView>(R.id.send).performClick()
        waitFor { create.isFinishing }
        val saved = StubServer.store().all("projectComplaints").last()
        assertEquals("门禁坏了", saved.get("reason").asString)
        assertEquals("海景大厦", saved.get("projectName").asString)
        assertEquals("投诉", saved.get("typeName").asString)
    }

    /** 表扬 "很好" for the first project: all the create form needs but the phone. */
    private fun fillPraise(create: Activity) {
        // Type, text and project are filled, and only the phone is left for the test that calls
        // this.
        create.v<TextView>(R.id.tv_praise).performClick()
        create.v<EditText>(R.id.deal_suggestion).setText("很好")
        create.v<TextView>(R.id.tv_project).performClick()
        rows(dialog().findViewById(R.id.project_container))[0].performClick()
    }

    @Test
    fun CS_06_createChecksTypeAndPhone() {
        // The first send with nothing filled fails on the type check before any other field is
        // checked.
        val create = started(Intent(RuntimeEnvironment.getApplication(), CreateComplaintSuggestionOrderActivity::class.java))
        create.v<TextView>(R.id.send).performClick()
        assertEquals("请选择表扬或是投诉建议", ShadowToast.getTextOfLatestToast())
        fillPraise(create)
        // A three-digit number is refused as a phone number, and no save call is made.
        create.v<EditText>(R.id.connect_phone).setText("123")
        create.v<TextView>(R.id.send).performClick()
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/bdp/projectComplaints/save").isEmpty())
    }

    @Test
    fun CS_06_createRefusesAPhoneWithASeparator() {
        val create = started(Intent(RuntimeEnvironment.getApplication(), CreateComplaintSuggestionOrderActivity::class.java))
        fillPraise(create)
        // A separator inside an otherwise long number is refused with the same toast.
        create.v<EditText>(R.id.connect_phone).setText("17-12345678")
        create.v<TextView>(R.id.send).performClick()
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("app/bdp/projectComplaints/save").isEmpty())
    }
}
