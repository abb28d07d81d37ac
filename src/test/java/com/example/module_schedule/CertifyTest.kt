/*
 * Walks the certificate screens of the schedule module against the stub server: the
 * per-organisation list, handover records, one person's certificates, editing, deleting and
 * adding. manager(), detail() and edit() are chained, each opening the next screen from the
 * previous one and waiting until the count or list it needs has rendered, so every test starts
 * from a loaded screen. Changes are checked afterwards in the certificateManagement and
 * certificateReceiveRecord collections of the stub store.
 */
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
        // The summary line is filled only after the first list load, so waiting on it means the
        // rows are present.
        until { m.text(R.id.tv_all_centify) == "1人有证件" }
        return m
    }

    private fun detail(): CertifyDetailActivity {
        val m = manager()
        tapIn(m.view(R.id.recycler_centify), "李强")
        val d = follow<CertifyDetailActivity>(m)
        // The count text begins with a space, and the comparison is exact.
        until { d.text(R.id.tv_nums) == " 1个证件" }
        return d
    }

    private fun edit(): EditCertifyActivity {
        val d = detail()
        tapIn(d.view(R.id.recycler_centify_detail), "电工证")
        // The activity type comes from the return type, so follow waits for an
        // EditCertifyActivity.
        return follow(d)
    }

    @Test
    fun SC_17_certificatesByOrganisation() {
        val m = manager()
        assertEquals("阳光花园", m.text(R.id.tv_project))
        assertEquals("示例物业", m.text(R.id.tv_org))
        // Each row reads as name, employee id, job and certificate type.
        assertEquals(listOf("李强 1002 维修工 电工证"), rows(m.view(R.id.recycler_centify)))
    }

    @Test
    fun SC_17_withoutProjectsNoneIsChosen() {
        // Plain login() sets up no projects, unlike loginWithProjects().
        login()
        val m = routed<CertifyManagerActivity>("/module_schedule/CertifyManagerActivity")
        settle()
        // With no project, none is selected, and the organisation list is never requested.
        assertNull(m.getMViewModel()?.selectProjectLive?.value)
        assertEquals(0, StubServer.calls("app/bdp/orgProject/getProjectOrgList").size)
    }

    @Test
    fun SC_18_handoverRecordsListed() {
        loginWithProjects()
        val d = routed<DispatcherCentiryActivity>("/module_schedule/DispatcherCentiryActivity")
        until { d.text(R.id.tv_all_centify) == "1人有证件" }
        assertEquals(1, d.view<RecyclerView>(R.id.recycler_centify).adapter!!.itemCount)
        // The handover records are paged by organisation, and the request must carry orgId 10.
        assertEquals("10", StubServer.calls("app/wps/certificateReceiveRecord/page").last().asJsonObject["searchParam"].asJsonObject["orgId"].asString)
    }

    @Test
    fun SC_18_handoverRowsShowTheRecord() {
        loginWithProjects()
        val d = routed<DispatcherCentiryActivity>("/module_schedule/DispatcherCentiryActivity")
        until { d.text(R.id.tv_all_centify) == "1人有证件" }
        // A handover row adds the phone number, the handover type and the date to the person's
        // details.
        assertEquals(listOf("李强 13800000001 维修工 电工证 收取 2024-01-02"), rows(d.view(R.id.recycler_centify)))
    }

    @Test
    fun SC_19_aPersonsCertificates() {
        val d = detail()
        assertEquals("李强 1002 维修工", d.text(R.id.tv_name))
        assertEquals(listOf("电工证 证件号：DG2024001 2024-01-01 ~ 2027-01-01"), rows(d.view(R.id.recycler_centify_detail)))
    }

    @Test
    fun SC_20_editACertificate() {
        val e = edit()
        assertEquals("李强", e.text(R.id.tv_select))
        // The organisation label fills in asynchronously, so it must be loaded before saving, or
        // the save would go out without it.
        until { e.text(R.id.tv_org_add).isNotEmpty() }
        // Clearing the number makes the save stop at a validation message.
        e.type(R.id.et_certify_no, "")
        e.click(R.id.btn_save)
        assertEquals("证件号码不能为空", message(e))
        e.type(R.id.et_certify_no, "DG2024999")
        e.click(R.id.btn_save)
        until { e.isFinishing }
        // The save writes the new number to stored record 841.
        assertEquals("DG2024999", StubServer.store().get("certificateManagement", "841")["number"].asString)
    }

    @Test
    fun SC_20_saveACertificateOfASubOrganisation() {
        // The certificate is moved to organisation 11 before the edit screen opens.
        StubServer.store().coll("certificateManagement")["841"]!!.addProperty("orgId", 11)
        val e = edit()
        // The edit screen must resolve organisation 11 to its name, not only the top organisation.
        until { e.text(R.id.tv_org_add) == "工程部" }
        e.click(R.id.btn_save)
        until { e.isFinishing }
        // Saving unchanged keeps orgId 11 instead of falling back to the project's organisation.
        assertEquals("11", StubServer.store().get("certificateManagement", "841")["orgId"].asString)
    }

    @Test
    fun SC_21_deleteACertificate() {
        val e = edit()
        e.click(R.id.btn_detele)
        // Deleting asks for confirmation first.
        pick("确定")
        until { e.isFinishing }
        assertNull(StubServer.store().get("certificateManagement", "841"))
        // A delete also appends a handover record of type 发放.
        assertEquals("发放", StubServer.store().all("certificateReceiveRecord").last()["showOpeTypeStr"].asString)
    }

    @Test
    fun SC_22_addACertificateWithAPhoto() {
        val m = manager()
        // Adding starts from the manager screen's title-bar button.
        m.titleButton("添加证件")
        val a = follow<AddCertifyActivity>(m)
        until { a.text(R.id.tv_org_add) == "示例物业" }
        a.click(R.id.btn_save)
        // Saving with no person chosen is refused before any other field is checked.
        assertEquals("选择人不能为空", message(a))
        a.click(R.id.tv_select); choosePerson(a, "王芳")
        // The certificate types load separately, so they must be present before the type picker
        // opens.
        until { a.getMViewModel()?.allTypeLive?.value != null }
        a.click(R.id.tv_certify); pick("健康证")
        a.type(R.id.et_certify_no, "JK2024001")
        // Each date picker is confirmed with its preset date.
        a.click(R.id.tv_time_start); confirmPicker()
        a.click(R.id.tv_time_end); confirmPicker()
        // the photo comes back from the system picker as a file path
        val photo = File(a.cacheDir, "card.jpg").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // The upload is driven through the view model with the file path, as the picker's reply
        // would pass it.
        a.getMViewModel()!!.uploadImage(listOf(photo.path))
        // The image list counts two items once the upload call has gone out and the photo has been
        // added.
        until { StubServer.calls("file/file/uploadMultiType").isNotEmpty() && a.view<RecyclerView>(R.id.recycler_image_add).adapter!!.itemCount == 2 }
        a.click(R.id.btn_save)
        until { a.isFinishing }
        val saved = StubServer.store().all("certificateManagement").last()
        assertEquals("王芳 健康证 JK2024001", "${saved["userName"].asString} ${saved["typeName"].asString} ${saved["number"].asString}")
        // Adding a certificate appends a handover record of type 收取.
        assertEquals("收取", StubServer.store().all("certificateReceiveRecord").last()["showOpeTypeStr"].asString)
    }
}
