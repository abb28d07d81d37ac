/*
 * Shows an overlay of three menu buttons stacked above the bottom-right corner of the display,
 * over a dimmed background that fades in and out. The init block builds one Button per entry in
 * emnus, plus an open and a close Animation at the same index. Child i, openAnimationList[i] and
 * closeAnimationList[i] must therefore stay aligned. startAnim fades the background in and slides
 * the buttons in one after another. A tap on the overlay runs onClick, which fades the background
 * out and slides the buttons away. When the fade reaches zero alpha, the finished listener is
 * called.
 */
package com.dz.module_home.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.BaseApplication
import com.dz.module_base.utils.dip2px
import com.zh.module_home.R

class FloatingMenu  : ViewGroup ,View.OnClickListener{

    /**
     * Display size in pixels; onLayout places the buttons against these rather than against the
     * view's own bounds.
     */
    private var  winHeight:Int
    private var  winWidth:Int

    private var  windowManager: WindowManager
    private var  emnus :ArrayList<String>

    private lateinit var mShowBackgroundAnimator: ValueAnimator
    private lateinit var mHideBackgroundAnimator: ValueAnimator
    private val ANIMATION_DURATION = 300

    private var onFinishedListener :(() ->Unit) ? =null

    var openAnimationList :ArrayList<Animation>
    var closeAnimationList :ArrayList<Animation>

    /**
     * Runs before the constructor body, so the children and both animation lists already exist
     * once the view is constructed.
     */
    init {
        windowManager = BaseApplication.getContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        winHeight = windowManager.getDefaultDisplay().height
        winWidth = windowManager.getDefaultDisplay().width
        emnus = arrayListOf("工单","报单","扫码")
        openAnimationList = ArrayList()
        closeAnimationList = ArrayList()
        createBackgroundAnimation()
        createMenuBars()
        setOnClickListener(this)
    }

    constructor(context: Context) : super(context)


    private fun createMenuBars() {
        // 添加菜单项
        val width = dip2px(context, 150f);
        val height = dip2px(context, 60f);
        val params = ViewGroup.LayoutParams(width, height)

        // Each pass adds one Button, so child index i matches emnus[i] and position i in both
        // animation lists.
        val size = emnus.size
        for (i in 0 until size) {
            val button = Button(context)
            button.setBackgroundResource(R.drawable.left_corner_x5_blue)
            button.setText(emnus.get(i))
            button.gravity = Gravity.CENTER

            button.textSize = 19f
            // 开始时设置为隐藏
            button.visibility = View.INVISIBLE
            button.setTextColor(Color.WHITE)
            addView(button, params)

            // 注册按钮点击事件
            button.setOnClickListener {
                // The listener captures its own loop index i, which selects the ARouter route to
                // open.
                if(i == 1){
                    ARouter.getInstance().build("/module_work_order/ReportRepairActivity").navigation()
                }
                if(i == 2){
                    ARouter.getInstance().build("/hms_scan/CaptureActivity").navigation()
                }
            }

            // 打开菜单项动画
            val mOpenAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.jump_from_right)
            // 注册动画监听器, 在动画结束时显示菜单项
            mOpenAnimation.setAnimationListener(object :Animation.AnimationListener{
                override fun onAnimationStart(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // The button turns VISIBLE only when its open animation ends.
                    button.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(p0: Animation?) {
                }
            })
            openAnimationList.add(mOpenAnimation)

            // 关闭菜单项动画
            val mCloseAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.jump_out_right)
            closeAnimationList.add(mCloseAnimation)
        }
    }


    private fun createBackgroundAnimation() {
        // Only the alpha channel of this colour is animated; red, green and blue stay fixed in
        // both animators.
        val color = 0x7f333333
        // 获取颜色的透明度, 红, 绿, 蓝部分
        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        mShowBackgroundAnimator = ValueAnimator.ofInt(0, alpha)
        mShowBackgroundAnimator.duration = ANIMATION_DURATION.toLong()
        mShowBackgroundAnimator.addUpdateListener {
            // 动画的value为透明度, 0-alpha
            setBackgroundColor(Color.argb(it.animatedValue as Int, red, green, blue))

        }

        mHideBackgroundAnimator = ValueAnimator.ofInt(alpha, 0)
        mHideBackgroundAnimator.duration = ANIMATION_DURATION.toLong()
        mHideBackgroundAnimator.addUpdateListener {
            // 动画的value为透明度, alpha-0
            setBackgroundColor(Color.argb(it.animatedValue as Int, red, green, blue))
            
            
            // The hide animator ends at 0, so the finished listener runs as the fade completes.
            if(it.animatedValue == 0){
                onFinishedListener?.invoke()
            }
        }
    }

    private fun createBackground() {
        setBackgroundColor(0x7f333333)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first so that onLayout can read their measured width and height.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
        // 底部留白与按钮间距
        val paddingBottom = dip2px(BaseApplication.getContext(), 140f)
        val space = dip2px(BaseApplication.getContext(), 20f)
        val size = emnus.size
        for (i in 0 until size) {
            val childView = getChildAt(i)
            // 设置按钮布局
            val left = winWidth - childView.measuredWidth
            // Button i's bottom is raised by i times (height + space): with winHeight 2000, height
            // 180, paddingBottom 420 and space 60, button 0 spans 1400..1580 and button 1 spans
            // 1160..1340.
            val top = winHeight - childView.measuredHeight*(i+1) - paddingBottom - (i *space)
            val right = winWidth
            val bottom = winHeight - paddingBottom - (i * childView.measuredHeight) - (i *space)
            childView.layout(left, top, right, bottom)
        }
    }

    /**
     * 打开菜单
     */
    fun startAnim() {
        // 打开菜单背景动画
        post { mShowBackgroundAnimator.start() }
        // Button i starts i*100 ms after this call, so the three buttons start at 0, 100 and 200
        // ms, lowest first.
        val size = emnus.size
        for (i in 0 until size) {
            // 设置打开动画的延迟
            postDelayed({
                // 开始执行打开动画
                getChildAt(i).startAnimation(openAnimationList.get(i))
            }, (i * 100).toLong())
        }
    }

    /**
     * Keeps one callback, replacing any earlier one; the hide background animator invokes it.
     */
    fun setOnFinishedListener(listener :()->Unit){
        onFinishedListener = listener
    }

    /**
     * The menu registers itself as its own listener in init, and each button has its own listener,
     * so this runs for taps on the overlay outside the buttons.
     */
    override fun onClick(p0: View?) {
        // 关闭菜单背景动画
        mHideBackgroundAnimator.start()
        // Closing uses the same 100 ms stagger as opening; onFinishedListener is driven by the 300
        // ms background fade, not by the button animations.
        val size = emnus.size
        for (i in 0 until size) {
            // 设置关闭动画的延迟
            postDelayed({
                // 开始执行关闭动画
                getChildAt(i).startAnimation(closeAnimationList.get(i))
            }, (i * 100).toLong())
        }
    }
}
