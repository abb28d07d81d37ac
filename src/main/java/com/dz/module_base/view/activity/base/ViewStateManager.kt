/*
 * Declares switches among loading, error, no-network, no-data, success and normal view states.
 */
package com.dz.module_base.view.activity.base

interface ViewStateManager {
    fun showLoadingView()

    fun showErrorView()

    fun showNoNetView()

    fun showNoDataView()

    fun showSucceedView()

    fun normal()
}
