package com.example.module_schedule.activity

import android.content.Intent
import android.text.TextUtils
import com.dz.module_base.dialog.BottomDialog
import com.dz.module_base.dialog.CenterDialog
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.example.module_schedule.R
import com.example.module_schedule.adapter.ExamineAdapter
import com.example.module_schedule.bean.ExamineRecord
import com.example.module_schedule.viewmodule.ExamineViewModel
import kotlinx.android.synthetic.main.activity_schedule_examine.*

class ScheduleExamineActivity : BaseActivity<ExamineViewModel>() {
    val TAG = "ScheduleExamineActivity"

    var adapter: ExamineAdapter? = null
    override fun getLayoutId(): Int {

        return R.layout.activity_schedule_examine
    }


    override fun initView() {

        adapter = ExamineAdapter()

        recycler_examine.adapter = adapter
        recycler_examine.addOnScrollListener(OnSwipeRefreshLayoutScroller())

        val projectNames =
            listOf(
                "换班",
                "请假",
                "加班"
            )

        ll_type.setOnClickListener {
            BottomDialog(this, "请选择", projectNames) {

                if (mViewModel?.selectType?.value != it) {
                    when (it) {
                        0 -> {
                            tv_project.text = "换班"
                        }
                        1 -> {
                            tv_project.text = "请假"
                        }
                        2 -> {

                            tv_project.text = "加班"

                        }
                    }

                    mViewModel?.selectType?.value = it

                }


            }.show()
        }


        val status =
            listOf(
                "全部",
                "待审批",
                "审批中",
                "已驳回",
                "已失效",
                "已通过"
            )

        ll_status.setOnClickListener {
            BottomDialog(this, "请选择", status) {
                tv_sub.text = status.get(it)
                mViewModel?.statusLive?.value = it
                load()

            }.show()
        }


        adapter?.addChildClickViewIds(
            R.id.tv_one,
            R.id.tv_two,
            R.id.tv_tree
        )
        adapter?.setOnItemClickListener { adapter, view, position ->

            val item = adapter.getItem(position)

            if (item is ExamineRecord) {

                val intent = Intent(this, ScheduleExamineDetailActivity::class.java)
                intent.putExtra("id", item.id.toString())
                intent.putExtra("type", this.mViewModel?.selectType?.value)
                startActivity(intent)
            }
        }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position)

            if (item is ExamineRecord) {
                when (view.id) {

                    R.id.tv_one -> {
                        //同意
                        showAgree(item)

                    }
                    R.id.tv_two -> {
                        //拒绝
                        this.refuse(item)
                    }
                    R.id.tv_tree -> {
                        //撤回
                        this.revoke(item)
                    }
                }
            }


        }


        tv_search.setOnClickListener {
            mViewModel?.userName = tv_input.text.toString()
            load()

        }


        swipeRefresh_examine.setOnRefreshListener {
            load()
        }
    }


    fun showAgree(item: ExamineRecord) {
        CenterDialog(this, "同意？", "", object : CenterDialog.CenterDialogListence {
            override fun sure() {
                showLoadingDialog()
                mViewModel?.shiftApproval(item, 1)
            }

            override fun cancel() {

            }

        })
    }

    fun refuse(item: ExamineRecord) {
        CenterDialog(this, "拒绝？", "", object : CenterDialog.CenterDialogListence {
            override fun sure() {
                showLoadingDialog()
                mViewModel?.shiftApproval(item, 2)
            }

            override fun cancel() {

            }

        })
    }

    fun revoke(item: ExamineRecord) {

        CenterDialog(this, "撤回？", "", object : CenterDialog.CenterDialogListence {
            override fun sure() {

                mViewModel?.withDrawShiftApproval(item)
            }

            override fun cancel() {

            }

        })
    }


    fun load() {
        showLoadingDialog()
        mViewModel?.load()
    }

    override fun isHaveStatus() = true

    override fun initData() {

        val isApprover = intent.getBooleanExtra("approve", true)
        val title = intent.getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            setToolTvTitle(title!!)
        }
        if (isApprover) {

            mViewModel?.projectLive
                ?.setValue(ScheduleManagerActivity.scheduleHelp.selectProject!!)

            mViewModel?.orgLive
                ?.setValue(ScheduleManagerActivity.scheduleHelp.selectOrgani!!)

        } else {
            mViewModel?.projectLive
                ?.setValue(ScheduleMyActivity.myScheduleHelp.selectProject!!)

            mViewModel?.orgLive
                ?.setValue(ScheduleMyActivity.myScheduleHelp.selectOrgani!!)
        }

        adapter?.setApprove(isApprover)

        obserable()

    }


    override fun isHaveTitles() = true
    override fun setTitle() = "审批"


    fun obserable() {

        mViewModel?.failureMessage?.observe(this, {
            dismissLoadingDialog()
            swipeRefresh_examine.isRefreshing = false
        })
        mViewModel?.examineRecordLive?.observe(this, {

            dismissLoadingDialog()
            swipeRefresh_examine.isRefreshing = false

            adapter?.setExamineType(mViewModel?.selectType?.value!!)


            val toList = ArrayList<ExamineRecord>()
            it?.forEach {

                if (it.approvalStatus != 0) {
                    toList.add(it)
                }
            }

            adapter?.setNewInstance(toList)
        })

        mViewModel?.statusLive?.observe(this, {

            var showList = ArrayList<ExamineRecord>()

            if (it == 0 || it == null) {
                showList = mViewModel?.examineRecordLive?.value!!.filterTo(ArrayList()) { record -> record.approvalStatus != 0 }

            } else {

                val toList = mViewModel?.examineRecordLive?.value!!
                toList.forEach {


                    val isAdd = mViewModel?.statusLive?.value?.let { it1 ->
                        it.status == it1
                    } ?: false

                    if (isAdd) {
                        showList.add(it)
                    }
                }

            }

            if (showList.size == 0) {
                showNoDataView()
            } else {

                normal()
                adapter?.setNewInstance(showList)
            }


        })

        mViewModel?.selectType?.observe(this, {
            load()
        })


        mViewModel?.approveResult?.observe(this, {

            dismissLoadingDialog()



            when (it) {
                1 -> {
                    ToastUtils.show("已同意")

                }
                2 -> {
                    ToastUtils.show("已驳回")

                }

            }
            load()
        })

        mViewModel?.withDrawResult?.observe(this, {

            dismissLoadingDialog()
            ToastUtils.show("已撤回")
            load()

        })

    }


    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {

        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.hasMore!!.value == true) {
                mViewModel?.loadMore()
            }
        }
    }

}
