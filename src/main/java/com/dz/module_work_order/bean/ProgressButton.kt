package com.dz.module_work_order.bean

/**
 * An action button of a work order: its label and its action code ("1"–"52").
 */
data class ProgressButton(val name: String, val type: String)
