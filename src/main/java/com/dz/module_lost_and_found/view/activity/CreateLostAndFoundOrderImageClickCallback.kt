/*
 * Wraps a grid position click as a function and forwards it to
 * CreateLostAndFoundOrderActivity.imageItemClickListener.
 */
package com.dz.module_lost_and_found.view.activity

internal class CreateLostAndFoundOrderImageClickCallback(private val activity: CreateLostAndFoundOrderActivity) :
    (Int) -> Unit {

    override fun invoke(position: Int) {
        activity.imageItemClickListener(position)
    }
}
