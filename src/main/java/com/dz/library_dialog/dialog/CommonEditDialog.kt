/*
 * Shows a centred dialog with a title and a single text field, and hands the typed text to a
 * callback when the confirm button is pressed. The constructor inflates the layout and wires both
 * buttons once. The setters return the same instance so calls can be chained with show().
 * Listeners are read from fields when a button is clicked, so they may be set before or after
 * show().
 */
package com.dz.library_dialog.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.dz.library_dialog.R

class CommonEditDialog(context: Context) {
    private var dialog: Dialog? = null
    private var title: TextView? = null
    private var content: EditText? = null
    private var sureListener: ((String) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common_edit, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setContentView(view)

        val dialogWindow = dialog?.window
        var lp = dialogWindow?.attributes

        // The window fills the screen width, and its height follows the inflated content.
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialogWindow?.setGravity(Gravity.CENTER)
        dialogWindow?.attributes = lp

        title = view.findViewById(R.id.title)
        content = view.findViewById(R.id.content)

        // Cancel runs the optional callback first and then dismisses, so the dialog is still
        // showing while the callback runs.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelListener?.invoke()
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            // The text is read at click time, so the callback gets whatever the user typed, not
            // the value passed to show.
            sureListener?.invoke(content!!.text.toString())
            dialog?.dismiss()
        }
    }

    fun show(title: String = "提示", content: String = ""): CommonEditDialog {
        this.title?.setText(title)
        // An empty content argument leaves the field untouched, so text set earlier through
        // setDefaultContent survives a plain show() call.
        if (content.isNotEmpty()) this.content?.setText(content)
        dialog?.show()
        return this
    }

    fun setOnSureClickListener(sureListener: (String) -> Unit): CommonEditDialog {
        this.sureListener = sureListener
        return this
    }

    fun setOnCancelClickListener(cancelListener: () -> Unit): CommonEditDialog {
        this.cancelListener = cancelListener
        return this
    }

    /**
     * 设置默认的提示信息
     */
    fun setDefaultHint(hint: String): CommonEditDialog {
        // The hint is visible only while the field is empty.
        this.content?.setHint(hint)
        return this
    }

    /**
     * 设置默认的内容
     */
    fun setDefaultContent(str: String):CommonEditDialog{
        // Unlike show, this sets the field's text even when str is empty.
        this.content?.setText(str)
        return this
    }
}
