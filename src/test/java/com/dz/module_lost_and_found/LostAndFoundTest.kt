/*
 * Drives the lost-and-found screens end to end against the stub server, opening them from the
 * workbench tile. Each test checks both what the screens show and what the server's record store
 * holds afterwards. Every test starts from openList, which waits for the three seeded items in the
 * first tab, and detail tests reach the detail screen by tapping a card through openDetail. Write
 * actions are granted with usePowers before the screens open. Refused inputs are checked by
 * asserting that the matching save endpoint was never called, and stored records are read back by
 * id through item.
 */
package com.dz.module_lost_and_found

import testsupport.PartTest
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.example.hms_scan.QRCodeActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.net.BaseApiRetrofit
import com.dz.module_lost_and_found.view.activity.ClaimActivity
import com.dz.module_lost_and_found.view.activity.CreateLostAndFoundOrderActivity
import com.dz.module_lost_and_found.view.activity.LostAndFoundDetailActivity
import com.dz.module_lost_and_found.view.activity.LostAndFoundManageActivity
import com.dz.module_lost_and_found.view.fragment.LostAndFoundFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubServer

/** Lost and found, from the workbench tile 失物招领 (jobs LF-01 … LF-08). */
class LostAndFoundTest : PartTest() {
    /**
     * Route of the manage screen that the workbench tile opens.
     */
    private val tile = "/module_lost_and_found/LostAndFoundManageActivity"

