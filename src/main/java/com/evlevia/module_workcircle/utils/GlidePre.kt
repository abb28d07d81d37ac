/*
 * Warms Glide's cache with feed image URLs and later draws one URL into a view, fitted to centre
 * with a failure icon on error; one lazily created instance is shared through createGlidePre.
 */
package com.evlevia.module_workcircle.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evlevia.module_workcircle.R

/** Glide preloading of the feed's images, and loading one into a view from the same cache. */
class GlidePre private constructor() {

    fun preLoad(list: List<String>, context: Context?) {
        // With no context the Glide requests have nothing to bind to, so the whole list is
        // skipped.
        if (context == null) return
        list.forEach { Glide.with(context).load(it).preload() }
    }

    fun load(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url)
            .apply(RequestOptions().fitCenter().error(R.mipmap.icon_loading_failed))
            .into(imageView)
    }

    companion object {
        private val instance by lazy { GlidePre() }

        @JvmStatic
        fun createGlidePre(): GlidePre = instance
    }
}
