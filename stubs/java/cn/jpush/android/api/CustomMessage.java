/*
 * Stand-in for the JPush SDK's CustomMessage: a plain holder for a custom (in-app) message's
 * extras JSON. The stand-in SDK never delivers one; tests may build one and hand it to the
 * receiver.
 */
package cn.jpush.android.api;

public class CustomMessage {
    /** The message's extras as a JSON object string. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{extra=" + extra + "}";
    }
}
