/*
 * Stand-in for iFlytek MSC's SpeechRecognizer (dictation). There is no speech engine or cloud
 * service here: parameters are kept, the init listener hears a non-zero code, and every
 * startListening reports an error through the app's RecognizerListener on the main thread. No
 * recognized text is ever delivered.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Code reported to InitListener and in SpeechError: no recognition engine available. */
    private static final int ERROR_NO_ENGINE = 21001;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_NO_ENGINE);
                }
            });
        }
        return recognizer;
    }

    /** Stores the parameter (a null value removes it); returns true. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Starts no recording; the listener hears onError. Returns the error code. */
    public int startListening(final RecognizerListener listener) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ERROR_NO_ENGINE,
                            "speech recognition is not available (no recognition engine)"));
                }
            });
        }
        return ERROR_NO_ENGINE;
    }

    public void stopListening() {
        // Nothing is recording.
    }

    /** Frees nothing (no engine is held); returns true. */
    public boolean destroy() {
        return true;
    }
}
