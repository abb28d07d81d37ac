/*
 * Loads one lost-and-found record by the id field and removes records, passing each call to the
 * inherited request helper and publishing results through LiveData. The fetched record goes to
 * order, a removal's raw response goes to ifResponseSucceed, and any failure text goes to
 * failureMessage. The id field must be set before getDetails is called.
 */
package com.dz.module_lost_and_found.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.net.LostAndFoundApiRetrofit

/**
 * <pre>
 *     desc   : 失物招领详情ViewModel
 * </pre>
 */
class LostAndFoundDetailViewModel :BaseViewModel(){


    var order = MutableLiveData<LostAndFoundOrder>()

    //失物招领id
    var id: String = ""


    fun getDetails(){

        var params: MutableMap<String, Any> = HashMap<String, Any>()

        params["id"] = id


        request(
            LostAndFoundApiRetrofit.requestService!!.getDetails(params),
            {
                failureMessage.value = it
            },
            {
                order.value=it.data
            }
        )
    }

    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    /**
     * Uses the id argument rather than the id field, so it can remove a record other than the one
     * loaded into order.
     */
    fun removeProperty(id:String,removerInfo:String){
        var params: MutableMap<String, Any> = HashMap<String, Any>()

        params["id"] = id
        params["removerInfo"] = removerInfo

        request(
            LostAndFoundApiRetrofit.requestService!!.removeProperty(params),
            {
                failureMessage.value = it

            },
            {
                ifResponseSucceed.value = it
            }
        )
    }
}
