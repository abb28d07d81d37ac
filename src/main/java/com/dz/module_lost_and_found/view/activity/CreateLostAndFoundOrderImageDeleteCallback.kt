/*
 * Wraps an image path delete event as a function and forwards it to
 * CreateLostAndFoundOrderActivity.imageDeleteListener.
 */
package com.dz.module_lost_and_found.view.activity

internal class CreateLostAndFoundOrderImageDeleteCallback(private val activity: CreateLostAndFoundOrderActivity) :
    Function1<String, Unit> {

    override fun invoke(path: String) {
        activity.imageDeleteListener(path)
    }
}
