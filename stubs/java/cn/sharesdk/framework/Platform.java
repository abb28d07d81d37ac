/*
 * Stand-in for ShareSDK's Platform (a third-party sign-in / share target such as WeChat or QQ).
 * No third-party app or network is reachable here, so showUser reports cancel to the listener on
 * the main thread and the platform never holds a valid sign-in.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    /** Action code passed to the listener for a user-info request. */
    private static final int ACTION_USER_INFO = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener platformActionListener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.platformActionListener = listener;
    }

    /** Sign-in / user info: cannot reach the platform, so the listener hears onCancel. */
    public void showUser(String account) {
        final PlatformActionListener listener = platformActionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(Platform.this, ACTION_USER_INFO);
            }
        });
    }

    @Override
    public String toString() {
        return "Platform{" + name + "}";
    }
}
