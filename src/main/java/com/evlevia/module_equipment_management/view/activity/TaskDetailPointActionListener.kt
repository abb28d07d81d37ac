package com.evlevia.module_equipment_management.view.activity

import com.dz.module_database.equipment.Space
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

private class TaskDetailPointActionListener(receiver:Any)
    :FunctionReferenceImpl(2,receiver,TaskDetailActivity::class.java,"pointActionListener",
    "pointActionListener(ILcom/dz/module_database/equipment/Space;)V",0),(Int,Space)->Unit {
    /**
     * Casts the bound receiver, so it must be a TaskDetailActivity; the reference takes an Int and
     * a Space.
     */
    override fun invoke(p1: Int, p2: Space) =
        (this.receiver as TaskDetailActivity).pointActionListener(p1, p2)
}
