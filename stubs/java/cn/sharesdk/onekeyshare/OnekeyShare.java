/*
 * Stand-in for ShareSDK's OnekeyShare (the one-call share helper). It collects the share fields;
 * show() cannot reach WeChat or QQ here, so the share is treated as cancelled: nothing is sent
 * and no share page opens (the app gives this helper no listener, so only a log line says so).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static final String TAG = "OnekeyShareStandIn";

    private String platform;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        Log.i(TAG, "share to " + platform + " cancelled (no share service): title=" + title
                + ", titleUrl=" + titleUrl + ", text=" + text + ", imageUrl=" + imageUrl
                + ", url=" + url);
    }
}
