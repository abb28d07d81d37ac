/*
 * Stand-in for ShareSDK's Wechat platform: only its NAME, used to pick it; see the stand-in
 * Platform for what its actions do (they report cancel).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
