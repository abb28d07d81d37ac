package com.dz.module_base.view.fragment.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.view.activity.base.ViewInitEvent
import com.dz.module_base.view.activity.base.ViewStateManager

/**
 * Base tab or page: the subclass's layout, its view model (made from the type argument when
 * createViewModule gives none) observing the fragment's lifecycle, a loading dialog and the
 * display states. initView and initData run once the view is made.
 */
abstract class BaseFragment<VM> : Fragment(), ViewInitEvent, ViewStateManager {

    @get:JvmName("viewModel")
    var mViewModel: VM? = null
    private var loadingDialog: ProgressDialog? = null
    private var stateView: TextView? = null
    private var page: View? = null
    private var setUpPage: View? = null

    fun getMViewModel(): VM? = mViewModel

    abstract fun setTitle(): String?

    open fun isHaveTitles(): Boolean = false

    open fun isHaveStatus(): Boolean = false

    open fun createViewModule(): VM? = null

    /**
     * The page keeps the view it made first: a tab shown again, or a pager page back in the pager's
     * window, gets that view back with what it showed; the page's setup runs only for a view made new.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        page?.let { (it.parent as? ViewGroup)?.removeView(it); return it }
        val root = FrameLayout(inflater.context)
        inflater.inflate(getLayoutId(), root, true)
        stateView = TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            visibility = View.GONE
            root.addView(this, FrameLayout.LayoutParams(-1, -1))
        }
        page = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view === setUpPage) return
        setUpPage = view
        mViewModel = createViewModule() ?: BaseActivity.viewModelOf(this, javaClass, BaseFragment::class.java)
        (mViewModel as? LifecycleObserver)?.let { lifecycle.addObserver(it) }
        initView()
        initData()
    }

    override fun onDestroyView() {
        dismissLoadingDialog()
        super.onDestroyView()
    }

    fun showLoadingDialog() = showLoadingDialog("加载中...")

    fun showLoadingDialog(msg: String) {
        val context = context ?: return
        val dialog = loadingDialog ?: ProgressDialog(context).also { loadingDialog = it }
        dialog.setMessage(msg)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun showState(text: String?) {
        stateView?.text = text
        stateView?.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    override fun showLoadingView() = showState("加载中...")

    override fun showErrorView() = showState("加载失败")

    override fun showNoNetView() = showState("网络不可用")

    override fun showNoDataView() = showState("暂无数据")

    override fun showSucceedView() = showState("提交成功")

    override fun normal() = showState(null)
}
