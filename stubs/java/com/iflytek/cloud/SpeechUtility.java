/*
 * Stand-in for iFlytek MSC's SpeechUtility: createUtility accepts the app id parameters and keeps
 * one instance. There is no speech engine behind it (see the stand-in SpeechRecognizer).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static volatile SpeechUtility instance;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        SpeechUtility utility = new SpeechUtility(params);
        instance = utility;
        return utility;
    }
}
