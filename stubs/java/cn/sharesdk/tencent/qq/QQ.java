/*
 * Stand-in for ShareSDK's QQ platform: only its NAME, used to pick it; see the stand-in
 * Platform for what its actions do (they report cancel).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
