package com.example.module_schedule

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.example.module_schedule.activity.AddCertifyActivity
import com.example.module_schedule.activity.CertifyDetailActivity
import com.example.module_schedule.activity.CertifyManagerActivity
import com.example.module_schedule.activity.DispatcherCentiryActivity
import com.example.module_schedule.activity.EditCertifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubserver.StubServer
import java.io.File

/** Certificates: lists by organisation, handover records, a person's certificates, edit, delete, add. */
class CertifyTest : ScreenTest() {

    private fun manager(): CertifyManagerActivity {
        loginWithProjects()
        val m = routed<CertifyManagerActivity>("/module_schedule/CertifyManagerActivity")
        until { m.text(R.id.tv_all_centify) == "1人有证件" }
        return m
    }

    private fun detail(): CertifyDetailActivity {
        val m = manager()
        tapIn(m.view(R.id.recycler_centify), "李强")
        val d = follow<CertifyDetailActivity>(m)
        until { d.text(R.id.tv_nums) == " 1个证件" }
        return d
    }

    private fun edit(): EditCertifyActivity {
        val d = detail()
        tapIn(d.view(R.id.recycler_centify_detail), "电工证")
        return follow(d)
    }

    @Test
    fun SC_17_certificatesByOrganisation() {
        val m = manager()
        assertEquals("阳光花园", m.text(R.id.tv_project))
        assertEquals("示例物业", m.text(R.id.tv_org))
        assertEquals(listOf("李强 1002 维修工 电工证"), rows(m.view(R.id.recycler_centify)))
    }

    @Test
    fun SC_18_handoverRecordsListed() {
        loginWithProjects()
        val d = routed<DispatcherCentiryActivity>("/module_schedule/DispatcherCentiryActivity")
        until { d.text(R.id.tv_all_centify) == "1人有证件" }
        assertEquals(1, d.view<RecyclerView>(R.id.recycler_centify).adapter!!.itemCount)
        assertEquals("10", StubServer.calls("app/wps/certificateReceiveRecord/page").last().asJsonObject["searchParam"].asJsonObject["orgId"].asString)
    }

    @Test
    fun SC_20_editACertificate() {
        val e = edit()
        assertEquals("李强", e.text(R.id.tv_select))
        until { e.text(R.id.tv_org_add).isNotEmpty() }
        e.type(R.id.et_certify_no, "")
        e.click(R.id.btn_save)
        assertEquals("证件号码不能为空", message(e))
        e.type(R.id.et_certify_no, "DG2024999")
        e.click(R.id.btn_save)
        until { e.isFinishing }
        assertEquals("DG2024999", StubServer.store().get("certificateManagement", "841")["number"].asString)
    }

    @Test
    fun SC_21_deleteACertificate() {
        val e = edit()
        e.click(R.id.btn_detele)
        pick("确定")
        until { e.isFinishing }
        assertNull(StubServer.store().get("certificateManagement", "841"))
        assertEquals("发放", StubServer.store().all("certificateReceiveRecord").last()["showOpeTypeStr"].asString)
    }
}
