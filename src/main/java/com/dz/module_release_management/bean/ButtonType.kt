/*
 * Pairs a button label with an integer type code.
 */
package com.dz.module_release_management.bean

data class ButtonType(val name:String, val type: Int)
