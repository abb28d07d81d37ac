/*
 * Holds the detail screen's calls to the storage-room service for receive, enter-stock and
 * leave-stock records. Each method builds a HashMap of request fields and passes the matching
 * requestService call to BaseViewModel.request with two callbacks. The first callback writes the
 * message into failureMessage. The second stores the result: record details go to records, and the
 * results of all other actions go to ifResponseSucceed. Because every action method shares
 * ifResponseSucceed, an observer cannot tell which action produced a value unless it tracks which
 * method it called last. Callbacks assign value rather than calling postValue, so LiveData
 * requires them to run on the main thread.
 */
package com.evlevia.module_storage_room.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.storageRoom.Goods
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_storage_room.bean.Records
import com.evlevia.module_storage_room.net.StorageRoomApiRetrofit

class RecordDetailViewModel : BaseViewModel() {
    var id: Int = 0
    /**
     * Declared as var, so assigning a new MutableLiveData would leave observers attached to the
     * old instance; the three detail loaders only set its value.
     */
    var records: MutableLiveData<Records> = MutableLiveData()
    val ifResponseSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()
    var fragmentType: Int = 0

    /**
     * Together with getEnterStockDetails and getLeaveStockDetail, loads one kind of record by id
     * into records, so all three detail types share one observer.
     */
    fun getReceiveDetails(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.getReceiveDetails(map),
            {
                failureMessage.value = it
            },
            {
                this.records.value = it.data
            })
    }

    fun getEnterStockDetails(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.getEnterStockDetails(map),
            {
                failureMessage.value = it
            },
            {
                this.records.value = it.data
            })
    }

    fun getLeaveStockDetail(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.getLeaveStockDetail(map),
            {
                failureMessage.value = it
            },
            {
                this.records.value = it.data
            })
    }

    /**
     * The recall, confirm, remove and back-off actions all send only the id and report through
     * ifResponseSucceed.
     */
    fun recallReceive(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.recallReceive(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    fun confirmReceive(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.confirmReceive(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    /**
     * The info key is added only when a reason is given. For example, rejectReceive(5) sends
     * {id=5}, while rejectReceive(5, "bad") sends {id=5, info="bad"}.
     */
    fun rejectReceive(id: Int, info: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = id
        // The map's values are non-null Any, so a null info is left out rather than stored.
        info?.let { map["info"] = info }
        request(StorageRoomApiRetrofit.requestService!!.rejectReceive(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    fun approvalReceive(id: Int, info: String? = null) {
        val map = HashMap<String, Any>()
        map["id"] = id
        info?.let { map["info"] = info }
        request(StorageRoomApiRetrofit.requestService!!.approvalReceive(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    fun removeReceive(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.removeReceive(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    fun backOffLeaveStock(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.backOffLeaveStock(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }


    fun removeLeaveStock(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.removeLeaveStock(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    fun backOffEnterStock(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.backOffEnterStock(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }


    fun removeEnterStock(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        request(StorageRoomApiRetrofit.requestService!!.removeEnterStock(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    /**
     * Submits an approval decision for the request with the given id.
     */
    fun summaryApproval(id: Int, source: Int, status: Int, info: String? = null) {
        // source and status are passed through unchanged, and info follows the same rule as in
        // rejectReceive.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["source"] = source
        map["status"] = status
        info?.let { map["info"] = info }
        request(StorageRoomApiRetrofit.requestService!!.summaryApproval(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    /**
     * opeType is passed through unchanged. The goods list is sent under leaveStockSheetDetails,
     * which is a different key from those used by the enter-stock and apply endpoints.
     */
    fun saveLeaveStockSheet(dataList: ArrayList<Goods>, records: Records, opeType: Int) {
        val map = HashMap<String, Any>()
        map["opeType"] = opeType
        map["type"] = records.type
        map["leaveStockSheetDetails"] = dataList

        // info and projectId are sent only when non-null, while type, id and warehouseId are
        // always sent.
        records.info?.let { map["info"] = it }
        map["id"] = records.id
        records.projectId?.let { map["projectId"] = it }
        map["warehouseId"] = records.warehouseId
        request(StorageRoomApiRetrofit.requestService!!.saveLeaveStockSheet(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    /**
     * The goods go under detailList, and total is always sent as the string "0" rather than a
     * value computed from the list.
     */
    fun applyGoodsSubmit(dataList: ArrayList<Goods>, records: Records) {
        val map = HashMap<String, Any>().apply {
            // This inner apply has the same map as its receiver, so every assignment lands in the
            // map that is sent.
            apply {
                this["detailList"] = dataList
                this["type"] = records.type
                this["total"] = "0"
                records.warehouseId?.let {
                    this["warehouseId"] = it
                }
                records.info?.let {
                    this["info"] = it
                }
                this["id"] = records.id
            }
        }
        request(StorageRoomApiRetrofit.requestService!!.applyGoodsSubmit(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }

    /**
     * The map is built like the leave-stock sheet, but the list goes under enterStockSheetDetails
     * and no warehouseId or projectId is added.
     */
    fun saveEnterStockSheet(dataList: ArrayList<Goods>, records: Records, opeType: Int) {
        val map = HashMap<String, Any>()
        map["opeType"] = opeType
        map["type"] = records.type
        map["enterStockSheetDetails"] = dataList
        records.info?.let { map["info"] = it }
        map["id"] = records.id

        request(StorageRoomApiRetrofit.requestService!!.saveEnterStockSheet(map),
            {
                failureMessage.value = it
            },
            {
                ifResponseSucceed.value = it
            })
    }
}
