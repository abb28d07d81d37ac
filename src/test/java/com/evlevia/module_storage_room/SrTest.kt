package com.evlevia.module_storage_room

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evlevia.module_storage_room.view.activity.StorageRoomActivity
import com.evlevia.module_storage_room.view.fragment.RecordListFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.PartTest
import java.time.Duration

/** Storage-room tests: taps past the double-tap guards, record pages, the goods picker and results. */
abstract class SrTest : PartTest() {

    /** Taps a view a second after the last tap, as a user does. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        forgetTaps()
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))

    /** Taps the text's view, or the nearest one around it that takes taps (a list row). */
    fun tap(root: View, text: String) {
        var v: View = clickable(root, text)
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        tap(v)
    }

    /** The record list of a tab screen's page (shown first). */
    fun list(a: FragmentActivity, position: Int = 0): RecyclerView {
        a.findViewById<ViewPager>(R.id.vp_container).currentItem = position
        settle(a)
        val page = a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container}:$position") as RecordListFragment
        return page.requireView().findViewById(R.id.rc_container)
    }

    fun tabs(a: Activity): List<String> {
        val pager = a.findViewById<ViewPager>(R.id.vp_container)
        return (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
    }

    /** Waits until the list shows a row with [text] and returns it. */
    fun rowOf(rv: RecyclerView, text: String): View {
        waitFor { rows(rv).any { r -> texts(r).any { it.contains(text) } } }
        return row(rv, text)
    }

    /** The content of the dialog shown last, laid out. */
    fun dialogView(): View {
        val d = ShadowDialog.getLatestDialog().window!!.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        d.layout(0, 0, 1080, d.measuredHeight)
        return d
    }

    /** In the goods picker: adds one of the goods named [name], then confirms the cart. */
    fun pick(picker: StorageRoomActivity, vararg names: String) {
        val rv = picker.findViewById<RecyclerView>(R.id.rec_goods_container)
        names.forEach { tap(rowOf(rv, it).findViewById<View>(R.id.add)) }
        tap(picker, R.id.tv_sure)
    }

    /** Builds and shows a screen the app starts in a way the host does not record. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T {
        return org.robolectric.Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** Hands the result of [from] (started last by [to]) back to [to]. */
    fun returnTo(to: Activity, from: Activity) {
        val started = lastStarted
        shadowOf(to).receiveResult(started, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle(to)
    }

    /** Whether every word shows in one of the texts. */
    fun has(texts: List<String>, vararg words: String) = words.all { w -> texts.any { it.contains(w) } }

    fun all(collection: String) = StubServer.store().all(collection)

    fun status(collection: String, id: String) = record(collection, id).get("status").asInt
}
