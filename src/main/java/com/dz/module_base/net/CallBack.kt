package com.dz.module_base.net

import rx.Subscriber
import java.io.IOException
import retrofit2.HttpException

/**
 * Hands a reply to [succeed] and a transport error, as a message for the user, to [failure].
 */
class CallBack<O>(private val failure: (String) -> Unit, private val succeed: (O) -> Unit) : Subscriber<O>() {

    override fun onNext(t: O) {
        succeed(t)
    }

    override fun onError(e: Throwable) {
        failure(
            when (e) {
                is HttpException -> "服务器错误(${e.code()})"
                is IOException -> "网络连接失败，请检查网络"
                else -> e.message ?: "请求失败"
            }
        )
    }

    override fun onCompleted() {}
}
