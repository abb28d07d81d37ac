/*
 * Lazily creates and caches a CustomerServiceApiService from the shared BaseApiRetrofit instance.
 * It recreates the service whenever that instance's base URL no longer equals the cached baseUrl.
 */
package com.evlevia.module_customer_service.net

import com.dz.module_base.net.BaseApiRetrofit

import okhttp3.HttpUrl

/**
 * Description: 客户端请求Retrofit初始化
 */
object CustomerServiceApiRetrofit {
    var baseUrl: HttpUrl? = null

    //Retrofit初始化，baseUrl变化时重新创建
    var requestService: CustomerServiceApiService? = null
        /**
         * Renamed for the JVM so the property getter does not clash with getRequestService()
         * below, which has the same signature.
         */
        @JvmName("requestServiceValue") get() {
            if (field == null || baseUrl == null || baseUrl != BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()) {
                baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
                field = BaseApiRetrofit.getInstance()!!.mRetrofit.create(CustomerServiceApiService::class.java)
            }
            return field
        }

    fun getRequestService() = requestService
}
