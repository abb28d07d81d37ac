/*
 * Stand-in for HMS Scan Kit's ScanUtil: buildBitmap draws a code with ZXing's encoder and
 * decodeWithBitmap reads codes from a bitmap with ZXing's readers (com.google.zxing:core).
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {
    private ScanUtil() {
    }

    /**
     * Draws content as a code of the given type (HmsScan.QRCODE_SCAN_TYPE) at width x height
     * pixels, in the option's colours and margin.
     */
    public static Bitmap buildBitmap(String content, int type, int width, int height,
                                     HmsBuildBitmapOption options) throws WriterException {
        if (content == null || content.isEmpty()) {
            throw new WriterException("content is empty");
        }
        if (width <= 0 || height <= 0) {
            throw new WriterException("width and height must be positive");
        }
        // Only QR codes are drawn here, and any other type throws, whereas Scan Kit's buildBitmap
        // also draws other formats such as EAN-13 or Data Matrix.
        if (type != HmsScan.QRCODE_SCAN_TYPE) {
            throw new WriterException("unsupported code type " + type);
        }
        int margin = options != null ? options.getBitmapMargin() : 1;
        int dark = options != null ? options.getBitmapColor() : 0xFF000000;
        int light = options != null ? options.getBitmapBackgroundColor() : 0xFFFFFFFF;

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, Math.max(0, margin));
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException("cannot encode content: " + e.getMessage(), e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                pixels[row + x] = matrix.get(x, y) ? dark : light;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Reads a code from the bitmap. Returns one HmsScan for the code found, or an empty array when
     * the bitmap holds none.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        // The context argument is never read in this stub, and decoding is done by ZXing in the
        // app process rather than by Scan Kit's engine.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return new HmsScan[0];
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (qrOnly(options)) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        Result result = tryDecode(reader, new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            result = tryDecode(reader, new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        if (result == null && source.isRotateSupported()) {
            result = tryDecode(reader, new BinaryBitmap(new HybridBinarizer(source.rotateCounterClockwise())));
        }
        if (result == null || result.getText() == null) {
            return new HmsScan[0];
        }
        return new HmsScan[]{new HmsScan(result.getText(), 1.0)};
    }

    private static boolean qrOnly(HmsScanAnalyzerOptions options) {
        if (options == null) {
            return false;
        }
        for (int type : options.getHmsScanTypes()) {
            if (type != HmsScan.QRCODE_SCAN_TYPE) {
                return false;
            }
        }
        return true;
    }

    private static Result tryDecode(MultiFormatReader reader, BinaryBitmap binaryBitmap) {
        try {
            return reader.decodeWithState(binaryBitmap);
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
