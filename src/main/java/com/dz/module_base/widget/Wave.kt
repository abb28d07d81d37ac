/*
 * Draws a row of vertical bars whose heights come from a fixed-length list of volume values,
 * centred at 10-pixel steps with a four-band colour gradient. While idle, a background thread
 * sweeps a peak of heights from left to right every 200 ms. setVoice pushes real levels in from
 * the left and stops that sweep, and startDefaultAnim flattens the bars and restarts it. The list
 * is the shared state: writers lock on it and request a redraw through postInvalidate, so onDraw
 * runs on the UI thread.
 */
package com.dz.module_base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class Wave @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val volumeList: ArrayList<Int>//儲存音量值的鏈表
    private val linePaint: Paint
    private var ifRecording = false //是否開始錄音的標記
    /**
     * Length of one colour band: 71 / 4 = 17 with integer division; onDraw divides by it, so the
     * list needs at least four entries.
     */
    private var volumeNum = 0 //顏色漸變標記
    private var animThread: Thread? = null

    init {
        volumeList = ArrayList()
        linePaint = Paint()
        //做一些Paint的初始化設定
        linePaint.strokeCap = Paint.Cap.ROUND  //繪制直線的兩端是圓弧型
        linePaint.strokeWidth = 5f
        linePaint.color = Color.BLUE
        linePaint.isAntiAlias = true
        //對鏈表進行初始化,71為x軸能容納的最大音量條的個數
        for (i in 0..70) {
            volumeList.add(10)
        }
        volumeNum = volumeList.size / 4
        // The sweep starts as soon as the view is built, before it is attached to a window.
        startAnimThread()
    }

    private fun startAnimThread() {
        // A live thread is left running, so repeated calls never start a second sweep.
        if (animThread?.isAlive != true) {
            animThread = Thread(AnimRunnable()).also { it.start() }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the sweep that onDetachedFromWindow stopped, unless live levels are being
        // shown.
        if (!ifRecording) {
            startAnimThread()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The interrupt ends the loop, either at its check or by cutting the 200 ms sleep short.
        animThread?.interrupt()
        animThread = null
    }

    fun setVoice(volume: Int) {
        synchronized(volumeList) {
            // Levels are scaled by four with a floor of 10, the idle height: volume 2 gives 8, so
            // 10 is stored; volume 5 gives 20.
            if (volume * 4 < 10) {
                volumeList.add(0, 10)
            } else {
                volumeList.add(0, volume * 4)
            }
            // Dropping the last entry keeps the list at 71 bars, so older levels move right and
            // fall off the end.
            volumeList.removeAt(volumeList.size - 1)
            ifRecording = true //表明開始錄音,在動畫線程中顯示音量條
            postInvalidate()
        }
    }

    //調用這個方法就可以讓動畫切換到預設的狀態
    fun startDefaultAnim() {
        ifRecording = false
        synchronized(volumeList) {
            for (i in volumeList.indices) {
                volumeList[i] = 10
            }
        }
        // The restart runs 200 ms later on the UI thread; if the old thread is still alive then,
        // no new one starts.
        postDelayed({ startAnimThread() }, 200)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bands split at size/4, size/2 and size/4*3 (17, 35 and 51 for 71 bars), and steps such
        // as 24 / 17 = 1 and 152 / 17 = 8 are integers, so channels move in whole steps: bar 0 is
        // (9, 240, 197) and bar 17 is (26, 104, 248).
        for (i in volumeList.indices) {
            if (i <= volumeList.size / 4) {
                linePaint.color = Color.argb(255, 9 + 24 / volumeNum * (i), 240 - 152 / volumeNum * (i), 197 + 58 / volumeNum * (i))
            } else if (i > volumeList.size / 4 && i <= volumeList.size / 2) {
                linePaint.color = Color.argb(255, 33 + 189 / volumeNum * (i - volumeNum), 88 + 31 / volumeNum * (i - volumeNum), 255)
            } else if (i > volumeList.size / 2 && i <= volumeList.size / 4 * 3) {
                linePaint.color = Color.argb(255, 222 - 189 / volumeNum * (i - volumeNum * 2), 119 - 31 / volumeNum * (i - volumeNum * 2), 255)
            } else {
                linePaint.color = Color.argb(255, 33 - 24 / volumeNum * (i - volumeNum * 3), 88 + 152 / volumeNum * (i - volumeNum * 3), 255 - 58 / volumeNum * (i - volumeNum * 3))
            }
            // Each bar is centred on the view's vertical middle at x = i * 10, so a value of 60
            // reaches 30 px above and below it; the list is read here without taking the lock.
            canvas.drawLine((i * 10).toFloat(), measuredHeight / 2 - volumeList[i] / 2f, (i * 10).toFloat(), measuredHeight / 2 + volumeList[i] / 2f, linePaint)
        }
    }

    //用來實作動畫的線程
    inner class AnimRunnable : Runnable {
        var i = 0 //正中間那條線的音量值在音量鏈表中的索引

        override fun run() {
            // The loop runs only while idle; once setVoice sets the flag this thread ends, and a
            // later sweep needs a new thread.
            while (!ifRecording && !Thread.currentThread().isInterrupted) {
                synchronized(volumeList) {
                    // The peak advances one bar per pass; at the last index the bars near the end
                    // are reset to 10 and the peak wraps to index 0.
                    if (i + 1 < volumeList.size) {
                        i++
                    } else {
                        if (i - 4 > 0) {
                            volumeList[i - 4] = 10
                        }
                        if (i - 3 > 0) {
                            volumeList[i - 3] = 10
                        }
                        if (i - 2 > 0) {
                            volumeList[i - 2] = 10
                        }
                        if (i - 1 > 0) {
                            volumeList[i - 1] = 10
                        }
                        volumeList[i] = 10
                        i = 0
                    }
                    //每更新一次鏈表，就讓每條線的音量值在鏈表中向右移動一個位置，實現動畫
                    try {
                        // The sleep happens inside the lock, so setVoice and startDefaultAnim can
                        // wait up to 200 ms for it.
                        Thread.sleep(200)
                    } catch (e: InterruptedException) {
                        return
                    }
                    //這一段對音量值的更改是為了設置兩邊和中間的線之間的音量值有一個緩衝
                    if (i - 5 > 0) {
                        volumeList[i - 5] = 10
                    }
                    if (i - 4 > 0) {
                        volumeList[i - 4] = 20
                    }
                    if (i - 3 > 0) {
                        volumeList[i - 3] = 30
                    }
                    if (i - 2 > 0) {
                        volumeList[i - 2] = 40
                    }
                    if (i - 1 > 0) {
                        volumeList[i - 1] = 50
                    }
                    volumeList[i] = 60
                    if (i + 1 < volumeList.size) {
                        volumeList[i + 1] = 50
                    }
                    if (i + 2 < volumeList.size) {
                        volumeList[i + 2] = 40
                    }
                    if (i + 3 < volumeList.size) {
                        volumeList[i + 3] = 30
                    }
                    if (i + 4 < volumeList.size) {
                        volumeList[i + 4] = 20
                    }
                    if (i + 5 < volumeList.size) {
                        volumeList[i + 5] = 10
                    }
                    postInvalidate()
                }
            }
        }
    }
}
