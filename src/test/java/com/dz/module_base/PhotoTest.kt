package com.dz.module_base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.GlideEngine
import com.dz.module_work_order.view.activity.ProblemRectificationActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.PartTest
import java.io.File

/** The photo strip with its add slot (SelectImageDialog + SelectImageAdapter), on the rectification form that uses it. */
class PhotoTest : PartTest() {
    private lateinit var form: ProblemRectificationActivity
    private val strip get() = form.findViewById<RecyclerView>(com.dz.module_work_order.R.id.rc_image_container)
    private val count get() = form.findViewById<TextView>(com.dz.module_work_order.R.id.str_image_num).text.toString()

    /** Opens the form as an inspection does and taps the add slot of its photo strip. */
    private fun tapAddSlot() {
        form = route("/module_work_order/ProblemRectificationActivity") { withLong("taskID", 101L) }
        rows(strip).last().findViewById<View>(R.id.image).performClick()
    }

    /** Takes a photo through the add slot: the camera app it starts writes a picture to the file it is given. */
    private fun takePhoto(): Intent {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tapAddSlot()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.take_pic).performClick()
        val shot = shadowOf(form).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        val out = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        form.contentResolver.openOutputStream(out)!!.use { it.write(File(photo()).readBytes()) }
        return shot
    }

    @Test
    fun BS_08_addSlotTakesAPhotoIntoTheStrip() {
        val shot = takePhoto()
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null)
        waitFor { rows(strip).size == 2 }
        assertEquals("(1/9)", count)
        assertEquals(View.VISIBLE, rows(strip)[0].findViewById<View>(R.id.iv_del).visibility)
        rows(strip)[0].findViewById<View>(R.id.iv_del).performClick()
        assertEquals("(0/9)", count)
    }

    @Test
    fun BS_08_aPhotoTakenWhileTheFormWasRebuiltStillJoinsTheStrip() {
        val shot = takePhoto()
        // the screen turns while the camera app is open, so a new form gets the photo
        form = screens.last().recreate().get() as ProblemRectificationActivity
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null)
        waitFor { rows(strip).size == 2 }
        assertEquals("(1/9)", count)
    }

    @Test
    fun BS_12_albumOpensTheGalleryAndItsPicksJoinTheStrip() {
        tapAddSlot()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dz.library_dialog.R.id.album).performClick()
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", shadowOf(form).nextStartedActivity.component!!.className)
        assertEquals(9, PictureSelectionConfig.getInstance().maxSelectNum)
        assertTrue(PictureSelectionConfig.imageEngine is GlideEngine)
        // the gallery hands back the two pictures the user ticked
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { compressPath = photo() }, LocalMedia().apply { compressPath = photo() }))
        assertEquals("(2/9)", count)
        assertEquals(3, rows(strip).size)
    }
}
