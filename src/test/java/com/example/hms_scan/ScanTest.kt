/*
 * Runs the scanner and QR code screens under Robolectric with native graphics, opening each
 * through its ARouter route from a plain host activity. backCamera() registers one back-facing
 * camera and a media info provider before every test. openScanner() then starts the scanner and
 * fires surfaceCreated so it opens the camera, and showFrame() reaches that camera through
 * reflection and pushes a frame through its preview callback. The HostYuvImage shadow named in the
 * config turns those frames into a decodable picture on the host.
 */
package com.example.hms_scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import testsupport.AppTest
import java.io.File

/** The scanner (route /hms_scan/CaptureActivity) fed camera frames, and the QR code screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HostYuvImage::class])
class ScanTest : AppTest() {

    @Before
    fun backCamera() {
        // Camera 0 is listed as back-facing, so the scanner finds a back camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // ShadowMediaPlayer needs media info for each data source it is given. Every source is
        // reported as 300 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    /** Opens the scanner as the callers do, for a result, and lets its preview surface appear. */
    private fun openScanner(scanType: String): HmsScanActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Navigating with request code 1 starts the scanner for a result, as real callers do. The
        // host only records the intent.
        ARouter.getInstance().build("/hms_scan/CaptureActivity").withString("scanType", scanType).navigation(host, 1)
        // The recorded intent, with its scanType extra, is used to build the real scanner
        // activity.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(HmsScanActivity::class.java, intent).setup().get()
        val surface = activity.findViewById<SurfaceView>(R.id.hms_scan_surface)
        val holder = shadowOf(surface).fakeSurfaceHolder
        // The callbacks are copied first so the loop is unaffected if the list changes while they
        // run. surfaceCreated is what makes the scanner open the camera.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        return activity
    }

    /** The camera hands the next preview frame: an NV21 picture of [content] as a QR code, or blank. */
    private fun showFrame(activity: HmsScanActivity, content: String?) {
        // Both fields are private, so these lookups fail if either field is renamed.
        val field = CameraOperation::class.java.getDeclaredField("camera").apply { isAccessible = true }
        val operation = HmsScanActivity::class.java.getDeclaredField("cameraOperation").apply { isAccessible = true }
        val camera = field.get(operation.get(activity)) as Camera
        val size = camera.parameters.previewSize
        // An NV21 frame is a full-size luma plane plus a half-size interleaved chroma plane. A
        // 640×480 preview gives 307200 + 153600 = 460800 bytes. A chroma value of 128 means no
        // colour.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // A luma value of 235 makes the whole picture light grey, and this is all a blank frame
        // contains.
        for (i in 0 until size.width * size.height) frame[i] = 235.toByte()
        if (content != null) {
            // The code is drawn as a square 40 pixels shorter than the short side and offset by
            // 20, leaving a 20-pixel margin. For example, a 480-high frame gets a 440-pixel code
            // at rows 20 to 459.
            val side = minOf(size.width, size.height) - 40
            val code = ScanUtil.buildBitmap(content, HmsScan.QRCODE_SCAN_TYPE, side, side, null)
            for (y in 0 until side) for (x in 0 until side) {
                // Only the black modules are written, as luma 16, so the light background supplies
                // the white ones.
                if (code.getPixel(x, y) == Color.BLACK) frame[(y + 20) * size.width + x + 20] = 16
            }
        }
        // Delivers the frame as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame)
    }

    @Test
    fun OT_04_scannerReturnsTheCodeItSees() {
        val activity = openScanner("normal")
        showFrame(activity, "DEV-0042")
        // Decoding runs off the main thread, so the wait allows up to 10 seconds.
        waitFor(10000) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("DEV-0042", result.getStringExtra("resultString"))
        // Along with the decoded text, the scanner returns the path of the image it saved, and
        // that file must not be empty.
        assertTrue(File(result.getStringExtra("path")!!).length() > 0)
    }

    @Test
    fun aFrameWithoutACodeKeepsScanning() {
        val activity = openScanner("normal")
        showFrame(activity, null)
        // The pause lets a background decode finish, and idling the main looper runs anything it
        // posted before the scanner is checked to still be open.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // the next frame is asked for, and a code in it still ends the scan
        waitFor(10000) { showFrame(activity, "DEV-0043"); activity.isFinishing }
        assertEquals("DEV-0043", shadowOf(activity).resultIntent.getStringExtra("resultString"))
    }

    @Test
    fun loginScanOpensTheLoginConfirmation() {
        val activity = openScanner("login")
        showFrame(activity, "pc-login-77")
        waitFor(10000) { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        // In login mode the scanner starts the login confirmation screen instead of returning a
        // result, passing the decoded value as id.
        assertEquals("com.dz.module_home.view.activity.CodeScanLoginActivity", next.component!!.className)
        assertEquals("pc-login-77", next.getStringExtra("id"))
    }

    private fun openQrCode(code: String?): QRCodeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The code extra may be null, and the blank-screen test passes null on purpose.
        ARouter.getInstance().build("/hms_scan/QRCodeActivity").withString("code", code).navigation(host)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(QRCodeActivity::class.java, intent).setup().get()
    }

    @Test
    fun OT_06_qrCodeScreenShowsADecodableCode() {
        val image = openQrCode("LF-20240001").findViewById<ImageView>(R.id.iv_qr_code)
        val bitmap: Bitmap = (image.drawable as BitmapDrawable).bitmap
        // The screen renders the code at 700 pixels wide.
        assertEquals(700, bitmap.width)
        // Decoding the shown bitmap must give back exactly one code with the original value.
        val read = ScanUtil.decodeWithBitmap(RuntimeEnvironment.getApplication(), bitmap, HmsScanAnalyzerOptions.Creator().create())
        assertEquals("LF-20240001", read.single().originalValue)
    }

    @Test
    fun qrCodeScreenWithoutAValueStaysBlank() {
        // Without a value, no image is set at all.
        assertNull(openQrCode(null).findViewById<ImageView>(R.id.iv_qr_code).drawable)
    }
}
