/*
 * Writes two solid-colour JPEGs to the cache directory and opens ImageScanActivity with them as
 * one comma-joined imgUrl extra, plus position and location extras. It then drives the ImageViewer
 * the activity adds: pager position and counter, a long-press save, and a tap that closes the
 * screen. Native graphics mode makes the bitmaps real, so the saved file has actual content.
 */
package com.luck.picture.lib

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.viewer.ImageViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import java.io.File
import java.time.Duration

/** The full-screen viewer as the detail screens open it: pages, long-press save, tap to close. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageScanTest : AppTest() {

    /**
     * Creates a 120×80 bitmap filled with [color], writes it as a JPEG at quality 90, and returns
     * its path for the imgUrl list.
     */
    private fun image(name: String, color: Int): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    @Test
    fun BS_13_viewerShowsTheImagesAndLongPressSavesOne() {
        // Position 1 selects the second of the two images, which is why the counter must read 2/2.
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageScanActivity::class.java)
            .putExtra("imgUrl", image("a.jpg", Color.RED) + "," + image("b.jpg", Color.BLUE))
            .putExtra("position", 1)
            .putExtra("location", intArrayOf(10, 20))
        val activity = Robolectric.buildActivity(ImageScanActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        // The viewer is taken as the first child of the content view, with the pager and counter
        // as its first two children.
        val viewer = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageViewer
        assertTrue(viewer.isShown)
        // After opening and 200 ms of looper time, the viewer's status is expected to be 3;
        // closing later sets it to 0.
        assertEquals(3, viewer.viewStatus)
        val pager = viewer.getChildAt(0) as ViewPager
        assertEquals(1, pager.currentItem)
        assertEquals("2/2", (viewer.getChildAt(1) as TextView).text.toString())

        val page = pager.getChildAt(0) as ImageView
        page.performLongClick()
        // The long press opens a dialog, and its save button writes the image.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.save).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Exactly one non-empty file must appear under ucs/image in the app's external pictures
        // directory.
        val saved = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ucs/image").listFiles()!!
        assertEquals(1, saved.size)
        assertTrue(saved[0].length() > 0)

        // A single tap on the page closes the viewer and finishes the activity.
        page.performClick()
        assertEquals(0, viewer.viewStatus)
        assertTrue(activity.isFinishing)
    }
}
