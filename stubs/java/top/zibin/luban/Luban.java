/*
 * Stand-in for the Luban image compressor (top.zibin.luban): real compression written here from
 * scratch. launch() works on a background thread: each loaded image that passes the filter and
 * is larger than ignoreBy KB is decoded with a BitmapFactory sample size that brings its long
 * side near 1280 px, turned upright from its EXIF orientation, and written with
 * Bitmap.compress (JPEG, quality 60; PNG sources with transparency stay PNG) to the target
 * folder. Smaller or filtered-out images are handed back as they are. The listener hears
 * onStart, then onSuccess(file) or onError(e) per image, on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Luban {
    private static final int TARGET_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final String DEFAULT_DIR = "luban_disk_cache";

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Images at or below this size in KB are not compressed. */
        public Builder ignoreBy(int sizeKb) {
            this.ignoreByKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses the loaded images on a background thread, reporting to the listener. */
        public void launch() {
            final List<String> work = new ArrayList<>(paths);
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            final File dir = resolveDir();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : work) {
                        post(main, l, new Call() {
                            @Override
                            public void to(OnCompressListener target) {
                                target.onStart();
                            }
                        });
                        try {
                            final File out = compressOne(path, dir);
                            post(main, l, new Call() {
                                @Override
                                public void to(OnCompressListener target) {
                                    target.onSuccess(out);
                                }
                            });
                        } catch (final Throwable e) {
                            post(main, l, new Call() {
                                @Override
                                public void to(OnCompressListener target) {
                                    target.onError(e);
                                }
                            });
                        }
                    }
                }
            }, "luban-compress").start();
        }

        private File resolveDir() {
            if (targetDir != null && !targetDir.isEmpty()) {
                return new File(targetDir);
            }
            File cache = context != null ? context.getCacheDir() : null;
            return cache != null ? new File(cache, DEFAULT_DIR) : new File(System.getProperty("java.io.tmpdir"), DEFAULT_DIR);
        }

        private File compressOne(String path, File dir) throws IOException {
            if (path == null || path.isEmpty()) {
                throw new IOException("no image path");
            }
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("image not found: " + path);
            }
            if (predicate != null && !predicate.apply(path)) {
                return source;
            }
            if (source.length() <= ignoreByKb * 1024L) {
                return source;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not a decodable image: " + path);
            }
            int longSide = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            // The sample doubles as long as the halved long side stays at or above 1280. For
            // example, 2600 px gives sample 2 (1300 px), and 5200 px gives sample 4. Luban's own
            // size rule instead picks the sample from the aspect ratio and fixed long-side bands.
            while (longSide / (sample * 2) >= TARGET_LONG_SIDE) {
                sample *= 2;
            }

            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
            if (bitmap == null) {
                throw new IOException("cannot decode image: " + path);
            }
            bitmap = rotateUpright(path, bitmap);

            // PNG output is chosen automatically for a PNG source with transparency. Luban keeps
            // PNG only when setFocusAlpha(true) was called and otherwise writes JPEG.
            boolean keepPng = "image/png".equals(bounds.outMimeType) && bitmap.hasAlpha();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                bitmap.recycle();
                throw new IOException("cannot create folder " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + "_"
                    + UUID.randomUUID().toString().substring(0, 8) + (keepPng ? ".png" : ".jpg"));
            OutputStream os = new FileOutputStream(out);
            try {
                boolean ok = bitmap.compress(keepPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        JPEG_QUALITY, os);
                if (!ok) {
                    throw new IOException("cannot write compressed image for " + path);
                }
            } finally {
                os.close();
                bitmap.recycle();
            }
            return out;
        }
    }

    private static Bitmap rotateUpright(String path, Bitmap bitmap) {
        if (!path.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g)$")) {
            return bitmap;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException | RuntimeException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private interface Call {
        void to(OnCompressListener target);
    }

    private static void post(Handler main, final OnCompressListener listener, final Call call) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                call.to(listener);
            }
        });
    }
}
