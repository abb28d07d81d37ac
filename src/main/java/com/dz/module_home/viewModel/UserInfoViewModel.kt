/*
 * Loads, edits and uploads the current user's profile through the home API and exposes each result
 * as LiveData. When this view model is registered as a lifecycle observer, the owner's creation
 * triggers a fetch of the user's info. Changing the avatar takes two requests: uploadMultiType
 * posts the image file, then passes the first returned URL into updateUserInfo, whose whole
 * response lands in ifSendSucceed. Failures from every request go to failureMessage.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.snackBar
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_home.net.HomeApiRetrofit

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoViewModel : BaseViewModel() {
    var userInfo: MutableLiveData<UserBean> = MutableLiveData()
    var ifSendSucceed: MutableLiveData<BaseResponse<Any>> = MutableLiveData()



    /**
     * This runs only if the view model has been added as an observer of a lifecycle, and it
     * fetches with the stored user id.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        getUserInfo(PreferenceManager.userId)
    }

    fun getUserInfo(accountId: String) {
            val map = HashMap<String, Any>()
            map["accountId"] = accountId
            request(
                HomeApiRetrofit.requestService!!.userInfo(map),
                { failureMessage.value = it },
                {
                    // A response without data shows its message, if any, in a snack bar and
                    // returns early, so userInfo keeps its previous value.
                    if (it.data == null) {
                        it.message?.let {
                            snackBar(it)
                        }
                        return@request
                    }
                    userInfo.value = it.data
                }
            )

    }

    fun updateUserInfo(
        avatar: String? = null,
        birthday: String? = null,
        email: String? = null,
        idcard: String? = null,
        mobilePhone: String? = null,
        name: String? = null,
        nickname: String? = null,
        orderReceiveFlag: String? = null,
        sex: String? = null) {
        val map = HashMap<String, Any>()
        // Account id and user id are always sent, and each optional field is added only when it is
        // non-null, so omitted arguments leave those fields out of the request.
        map["accountId"] = PreferenceManager.accountId
        map["id"] = PreferenceManager.userId
        avatar?.let { map["avatar"] = it }
        birthday?.let { map["birthday"] = it }
        email?.let { map["email"] = it }
        idcard?.let { map["idcard"] = it }
        mobilePhone?.let { map["mobilePhone"] = it }
        name?.let { map["name"] = it }
        nickname?.let { map["nickname"] = it }
        orderReceiveFlag?.let { map["orderReceiveFlag"] = it }
        sex?.let { map["sex"] = it }

        request(
            HomeApiRetrofit.requestService!!.updateUserInfo(map),
            { failureMessage.value = it },
            {
                ifSendSucceed.value = it
            }
        )
    }

    fun uploadMultiType(path: String) {
        val filesPathList = ArrayList<MultipartBody.Part>()
        val file = File(path)
        // The part is labelled image/jpg whatever the file's actual type.
        val filePart =
            MultipartBody.Part.createFormData(
                "file",
                file.name,
                RequestBody.create(MediaType.parse("image/jpg"), file)
            )
        filesPathList.add(filePart)
        request(
            HomeApiRetrofit.requestService!!.uploadMultiType(filesPathList),
            { failureMessage.value = it },
            {
                // Only the first returned file's URL becomes the avatar, and a null data field
                // skips the update.
                it.data?.let { filesData ->
                    updateUserInfo(avatar = filesData[0].url)
                }
            }
        )
    }
}
