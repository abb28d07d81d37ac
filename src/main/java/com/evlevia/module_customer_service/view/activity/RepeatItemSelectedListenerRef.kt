/*
 * Wraps a CommonDealWithActivity as a one-argument function of String whose invoke casts the
 * stored receiver back and forwards the selected item to the activity's
 * repeatItemSelectedListener.
 */
package com.evlevia.module_customer_service.view.activity

import kotlin.jvm.internal.FunctionReferenceImpl

internal
class RepeatItemSelectedListenerRef(activity: CommonDealWithActivity?) : FunctionReferenceImpl(1, activity, CommonDealWithActivity::class.java, "repeatItemSelectedListener", "repeatItemSelectedListener(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(item: String){
        (this.receiver as CommonDealWithActivity).repeatItemSelectedListener(item)
    }
}
