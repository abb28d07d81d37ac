/*
 * Fetches the detail of one request by its id, with a separate endpoint for each of three kinds:
 * change, leave and overtime. Each method sends the id in a body map, posts the response data to
 * its matching LiveData, and posts any failure text to failureMessage. The methods are independent
 * and can be called in any order.
 */
package com.example.module_schedule.viewmodule

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.example.module_schedule.bean.ApplyDetailChange
import com.example.module_schedule.bean.ApplyDetailLeave
import com.example.module_schedule.bean.ApplyDetailOvertime
import com.example.module_schedule.net.ScheduleApiRetrofit

class ExamineDetailViewModel:BaseViewModel() {

    /**
     * Each LiveData is filled only by its own getDetail method, so a screen observes just the one
     * that matches the kind it requested.
     */
    var changeLive = MutableLiveData<ApplyDetailChange>()
    var leaveLive = MutableLiveData<ApplyDetailLeave>()
    var overtimeLive = MutableLiveData<ApplyDetailOvertime>()

    fun getDetailChange(id:String){
        val bodyMap = HashMap<String,Any>()
        bodyMap["id"] = id
        request(ScheduleApiRetrofit.requestService!!.getDetailChange(bodyMap),{
            failureMessage.value = it
        },{
            changeLive.value = it.data
        })
    }
    fun getDetailLeave(id:String){
        val bodyMap = HashMap<String,Any>()
        bodyMap["id"] = id
        request(ScheduleApiRetrofit.requestService!!.getDetailLeave(bodyMap),{
            failureMessage.value = it
        },{
            leaveLive.value = it.data
        })
    }
    fun getDetailOvertime(id:String){
        val bodyMap = HashMap<String,Any>()
        bodyMap["id"] = id
        request(ScheduleApiRetrofit.requestService!!.getDetailOvertime(bodyMap),{
            failureMessage.value = it
        },{
            overtimeLive.value = it.data
        })
    }

}
