/*
 * Stand-in for HMS Scan Kit's WriterException: thrown by ScanUtil.buildBitmap when the code
 * image cannot be made.
 */
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }

    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
