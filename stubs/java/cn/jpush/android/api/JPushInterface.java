/*
 * Stand-in for the JPush SDK's JPushInterface: init, debug mode, push stop state and alias
 * set/delete are accepted and remembered in memory only. Nothing is registered with a push
 * server, so no push, registration id or alias result ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushStandIn";

    private static volatile boolean debugMode;
    private static volatile boolean initialized;
    private static volatile boolean stopped;
    private static volatile String alias;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        log("init: push service stand-in, no push will arrive");
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
        log("resumePush");
    }

    /** Remembers the alias; no server is told and no result is sent back. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        log("setAlias seq=" + sequence + " alias=" + newAlias);
    }

    /** Forgets the alias; no server is told and no result is sent back. */
    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        log("deleteAlias seq=" + sequence);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg + (initialized ? "" : " (before init)"));
        }
    }
}
