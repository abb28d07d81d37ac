/*
 * Stand-in for HMS Scan Kit's HmsBuildBitmapOption: margin (in modules) and colours for a code
 * image built by the stand-in ScanUtil.buildBitmap.
 */
package com.huawei.hms.ml.scan;

import android.graphics.Color;

public class HmsBuildBitmapOption {
    private final int margin;
    private final int color;
    private final int backgroundColor;

    private HmsBuildBitmapOption(int margin, int color, int backgroundColor) {
        this.margin = margin;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    /** Quiet-zone width in modules (read by the stand-in ScanUtil). */
    public int getBitmapMargin() {
        return margin;
    }

    /** Colour of the dark modules (read by the stand-in ScanUtil). */
    public int getBitmapColor() {
        return color;
    }

    /** Colour of the light modules (read by the stand-in ScanUtil). */
    public int getBitmapBackgroundColor() {
        return backgroundColor;
    }

    public static class Creator {
        private int margin = 1;
        private int color = Color.BLACK;
        private int backgroundColor = Color.WHITE;

        public Creator setBitmapMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Creator setBitmapColor(int color) {
            this.color = color;
            return this;
        }

        public Creator setBitmapBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(margin, color, backgroundColor);
        }
    }
}
