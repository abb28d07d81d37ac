/*
 * Builds and shows a bottom sheet for typing a number as soon as it is constructed. The field
 * starts with num, gets focus, and the soft keyboard is requested a moment later. On confirm the
 * trimmed text is parsed to an Int, the keyboard is hidden, the sheet is dismissed, and listence
 * receives the value.
 */
package com.evlevia.module_storage_room.view.dialog

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlevia.module_storage_room.R

class BottomInputNumDialog(
    context: Context, num: String, listence: (Int) -> Unit
) {
    var bottomSheetDialog: BottomSheetDialog

    init {
        bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_storage_room_input, null, false)
        val et_input_num = view.findViewById<EditText>(R.id.et_input_num)
        val tv_input_sure = view.findViewById<TextView>(R.id.tv_input_sure)
        et_input_num.setText(num)
        et_input_num.requestFocus();
        // Posted 100 ms later, after init has reached bottomSheetDialog.show(), so the field is in
        // a visible window when the keyboard is requested.
        Handler().postDelayed({
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_input_num, 0)
        }, 100)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        // For example, " 007 " trims to "007" and parses to 7, so listence gets 7.
        tv_input_sure.setOnClickListener {
            // Blank or whitespace-only input gives 0. Other text that is not an integer in Int range
            // leaves the sheet open.
            val value = if (TextUtils.isEmpty(et_input_num.text.trim())) 0 else et_input_num.text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            //隐藏键盘
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(et_input_num.windowToken, 0)
            // The sheet is dismissed before the callback runs, so listence runs after the sheet
            // has been told to close.
            bottomSheetDialog.dismiss()
            listence.invoke(value)
        }
        bottomSheetDialog.show()
    }


}
