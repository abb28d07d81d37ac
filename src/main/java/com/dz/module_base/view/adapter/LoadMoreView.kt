/*
 * Supplies the load-more footer views for a BaseQuickAdapter list, building every state (root,
 * loading, failed, complete and end) as a plain TextView from the stored context, so no state
 * carries text or styling of its own.
 */
package com.dz.module_base.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LoadMoreView(val context: Context) : BaseLoadMoreView() {
    override fun getRootView(parent: ViewGroup): View {
        // A new view is created on every call; nothing here caches or reuses it.
        return TextView(context)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return TextView(context)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return TextView(context)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return TextView(context)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return TextView(context)
    }
}
