/*
 * Stand-in for HMS Scan Kit's HmsScan: one decoded code, with the text and the zoom hint the app
 * reads. Stand-in decoding (ZXing) never asks for zoom, so zoomValue is 1.0.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {
    /** Scan type for QR codes. Any other type value (the app passes 0) means all formats. */
    public static final int QRCODE_SCAN_TYPE = 1;

    private final String originalValue;
    private final double zoomValue;

    /** Built by the stand-in ScanUtil from a decoded result. */
    public HmsScan(String originalValue, double zoomValue) {
        this.originalValue = originalValue;
        this.zoomValue = zoomValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public double getZoomValue() {
        return zoomValue;
    }

    @Override
    public String toString() {
        return "HmsScan{" + originalValue + "}";
    }
}
