/*
 * Runs RxJava requests on the io scheduler and delivers their results on the Android main thread.
 * Every subscription is kept in one CompositeSubscription, so a subclass can cancel them all
 * together. request wraps the two lambdas in a CallBack subscriber and passes it to
 * addSubscription.
 */
package com.evlevia.module_equipment_management.utils

import com.dz.module_base.net.CallBack
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

open class BaseTaskHttp {

    private var mCompositeSubscription: CompositeSubscription? = null

    fun <O> addSubscription(
        observable: Observable<O>,
        subscriber: Subscriber<O>
    ) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = CompositeSubscription()
        }

        mCompositeSubscription!!.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        )
    }

    fun unSubscribe() {
        if (mCompositeSubscription != null) {
            if (mCompositeSubscription!!.hasSubscriptions()) {
                // unsubscribe() leaves the composite in the unsubscribed state, so RxJava
                // immediately unsubscribes anything later added to it through this instance.
                mCompositeSubscription!!.unsubscribe()
            }
        }
    }

    fun <O> request(
        observable: Observable<O>,
        failure: (msg: String) -> Unit,
        succeed: (data: O) -> Unit
    ) {
        addSubscription(observable, CallBack(failure, succeed))
    }


}
