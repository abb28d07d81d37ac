/*
 * Stand-in for iFlytek MSC's RecognizerResult: holds one result JSON string. The stand-in
 * recognizer never produces one; the public constructor lets tests build one.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
