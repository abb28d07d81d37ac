/*
 * Gives every screen a shared frame. onCreate registers the activity in ActivityCollector through
 * a weak reference, inflates base_activity and places the subclass layout in its content frame. It
 * then sets up the title bar and gets the view model before calling initView and initData, so both
 * can use mViewModel. The model comes from createViewModule, or else from the BaseActivity type
 * argument found by walking the class hierarchy, and it is attached as a lifecycle observer when
 * it implements LifecycleObserver. One overlay TextView shows the loading, error, no-network,
 * no-data and success texts, and normal hides it. onDestroy dismisses the loading dialog and
 * unregisters the activity.
 */
package com.dz.module_base.view.activity.base

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dz.module_base.R
import com.dz.module_base.utils.ActivityCollector
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType

/**
 * Base screen: a title bar over the subclass's layout, its view model (made from the type argument
 * when createViewModule gives none) observing the screen's lifecycle, a loading dialog and the
 * display states.
 */
abstract class BaseActivity<VM> : AppCompatActivity(), ViewInitEvent, ViewStateManager {

    /**
     * The getter is renamed on the JVM so it does not clash with the explicit getMViewModel below;
     * Java sees both viewModel() and getMViewModel().
     */
    @get:JvmName("viewModel")
    var mViewModel: VM? = null
    /**
     * The same reference object is added in onCreate and removed in onDestroy, so the removal
     * matches the entry that was registered.
     */
    private val weakRef = WeakReference<android.app.Activity>(this)
    private var loadingDialog: ProgressDialog? = null
    private var backListener: (() -> Unit)? = null
    /**
     * Guards against re-entry: if the listener itself triggers onBackPressed, the nested call
     * skips the listener instead of recursing.
     */
    private var inBackListener = false
    private lateinit var stateView: TextView

    fun getMViewModel(): VM? = mViewModel

    abstract fun setTitle(): String?

    abstract fun isHaveTitles(): Boolean

    abstract fun isHaveStatus(): Boolean

    open fun createViewModule(): VM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCollector.add(weakRef)
        // A screen without a status bar draws its layout under a translucent status bar.
        if (!isHaveStatus()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.base_activity)
        val content = findViewById<FrameLayout>(R.id.fl_content)
        // A layout id of 0 leaves the content frame empty.
        if (getLayoutId() != 0) layoutInflater.inflate(getLayoutId(), content, true)
        stateView = findViewById(R.id.tv_view_state)
        findViewById<View>(R.id.title_bar).visibility = if (isHaveTitles()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_title).text = setTitle()
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        // This must run after the views exist and before initView and initData, which may read
        // mViewModel.
        mViewModel = createViewModule() ?: viewModelOf(this, javaClass, BaseActivity::class.java)
        (mViewModel as? LifecycleObserver)?.let { lifecycle.addObserver(it) }
        initView()
        initData()
    }

    override fun onDestroy() {
        dismissLoadingDialog()
        ActivityCollector.remove(weakRef)
        super.onDestroy()
    }

    /** Runs [listener] on back, from the title bar's arrow or the system's back, before closing. */
    fun setOnBackPressedListener(listener: () -> Unit) {
        backListener = listener
    }

    override fun onBackPressed() {
        val listener = backListener
        if (listener != null && !inBackListener) {
            inBackListener = true
            try {
                listener()
            } finally {
                inBackListener = false
            }
        }
        // The listener cannot cancel back; the default handling follows it. If the listener
        // throws, the flag is still reset and the exception propagates without reaching this call.
        super.onBackPressed()
    }

    fun setTitleBarColor(background: String, text: String) {
        // Both arguments go through Color.parseColor, so they must be colour strings such as
        // "#FFFFFF"; anything else throws IllegalArgumentException.
        findViewById<View>(R.id.title_bar).setBackgroundColor(Color.parseColor(background))
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(text))
    }

    fun setToolTvTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun showLoadingDialog() = showLoadingDialog("加载中...")

    fun showLoadingDialog(msg: String) {
        // A finishing activity should not open new windows, so the request is dropped.
        if (isFinishing) return
        // One dialog is reused per activity; showing it again only updates its message.
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(msg)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun showState(text: String?) {
        stateView.text = text
        // null means no state: the overlay hides and the subclass content shows through.
        stateView.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    override fun showLoadingView() = showState("加载中...")

    override fun showErrorView() = showState("加载失败")

    override fun showNoNetView() = showState("网络不可用")

    override fun showNoDataView() = showState("暂无数据")

    override fun showSucceedView() = showState("提交成功")

    override fun normal() = showState(null)

    companion object {
        /**
         * The view model of the class given as the type argument of [base] in [type]'s
         * superclasses, or null when that argument is no ViewModel (Void, Nothing).
         */
        @Suppress("UNCHECKED_CAST")
        fun <VM> viewModelOf(owner: ViewModelStoreOwner, type: Class<*>, base: Class<*>): VM? {
            var current: Class<*>? = type
            // Walks up from the concrete class. For example, if SubScreen extends MainScreen and
            // MainScreen extends BaseActivity<MainViewModel>, the first step sees the plain
            // superclass MainScreen, and the second step finds BaseActivity<MainViewModel>.
            while (current != null && current != Any::class.java) {
                val generic = current.genericSuperclass
                if (generic is ParameterizedType && generic.rawType == base) {
                    // A type variable or wildcard argument is not a Class, so no model can be
                    // built and null is returned.
                    val argument = generic.actualTypeArguments[0] as? Class<*> ?: return null
                    if (!ViewModel::class.java.isAssignableFrom(argument)) return null
                    // The provider is keyed to the owner, so a recreated screen with the same
                    // owner store gets the same model instance back.
                    return ViewModelProvider(owner).get(argument as Class<ViewModel>) as VM
                }
                current = current.superclass
            }
            return null
        }
    }
}
