package com.example.module_schedule

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Project
import com.google.android.material.snackbar.SnackbarContentLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest
import java.time.Duration

/** Helpers the work-circle and schedule tests share: a logged-in user with projects, dialogs, messages. */
abstract class ScreenTest : AppTest() {

    /** Lets a second pass, so SingleClick takes the next tap for a new one. */
    fun pastDoubleTap() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Logs in as the seeded user and stores the projects the way the home screen does (HM-14). */
    fun loginWithProjects() {
        login()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.projectDao
            .insertInTx(listOf(Project(null, 1, "阳光花园", "", ""), Project(null, 2, "海景大厦", "", "")))
    }

    /** Runs the main looper, frames included, for a moment. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun until(condition: () -> Boolean) = waitFor { settle(); condition() }

    inline fun <reified A : Activity> start(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent?.setClass(BaseApplication.context, A::class.java)).setup().get()

    /** The activity [from] started last, started in turn (with the extras it was given). */
    inline fun <reified A : Activity> follow(from: Activity): A {
        val next = shadowOf(from).nextStartedActivity ?: error("nothing started")
        check(next.component!!.className == A::class.java.name) { "started ${next.component}" }
        return start(next)
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); settle() }

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** The text of the snackbar shown last over [activity], if any. */
    fun message(activity: Activity): String? {
        fun find(v: View): List<SnackbarContentLayout> = (v as? SnackbarContentLayout)?.let { listOf(it) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it)) } } ?: emptyList()
        return find(activity.window.decorView).lastOrNull()?.messageView?.text?.toString()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Opens [path] the way a workbench tile does, and starts the screen it leads to. */
    inline fun <reified A : Activity> routed(path: String): A {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path).navigation(BaseApplication.context)
        settle()
        val intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("$path leads nowhere")
        check(intent.component!!.className == A::class.java.name) { "$path opened ${intent.component}" }
        return start(intent)
    }

    /** Confirms the date/time picker on top with its current choice. */
    fun confirmPicker() {
        dialog().findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
        settle()
    }

    /** Picks [name] in the staff picker [from] opened, and hands the choice back to [from]. */
    fun choosePerson(from: Activity, name: String) {
        val picker = follow<com.example.module_schedule.activity.ScheduleStaffSelectActivity>(from)
        until { rows(picker.view(R.id.staff_container)).any { it.contains(name) } }
        tapIn(picker.view(R.id.staff_container), name, R.id.checkbox)
        picker.click(R.id.tv_sure)
        shadowOf(from).receiveResult(Intent(from, picker.javaClass), Activity.RESULT_OK, shadowOf(picker).resultIntent)
        settle()
    }

    /** Taps the title-bar button with [text]. */
    fun Activity.titleButton(text: String) {
        pastDoubleTap()
        val bar = findViewById<ViewGroup>(R.id.title_bar_right)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { (it as? TextView)?.text == text }.performClick()
        settle()
    }

    /** Taps the row or button showing [text] in the dialog on top (bottom sheets, pickers). */
    fun pick(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        fun shown(): View? {
            val root = dialog().window!!.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            return find(root)
        }
        // a dialog built from a reply shows once the reply is in
        runCatching { until { shown() != null } }
        (shown() ?: error("no \"$text\" in the dialog")).performClick()
        settle()
    }

    /** The texts of the rows a list shows (each row's TextViews joined by spaces). */
    fun rows(list: androidx.recyclerview.widget.RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
        return (0 until list.childCount).map { texts(list.getChildAt(it)).filter { t -> t.isNotEmpty() }.joinToString(" ") }
    }

    /** Taps the view [id] inside the row of [list] that shows [text]. */
    fun tapIn(list: androidx.recyclerview.widget.RecyclerView, text: String, id: Int? = null) {
        val index = rows(list).indexOfFirst { it.contains(text) }
        check(index >= 0) { "no row with $text in ${rows(list)}" }
        val row = list.getChildAt(index)
        pastDoubleTap()
        (if (id == null) row else row.findViewById(id)).performClick()
        settle()
    }
}
