/*
 * Thin wrappers around android.util.Log, one per log level, all gated by a single compile-time
 * flag.
 */
package com.dz.library_jpush;

import android.util.Log;

public class Logger {

    /**
     * Setting this to false silences every Logger call at once.
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String Tag, String Content) {
        if (LOG_ENABLE) Log.i(Tag, Content);
    }

    public static void v(String Tag, String Content) {
        if (LOG_ENABLE) Log.v(Tag, Content);
    }

    public static void d(String Tag, String Content) {
        if (LOG_ENABLE) Log.d(Tag, Content);
    }

    public static void w(String Tag, String Content) {
        if (LOG_ENABLE) Log.w(Tag, Content);
    }

    public static void e(String Tag, String Content) {
        if (LOG_ENABLE) Log.e(Tag, Content);
    }

}
