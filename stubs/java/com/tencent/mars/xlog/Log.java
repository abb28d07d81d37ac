/*
 * Stand-in for Tencent mars' xlog Log facade: forwards appender set-up and log lines to the Xlog
 * given to setLogImp (the stand-in Xlog writes them to .xlog text files). Before setLogImp, or
 * after appenderClose, lines are dropped.
 */
package com.tencent.mars.xlog;

public class Log {
    private static volatile Xlog logImp;

    private Log() {
    }

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.setConsoleLogOpen(open);
        }
    }

    /**
     * Opens the appender: level is the lowest level kept (0 verbose .. 4 error), mode and
     * cacheDays are accepted; lines go to a daily file named after namePrefix in logDir.
     */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                    String namePrefix, int cacheDays) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.appenderOpen(level, mode, cacheDir, logDir, namePrefix, cacheDays);
        }
    }

    public static void appenderFlush() {
        Xlog imp = logImp;
        if (imp != null) {
            imp.appenderFlush();
        }
    }

    public static void appenderClose() {
        Xlog imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void v(String tag, String msg) {
        write(Xlog.LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Xlog.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Xlog.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Xlog.LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Xlog.LEVEL_ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.log(level, tag, msg);
        }
    }
}
