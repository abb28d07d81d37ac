/*
 * Declares one Retrofit multipart POST that sends a list of prepared parts and emits the server's
 * list of file beans as an RxJava Observable.
 */
package com.dz.module_base.net

import com.dz.module_base.bean.FileBean
import com.dz.module_base.bean.base.BaseResponse
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

interface UploadApiService {
    @Multipart
    @POST("file/file/uploadMultiType")
    fun uploadMultiType(@Part parts: List<MultipartBody.Part>): Observable<BaseResponse<List<FileBean>>>
}
