/*
 * Opens each shared dialog on a MediaRecorderActivity host, the way callers do. Every check then
 * reads or clicks views in ShadowDialog.getLatestDialog(). The result is judged by what the
 * dialog's listener received and whether the dialog is still showing. CenterDialog works
 * differently: it exposes its dialog directly, its buttons are clicked through getButton, and its
 * listener results are only checked after the main looper has idled.
 */
package com.dz.library_dialog

import android.widget.EditText
import android.widget.TextView
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.library_dialog.dialog.DaySelectedDialog
import com.dz.library_dialog.dialog.MinuteSelectedDialog
import com.dz.library_dialog.dialog.PhotoSelectedDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.view.activity.MediaRecorderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest
import java.util.Calendar

/** The shared dialogs, as their many callers open them. */
class DialogTest : AppTest() {
    /**
     * lazy builds and sets up the host the first time a test uses it. JUnit creates a new instance
     * for each test, so each test gets its own host.
     */
    private val host by lazy { Robolectric.buildActivity(MediaRecorderActivity::class.java).setup().get() }

    /**
     * Always targets the most recently shown dialog. For this reason each new dialog must be shown
     * before its views are clicked.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()

    @Test
    fun BS_01_confirmDialogRunsSureThenCloses() {
        var sure = false
        CommonTagDialog(host).setOnSureClickListener { sure = true }.show("提示", "确定删除？")
        // The second argument of show is the body text placed in R.id.content.
        assertEquals("确定删除？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString())
        click(R.id.sure)
        assertEquals(true, sure)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun BS_02_editDialogReturnsTheText() {
        var text: String? = null
        CommonEditDialog(host).setOnSureClickListener { text = it }.show("挂起原因")
        // Whatever text is set in the content field is the value the sure listener receives.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.content).setText("等配件")
        click(R.id.sure)
        assertEquals("等配件", text)
    }

    @Test
    fun BS_04_dayDialogReturnsTheShownDate() {
        var picked: List<String>? = null
        // Only the year is compared: the suffix '年' is trimmed, and the rest must equal the
        // current year. This shows the dialog starts at today's date rather than at the 2020
        // passed in.
        DaySelectedDialog(host, 2020, "请选择日期").apply { setOnSureClickListener { y, m, d -> picked = listOf(y, m, d) } }.show()
        click(R.id.sure)
        val now = Calendar.getInstance()
        assertEquals("${now[Calendar.YEAR]}", picked!![0].trimEnd('年'))
    }

    @Test
    fun BS_05_minuteDialogStartsAtTheCurrentHourAndMinute() {
        var picked: List<String>? = null
        val now = Calendar.getInstance()
        MinuteSelectedDialog(host, 2020, showHourAndMinute = true).apply {
            setOnSureClickListener { y, m, d, h, min -> picked = listOf(y, m, d, h, min) }
        }.show()
        click(R.id.sure)
        // Hour and minute come back as the bare number with a '时' or '分' suffix and no zero
        // padding, for example "9时" or "5分".
        assertEquals("${now[Calendar.HOUR_OF_DAY]}时", picked!![3])
        assertEquals("${now[Calendar.MINUTE]}分", picked!![4])
    }

    @Test
    fun BS_06_bottomDialogHandsBackThePickedIndex() {
        var index = -1
        BottomDialog(host, "选择", listOf("报修", "报事")) { index = it }.show()
        val list = ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(
            com.dz.module_base.R.id.recycler_dialog
        )
        // The RecyclerView gets no view holders until it is measured and laid out. Without this
        // step findViewHolderForAdapterPosition(1) returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Clicking the second row's text hands its adapter position, 1, to the callback.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(com.dz.module_base.R.id.tv_content).performClick()
        assertEquals(1, index)
    }

    @Test
    fun BS_03_photoChooserCallsCameraOrAlbumThenCloses() {
        val chosen = mutableListOf<String>()
        PhotoSelectedDialog(host).addTakePicListener { chosen.add("camera") }.addAlbumClickListener { chosen.add("album") }.show()
        click(R.id.take_pic)
        // Choosing the camera also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        PhotoSelectedDialog(host).addTakePicListener { chosen.add("camera") }.addAlbumClickListener { chosen.add("album") }.show()
        click(R.id.album)
        assertEquals(listOf("camera", "album"), chosen)
        PhotoSelectedDialog(host).hideAlbum().show()
        // hideAlbum removes the album entry with GONE, not INVISIBLE.
        assertEquals(android.view.View.GONE, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.album).visibility)
        click(R.id.cancel)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun BS_07_centerDialogShowsItsTextAndAnswers() {
        val answers = mutableListOf<String>()
        val listener = object : CenterDialog.CenterDialogListence {
            override fun sure() { answers.add("sure") }
            override fun cancel() { answers.add("cancel") }
        }
        val shown = CenterDialog(host, "提示", "确定退出登录？", listener).dialog!!
        assertTrue(shown.isShowing)
        assertEquals("确定退出登录？", shown.findViewById<TextView>(android.R.id.message)!!.text.toString())
        shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // A second dialog is opened for the negative answer, so answers should record "sure" first
        // and then "cancel".
        CenterDialog(host, "提示", "确定退出登录？", listener).dialog!!.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        // The listener calls are only checked after the looper has idled, so any click handling
        // queued on the main looper has run by then.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("sure", "cancel"), answers)
    }
}
