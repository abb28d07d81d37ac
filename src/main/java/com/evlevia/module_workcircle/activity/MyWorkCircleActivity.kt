/*
 * Shows the signed-in user's work-circle profile: name, position and round avatar from stored
 * preferences, then a tab strip linked to a pager of three fragments. The data observer writes
 * counts into the tabs, so it relies on the tabs created in initView. Counts arrive through the
 * view model's LiveData after getNums. The follow tab is also updated by EventBus events.
 * Registration happens in initView and unregistration in onDestroy.
 */
package com.evlevia.module_workcircle.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.events.RefreshFollowEvent
import com.evlevia.module_workcircle.fragments.MyDynamicFragment
import com.evlevia.module_workcircle.fragments.MyFansFragment
import com.evlevia.module_workcircle.fragments.MyFollowFragment
import com.evlevia.module_workcircle.viewmodel.MyWorkViewModel

import kotlinx.android.synthetic.main.activity_workcircle_my.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人工作圈
 */
class MyWorkCircleActivity : BaseActivity<MyWorkViewModel>() {

    val TAG = "MyWorkCircleActivity"
    /**
     * Tab labels. Their order must match the fragments list, and each index is reused as a prefix
     * when counts arrive.
     */
    val titles = arrayListOf("动态", "关注", "粉丝")
    var fragments: ArrayList<Fragment> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_workcircle_my
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "我的工作圈"
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        //用户信息
        tv_name_my.text = PreferenceManager.getUserName()
        tv_positionName.text = PreferenceManager.getPositionName()
        var avatar = PreferenceManager.getAvatar()

        // Glide is skipped for a null or empty avatar, so the image view keeps whatever its layout
        // sets instead of the placeholder.
        if (TextUtils.isEmpty(avatar).not()) {
            Glide.with(this).load(avatar).apply(
                bitmapTransform(
                    CircleCrop()
                )
            ).placeholder(R.mipmap.ic_people_male).into(im_logo_my)
        }
        tab_my.removeAllTabs()
        titles.forEach {
            tab_my.addTab(tab_my.newTab().setText(it))
        }

        // Clearing first keeps a repeated initView call from appending a second set of three
        // fragments.
        fragments.clear()
        fragments.add(MyDynamicFragment())
        fragments.add(MyFollowFragment())
        fragments.add(MyFansFragment())
        viewpage_my.adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT
        ) {
            // Returns the same prebuilt instances rather than creating a new one per position.
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // A limit of 3 covers all three pages, so each fragment stays alive once created and is
        // not rebuilt while swiping.
        viewpage_my.offscreenPageLimit = 3
        tab_my.setupWithViewPager(viewpage_my)

        ll_leave.setOnClickListener {
            startActivity(Intent(this@MyWorkCircleActivity, WorkCircleMessageActivity::class.java))
        }
    }

    override fun initData() {
        // The loading dialog is closed by whichever observer fires first, success or failure.
        showLoadingDialog()
        mViewModel?.getNums()
        mViewModel?.dataLive?.observe(this, Observer {
            dismissLoadingDialog()
            // A null payload leaves the message row hidden and the tab texts unchanged. For
            // example, a workNum of 5 gives the first tab the text "动态 5".
            it?.let { data ->
                ll_leave.visibility = View.VISIBLE ///消息数据有才展示
                tv_priseNum.text = data.praiseNum.toString()
                tv_leaveNum.text = data.commentNum.toString()
                tab_my.getTabAt(0)?.text = "${titles[0]} ${data.workNum}"
                tab_my.getTabAt(1)?.text = "${titles[1]} ${data.followNum}"
                tab_my.getTabAt(2)?.text = "${titles[2]} ${data.fansNum}"
            }
        })
        // On failure only the dialog is closed, and no message is shown here.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })
    }

    /**
     * Runs on the main thread because it changes a tab view. The ?. calls skip the update when the
     * view or the tab is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFollowEvent(event: RefreshFollowEvent) {
        tab_my?.getTabAt(1)?.text = "${titles[1]} ${event.follows}"
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


}
