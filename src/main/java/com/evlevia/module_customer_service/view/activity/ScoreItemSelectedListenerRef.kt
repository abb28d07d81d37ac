/*
 * Wraps a CommonDealWithActivity as a one-argument function of Int whose invoke passes the
 * position straight to the activity's scoreItemSelectedListener.
 */
package com.evlevia.module_customer_service.view.activity

import kotlin.jvm.internal.FunctionReferenceImpl

internal
class ScoreItemSelectedListenerRef(activity: CommonDealWithActivity?) : FunctionReferenceImpl(1, activity, CommonDealWithActivity::class.java, "scoreItemSelectedListener", "scoreItemSelectedListener(I)V", 0), Function1<Int, Any?> {
    override fun invoke(position: Int){
        (this.receiver as CommonDealWithActivity).scoreItemSelectedListener(position)
    }
}
