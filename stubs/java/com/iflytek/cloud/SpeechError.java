/*
 * Stand-in for iFlytek MSC's SpeechError: an error code with a description, as handed to
 * RecognizerListener.onError.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;
    private final String description;

    SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    /** The description, followed by the error code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (error code " + errorCode + ")" : description;
    }
}
