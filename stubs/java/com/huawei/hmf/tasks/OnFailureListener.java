/*
 * Stand-in for HMS's hmf.tasks.OnFailureListener: told why a Task failed.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
