/*
 * Holds the views of one standard card for StandardTaskAdapter: the title, the unqualified count
 * label, the expand toggle and the nested RecyclerView that the adapter fills on each bind.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_equipment_management.R

class StandardTaskHolder(v: View) : RecyclerView.ViewHolder(v) {
    val tvTitle = v.findViewById<TextView>(R.id.tv_standard)
    val tvUnqualified = v.findViewById<TextView>(R.id.tv_unqualified)
    val tvExpand = v.findViewById<TextView>(R.id.tv_expand)
    val rvCheckItem = v.findViewById<RecyclerView>(R.id.rc_ist_check)
}
