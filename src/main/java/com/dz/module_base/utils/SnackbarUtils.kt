/*
 * Shows a short Snackbar with a white 确定 action that dismisses it. Every overload ends in
 * snackBar(view, text), which does nothing for a null view and swallows any exception from
 * building or showing the bar. The text-only form uses the content view of ActivityCollector's
 * current activity, and the resource form resolves the string through the view's resources.
 */
package com.dz.module_base.utils

import android.graphics.Color
import android.view.View

import com.google.android.material.snackbar.Snackbar

fun snackBar(view: View?, text: CharSequence) {
    if (view != null) {
        try {
            val snackbar: Snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
            snackbar.setActionTextColor(Color.WHITE)
            snackbar.setAction("确定") { snackbar.dismiss() }
            snackbar.show()
        } catch (e: Exception) {
        }
    }
}

fun snackBar(view: View?, resId: Int) {
    if (view != null) {
        val text = view.resources.getText(resId)
        snackBar(view, text)
    }
}

fun snackBar(text: CharSequence){
    val view = ActivityCollector.currentActivity()?.get()?.findViewById<View>(android.R.id.content)
    snackBar(view, text)
}

/** `"text".snackBar()`: same as [snackBar] (text) on the current activity. */
@JvmName("snackBarExt")
fun CharSequence.snackBar() = snackBar(this)

/** `view.snackBar(text)`: same as [snackBar] (view, text). */
@JvmName("snackBarExt")
fun View.snackBar(text: CharSequence) = snackBar(this, text)
