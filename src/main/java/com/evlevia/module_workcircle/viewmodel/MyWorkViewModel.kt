/*
 * Fetches the current user's circle summary figures and posts them on dataLive, or posts the error
 * text on failureMessage.
 */
package com.evlevia.module_workcircle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.net.WorkCircleApiRetrofit
import com.evlevia.module_workcircle.bean.MyWorkCircleData

/**
 * 我的页VIewModel
 */
class MyWorkViewModel : BaseViewModel(){

    var dataLive = MutableLiveData<MyWorkCircleData>()

    /**
     * Each call sends one request with no parameters, and the result replaces the previous value.
     */
    fun getNums(){
        request(
            WorkCircleApiRetrofit.getRequestService()!!.getMyData(),{
                failureMessage.value = it
            },{
                dataLive.value = it.data
            }
        )

    }

}
