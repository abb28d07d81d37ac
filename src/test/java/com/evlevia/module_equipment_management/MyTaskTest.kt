/*
 * Checks that the my-task screen, opened by its route, lists the 1栋设备巡检 row and shows the 待办1
 * counter text.
 */
package com.evlevia.module_equipment_management

import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_equipment_management.view.activity.EquipmentMyTaskActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubServer

class MyTaskTest : EquipmentTestBase() {
    @Test
    fun EQ_01_myDailyTasksListedWithCounters() {
        val a = route<EquipmentMyTaskActivity>("/module_equipment_management/EquipmentMyTaskActivity")
        val rv = a.findViewById<RecyclerView>(R.id.reccycler_myTask)!!
        // If the wait fails, it prints the recorded stub calls, the screen's texts, the adapter
        // count, the list's visibility and the view-model list size, then rethrows so the test
        // still fails.
        try { waitFor { rows(rv).any { texts(it).contains("1栋设备巡检") } } } catch (e: AssertionError) {
            println("CALLS " + StubServer.calls().map { it.path + " " + it.body })
            println("TEXTS " + texts(a.window.decorView!!))
            println("ADAPTER " + rv.adapter?.itemCount + " vis " + rv.visibility + " " + (a.mViewModel?.taskList?.value?.size))
            throw e
        }
        assertTrue(texts(a.window.decorView!!).contains("待办1"))
    }
}
