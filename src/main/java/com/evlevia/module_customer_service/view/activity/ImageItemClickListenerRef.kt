/*
 * Wraps a CommonDealWithActivity as a one-argument function whose invoke forwards the position to
 * the activity's imageItemClickListener.
 */
package com.evlevia.module_customer_service.view.activity

import kotlin.jvm.internal.FunctionReferenceImpl

internal
class ImageItemClickListenerRef(activity: CommonDealWithActivity?) : FunctionReferenceImpl(1, activity, CommonDealWithActivity::class.java, "imageItemClickListener", "imageItemClickListener(I)V", 0), Function1<Int, Any?> {
    override fun invoke(pos: Int){
        (this.receiver as CommonDealWithActivity).imageItemClickListener(pos)
    }
}
