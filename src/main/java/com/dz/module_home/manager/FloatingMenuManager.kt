/*
 * Shows a floating button over other apps and swaps it for a full-screen menu on tap. showFloatBar
 * fills one shared LayoutParams and adds the bar. A click removes the bar and calls showFloatMenu,
 * which widens those same params to full screen. When the menu finishes it is removed and
 * showFloatBar runs again, so the two views take turns in the window.
 */
package com.dz.module_home.manager

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.dz.module_base.BaseApplication
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.hasKitkat
import com.dz.module_home.widget.FloatingBar
import com.dz.module_home.widget.FloatingMenu
import com.zh.module_home.R

class FloatingMenuManager {
    companion object {
        /**
         * setInstances may replace the shared manager or clear it with null, after which
         * getInstances builds a new one.
         */
        private var instances: FloatingMenuManager? = null


        fun setInstances(floatingMenuManager: FloatingMenuManager?) {
            instances = floatingMenuManager
        }

        fun getInstances(): FloatingMenuManager? {
            if (instances == null) {
                instances = FloatingMenuManager()
            }
            return instances
        }
    }

    private val windowManager: WindowManager = BaseApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val wmParams = WindowManager.LayoutParams()
    private val winHeight = windowManager.defaultDisplay.height
    private val winWidth = windowManager.defaultDisplay.width
    private var floatBar: FloatingBar? = null
    private var floatMenu: FloatingMenu? = null

    private fun getFloatBar(): FloatingBar? {
        if (floatBar == null) {
            // The layout's root must be a FloatingBar or this cast throws; no parent is given
            // because the window manager hosts the view.
            floatBar = LayoutInflater.from(BaseApplication.context)
                .inflate(R.layout.module_home_meun_button, null) as FloatingBar
        }
        return floatBar
    }

    private fun getFloatMenu(): FloatingMenu? {
        if (floatMenu == null) {
            floatMenu = FloatingMenu(BaseApplication.context)
        }
        floatMenu?.setOnFinishedListener {
            windowManager.removeView(floatMenu)
            showFloatBar()
        }
        return floatMenu
    }

    fun showFloatBar() {

        // Android 8.0 and above refuse TYPE_PHONE for app overlays, hence TYPE_APPLICATION_OVERLAY
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        //设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        // Reset on each call because showFloatMenu leaves the shared params at MATCH_PARENT.
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.format = PixelFormat.RGBA_8888
        wmParams.flags =
            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        if (hasKitkat()) {
            wmParams.flags =
                wmParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
        // With LEFT|TOP gravity, x and y count from the top-left, which puts the bar near the
        // bottom-right; on a 1080-pixel-wide display where dip2px returns 240 for 80f, x is 840.
        wmParams.gravity = Gravity.LEFT or Gravity.TOP;
        //设置悬浮窗口位置
        wmParams.x = winWidth - dip2px(
            BaseApplication.context, 80f
        );
        wmParams.y = winHeight - dip2px(
            BaseApplication.context, 140f
        );
        //显示悬浮按钮
        if (getFloatBar()?.parent == null) {
            // The parent check matters because adding an already attached view makes the window
            // manager throw.
            windowManager.addView(getFloatBar(), wmParams)
        }

        getFloatBar()?.setOnMyClickListener {
            windowManager.removeView(getFloatBar())
            showFloatMenu()
        }
    }

    private fun showFloatMenu() {
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT
        // Keeps the type, flags and x/y set by showFloatBar, changing only the size; startAnim
        // runs after the menu is attached.
        windowManager.addView(getFloatMenu(), wmParams)
        getFloatMenu()?.startAnim()
    }
}
