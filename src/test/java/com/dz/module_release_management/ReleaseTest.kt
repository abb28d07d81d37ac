package com.dz.module_release_management

import testsupport.PartTest
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dz.module_release_management.view.activity.ChangeOrderActivity
import com.dz.module_release_management.view.activity.ReleaseDetailActivity
import com.dz.module_release_management.view.activity.ReleaseManagementActivity
import com.dz.module_release_management.view.fragment.ReleaseFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubServer

/** Release slips, from the workbench tile 放行管理 (jobs RM-01 … RM-07). */
class ReleaseTest : PartTest() {
    private val tile = "/module_release_management/ReleaseManagementActivity"

    private fun page(a: FragmentActivity, position: Int) =
        a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_container}:$position") as ReleaseFragment

    private fun list(a: FragmentActivity, position: Int = 0): RecyclerView {
        settle(a)
        return page(a, position).requireView().findViewById(R.id.rc_container)
    }

    private fun openList(): Pair<ReleaseManagementActivity, RecyclerView> {
        val a = openTile<ReleaseManagementActivity>(tile)
        val rv = list(a)
        waitFor { rows(rv).size == 3 }
        return a to rv
    }

    private fun openDetail(code: String): ReleaseDetailActivity {
        val (_, rv) = openList()
        row(rv, code).performClick()
        return next<ReleaseDetailActivity>().also { waitShows(it, "申请人") ; waitFor { shows(it, code) } }
    }

    private fun slip(id: String) = record("cssRelease", id)

    @Test
    fun RM_01_tileShowsTabsScanAndSearch() {
        val (a, rv) = openList()
        val tabs = a.findViewById<TabLayout>(R.id.tab_title)
        assertEquals(listOf("全部", "待审核", "待放行"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(shows(a, "扫码"))
        type(a, R.id.et_search_bar, "韩梅")
        a.findViewById<TextView>(R.id.tv_search).performClick()
        waitFor { rows(rv).size == 1 }
        assertTrue(texts(rows(rv)[0]).contains("8002"))
    }

    @Test
    fun RM_03_statusTabListsItsSlipsAndRefreshes() {
        val (a, _) = openList()
        a.findViewById<ViewPager>(R.id.vp_container).currentItem = 1
        val pending = list(a, 1)
        waitFor { rows(pending).size == 1 }
        assertTrue(texts(rows(pending)[0]).containsAll(listOf("8001", "待审核", "冰箱一台、纸箱三个", "2024-03-10")))
        StubServer.store().coll("cssRelease")["8002"]!!.addProperty("releaseStatus", 1)
        page(a, 1).onRefresh()
        waitFor { rows(pending).size == 2 }
    }

    @Test
    fun RM_04_passTheAuditFromTheList() {
        usePowers("releaseManagerApproval")
        val (_, rv) = openList()
        click(row(rv, "8001"), "审核通过")
        answerDialog(null)
        waitFor { slip("8001").get("releaseStatus").asInt == 2 }
        assertEquals("已核实", slip("8001").get("auditorInfo").asString)
        assertEquals("张伟", slip("8001").get("auditorName").asString)
        waitFor { texts(row(rv, "8001")).contains("待放行") }
    }

    @Test
    fun RM_04_refusingWithoutAReasonIsRefused() {
        usePowers("releaseManagerRefuse")
        val (a, rv) = openList()
        click(row(rv, "8001"), "不予通过")
        answerDialog("")
        waitShows(a, "请添加原因")
        assertTrue(calls("app/css/cssRelease/auditApplicantion").isEmpty())
    }

    @Test
    fun RM_05_releaseTheGoodsFromTheDetail() {
        usePowers("releaseManagerRelease", "releaseManagerReleaseNO")
        val d = openDetail("8002")
        click(settle(d), "确认放行")
        answerDialog(null)
        waitFor { slip("8002").get("releaseStatus").asInt == 3 }
        assertEquals("张伟", slip("8002").get("releaserName").asString)
        waitShows(d, "已放行")
        assertFalse(shows(d, "不予放行"))
    }

    @Test
    fun RM_06_slipDetail() {
        val d = openDetail("8001")
        assertTrue(texts(settle(d)).containsAll(listOf("待审核", "1栋-1单元-1层-101室", "2024-03-10", "冰箱一台、纸箱三个", "搬家")))
        assertTrue(shows(d, "13900000001"))
    }

    @Test
    fun RM_07_modifyAnApplication() {
        usePowers("releaseManagerEdit")
        val d = openDetail("8001")
        click(settle(d), "修改")
        val c = next<ChangeOrderActivity>()
        waitFor { c.findViewById<TextView>(R.id.tv_connect_address).text.toString() == "1单元-1层-101室" }
        assertEquals("1栋", c.findViewById<TextView>(R.id.tv_connect_building).text.toString())
        type(c, R.id.goods_sheet, "冰箱一台")
        click(settle(c), "提交")
        waitFor { slip("8001").get("applicantReleaseProperty").asString == "冰箱一台" }
        assertEquals("1栋-1单元-1层-101室", slip("8001").get("address").asString)
        assertEquals(1, slip("8001").get("releaseStatus").asInt)
    }

    @Test
    fun RM_07_modifyWithoutAPhoneIsRefused() {
        usePowers("releaseManagerEdit")
        val d = openDetail("8001")
        click(settle(d), "修改")
        val c = next<ChangeOrderActivity>()
        waitFor { c.findViewById<TextView>(R.id.tv_connect_building).text.isNotEmpty() }
        type(c, R.id.tv_connect_phone, "")
        click(settle(c), "提交")
        waitShows(c, "请输入申请人电话")
        assertTrue(calls("app/css/cssRelease/applicantion").isEmpty())
    }
}
