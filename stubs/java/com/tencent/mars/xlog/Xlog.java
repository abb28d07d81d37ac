/*
 * Stand-in for Tencent mars' Xlog (the native log appender). Pure Java here: the appender opened
 * through Log.appenderOpen appends plain-text lines to <logDir>/<prefix>_<yyyyMMdd>.xlog (one
 * file per day), flushing each line, so the log folder always holds readable .xlog files.
 * Lines below the level given to appenderOpen are dropped, as in the real appender.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    static final int LEVEL_VERBOSE = 0;
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARNING = 3;
    static final int LEVEL_ERROR = 4;

    private static final String[] LEVEL_TAGS = {"V", "D", "I", "W", "E", "F"};

    private final Object lock = new Object();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private boolean consoleOpen;
    private int minLevel = LEVEL_VERBOSE;
    private File logDir;
    private String prefix;
    private String currentDay;
    private Writer writer;

    public Xlog() {
    }

    void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    /**
     * The mode and cacheDays arguments are ignored, and cacheDir is only created. mars' native
     * appender buffers through a cache in cacheDir and writes compressed binary .xlog files that
     * must be decoded to read, while this one appends readable text.
     */
    void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        synchronized (lock) {
            closeWriter();
            this.minLevel = level;
            this.prefix = (namePrefix == null || namePrefix.isEmpty()) ? "xlog" : namePrefix;
            if (cacheDir != null) {
                new File(cacheDir).mkdirs();
            }
            String dir = logDir != null ? logDir : cacheDir;
            if (dir == null) {
                throw new IllegalArgumentException("no log directory given");
            }
            this.logDir = new File(dir);
            if (!this.logDir.isDirectory() && !this.logDir.mkdirs()) {
                throw new IllegalStateException("cannot create log directory " + this.logDir);
            }
            Date now = new Date();
            ensureWriter(now);
            writeLine("^^^^^^^^^^ log appender opened " + timeFormat.format(now) + " (level " + level
                    + ", pid " + android.os.Process.myPid() + ") ^^^^^^^^^^");
        }
    }

    void appenderFlush() {
        synchronized (lock) {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException ignored) {
                    // the next write reopens the file
                }
            }
        }
    }

    void appenderClose() {
        synchronized (lock) {
            closeWriter();
            logDir = null;
        }
    }

    void log(int level, String tag, String msg) {
        if (consoleOpen) {
            android.util.Log.println(consolePriority(level), tag, String.valueOf(msg));
        }
        synchronized (lock) {
            if (logDir == null || level < minLevel) {
                return;
            }
            Date now = new Date();
            ensureWriter(now);
            String levelTag = level >= 0 && level < LEVEL_TAGS.length ? LEVEL_TAGS[level] : "?";
            writeLine("[" + levelTag + "][" + timeFormat.format(now) + "][" + android.os.Process.myPid()
                    + ", " + Thread.currentThread().getId() + "][" + tag + "] " + msg);
        }
    }

    private void ensureWriter(Date now) {
        String day = dayFormat.format(now);
        if (writer != null && day.equals(currentDay)) {
            return;
        }
        closeWriter();
        File file = new File(logDir, prefix + "_" + day + ".xlog");
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            currentDay = day;
        } catch (IOException e) {
            writer = null;
            currentDay = null;
        }
    }

    private void writeLine(String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(line);
            writer.write('\n');
            // Each line is flushed at once, so appenderFlush has little left to do. The native
            // appender buffers lines and writes them out on flush or when its buffer fills.
            writer.flush();
        } catch (IOException e) {
            closeWriter();
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            writer = null;
            currentDay = null;
        }
    }

    private static int consolePriority(int level) {
        switch (level) {
            case LEVEL_VERBOSE:
                return android.util.Log.VERBOSE;
            case LEVEL_DEBUG:
                return android.util.Log.DEBUG;
            case LEVEL_INFO:
                return android.util.Log.INFO;
            case LEVEL_WARNING:
                return android.util.Log.WARN;
            default:
                return android.util.Log.ERROR;
        }
    }
}
