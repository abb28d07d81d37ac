/*
 * Stand-in for MobTech's MobSDK entry point: records the privacy-policy answer and hands out the
 * application context. No Mob service is contacted.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Boolean policyGranted;

    private MobSDK() {
    }

    /** Records the user's privacy answer; the callback argument is ignored (nothing to report). */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

    /**
     * The running application's context (the real SDK picks it up by itself at start-up); null
     * when no application is running.
     */
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable t) {
            return null;
        }
    }
}
