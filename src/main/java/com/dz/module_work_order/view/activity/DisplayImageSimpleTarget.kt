/*
 * Glide target that puts a loaded drawable into the given ImageView and then reports success for
 * the source to the picture viewer's optional load callback.
 */
package com.dz.module_work_order.view.activity

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.viewer.ImageLoader

class DisplayImageSimpleTarget(private val imageView: ImageView, private val callback:ImageLoader.LoadCallback?,private val src:Any?) :SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView.setImageDrawable(resource)
        // This runs after the drawable is set, so the callback sees the image already shown.
        callback?.onLoadSucceed(src)
    }
}
