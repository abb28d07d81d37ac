/*
 * Caches one XiaoXingApiService created from the shared BaseApiRetrofit. It rebuilds the service
 * whenever that Retrofit's base URL no longer matches the one recorded when the service was
 * created.
 */
package com.evlevia.module_xiao_xing.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

/**
 * @Description: 获取对应模块接口
 */

object XiaoXingApiRetrofit {
    var baseUrl: HttpUrl? = null
    var requestService: XiaoXingApiService? = null
        get() {
            // baseUrl 变化时重新创建接口
            if (field == null || baseUrl == null || baseUrl != BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()) {
                baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
                field =
                    BaseApiRetrofit.getInstance()!!.mRetrofit.create(XiaoXingApiService::class.java)
            }
            return field
        }
}
