package testsupport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.manager.PreferenceManager
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * Base of the part tests: the seeded user is logged in and holds the
 * powers the server's menu tree gives (stored as the workbench stores them); screens are opened by
 * their route or by the intent the screen before starts.
 */
abstract class PartTest : AppTest() {

    protected val screens = ArrayList<ActivityController<*>>()

    @Before
    fun loginWithMenuPowers() {
        EventBus.getDefault().removeAllStickyEvents()
        // ARouter keeps the context of the first test's application in a static; routes without a
        // context must start screens from this test's application.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        login()
        usePowers(*menu().filter { it.get("type").asInt == 3 }.map { it.get("code").asString }.toTypedArray())
    }

    /** Closes the screens the test opened, so their pages leave the event bus. */
    @After
    fun closeScreens() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** The workbench's menu records (tiles type 2 with their path, powers type 3), flattened. */
    fun menu(): List<JsonObject> {
        val body = RequestBody.create(MediaType.parse("application/json"), "{\"perms\":\"app1.0\"}")
        val reply = OkHttpClient().newCall(Request.Builder().url(baseUrl + "app/pms/menu/getMenuTreeByMe").post(body).build())
            .execute().body()!!.string()
        val out = ArrayList<JsonObject>()
        fun walk(o: JsonObject) {
            out.add(o)
            o.getAsJsonArray("children")?.forEach { walk(it.asJsonObject) }
        }
        walk(JsonParser.parseString(reply).asJsonObject.getAsJsonObject("data"))
        return out
    }

    /** The user's powers, as the workbench stores the menu's permission codes. */
    fun usePowers(vararg codes: String) = PreferenceManager.setWorkOrderPower(codes.joinToString(","))

    /** Opens a workbench tile's route (as the tile does) and returns the screen it starts. */
    fun <T : Activity> openTile(path: String, extras: Postcard.() -> Unit = {}): T {
        check(menu().any { it.get("path")?.asString == path }) { "no workbench tile for $path" }
        return route(path, extras)
    }

    /** Opens a route as a push or a message does (no workbench tile). */
    fun <T : Activity> route(path: String, extras: Postcard.() -> Unit = {}): T {
        ARouter.getInstance().build(path).apply(extras).navigation()
        return next()
    }

    /** The intent of the screen [next] built last (to hand a result back to the screen that started it). */
    lateinit var lastStarted: Intent

    /** Builds and shows the screen the app last started. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(): T {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no screen started")
        lastStarted = intent
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()
    }

    /** The texts of the visible text views under [v] (the screen, a dialog, a list row, a snackbar). */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun shows(a: Activity, text: String) = texts(settle(a)).any { it.contains(text) }

    /** Lays the screen out as on a phone (lists bind their rows, pagers add their pages). */
    fun settle(a: Activity): View {
        val d = a.window.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 1080, 1920)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return d
    }

    /** Waits for the replies, then until [text] shows on the screen. */
    fun waitShows(a: Activity, text: String) = waitFor { shows(a, text) }

    /** The rows of a list, laid out as on a phone screen. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The row of the list showing [text]. */
    fun row(rv: RecyclerView, text: String): View = rows(rv).first { r -> texts(r).any { it.contains(text) } }

    fun click(v: View, text: String) = clickable(v, text).performClick()

    /** The visible view showing exactly [text]. */
    fun clickable(v: View, text: String): View =
        find(v) { it is TextView && it.text.toString() == text && it.visibility == View.VISIBLE } ?: throw AssertionError("no \"$text\"")

    fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Fills the edit box of the dialog shown last and presses its sure button. */
    fun answerDialog(text: String?) {
        val d: Dialog = ShadowDialog.getLatestDialog()
        text?.let { d.findViewById<EditText>(com.dz.library_dialog.R.id.content).setText(it) }
        d.findViewById<View>(com.dz.library_dialog.R.id.sure).performClick()
    }

    /** A stored record of the stand-in server. */
    fun record(collection: String, id: String): JsonObject = StubServer.store().get(collection, id)

    fun calls(path: String): List<JsonElement> = StubServer.calls(path)

    /** A small photo file, as the camera and the drawing screen leave one. */
    fun photo(): String {
        val f = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "photo${System.nanoTime()}.jpg")
        f.writeBytes(byteArrayOf(-1, -40, -1, -39))
        return f.absolutePath
    }
}
