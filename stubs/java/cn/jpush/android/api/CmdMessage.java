/*
 * Stand-in for the JPush SDK's CmdMessage (a command result handed to the receiver). The app only
 * logs it; the stand-in SDK never produces one.
 */
package cn.jpush.android.api;

public class CmdMessage {
    @Override
    public String toString() {
        return "CmdMessage{}";
    }
}
