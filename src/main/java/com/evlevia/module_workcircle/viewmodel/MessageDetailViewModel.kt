/*
 * Backs a detail screen for one task named by taskId. It loads the task's detail, adds or removes
 * a praise, and posts comments. Each action builds a parameter map from taskId, runs it through
 * request and reports the outcome through LiveData that the screen observes. Detail loading and
 * commenting send failure text to failureMessage, while the praise calls report only true or
 * false.
 */
package com.evlevia.module_workcircle.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.MessageDetail

class MessageDetailViewModel : BaseViewModel() {

    /**
     * Must be set before any call; only getworkDetail checks that it is empty.
     */
    var taskId = ""
    var dataLive = MutableLiveData<MessageDetail>()
    var addPraiseLive = MutableLiveData<Boolean>()
    var removePraiseLive = MutableLiveData<Boolean>()
    var commentSuccessLive = MutableLiveData<Boolean>()

    /**
     * 获取任务详情
     */
    fun getworkDetail() {
        if (TextUtils.isEmpty(taskId)) {
            snackBar("任务Id为空")
            // Posting null lets observers see that the load ended without data.
            dataLive.value = null
            return
        }
        val map = hashMapOf<String, Any>()
        map["id"] = taskId
        request(WorkCircleApiRetrofit.getRequestService()!!.getworkDetail(map),
            {
                failureMessage.value = it
            }, {
                dataLive.value = it.data
            })
    }

    /**
     * 点赞
     */
    fun addPraise() {
        val map = hashMapOf<String, Any>()
        map["id"] = taskId
        request(WorkCircleApiRetrofit.getRequestService()!!.addPraise(map), {
            // The failure text is not kept; observers only see false.
            addPraiseLive.value = false
        }, {
            addPraiseLive.value = true
        })

    }

    /**
     * 取消点赞
     */
    fun removePraise() {
        val map = hashMapOf<String, Any>()
        map["id"] = taskId
        request(WorkCircleApiRetrofit.getRequestService()!!.removePraise(map), {
            removePraiseLive.value = false
        }, {
            removePraiseLive.value = true
        })
    }

    /**
     * 发布评论
     */
    fun sendComment(content: String) {
        val map = hashMapOf<String, Any>()
        // The task is sent under the key taskId here, not id as in the other calls.
        map["taskId"] = taskId
        map["content"] = content
        request(WorkCircleApiRetrofit.getRequestService()!!.sendComment(map), {
            failureMessage.value = it
        }, {
            // Only true is ever posted; failures go to failureMessage instead.
            commentSuccessLive.value = true
        })
    }
}
