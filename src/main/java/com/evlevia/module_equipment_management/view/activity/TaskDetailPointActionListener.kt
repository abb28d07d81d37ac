/*
 * Routes an (Int, Space) call to pointActionListener by casting the stored receiver to
 * TaskDetailActivity.
 */
package com.evlevia.module_equipment_management.view.activity

import com.dz.module_database.equipment.Space
import kotlin.Unit

private class TaskDetailPointActionListener(val receiver:Any)
    :(Int,Space)->Unit {
    override fun invoke(p1: Int, p2: Space) =
        (this.receiver as TaskDetailActivity).pointActionListener(p1, p2)
}
