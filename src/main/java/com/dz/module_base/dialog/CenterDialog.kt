/*
 * Builds and shows a confirm dialog with a title and message as soon as it is constructed, and
 * routes its two buttons to a CenterDialogListence. Calling initDialog again cancels the dialog
 * now shown and shows a fresh one.
 */
package com.dz.module_base.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class CenterDialog(
    val context: Context,
    val title: String,
    val text: String,
    val listence: CenterDialogListence
) {
    var dialog: AlertDialog? = null

    init {
        initDialog()
    }


    fun initDialog() {
        if (dialog != null) {
            dialog!!.cancel()
        }
        dialog = null
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(text)
        // Cancel closes the dialog before telling the listener. Confirm relies on AlertDialog
        // dismissing itself after a button click.
        builder.setNegativeButton("取消", { dialog, which ->
            dialog?.cancel()
            listence?.cancel()
        })
        builder.setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
            listence?.sure()
        })
        dialog = builder.create()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    interface CenterDialogListence {
        fun sure()
        fun cancel()
    }
}
