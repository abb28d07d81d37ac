/*
 * Shows a bottom-anchored dialog offering take-photo, album and cancel actions. The two callbacks
 * are attached through chainable add* methods. They are read at click time, so they can be set
 * before or after show(). Every button dismisses the dialog and clears the stored context.
 * hideAlbum() removes the album option, and setOnDismissListener reports every dismissal.
 */
package com.dz.library_dialog.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dz.library_dialog.R

class PhotoSelectedDialog (mContext: Context?) {
    private var mDialog: Dialog? = null
    private var mOnTakePicListener: OnTakePicListener? = null
    private var mOnAlbumClickListener: OnAlbumClickListener? = null
    private var mContext: Context? = null
    var tvAlbum: TextView? = null

    init {
        // Inside init the bare name refers to the constructor parameter, so this. is needed to
        // write the property.
        this.mContext = mContext
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pic_select, null)
        mDialog = Dialog(mContext!!, R.style.BottomDialogStyle)
        mDialog?.setCancelable(true)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.setContentView(view)
        val window = mDialog?.window
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.bottomDialogAnimStyle)
        window?.attributes = params
        // The callback, if one is set, runs before the dialog is dismissed. With no listener set,
        // the click only dismisses the dialog.
        view.findViewById<View>(R.id.take_pic).setOnClickListener {
            if (null != mOnTakePicListener) {
                mOnTakePicListener!!.takePic()
            }
            mDialog?.dismiss()
            this.mContext = null
        }
        tvAlbum = view.findViewById(R.id.album)
        tvAlbum?.setOnClickListener {
            if (null != mOnAlbumClickListener) {
                mOnAlbumClickListener!!.albumClick()
            }
            mDialog?.dismiss()
            this.mContext = null
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            mDialog?.dismiss()
            this.mContext = null
        }
    }

    fun addTakePicListener(onTakePicListener: OnTakePicListener?): PhotoSelectedDialog {
        mOnTakePicListener = onTakePicListener
        return this
    }

    fun hideAlbum(): PhotoSelectedDialog {
        tvAlbum?.visibility = View.GONE
        return this
    }

    fun addAlbumClickListener(onAlbumClickListener: OnAlbumClickListener?): PhotoSelectedDialog {
        mOnAlbumClickListener = onAlbumClickListener
        return this
    }

    fun show(): PhotoSelectedDialog {
        // mDialog is assigned in init, so the non-null assertion holds here.
        mDialog!!.show()
        return this
    }

    /**
     * Replaces any earlier listener. It fires for button clicks, back presses and outside touches
     * alike, because all of them end in a dismissal.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        mDialog?.setOnDismissListener(listener)
    }

    /**
     * As fun interfaces, these can be passed from Kotlin as lambdas.
     */
    fun interface OnTakePicListener {
        fun takePic()
    }

    fun interface OnAlbumClickListener {
        fun albumClick()
    }
}
