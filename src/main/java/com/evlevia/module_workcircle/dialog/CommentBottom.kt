/*
 * Shows a bottom-sheet comment box: the constructor inflates the input layout, focuses the field
 * and wires the send button, and the caller then calls show. Sending non-empty text hands it to
 * the listener without closing or clearing the sheet, so the caller decides when to call
 * clearEditView and dismiss.
 */
package com.evlevia.module_workcircle.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.dz.module_base.utils.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlevia.module_workcircle.R

class CommentBottom(context: Context, tilte: String, listener: (String) -> Unit) {
    var bottomSheetDialog: BottomSheetDialog
    var etComment: EditText? = null

    init {
        bottomSheetDialog = BottomSheetDialog(context, R.style.inputDialog)
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null, false)
        val tvSendComment: TextView = inflate.findViewById(R.id.tv_send_comment)
        etComment = inflate.findViewById(R.id.et_comment)
        etComment?.requestFocus()
        bottomSheetDialog.setContentView(inflate)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        tvSendComment.setOnClickListener {
            // Only a null or zero-length field is refused; text made only of spaces still reaches
            // the listener.
            if (etComment?.text == null || etComment?.text!!.isEmpty()) {
                ToastUtils.show("评论不能为空")
            } else {
                listener.invoke(etComment?.text.toString())
            }
        }
    }
    fun clearEditView() {
        etComment?.setText("")
    }

    fun show(): CommentBottom {
        bottomSheetDialog.show()
        return this
    }

    fun dismiss() {
        bottomSheetDialog.dismiss()
    }


}
