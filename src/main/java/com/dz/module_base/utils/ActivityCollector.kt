/*
 * Keeps a process-wide list of weak references to activities, in the order they were added, so
 * callers can get the newest one, check whether an activity class is open, or finish them all.
 * Weak references let finished activities be garbage-collected while still listed.
 */
package com.dz.module_base.utils

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityCollector {

    private val activityList = ArrayList<WeakReference<Activity>>()

    fun size(): Int {
        return activityList.size
    }

    fun add(weakRefActivity: WeakReference<Activity>) {
        activityList.add(weakRefActivity)
    }

    fun remove(weakRefActivity: WeakReference<Activity>) {
        // Removal matches the WeakReference object itself, not the activity inside it, so callers
        // must pass the same wrapper they added.
        activityList.remove(weakRefActivity)
    }

    fun currentActivity(): WeakReference<Activity>? {
        return if (activityList.size > 0) activityList[activityList.size - 1] else null
    }

    fun ifLogin(clazzName: String): Boolean {
        activityList.forEach {
            // A cleared reference yields null here and never matches.
            if (clazzName == it.get()?.javaClass?.name) return true
        }
        return false
    }

    fun finishAll() {
        activityList.takeIf { it.isNotEmpty() }?.run {
            forEach {
                it.get()?.run {
                    if (!isFinishing) {
                        finish()
                    }
                }
            }
            clear()
        }
    }
}
