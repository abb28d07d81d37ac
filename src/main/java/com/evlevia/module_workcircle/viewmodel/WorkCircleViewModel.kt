/*
 * Holds the state for a work-circle feed and its comment panel, and publishes every result through
 * MutableLiveData fields that the UI observes. The feed is paged with page and size. load and
 * loadMore set the page, and getWorkList builds the query from selectLive and myFilterLive, then
 * either replaces dataLive or appends to it. Comments page the same way through commentPage, but
 * currentTask and currentImage must be set first, because getCommentList and sendComment stop
 * early without them. The follow, praise and record-count calls turn each request outcome into a
 * single LiveData flag or value.
 */
package com.evlevia.module_workcircle.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.XLog
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.CommentBean
import com.evlevia.module_workcircle.bean.Img
import com.evlevia.module_workcircle.bean.WorkCircleFilter
import com.evlevia.module_workcircle.bean.WorkcircleBean

class WorkCircleViewModel : BaseViewModel() {

    /**
     * Sent as the feed's queryType, which falls back to 1 when nothing has been posted yet.
     */
    var selectLive = MutableLiveData<Int>()

    /**
     * Only this filter feeds getWorkList, which takes its projectId and taskExecutorId.
     */
    var myFilterLive = MutableLiveData<WorkCircleFilter>()
    var followFilterLive = MutableLiveData<WorkCircleFilter>()
    var companyFilterLive = MutableLiveData<WorkCircleFilter>()

    var hasMoreLive = MutableLiveData<Boolean>()
    var dataLive = MutableLiveData<ArrayList<WorkcircleBean>>()

    var addFollowLive = MutableLiveData<Boolean>()
    var removeFollowLive = MutableLiveData<Boolean>()

    var addPraiseLive = MutableLiveData<Boolean>()
    var removePraiseLive = MutableLiveData<Boolean>()

    //存储当前点击的task对象
    var currentTask = MutableLiveData<WorkcircleBean>()
    //存储当前点击的image对象
    var currentImage = MutableLiveData<Img>()

    /**
     * page is 1-based and size is the number of records per page; both are sent as current and
     * size, and both feed the hasMore check.
     */
    var page = 1
    var size = 5

    var commentListLive = MutableLiveData<ArrayList<CommentBean>>()
    /**
     * After each successful fetch this is overwritten with the page number the server reports in
     * current.
     */
    var commentPage = 1
    var commentHasMoreLive = MutableLiveData<Boolean>()
    var commentSuccessLive = MutableLiveData<Boolean>()

    var recordCountLive = MutableLiveData<Int>()

    /**
     * Total number of comments for the current task and image from the last successful fetch; it
     * stays 0 until one succeeds.
     */
    var commentNums: Int = 0

    /**
     * Resetting to page 1 makes the response replace dataLive instead of being appended to it.
     */
    fun load(){
        page = 1
        getWorkList()
    }

    fun loadMore(){
        // The page is advanced before the request and is rolled back if the request fails.
        page ++
        getWorkList()
    }

    //上一次上报浏览记录的图片id，避免重复上报
    var lastPicId: String = ""

    private fun getWorkList(){
        val params = HashMap<String, Any>()
        params["current"] = page
        params["size"] = size

        val searchParam = HashMap<String, Any>()
        searchParam["queryType"] = selectLive.value ?: 1
        val filter = myFilterLive.value
        // The project id is sent as a one-element array. Null, empty and the literal text "null"
        // are all left out.
        if (!TextUtils.isEmpty(filter?.projectId) && filter != null){
            val projectId = filter.projectId
            if (projectId != null && "null" != projectId) {
                searchParam["projectIds"] = arrayOf(projectId)
            }
        }
        // The executor filter is added only when it is non-empty.
        if (!TextUtils.isEmpty(filter?.taskExecutorId)) searchParam["taskExecutorId"] = filter?.taskExecutorId!!
        searchParam["orderByDesc"] = "taskSubmitTime"
        searchParam["showFlag"] = 1
        params["searchParam"] = searchParam

        // hasMore compares total with pages fetched so far. With total 12 and size 5, page 2 gives
        // 12 > 10 (more), and page 3 gives 12 > 15 (no more). A failed request on page 1 clears
        // the whole list; a failed later page keeps the list and steps the page back.
        request(WorkCircleApiRetrofit.requestService!!.getWorkList(params), succeed = {

            hasMoreLive.value = it.data!!.total > it.data!!.size * page

            if (page > 1){
                // Builds a new list holding the earlier records followed by the new page, then
                // posts it as the feed.
                val arrayList = ArrayList<WorkcircleBean>()
                arrayList.addAll(dataLive.value ?: ArrayList())
                arrayList.addAll(it.data?.records ?: ArrayList())
                dataLive.value = arrayList
            }else{
                dataLive.value = it.data?.records ?: ArrayList()
            }

        }, failure = {
            if (page > 1) {
                page--
            } else {
                dataLive.value = ArrayList()
            }

        })
    }

