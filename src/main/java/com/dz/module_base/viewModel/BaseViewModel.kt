/*
 * Gives view models one shared CompositeSubscription: request and addSubscription run an RxJava
 * Observable on the io scheduler, deliver its results on the Android main thread to a CallBack,
 * and record the subscription, so unSubscribe, also called on ON_DESTROY, cancels every pending
 * one at once.
 */
package com.dz.module_base.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.dz.module_base.net.CallBack
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

open class BaseViewModel : ViewModel(), LifecycleObserver {
    private var mCompositeSubscription: CompositeSubscription? = null
    private val compositeSubscription: CompositeSubscription
        get() {
            if (mCompositeSubscription == null) {
                mCompositeSubscription = CompositeSubscription()
            }
            return mCompositeSubscription!!
        }

    fun <O> addSubscription(
        observable: Observable<O>,
        subscriber: CallBack<O>
    ) {
        compositeSubscription.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        )
    }

    fun unSubscribe() {
        if (compositeSubscription != null && compositeSubscription.hasSubscriptions()) {
            // In RxJava 1 a CompositeSubscription that has been unsubscribed also unsubscribes
            // anything added to it later, and the getter never replaces it, so requests made after
            // this point are cancelled straight away.
            compositeSubscription.unsubscribe()
        }
    }

    fun <O> request(observable: Observable<O>, failure: ((msg: String) -> Unit), succeed: ((obj: O) -> Unit)) {
        addSubscription(observable, CallBack(failure, succeed))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun OnDestroy() {
        unSubscribe()
    }

    var failureMessage = MutableLiveData<String>()
}
