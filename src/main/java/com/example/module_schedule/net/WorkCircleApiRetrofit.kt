/*
 * Caches one WorkcircleApiService proxy created from the shared BaseApiRetrofit instance and
 * recreates it whenever that Retrofit's base URL differs from the one recorded here. The property
 * and getRequestService() share this check.
 */
package com.example.module_schedule.net

import com.dz.module_base.net.BaseApiRetrofit

import okhttp3.HttpUrl

object WorkCircleApiRetrofit {

    private var service: WorkcircleApiService? = null
    var baseUrl: HttpUrl? = null

    /** Property form of [getRequestService] for Kotlin callers. */
    val requestService: WorkcircleApiService?
        @JvmName("requestServiceProperty") get() = getRequestService()

    /**
     * An injected service survives only while baseUrl matches the shared Retrofit's URL, because
     * the next get rebuilds otherwise.
     */
    fun setRequestService(requestService: WorkcircleApiService) {
        service = requestService
    }

    fun getRequestService(): WorkcircleApiService? {
        val curBaseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
        // Any change to the shared base URL fails this comparison, so the next call binds a new
        // proxy to the new URL.
        if (service == null || baseUrl == null || baseUrl != curBaseUrl) {
            baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
            service = BaseApiRetrofit.getInstance()!!.mRetrofit.create(
                WorkcircleApiService::class.java
            )
        }
        return service
    }
}