    /**
     * Posts true or false to addFollowLive depending on the request outcome; removeFollow does the
     * same with removeFollowLive.
     */
    fun addFollow(userId: Int) {
        val map = HashMap<String, Any>()
        map["userId"] = userId

        request(WorkCircleApiRetrofit.requestService!!.addFollow(map), succeed = {
            addFollowLive.value = true
        }, failure = {
            addFollowLive.value = false
        })
    }

    fun removeFollow(userId: Int) {
        val map = HashMap<String, Any>()
        map["userId"] = userId

        request(WorkCircleApiRetrofit.requestService!!.removeFollow(map), succeed = {
            removeFollowLive.value = true
        }, failure = {
            removeFollowLive.value = false
        })
    }

    /**
     * addPraise and removePraise post their outcome the same way, keyed by the item id.
     */
    fun addPraise(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(WorkCircleApiRetrofit.requestService!!.addPraise(map), succeed = {
            addPraiseLive.value = true
        }, failure = {
            addPraiseLive.value = false
        })
    }

    fun removePraise(id: String) {
        val map = HashMap<String, Any>()
        map["id"] = id

        request(WorkCircleApiRetrofit.requestService!!.removePraise(map), succeed = {
            removePraiseLive.value = true
        }, failure = {
            removePraiseLive.value = false
        })
    }

    fun loadComment(){
        commentPage = 1
        getCommentList()
    }

    fun loadMoreComment(){
        commentPage ++
        getCommentList()
    }

    private fun getCommentList() {
        val taskId = currentTask.value?.id
        // Returns without a request or message when no task is selected or its id is empty.
        if (taskId.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, Any>()
        params["current"] = commentPage
        // Comments are fetched 20 at a time, independent of the feed's size.
        params["size"] = 20

        val searchParam = HashMap<String, Any>()
        searchParam["orderByDesc"] = "createTime"
        searchParam["taskId"] = taskId
        // Without a selected image, a snackbar is shown and no request is sent.
        if (null != currentImage.value) {
            searchParam["imgId"] = currentImage.value!!.id
        } else {
            snackBar("当前的图片ID为空")
            return
        }

        params["searchParam"] = searchParam

        // The more-comments flag uses the page the server reports. With total 45 and size 20,
        // current 2 gives 45 > 40 (more), and current 3 gives 45 > 60 (no more).
        request(WorkCircleApiRetrofit.requestService!!.getCommentList(params), succeed = {
            commentPage = it.data!!.current

            commentHasMoreLive.value = it.data!!.total > it.data!!.size * commentPage
            commentNums = it.data?.total ?: 0

            if (commentPage > 1){
                val arrayList = ArrayList<CommentBean>()
                arrayList.addAll(commentListLive.value ?: ArrayList())
                arrayList.addAll(it.data?.records ?: ArrayList())
                commentListLive.value = arrayList
            }else{
                commentListLive.value = it.data?.records ?: ArrayList()
            }
        }, failure = {
            failureMessage.value = it
        })
    }

    fun sendComment(content: String) {
        val taskId = currentTask.value?.id
        // Only a null id stops here, whereas getCommentList also rejects an empty id.
        if (taskId == null) {
            snackBar("当前的任务为空")
            return
        }
        val params = HashMap<String, Any>()
        params["taskId"] = taskId
        params["content"] = content
        if (null != currentImage.value) {
            params["imgId"] = currentImage.value!!.id
        } else {
            snackBar("当前的图片ID为空")
            return
        }

        // Success only raises commentSuccessLive; the comment list is not refreshed by this call.
        request(WorkCircleApiRetrofit.requestService!!.sendComment(params), succeed = {
            commentSuccessLive.value = true
        }, failure = {
            failureMessage.value = it
        })
    }

    /**
     * On failure the count is posted as -1, which keeps it apart from any count the server
     * returns.
     */
    fun getRecordCount() {
        request(WorkCircleApiRetrofit.requestService!!.getRecordCount(), succeed = {
            recordCountLive.value = it.data
        }, failure = {
            recordCountLive.value = - 1
        })
    }

    /**
     * An empty id is logged and ignored. An id equal to the previous report is skipped, so the
     * same picture is reported only once in a row.
     */
    fun readRecord(id: String) {
        if (TextUtils.isEmpty(id)) {
            XLog.e("TAG", "okhttp 浏览记录 id为空")
            return
        }
        if (lastPicId == id) {
            return
        }
        // lastPicId is stored before the request is sent, so a failed report for this id is not
        // retried on the next call with the same id.
        lastPicId = id
        val params = HashMap<String, Any>()
        params["id"] = id;
        request(WorkCircleApiRetrofit.requestService!!.readRecord(params), succeed = {

        }, failure = {
        })
    }
}