    /**
     * Finds a tab page by the tag FragmentPagerAdapter gives its pages, so position 0 is the 全部
     * tab; the cast throws if another fragment type sits there.
     */
    private fun page(a: FragmentActivity, position: Int) =
        a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container}:$position") as LostAndFoundFragment

    private fun list(a: FragmentActivity): RecyclerView {
        // Settled first so the pager's pages are attached before the fragment is looked up by its
        // tag.
        settle(a)
        return page(a, 0).requireView().findViewById(R.id.rc_container)
    }

    private fun openList(): Pair<LostAndFoundManageActivity, RecyclerView> {
        val a = openTile<LostAndFoundManageActivity>(tile)
        val rv = list(a)
        // Three rows is the full seeded list in the 全部 tab, so the later search is measured
        // against it.
        waitFor { rows(rv).size == 3 }
        return a to rv
    }

    private fun openDetail(name: String): LostAndFoundDetailActivity {
        val (_, rv) = openList()
        // Opens the detail the way a user does, from the card showing the name.
        row(rv, name).performClick()
        // The name must appear before the detail is returned, so callers never read an unfilled
        // screen.
        return next<LostAndFoundDetailActivity>().also { waitShows(it, name) }
    }

    private fun item(id: String) = record("cssLostProperty", id)

    @Test
    fun LF_01_tileShowsStatusTabsAddButtonAndSearch() {
        val (a, rv) = openList()
        val tabs = a.findViewById<TabLayout>(R.id.tab_title)
        // The tab labels are read back in order, so adding or reordering a status tab fails this
        // test.
        assertEquals(listOf("全部", "待认领", "已认领", "已下架"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(shows(a, "新增"))
        type(a, R.id.et_search_bar, "钱包")
        a.findViewById<View>(R.id.tv_search).performClick()
        // Searching for 钱包 narrows the three seeded rows to the single wallet item.
        waitFor { rows(rv).size == 1 }
        assertTrue(texts(rows(rv)[0]).contains("黑色钱包"))
    }

    @Test
    fun LF_02_listShowsNoDataWhenTheServerCannotBeReached() {
        // Nothing listens on port 1 of the loopback address, so every request fails; refreshData
        // makes the Retrofit instance pick up the new base path before the screen opens.
        PreferenceManager.setEnvironmentPath("http://127.0.0.1:1/")
        BaseApiRetrofit.getInstance()!!.refreshData()
        val a = openTile<LostAndFoundManageActivity>(tile)
        // With the request failed, the list falls back to its empty-state text instead of rows.
        waitShows(a, "暂无数据")
    }

    @Test
    fun LF_03_cardOpensTheDetailWithItsPhotos() {
        val d = openDetail("黑色钱包")
        // Id, status, category, project, pickup spot, note and picker are checked together, so
        // each field of the seeded item must reach the screen.
        assertTrue(texts(settle(d)).containsAll(listOf("7001", "待认领", "证件", "阳光花园", "阳光花园1栋大堂", "内有身份证一张", "张伟")))
        // The seeded wallet has one photo, so the image grid holds exactly one row.
        assertEquals(1, rows(d.findViewById(R.id.input_image_container)).size)
        // The claim box stays hidden while the item is unclaimed; LF_07 checks that it appears
        // after a claim.
        assertEquals(View.GONE, d.findViewById<View>(R.id.lf_accept_box).visibility)
    }

    @Test
    fun LF_03_offTheShelfDateIsTimeLimitDaysAfterCreation() {
        val close = openDetail("黑色钱包").findViewById<TextView>(R.id.tv_close_time).text.toString()
        // The date part must be the seeded creation day moved on by the item's 30-day limit, the
        // clock time is left unchecked, and the label ends with the day count in brackets; close
        // is passed as the message so a failure prints the actual text.
        assertTrue(close, close.startsWith("2024-03-31 ") && close.endsWith("( 30天 )"))
    }

    @Test
    fun LF_04_theItemsQrCodeEncodesItsId() {
        val d = openDetail("黑色钱包")
        d.findViewById<View>(R.id.iv_qr_code).performClick()
        val qr = next<QRCodeActivity>()
        // The QR screen holds the code as a BitmapDrawable; the cast throws if another drawable
        // type is set.
        val bitmap = (qr.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The ARGB pixels go through RGBLuminanceSource and HybridBinarizer into ZXing's
        // QRCodeReader, which throws NotFoundException when no code can be read.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // An exact match means the code carries the record id alone.
        assertEquals("7001", code.text)
    }

    /** 新增 on the list: the publish form. */
    private fun createForm(): CreateLostAndFoundOrderActivity {
        val (a, _) = openList()
        click(settle(a), "新增")
        return next()
    }

    @Test
    fun LF_05_publishAFoundItem() {
        val c = createForm()
        // The form fills its category and project defaults after loading, so typing waits for the
        // category; both expected defaults come from the seed.
        waitFor { c.findViewById<TextView>(R.id.tv_goods_type).text.toString() == "证件" }
        assertEquals("阳光花园", c.findViewById<TextView>(R.id.tv_project).text.toString())
        type(c, R.id.tv_goods_name, "身份证")
        type(c, R.id.tv_pickup_address, "2栋电梯口")
        type(c, R.id.tv_receive_phone, "13800000000")
        c.findViewById<View>(R.id.send).performClick()
        // The save completes asynchronously, so the new record is looked up by its name once it
        // appears in the store.
        waitFor { StubServer.store().all("cssLostProperty").any { it.get("name").asString == "身份证" } }
        val saved = StubServer.store().all("cssLostProperty").first { it.get("name").asString == "身份证" }
        // The new item is expected with itemStatus 1 and with picker, project and category names
        // filled in by the app rather than typed by the test.
        assertEquals(1, saved.get("itemStatus").asInt)
        assertEquals("张伟", saved.get("pickerName").asString)
        assertEquals("阳光花园", saved.get("projectName").asString)
        assertEquals("证件", saved.get("itemCategoryName").asString)
    }

    @Test
    fun LF_05_publishWithoutANameIsRefused() {
        val c = createForm()
        // Waiting for the defaults ensures the refusal comes from the empty name, not from a form
        // still loading.
        waitFor { c.findViewById<TextView>(R.id.tv_goods_type).text.isNotEmpty() }
        c.findViewById<View>(R.id.send).performClick()
        waitShows(c, "请输入物品名称")
        // No recorded call proves the validation stopped before any request was made.
        assertTrue(calls("app/css/cssLostProperty/saveLostProperty").isEmpty())
    }

    @Test
    fun LF_05_aLongDescriptionWithOuterSpacesIsTrimmedNotCrashed() {
        val c = createForm()
        waitFor { c.findViewById<TextView>(R.id.tv_goods_type).text.isNotEmpty() }
        // 199 characters with two spaces on each side make 203; the field keeps only the 199 inner
        // ones, so the padding is stripped as the text goes in.
        type(c, R.id.extra_info, "  " + "钱".repeat(199) + "  ")
        assertEquals("钱".repeat(199), c.findViewById<TextView>(R.id.extra_info).text.toString())
    }

    @Test
    fun LF_06_editAnItem() {
        // Grants the edit power before the detail opens, so 修改 can be found there.
        usePowers("lostAndFoundEdit")
        val d = openDetail("黑色钱包")
        click(settle(d), "修改")
        val c = next<CreateLostAndFoundOrderActivity>()
        // The same form serves for editing: the existing name is loaded back in and the title
        // reads 修改.
        waitFor { c.findViewById<TextView>(R.id.tv_goods_name).text.toString() == "黑色钱包" }
        assertEquals("修改", c.findViewById<TextView>(com.dz.module_base.R.id.tv_title).text.toString())
        type(c, R.id.tv_goods_name, "黑色皮夹")
        c.findViewById<View>(R.id.send).performClick()
        waitFor { item("7001").get("name").asString == "黑色皮夹" }
        // Editing must leave the status at 1.
        assertEquals(1, item("7001").get("itemStatus").asInt)
    }

    @Test
    fun LF_07_registerAClaim() {
        usePowers("lostAndFoundClaim")
        val d = openDetail("黑色钱包")
        click(settle(d), "认领登记")
        val c = next<ClaimActivity>()
        type(c, R.id.tv_claimer_name_name, "李雷")
        type(c, R.id.tv_claimer_phone, "13900000001")
        type(c, R.id.extra_info, "本人领取")
        c.findViewById<View>(R.id.send).performClick()
        // A claim moves the item to status 2, stores the claimer as receiver and fills in the
        // handler name.
        waitFor { item("7001").get("itemStatus").asInt == 2 }
        assertEquals("李雷", item("7001").get("receiverName").asString)
        assertEquals("张伟", item("7001").get("handlerName").asString)
        waitShows(c, "提交成功")
        // The detail, still open beneath the claim form, must refresh to the claimed status and
        // show its claim box.
        waitShows(d, "已认领")
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.lf_accept_box).visibility)
    }

    @Test
    fun LF_07_claimWithAWrongPhoneIsRefused() {
        usePowers("lostAndFoundClaim")
        val d = openDetail("黑色钱包")
        click(settle(d), "认领登记")
        val c = next<ClaimActivity>()
        type(c, R.id.tv_claimer_name_name, "李雷")
        // A five-digit number fails the phone check, so the form shows the error and sends no
        // claim.
        type(c, R.id.tv_claimer_phone, "12345")
        c.findViewById<View>(R.id.send).performClick()
        waitShows(c, "请你填写正确的手机号")
        assertTrue(calls("app/css/cssLostProperty/receiveProperty").isEmpty())
    }

    @Test
    fun LF_08_takeAnItemOffTheShelfWithAReason() {
        usePowers("lostAndFoundRemove")
        val (_, rv) = openList()
        // 下架 is a button on the list card itself, not on the detail.
        click(row(rv, "黑色钱包"), "下架")
        answerDialog("超期无人认领")
        waitFor { item("7001").get("itemStatus").asInt == 3 }
        // The reason typed into the prompt is stored as removerInfo, and the status moves to 3.
        assertEquals("超期无人认领", item("7001").get("removerInfo").asString)
        // The same card relabels itself, so the list refreshes in place.
        waitFor { texts(row(rv, "黑色钱包")).contains("已下架") }
    }

    @Test
    fun LF_08_takingOffWithoutAReasonIsRefused() {
        usePowers("lostAndFoundRemove")
        val (a, rv) = openList()
        click(row(rv, "黑色钱包"), "下架")
        // An empty reason is rejected on the client, with the prompt shown on the list screen.
        answerDialog("")
        waitShows(a, "请添加原因")
        assertTrue(calls("app/css/cssLostProperty/removeProperty").isEmpty())
    }
}
