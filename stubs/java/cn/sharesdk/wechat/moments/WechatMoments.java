/*
 * Stand-in for ShareSDK's WechatMoments platform: only its NAME, used to pick it; see the stand-in
 * Platform for what its actions do (they report cancel).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
