/*
 * Shows images full screen in a ViewPager over the view that contains it, with a page counter
 * centred at the top. imageLoader and viewData must come before watch, which builds one PhotoView
 * per item at that moment, loads each through the loader, installs a fresh adapter and makes the
 * viewer visible. cancel hides it and reports STATUS_SILENCE without touching the pages. Page
 * changes update the counter and the item-changed listener; long presses are forwarded per page.
 */
package com.luck.picture.lib.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image browser laid over the page it is added to: hidden until {@link #watch(int)},
 * then one page per {@link ViewData} with an "n/m" index; a tap or {@link #cancel()} closes it.
 * Status values: {@link #STATUS_SILENCE} (closed) and {@link #STATUS_WATCHING} (open).
 */
public class ImageViewer extends FrameLayout {

    public static final int STATUS_SILENCE = 0;
    public static final int STATUS_WATCHING = 3;

    public interface OnBrowseStatusListener {
        void onBrowseStatus(int state);
    }

    public interface OnItemLongPressListener {
        boolean onItemLongPress(int position, ImageView view);
    }

    public interface OnItemChangedListener {
        void onItemChanged(int position, ImageView view);
    }

    private final ViewPager mPager;
    private final TextView mIndex;
    private final List<ViewData> mData = new ArrayList<>();
    /**
     * Built all at once by watch, parallel to mData by index; the adapter hands out these same
     * views.
     */
    private final List<ImageView> mPages = new ArrayList<>();
    private ImageLoader mLoader;
    private int mStatus = STATUS_SILENCE;
    private OnBrowseStatusListener mBrowseStatusListener;
    private OnItemLongPressListener mLongPressListener;
    private OnItemChangedListener mItemChangedListener;

    public ImageViewer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        // Being clickable, the viewer consumes taps on its black background so they do not reach
        // the views beneath.
        setClickable(true);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndex = new TextView(context);
        mIndex.setTextColor(Color.WHITE);
        mIndex.setTextSize(16);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = Utils.dp2px(context, 24f);
        addView(mIndex, lp);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
                if (mItemChangedListener != null) mItemChangedListener.onItemChanged(position, mPages.get(position));
            }
        });
    }

    /** false: the viewer keeps clear of the status bar. */
    public ImageViewer overlayStatusBar(boolean overlay) {
        // fitsSystemWindows pads the content by the system bar insets; overlay true turns that
        // padding off.
        setFitsSystemWindows(!overlay);
        return this;
    }

    public ImageViewer imageLoader(ImageLoader loader) {
        mLoader = loader;
        return this;
    }

    public ImageViewer viewData(List<ViewData> data) {
        mData.clear();
        // null just empties the list, so the next watch shows no pages.
        if (data != null) mData.addAll(data);
        return this;
    }

    /** Opens the viewer at position. */
    public void watch(int position) {
        // Pages from the previous watch are discarded, so each watch reloads every image through
        // the loader.
        mPages.clear();
        for (int i = 0; i < mData.size(); i++) {
            mPages.add(createPage(i));
        }
        mPager.setAdapter(new Adapter());
        // Clamps the start page: with 3 items, 7 becomes 2 and -1 becomes 0; with no items it is
        // 0.
        int start = Math.max(0, Math.min(position, mData.size() - 1));
        mPager.setCurrentItem(start, false);
        showIndex(start);
        setVisibility(VISIBLE);
        // Raises the viewer above its siblings so it covers the page it was added to.
        bringToFront();
        setStatus(STATUS_WATCHING);
    }

    /** Closes the viewer. */
    public void cancel() {
        setVisibility(GONE);
        setStatus(STATUS_SILENCE);
    }

    public int getViewStatus() {
        return mStatus;
    }

    public void setOnBrowseStatusListener(OnBrowseStatusListener listener) {
        mBrowseStatusListener = listener;
    }

    public void setOnItemLongPressListener(OnItemLongPressListener listener) {
        mLongPressListener = listener;
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mItemChangedListener = listener;
    }

    private void setStatus(int status) {
        mStatus = status;
        if (mBrowseStatusListener != null) mBrowseStatusListener.onBrowseStatus(status);
    }

    private void showIndex(int position) {
        // A single image shows no counter; with 5 images, page 0 reads 1/5.
        mIndex.setText(mData.size() > 1 ? (position + 1) + "/" + mData.size() : "");
    }

    private ImageView createPage(final int position) {
        final PhotoView view = new PhotoView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(v -> cancel());
        // With no listener this returns false, leaving the long press unconsumed.
        view.setOnLongClickListener(v -> mLongPressListener != null && mLongPressListener.onItemLongPress(position, view));
        if (mLoader != null) {
            // The load callbacks are empty, so progress and failure leave the page as the loader
            // set it.
            mLoader.displayImage(mData.get(position).imageSrc, view, new ImageLoader.LoadCallback() {
                @Override public void onLoadStarted(Object placeholder) { }
                @Override public void onLoadSucceed(Object drawable) { }
                @Override public void onLoadFailed(Object e) { }
                @Override public void onLoading(float progress) { }
            });
        }
        return view;
    }

    /**
     * Every page already exists, so instantiateItem only attaches it and returns the view as its
     * own key, which isViewFromObject compares by identity.
     */
    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = mPages.get(position);
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
