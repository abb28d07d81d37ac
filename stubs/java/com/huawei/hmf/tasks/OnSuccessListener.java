/*
 * Stand-in for HMS's hmf.tasks.OnSuccessListener: told a finished Task's result.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
