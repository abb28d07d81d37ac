/*
 * Provides a draggable round button meant to float in its own window. The view holds one ImageView
 * and moves by rewriting its own WindowManager.LayoutParams. On touch-down it records where the
 * finger and the window start. Each move adds the finger's travel to that start, clamps it to the
 * display and calls updateViewLayout. On lift, a short press runs the callback from
 * setOnMyClickListener. The touch code casts layoutParams to WindowManager.LayoutParams, so the
 * view must be added through a WindowManager.
 */
package com.dz.module_home.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.dz.module_base.utils.sp2px
import com.zh.module_home.R
import kotlin.properties.Delegates

class FloatingBar : ViewGroup{

    var ctx :Context = context

    lateinit var menuButton :ImageView
    /**
     * Press start and end times in milliseconds; on ACTION_UP their difference decides whether the
     * gesture counts as a click.
     */
    private var startTime : Long = 0
    private  var endTime : Long = 0
    private  var isClick = false

    /**
     * Raw finger position and window x/y captured at ACTION_DOWN; every ACTION_MOVE measures from
     * these, not from the previous move.
     */
    private var mTouchStartX = 0f
    private var mTouchStartY = 0f
    private var btnX = 0
    private var btnY = 0

    /**
     * Display size in pixels, set once in createMenuButton; Delegates.notNull makes any earlier
     * read throw.
     */
    private var  winHeight:Int by  Delegates.notNull<Int>()
    private var  winWidth:Int by  Delegates.notNull<Int>()
    private lateinit var mWindowManager: WindowManager
    private lateinit var backgroundAnimation: ValueAnimator
    private val ANIMATION_DURATION = 300
    private var myListener: (() -> Unit)? = null
    private var tag = false
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(ctx, attrs, defStyleAttr) {

        initBackgroundAnimation()
        createMenuButton()
    }
    private fun initBackgroundAnimation() {

        backgroundAnimation = ValueAnimator.ofInt(0, 40)
        backgroundAnimation!!.duration = ANIMATION_DURATION.toLong()
        backgroundAnimation!!.addUpdateListener {
        }
    }

    private fun createMenuButton() {
        menuButton = ImageView(ctx)
        menuButton.setBackgroundResource(R.drawable.corner_x50_blue_one)
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        winHeight = mWindowManager.getDefaultDisplay().height
        winWidth = mWindowManager.getDefaultDisplay().width
        // The button is 60 sp square, converted to pixels, and is this view's only child.
        val width = sp2px(context, 60f)
        val height = sp2px(context, 60f)
        val params = LayoutParams(width, height)
        addView(menuButton, params)
    }

    override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
        // The button sits at the top-left of this view, which onMeasure sizes to the button.
        menuButton.layout(0, 0, menuButton.measuredWidth, menuButton.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(winWidth, winWidth)
        setMeasuredDimension(menuButton.measuredWidth, menuButton.measuredHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when(event.action){
            MotionEvent.ACTION_DOWN->{
                startTime = System.currentTimeMillis()
                mTouchStartX = event.rawX
                mTouchStartY = event.rawY
                val params = layoutParams as WindowManager.LayoutParams
                btnX = params.x
                btnY = params.y
                // Swaps the drawable while the button is pressed; ACTION_UP restores the normal
                // one.
                menuButton.setBackgroundResource(R.drawable.corner_x50_blue_three)
            }
            MotionEvent.ACTION_MOVE->{
                val mTouchCurrentX = event.rawX
                val mTouchCurrentY = event.rawY
                // Travel is measured from the raw start point: a finger moved from 300 to 420 with
                // btnX 50 gives x 170.
                var leftOffset = (mTouchCurrentX - mTouchStartX).toInt()
                var topOffset = (mTouchCurrentY - mTouchStartY).toInt()
                var x = btnX + leftOffset // 拖动后,悬浮按钮的left值
                var y = btnY + topOffset // 拖动后,悬浮按钮的top值
                // The clamps keep the whole button on screen: with winWidth 1080 and a 165-pixel
                // button, x stays within 0..915.
                if (x < 0) {
                    x = 0
                }
                if (x > winWidth - menuButton.getMeasuredWidth()) {
                    x = winWidth - menuButton.getMeasuredWidth()
                }
                if (y < 0) {
                    y = 0
                }
                if (y > winHeight - menuButton.getMeasuredHeight()) {
                    y = winHeight - menuButton.getMeasuredHeight()
                }
                val params = layoutParams as WindowManager.LayoutParams
                params.x = x
                params.y = y
                mWindowManager.updateViewLayout(this, params)
                return false
            }
            MotionEvent.ACTION_UP->{
                menuButton.setBackgroundResource(R.drawable.corner_x50_blue_one)

                endTime = System.currentTimeMillis()

                // Only elapsed time is tested, so a press of 100 ms counts as a click however far
                // the finger moved, while 150 ms does not.
                isClick = (endTime - startTime) <= 100.0

                if (isClick) {
                    click()
                }
            }
        }
        return true
    }

    private fun click() {
        myListener?.invoke()
    }

    /**
     * Keeps a single callback, replacing any earlier one.
     */
    fun setOnMyClickListener(listener: () -> Unit) {
        myListener = listener
    }
}
