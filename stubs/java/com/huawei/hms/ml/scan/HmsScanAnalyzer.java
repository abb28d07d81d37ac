/*
 * Stand-in for HMS Scan Kit's HmsScanAnalyzer: analyzInAsyn decodes the frame's bitmap with the
 * stand-in ScanUtil (ZXing) and returns a finished Task holding the codes found (an empty list
 * when none).
 */
package com.huawei.hms.ml.scan;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HmsScanAnalyzer {
    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    public Task<List<HmsScan>> analyzInAsyn(MLFrame frame) {
        if (frame == null || frame.getBitmap() == null) {
            return Task.forException(new IllegalArgumentException("frame has no bitmap"));
        }
        try {
            HmsScan[] found = ScanUtil.decodeWithBitmap(null, frame.getBitmap(), options);
            return Task.forResult((List<HmsScan>) new ArrayList<>(Arrays.asList(found)));
        } catch (RuntimeException e) {
            return Task.forException(e);
        }
    }
}
