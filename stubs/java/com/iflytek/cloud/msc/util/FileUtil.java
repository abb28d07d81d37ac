/*
 * Stand-in for iFlytek MSC's msc.util.FileUtil: only deleteFile, which really deletes the file
 * (or directory tree) at the path.
 */
package com.iflytek.cloud.msc.util;

import java.io.File;

public class FileUtil {
    private FileUtil() {
    }

    /** Deletes the file or directory (with its contents) at path; true if nothing remains there. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
