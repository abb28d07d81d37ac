/*
 * Stand-in for HMS Scan Kit's OnResultCallback: how a RemoteView hands over scanned codes. The
 * stand-in RemoteView has no camera, so it never calls it.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
