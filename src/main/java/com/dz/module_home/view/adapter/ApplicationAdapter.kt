/*
 * Binds a list of MenuBean entries to icon tiles in a RecyclerView, each with a name, a
 * Glide-loaded icon and a count badge. Clicking a tile shows a snackbar, opens a web page or
 * navigates through ARouter, depending on the bean's path. Long presses are passed to a listener
 * set from outside. setData and deleteItem change the backing list and notify the RecyclerView,
 * and getData hands out that same list object.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.dz.module_base.utils.snackBar
import com.dz.module_database.home.MenuBean
import com.dz.module_home.view.activity.CommonWebViewActivity
import com.zh.module_home.R

class ApplicationAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    private val applicationList: ArrayList<MenuBean>
    private val inflater: LayoutInflater
    private var longClickListener: ((View, Int) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_module_home_app, parent, false)
        return ApplicationViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
            setAppViewHolder(holder as ApplicationViewHolder)

    }

    private fun setAppViewHolder(holder: ApplicationViewHolder) {
        val bean = applicationList[holder.layoutPosition]
        holder.tvName.text = bean.name
        // A local image resource takes priority over imgUrl, and the gray placeholder shows while
        // Glide loads either one.
        if (bean.imgResource!=null){
            Glide.with(context)
                .load(bean.imgResource)
                .placeholder(R.mipmap.icon_module_home_gray)
                .into(holder.ivIcon)
        }else{
            Glide.with(context)
                .load(bean.imgUrl)
                .placeholder(R.mipmap.icon_module_home_gray)
                .into(holder.ivIcon)
        }

        // The badge rule is: null or at most 0 hides it, 1 to 99 shows the number, and anything
        // larger shows "99+". So 150 becomes "99+" and 7 stays "7".
        if (bean.count!=null){
            bean.count?.let {
                if (it > 99){
                    holder.num.text = "99+"
                    holder.num.visibility = View.VISIBLE
                }else {
                    if (bean.count!=null&&bean.count!!>0){
                        holder.num.text = bean.count.toString()
                        holder.num.visibility = View.VISIBLE
                    }else{
                        holder.num.visibility = View.GONE
                    }
                }
            }
        } else{
            holder.num.visibility = View.GONE
        }



        // Routing depends on the path: an empty path shows a snackbar, a path starting with "http"
        // opens CommonWebViewActivity with that path as "url", and any other path is built as an
        // ARouter route.
        holder.itemView.setOnClickListener {
            if (TextUtils.isEmpty(bean.path)) {
                snackBar("工程师正在加班开发中..")
            } else {
                if (!TextUtils.isEmpty(bean.path) && bean.path.startsWith("http")) {
                    val intent = Intent(context, CommonWebViewActivity::class.java)
                    intent.putExtra("url", bean.path)
                    context.startActivity(intent)
                } else {
                    val p = ARouter.getInstance().build(bean.path)
                    if (null != bean.extra) {
                        // Only String and Int extra values are copied into the route; values of
                        // other types are dropped.
                        for (key in bean.extra!!.keys) {
                            if (bean.extra!![key] is String) p.withString(
                                key,
                                bean.extra!![key] as String?
                            )
                            if (bean.extra!![key] is Int) p.withInt(
                                key,
                                (bean.extra!![key] as Int?)!!
                            )
                        }
                    }
                    // This is added after the extras, so a "title" key in extra is replaced by the
                    // bean's name.
                    p.withString("title",bean.name) //设置标题
                    p.navigation()
                }
            }
        }

        //长按交给外部监听处理
        if(bean.path != "/module_home/MyAppSettingActivity") {
            // The press is consumed only when an outside listener is registered; otherwise
            // returning false lets normal handling continue.
            holder.itemView.setOnLongClickListener {
                val listener = longClickListener
                if (listener != null) {
                    listener.invoke(holder.itemView, holder.layoutPosition)
                    return@setOnLongClickListener true
                }
                return@setOnLongClickListener false
            }
        } else {
            // The listener is cleared explicitly for the settings entry because the holder may be
            // recycled from a row that had one.
            holder.itemView.setOnLongClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return applicationList.size
    }

    /**
     * The position must lie within the list, or removeAt throws; only that row is animated out.
     */
    fun deleteItem(position: Int) {
        applicationList.removeAt(position)
        notifyItemRemoved(position)
    }




    class ApplicationViewHolder(v: View) :  RecyclerView.ViewHolder(v) {
        var ivIcon: ImageView
        var tvName: TextView
        var num: TextView
        init {
            ivIcon = v.findViewById(R.id.iv_icon)
            tvName = v.findViewById(R.id.tv_name)
            num = v.findViewById(R.id.num)

        }
    }


    /**
     * isRefresh true, the default, replaces the list and false appends to it; either way every row
     * is rebound.
     */
    fun setData(list: List<MenuBean>, isRefresh: Boolean = true) {
        if (isRefresh) applicationList.clear()
        applicationList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, so edits made through it reach the adapter without any notify call.
     */
    fun getData(): ArrayList<MenuBean> = this.applicationList

    fun setOnLongClickListener(listener: (View, Int) -> Unit) {
        this.longClickListener = listener
    }

    init {
        inflater = LayoutInflater.from(context)
        applicationList = arrayListOf()
        this.context = context
    }
}
