/*
 * Checks that the project, organization and user ids have been filled in, then requests that
 * user's certificate files and publishes them through cerityFileLive. A caller sets the id fields
 * first and then calls loadCentifyFromUser. A missing id shows a snackbar and sends no request. A
 * failed request reports to failureMessage.
 */
package com.example.module_schedule.viewmodule

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.bean.CerityFile
import com.example.module_schedule.net.ScheduleApiRetrofit

class CentifyDetailViewModel : BaseViewModel() {
    //  项目id
    var projectId = ""

    //组织id
    var orgId = ""

    //人员id
    var userId = ""
    //人员name
    var userName = ""

    var cerityFileLive = MutableLiveData<ArrayList<CerityFile>>()

    /**
     * 人员记录
     */
    fun loadCentifyFromUser() {
        // Checks run in this order, so only the first missing id is reported.
        if (TextUtils.isEmpty(projectId)) {
            snackBar("没有项目数据")
            return
        }
        if (TextUtils.isEmpty(orgId)) {
            snackBar("没有组织数据")
            return
        }
        if (TextUtils.isEmpty(userId)) {
            snackBar("没有userId")
            return
        }
        val searchs = HashMap<String, Any>()
        searchs["projectId"] = projectId
        searchs["orgId"] = orgId
        searchs["userId"] = userId

        request(
            ScheduleApiRetrofit.getRequestService()!!.getDetailFromUser(searchs),
            {
                failureMessage.value = it
            }, {
                // A null or empty result becomes an empty list, so observers never receive null.
                if (it.data.isNullOrEmpty()) {
                    cerityFileLive.value = ArrayList<CerityFile>()
                } else {
                    cerityFileLive.value = it.data
                }
            })
    }
}
