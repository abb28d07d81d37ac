/*
 * Builds a full-width, bottom-anchored, cancelable dialog right away in the constructor. It lists
 * projectList in a RecyclerView through CommonSelectedListAdapter. When a row is picked, its
 * position goes to the listener set by setOnProjectSelectedListener and the dialog closes, while
 * the cancel button only closes it. Because the adapter already exists once construction ends,
 * setDataEngine passes the engine straight to it, and show returns this so calls can be chained.
 */
package com.evlevia.module_customer_service.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.CommonSelectedListAdapter

/**
 * The dialog is inflated and set up during construction, so context must be able to host a Dialog
 * at that point, and title falls back to the default text when it is not passed.
 */
class CommonSelectedDialog<E>(var context: Context, var projectList: ArrayList<E>, var title: String? = "请选择") {

    private var listAdapter: CommonSelectedListAdapter<E>? = null
    private var selectedListener: ((Int) -> Unit)? = null
    private lateinit var dialog: Dialog
    private var dataEngine: ((Int) -> String)? = null

    init {
        initDialog()
    }


    private fun initDialog() {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_customer_service_common_selected, null)
        dialog = Dialog(
            context,
            R.style.BottomDialogStyle
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // lp stays null when the dialog has no window, and the null-safe calls below then change
        // nothing; otherwise the edited attributes must be assigned back to the window before the
        // width and height take effect.
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.attributes = lp
        initView(view)
    }

    private fun initView(v: View) {
        val recyclerView        =   v.findViewById<RecyclerView>(R.id.project_container)
        val btCancel            =   v.findViewById<TextView>(R.id.cancel)
        v.findViewById<TextView>(R.id.tv_title).text  =   title
        //设置线性布局
        //设置布局管理器
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        listAdapter = CommonSelectedListAdapter(context)
        recyclerView.adapter = listAdapter
        listAdapter?.setData(projectList)
        // selectedListener is read at click time, so a listener set after construction still
        // receives the picked position; when none is set, a pick only dismisses.
        listAdapter?.setOnSelectedListener {
            selectedListener?.invoke(it)
            dialog.dismiss()
        }
        btCancel.setOnClickListener {
            dialog.dismiss()
        }

    }

    fun show(): CommonSelectedDialog<E> {
        dialog.show()
        return this
    }

    /**
     * 项目选择监听
     */
    fun setOnProjectSelectedListener(listener: (Int) -> Unit) {
        selectedListener = listener
    }

    /**
     * 设置数据引擎
     */
    fun setDataEngine(engine: ((Int) -> String)): CommonSelectedDialog<E> {
        // The adapter was created in init, so the engine reaches the list that is already built,
        // and the return value lets it be chained before show.
        this.dataEngine = engine
        listAdapter?.setDataEngine(engine)
        return this
    }
}
