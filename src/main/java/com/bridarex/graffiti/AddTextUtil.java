/*
 * Copies a bitmap and stamps a tag in its lower-left corner: a translucent strip, a small icon,
 * and white text made of the app's versionName followed by the given version text. addTextTag
 * sizes everything from the image: the tag may use at most 7/8 of the width, and the text size
 * starts at a fraction of that width. It measures the text with getTextWidth and shrinks it until
 * it fits, scales the icon to 26 dp with zoomImg2, and then draws the strip, the text and the icon
 * in that order. dp2px and px2dip convert between dp and pixels using the display density.
 */
package com.bridarex.graffiti;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class AddTextUtil {


    /*
     * bitmap:原bitmap
     * version:追加在应用版本号后面的文字
     * 标签最大宽度：图片宽度*7/8
     * 左边距：标签最大宽度/30
     * 文字距离底部：图片高度/40
     * 图标大小：26dp
     * 文字大小：标签最大宽度/16
     * 背景高度：图标大小
     */
    public static Bitmap addTextTag(Context context, Bitmap bitmap, String folders, String name, String version) {
        Bitmap finalBitmap;
        //图片的一些数据
        String tag;

        int current_picH_dp;    //横条(背景)高度
        int graffiti_bg_icon_size_dp = 26;//图标大小

        String string_appversion;//水印(标签)

        // The copy is mutable, so the Canvas can draw on it, and the caller's bitmap is left
        // untouched; RGB_565 has no alpha channel, so any transparency in the source is lost.
        finalBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        /*
         * 防止出现 is immutable bitmap passed to Canvas constructor 问题 createBitmap当
         * Bitmap的显示方式是immutable下，不会更新，所以需要设置成true才可以。
         */
        Canvas canvas = new Canvas(finalBitmap);

        float current_picH = bitmap.getHeight();  // px 原图片高度
        float current_picW = bitmap.getWidth();   // px 原图片宽度

        // For example, an image 800 px wide gives a maximum tag width of 700 px.
        current_picW = current_picW * 7 / 8; //标签最大宽度，图片宽度的八分之七

        int graffiti_bg_icon_size = dp2px(context, graffiti_bg_icon_size_dp);//水印图标大小

        /**根据图片的大小自动调节字体的大小*/
        float textSizePx = current_picW / 16; // 字体大小设置
        // With a 700 px limit the first size is 43.75 px; at density 1 the icon is 26 px, so the
        // size switches to 700/14 = 50 px, while at density 2 (icon 52 px) it stays 43.75.
        if (textSizePx > graffiti_bg_icon_size) //字体大于图标时改用宽度的十四分之一
            textSizePx = current_picW / 14;

        Paint rectPaint = new Paint();//画横条背景
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.parseColor("#88888888"));//横条背景颜色

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(Color.parseColor("#88888888"));//文字水印  颜色not-use

        float left_padding = current_picW / 30;//左边距
        float bottom_padding = current_picH / 40;//文字距离底部

        Bitmap graffiti_bg_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.anzhuo);
        graffiti_bg_icon = zoomImg2(graffiti_bg_icon, graffiti_bg_icon_size, graffiti_bg_icon_size);

        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        StringBuilder stringBuilder = new StringBuilder();
        // If the package lookup fails, the versionName part is skipped and the text begins with
        // the three spaces and the version argument; a null version is appended as the text
        // "null".
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            stringBuilder.append(" ").append(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        stringBuilder.append("   ").append(version);
        string_appversion = stringBuilder.toString();
        tag = string_appversion;

        // Each character's width is rounded up before summing, so this can be a little wider than
        // the real text.
        int text_len = getTextWidth(textPaint, tag);

        float length;
        // Shrinks the font 10 px at a time while icon + text + two left paddings exceed the
        // maximum width; e.g. limit 700, padding 23.3, icon 52, text 650 gives 748.6 > 700, so the
        // size drops. The loop exits once the tag fits or the size reaches zero or less.
        while (true) { //调节字体大小
            length = text_len + left_padding;
            if (current_picW < graffiti_bg_icon.getWidth() + length + left_padding) {
                textSizePx = textSizePx - 10;  //超过图片宽度了，调小
                if (textSizePx <= 0) {  //最小字体无法显示，退出
                    break;
                }
                textPaint.setTextSize(textSizePx);
                text_len = getTextWidth(textPaint, tag);
            } else {
                break;
            }
        }
        // The strip is cut down to what the tag really needs: padding, text, icon and a closing
        // padding, instead of the full 7/8 width.
        current_picW = length + graffiti_bg_icon.getWidth() + left_padding;
        //重新设置标签宽度

        current_picH_dp = dp2px(context, graffiti_bg_icon_size_dp);

        float text_inset = 0;//把文字放在中间
        float image_inset = 0;//把图标放在中间

        // Centres the text in the strip by raising its baseline by half the spare height; e.g. a
        // 52 px strip and 40 px text give an inset of 6 px.
        if (current_picH_dp > textSizePx) {
            text_inset = (current_picH_dp - textSizePx) / 2;
        }
        float v = graffiti_bg_icon.getHeight();
        if (current_picH_dp > v) {
            image_inset = (current_picH_dp - v) / 2;
        }
        // The strip ends bottom_padding above the image's bottom edge, and its height is the icon
        // size.
        canvas.drawRect(0, current_picH - bottom_padding - current_picH_dp, current_picW,
                current_picH - bottom_padding, rectPaint);//画透明背景

        textPaint.setColor(Color.WHITE);//后添加的文字的颜色
        canvas.drawText(tag, left_padding + graffiti_bg_icon.getWidth(),
                current_picH - (bottom_padding + text_inset), textPaint);//画标签

        textPaint.setTextSize(px2dip(context, textSizePx));//传入文字大小的px,转成dp

        canvas.drawBitmap(graffiti_bg_icon, left_padding,
                current_picH - bottom_padding - current_picH_dp + image_inset, textPaint);//画图标
        return finalBitmap;
    }

    /**
     * Scales each axis on its own to fill exactly newWidth by newHeight, so the aspect ratio is
     * not kept; e.g. a 104x52 icon scaled to 52x52 uses factors 0.5 and 1. The result is a new
     * ARGB_8888 bitmap.
     */
    private static Bitmap zoomImg2(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight, 0, 0);

        Bitmap bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);

        cv.drawBitmap(bm, matrix, new Paint());
        return bmp;
    }

    /**
     * Returns 0 for null or empty text.
     */
    private static int getTextWidth(Paint paint, String str) {
        int iRet = 0;

        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }

        return iRet;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; e.g. 26 dp at density 2.75 gives
     * 71.5 + 0.5 = 72.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * This is the inverse rounding: 72 px at density 2.75 gives 26.18 + 0.5, which truncates to
     * 26.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
