/*
 * Robolectric tests that drive the graffiti editor as a calling screen does: a host activity
 * starts it for a result, the started intent is replayed into a real GraffitiActivity, and touch
 * events draw on its drawing view. photo writes a white 400×300 JPEG to the cache directory,
 * params fills the editor's options, and save presses the confirm button and decodes the image
 * whose path returns under key_image_path. Native graphics mode makes the saved pixels real, so
 * the tests read colours at fixed points.
 */
package com.bridarex.graffiti

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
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

/** The graffiti screen as the report screens start it: draw, 确定, the saved image comes back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GraffitiTest : AppTest() {

    private fun photo(): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    /**
     * tag switches on the text-tag watermark; businessTypeName is set only together with it.
     */
    private fun params(path: String = photo(), tag: Boolean = false) = GraffitiParams().apply {
        mUserName = "张三"
        mImagePath = path
        mPaintSize = 10f
        addTextTag = tag
        if (tag) businessTypeName = "巡检"
    }

    /** Starts the screen the way the callers do, from a screen of their own. */
    private fun open(params: GraffitiParams): GraffitiActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GraffitiActivity.startActivityForResult(host, params, 5)
        // The host never runs the editor; the intent it tried to start is read from its shadow and
        // fed to a new activity, so the params travel exactly as the callers pack them.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(GraffitiActivity::class.java, intent).setup().visible().get()
        // Drains queued main-thread work so start-up has finished before the test reads view sizes
        // or touches the view.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** A finger stroke across the middle of the drawing area. */
    private fun drawAcross(activity: GraffitiActivity) {
        val view = activity.findViewById<FrameLayout>(R.id.graffiti_container).getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // A horizontal stroke at half height from 20% to 80% of the width, so it passes the middle
        // of the drawing area.
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width * 0.2f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.width * 0.5f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.width * 0.8f, y, 0))
    }

    private fun save(activity: GraffitiActivity): Bitmap {
        activity.findViewById<View>(R.id.graffiti_btn_enter).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        return BitmapFactory.decodeFile(shadowOf(activity).resultIntent.getStringExtra("key_image_path"))
    }

    @Test
    fun BS_14_drawOnThePhotoAndGetTheSavedImagePathBack() {
        val activity = open(params())
        drawAcross(activity)
        val saved = save(activity)
        assertEquals(400, saved.width)
        // Pixel 200,150 is the centre of the 400×300 photo; high red with low green separates the
        // drawn line from the white background.
        val onStroke = saved.getPixel(200, 150)
        assertTrue(Color.red(onStroke) > 200 && Color.green(onStroke) < 90)
        // no watermark asked for: the bottom-left corner stays white
        assertTrue(Color.green(saved.getPixel(5, 285)) > 240)
    }

    @Test
    fun BS_15_watermarkIsStampedWhenAskedFor() {
        val saved = save(open(params(tag = true)))
        // the grey band of the text tag lies along the bottom-left; above it the photo is untouched
        assertTrue(Color.green(saved.getPixel(5, 285)) < 200)
        assertTrue(Color.green(saved.getPixel(5, 100)) > 240)
    }

    @Test
    fun aPhotoThatCannotBeReadClosesTheScreenWithoutAResult() {
        // A missing file should make the editor give up at start: finishing, a canceled result and
        // a toast.
        val activity = open(params(path = "/no/such/photo.jpg"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingAfterDrawingAsksFirst() {
        val activity = open(params())
        drawAcross(activity)
        activity.findViewById<View>(R.id.graffiti_btn_cancel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Cancel after drawing shows a confirm dialog instead of finishing; dialog_enter_btn_02
        // confirms leaving, after which the result is canceled.
        assertEquals("是否放弃本次涂鸦？", dialog.findViewById<TextView>(R.id.dialog_enter_msg).text.toString())
        assertTrue(!activity.isFinishing)
        dialog.findViewById<View>(R.id.dialog_enter_btn_02).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
