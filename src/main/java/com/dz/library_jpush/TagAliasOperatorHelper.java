/*
 * Sends alias set and delete requests to the JPush SDK and matches the asynchronous results back
 * to them by sequence number. handleAction records each request in pending before calling the SDK.
 * onAliasOperatorResult looks the request up by the message's sequence and drops it on success, on
 * an unknown sequence or on an error it does not retry. The tag, check-tag and mobile-number
 * callbacks only log.
 */
package com.dz.library_jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Sets and deletes the push alias, keyed by a sequence number, and handles the SDK's results:
 * logs them, and retries an alias operation that timed out (6002) or found the server busy (6014)
 * a minute later.
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    private static final long RETRY_DELAY_MS = 60 * 1000;

    private static TagAliasOperatorHelper instance;
    /**
     * Requests awaiting a result, keyed by sequence; a retried request stays here under its
     * original sequence.
     */
    private final SparseArray<TagAliasBean> pending = new SparseArray<>();
    /**
     * Bound to the main looper, so delayed retries run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{action=" + action + ", alias=" + alias + ", isAliasAction=" + isAliasAction + "}";
        }
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean == null || !bean.isAliasAction) {
            Logger.w(TAG, "only alias actions are handled: " + bean);
            return;
        }
        // Stored before the SDK call so the result callback can find it.
        pending.put(sequence, bean);
        if (bean.action == ACTION_SET) {
            JPushInterface.setAlias(context.getApplicationContext(), sequence, bean.alias);
        } else if (bean.action == ACTION_DELETE) {
            JPushInterface.deleteAlias(context.getApplicationContext(), sequence);
        } else {
            // Other action codes are neither sent nor kept.
            pending.remove(sequence);
            Logger.w(TAG, "unsupported alias action " + bean.action);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        Logger.i(TAG, "tag result " + message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        Logger.i(TAG, "check tag result " + message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        int sequence = message.getSequence();
        TagAliasBean bean = pending.get(sequence);
        Logger.i(TAG, "alias result " + message + " for " + bean);
        // With no bean there is nothing to retry, so the entry is just cleared.
        if (message.getErrorCode() == 0 || bean == null) {
            pending.remove(sequence);
        } else if (message.getErrorCode() == 6002 || message.getErrorCode() == 6014) {
            final Context app = context.getApplicationContext();
            // The retry calls handleAction with the same sequence, which stores the bean again, so
            // it repeats for as long as one of these two codes comes back.
            handler.postDelayed(() -> handleAction(app, sequence, bean), RETRY_DELAY_MS);
        } else {
            pending.remove(sequence);
        }
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        Logger.i(TAG, "mobile number result " + message);
    }
}
