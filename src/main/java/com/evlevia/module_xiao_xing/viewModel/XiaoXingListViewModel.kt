/*
 * A view model that fetches a paged list of work orders through a Retrofit service and publishes
 * the results as LiveData, and it also sends several order actions. getCleanOrder builds a nested
 * request map from the page, the size, the shared status filter and optional search text. On
 * success it stores the returned page number, the records and whether another page may follow.
 * Failures from every request go to failureMessage from BaseViewModel.
 */
package com.evlevia.module_xiao_xing.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_xiao_xing.bean.ClearOrder
import com.evlevia.module_xiao_xing.net.XiaoXingApiRetrofit

class XiaoXingListViewModel : BaseViewModel() {

    // 工单列表
    val workOrderList = MutableLiveData<ArrayList<ClearOrder>>()

    /**
     * Page number of the last loaded page, taken from the response's current field rather than
     * from the argument.
     */
    var current = 1

    /**
     * False when a page returns fewer records than the response's size; for example, 7 records
     * with size 10 gives false.
     */
    var haveMore = true

    var currentItem = -1

    // 工单状态筛选条件，作为 searchParam.status 提交
    var status: List<Int>? = null

    var isRefresh = true

    fun getCleanOrder(current: Int, size: Int, searchName: String? = null) {
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = size
        // searchParam is always sent, and it stays an empty object when neither status nor
        // searchName is set.
        map["searchParam"] = HashMap<String, Any>()
        if (status != null) {
            (map["searchParam"] as HashMap<String, Any>)["status"] = status!!
        }
        if (searchName != null) {
            (map["searchParam"] as HashMap<String, Any>)["searchName"] = searchName
        }
        request(
            XiaoXingApiRetrofit.requestService!!.getCleanOrder(map),
            failure = {
                failureMessage.value = it
            }, {
                // A null data field posts an empty list and returns early, so current and haveMore
                // keep their old values.
                it.data ?: run {
                    workOrderList.value = arrayListOf()
                    return@request
                }
                this.current = it.data?.current!!
                val records = it.data?.records
                // When records is null, the list and haveMore keep their previous values.
                if (records != null) {
                    workOrderList.value = records
                    haveMore = (records.size >= it.data?.size!!)
                }
            }
        )
    }

    /**
     * Sends an empty map, and nothing is updated on success.
     */
    fun again(current: Int, size: Int) {
        val map = HashMap<String, Any>()
        request(
            XiaoXingApiRetrofit.requestService!!.cleanOrderAgain(map),
            failure = {
                failureMessage.value = it
            }, {

            }
        )
    }

    fun confirm(current: Int, size: Int) {
        val map = HashMap<String, Any>()
        request(
            XiaoXingApiRetrofit.requestService!!.confirm(map),
            failure = {
                failureMessage.value = it
            }, {

            }
        )
    }

    fun orders(current: Int, size: Int) {
        val map = HashMap<String, Any>()
        request(
            XiaoXingApiRetrofit.requestService!!.orders(map),
            failure = {
                failureMessage.value = it
            }, {

            }
        )
    }

    fun reschedule(current: Int, size: Int) {
        val map = HashMap<String, Any>()
        request(
            XiaoXingApiRetrofit.requestService!!.reschedule(map),
            failure = {
                failureMessage.value = it
            }, {

            }
        )
    }

    /**
     * Holds the whole response from quitOrder, so observers can inspect it themselves.
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<Any>>()

    fun quitOrder(id: String, message: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["message"] = message
        request(
            XiaoXingApiRetrofit.requestService!!.quitOrder(map),
            failure = {
                failureMessage.value = it
            }, {
                ifResponseSucceed.value = it
            }
        )
    }
}
