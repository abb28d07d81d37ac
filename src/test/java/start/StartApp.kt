/*
 * Starts the app from its launcher intent and follows, one by one, the activities it opens by
 * itself. At most five screens are followed. For each screen it gives the looper three seconds,
 * prints the visible texts, and renders the window to a 1080×1920 PNG under target/screens. The
 * loop ends when a screen starts nothing further or the limit is reached.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.AppTest
import java.io.File
import java.time.Duration

/**
 * The start command (README): the app's own Application from the manifest, then its launcher
 * activity, on the server stand-in; follows each screen the app opens by itself, prints its visible
 * texts and saves a PNG of it under target/screens. Run with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}; server: $baseUrl")
        // A null launch intent, when the manifest has no launcher activity, skips the loop
        // entirely.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        // The cap of five stops the walk if screens keep opening one another.
        while (intent != null && screen < 5) {
            // The class named in the intent is loaded and checked to be an Activity before
            // Robolectric builds it.
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Three seconds of looper time let delayed starts, such as a splash screen's, fire
            // before the next intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            show(activity, ++screen)
            // The application's shadow is read because screens may start activities through the
            // application context; a null result ends the walk.
            intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun show(activity: Activity, index: Int) {
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        println("Screen $index: ${activity.javaClass.name}")
        texts.forEach { println("  $it") }
        // The decor view is measured and laid out at exactly the bitmap's size, so it has a size
        // before drawing.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        // The background is filled white first, so areas the window leaves transparent do not come
        // out transparent in the PNG.
        bitmap.eraseColor(Color.WHITE)
        root.draw(Canvas(bitmap))
        // Names like 1-SplashActivity.png keep the screens in the order visited.
        val file = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // Skips invisible and gone subtrees whole, so hidden texts are not printed; blank texts
        // are also left out.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
