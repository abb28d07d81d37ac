/*
 * Stand-in for the JPush SDK's NotificationMessage: a plain holder for a notification's extras
 * JSON. The stand-in SDK never delivers one; tests may build one and hand it to the receiver.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    /** The notification's extras as a JSON object string. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
