/*
 * Shows a centred confirm/cancel dialog with a title and a read-only message, using a window
 * animation. Each button runs its optional callback and then dismisses the dialog. The setters and
 * show return the same instance for chaining. Callbacks are stored in fields and read on click, so
 * they can be set after show().
 */
package com.dz.library_dialog.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.dz.library_dialog.R

class CommonTagDialog(context: Context) {
    private var dialog: Dialog? = null
    private var title: TextView? = null
    private var content: TextView? = null
    /**
     * The confirm callback takes no arguments, because the content view only displays text.
     */
    private var sureListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common_tag, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setContentView(view)

        val dialogWindow = dialog?.window
        var lp = dialogWindow?.attributes

        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialogWindow?.setGravity(Gravity.CENTER)
        // The animation style is applied to the window before the layout attributes are written
        // back.
        dialogWindow?.setWindowAnimations(R.style.centerDialogAnimStyle)
        dialogWindow?.attributes = lp

        title = view.findViewById(R.id.title)
        content = view.findViewById(R.id.content)

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelListener?.invoke()
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.sure).setOnClickListener {
            sureListener?.invoke()
            dialog?.dismiss()
        }
    }

    /**
     * The title is nullable and is passed to setText as it is.
     */
    fun show(title: String? = "提示", content: String = ""): CommonTagDialog {
        this.title?.setText(title)
        // Content is always written, so showing the dialog again with the default empty string
        // clears the previous message.
        this.content?.setText(content)
        dialog?.show()
        return this
    }

    fun setOnSureClickListener(sureListener: () -> Unit): CommonTagDialog {
        this.sureListener = sureListener
        return this
    }

    fun setOnCancelClickListener(cancelListener: () -> Unit): CommonTagDialog {
        this.cancelListener = cancelListener
        return this
    }
}
