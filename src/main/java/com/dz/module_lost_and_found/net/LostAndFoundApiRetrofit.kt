/*
 * Lazily creates one LostAndFoundApiService from the shared BaseApiRetrofit and recreates it
 * whenever that Retrofit's base URL differs from the recorded baseUrl.
 */
package com.dz.module_lost_and_found.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

object LostAndFoundApiRetrofit {
    var requestService:LostAndFoundApiService? = null
        /**
         * 获取请求接口,如果retrofit BaseUrl 发生改变，对应请求也需要更新
         */
        get() {
            // A null service, a null baseUrl or a changed URL falls through, and both are rebuilt.
            if(field != null && baseUrl != null && baseUrl == BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()){
                return field
            }
            baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
            field = BaseApiRetrofit.getInstance()!!.mRetrofit.create(LostAndFoundApiService::class.java)
            return field
        }

    var baseUrl: HttpUrl? = null
}
