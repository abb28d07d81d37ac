/*
 * Stand-in for HMS Scan Kit's HmsScanAnalyzerOptions: which code types to look for
 * (HmsScan.QRCODE_SCAN_TYPE, or anything else for all formats) and the photo-mode flag.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    private final int[] scanTypes;
    private final boolean photoMode;

    private HmsScanAnalyzerOptions(int[] scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    /** The requested scan types (read by the stand-in ScanUtil). */
    public int[] getHmsScanTypes() {
        return scanTypes.clone();
    }

    public static class Creator {
        private int[] scanTypes = new int[]{0};
        private boolean photoMode;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            int[] all = new int[1 + moreTypes.length];
            all[0] = type;
            System.arraycopy(moreTypes, 0, all, 1, moreTypes.length);
            scanTypes = all;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, photoMode);
        }
    }
}
