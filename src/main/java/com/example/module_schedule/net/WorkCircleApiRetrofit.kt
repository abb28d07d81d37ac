package com.example.module_schedule.net

import com.dz.module_base.net.BaseApiRetrofit

import okhttp3.HttpUrl

object WorkCircleApiRetrofit {

    private var requestService: WorkcircleApiService? = null
    var baseUrl: HttpUrl? = null

    fun setRequestService(requestService: WorkcircleApiService) {
        this.requestService = requestService
    }

    /**
     * Recreated whenever the shared Retrofit base URL differs from the cached one. An instance
     * from setRequestService survives only while `baseUrl` already matches.
     */
    fun getRequestService(): WorkcircleApiService? {
        val curBaseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
        if (requestService == null || baseUrl == null || baseUrl != curBaseUrl) {
            baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
            requestService = BaseApiRetrofit.getInstance()!!.mRetrofit.create(
                WorkcircleApiService::class.java
            )
        }
        return requestService
    }
}
