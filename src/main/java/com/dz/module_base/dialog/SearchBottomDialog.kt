/*
 * Shows a list of strings in a bottom sheet, with a text box that narrows the list down, and
 * reports the picked row as its index in the full list. The text watcher keeps the shown rows and
 * filterIndices in step. The click handler reads filterIndices to turn a shown position back into
 * an original index, calls listener and closes the sheet. Construct it, then call show.
 */
package com.dz.module_base.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dz.module_base.R
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.adapter.BottomDialogAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

class SearchBottomDialog(
    context: Context,
    var hint: String?,
    list: List<String>,
    listener: (Int) -> Unit
) {
    var bottomSheetDialog: BottomSheetDialog

    init {
        val adapter = BottomDialogAdapter()
        bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_search_bottom, null, false)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val etFilter = view.findViewById<EditText>(R.id.et_filter)
        val recyclerDialog = view.findViewById<RecyclerView>(R.id.recycler_dialog)


        // With a null hint, the hint set in the layout stays.
        if (hint != null) {
            etFilter.hint=hint
        }
        recyclerDialog.layoutManager = LinearLayoutManager(context)
        recyclerDialog.adapter = adapter
        adapter.setList(list)

        tvCancel.setOnClickListener {
            bottomSheetDialog.cancel()
        }
        // Null while the box is empty, which means shown positions equal original indices.
        // Otherwise entry i holds the original index of shown row i.
        var filterIndices: List<Int>? = null
        etFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the text restores the full list and drops the index map.
                if (s.isNullOrEmpty()) {
                    filterIndices = null
                    adapter.setList(list)
                    adapter.notifyDataSetChanged()
                } else {
                    val s_con = s.toString()
                    val list_filter_temp = ArrayList<String>()
                    val index_filter_temp = ArrayList<Int>()
                    for ((index, item) in list.withIndex()) {
                        // Matching is a case-sensitive substring test. For list [apple, banana,
                        // grape] and text "ap", apple and grape are shown and filterIndices
                        // becomes [0, 2].
                        if (item.contains(s_con)) {
                            list_filter_temp.add(item)
                            index_filter_temp.add(index)
                        }
                    }
                    filterIndices = index_filter_temp
                    adapter.setNewInstance(list_filter_temp)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        adapter.addChildClickViewIds(R.id.tv_content)
        // With the filter example above, tapping shown row 1 (grape) passes 2 to listener. With no
        // filter, the position passes through unchanged.
        adapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            XLog.i("TAG", "position: ${position}")
            val data = adapter.data.get(position) as String
            // 过滤后的位置换算回原列表中的位置
            listener(filterIndices?.get(position) ?: position)
            bottomSheetDialog.cancel()
        })
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
    }

    fun show() {
        bottomSheetDialog.show()
    }
}
