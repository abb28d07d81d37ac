/*
 * Shows each item of a fixed list as one page, loading its adImgUrl with Glide into a new
 * centre-cropped ImageView that fills the page.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.dz.module_database.home.Advertisement

/** Splash guide pages: one full-screen advert image per page of the ViewPager `vp`. */
class GuidePageAdapter(private val context: Context, private val list: List<Advertisement>) : PagerAdapter() {

    override fun getCount(): Int = list.size

    /**
     * The page object that instantiateItem returns is the ImageView itself, so an identity check
     * is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(list[position].adImgUrl).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes that same ImageView, so no view is reused between pages.
        container.removeView(obj as View)
    }
}
