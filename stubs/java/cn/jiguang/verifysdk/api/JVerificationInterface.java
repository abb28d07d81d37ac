/*
 * Stand-in for the JVerification SDK's JVerificationInterface (carrier one-key login). There is
 * no carrier network here: checkVerifyEnable is always false and loginAuth reports a failure
 * code (never 6000, the success code) to the listener on the main thread.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** Code reported by loginAuth: one-key login is not available. */
    private static final int CODE_UNAVAILABLE = 6001;

    private static volatile JVerifyUIConfig uiConfig;

    private JVerificationInterface() {
    }

    public static void init(Context context) {
        // Nothing to set up: there is no carrier SDK behind this stand-in.
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    /** Opens no auth page; reports failure through the listener. */
    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_UNAVAILABLE,
                        "one-key login is not available (no carrier verification service)", "");
            }
        });
    }
}
