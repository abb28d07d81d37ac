/*
 * Lets the user scribble in red over a photo and returns the saved result to the caller. A caller
 * starts it through startActivityForResult with a GraffitiParams extra, and onCreate decodes the
 * photo, downsampled by loadBitmap, into a GraffitiView that keeps every stroke in image pixels.
 * The view's matrix fits the photo to the screen and its inverse turns touches back into image
 * coordinates, so render can redraw the same strokes onto a full-size copy. save optionally stamps
 * the watermark, writes a JPEG and finishes with its path, while back or cancel finishes with
 * RESULT_CANCELED and asks first only when strokes exist.
 */
package com.bridarex.graffiti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo at {@link GraffitiParams#mImagePath}; the user draws on it with a finger. 确定
 * saves the drawn image (with the text watermark when {@link GraffitiParams#addTextTag} is set)
 * and finishes with the saved file's path in the result extra {@link #KEY_IMAGE_PATH}.
 */
public class GraffitiActivity extends Activity {

    /**
     * Extra under which the caller's GraffitiParams travel in the starting Intent; onCreate reads
     * it back.
     */
    public static final String KEY_PARAMS = "key_graffiti_params";
    /**
     * Extra in the RESULT_OK Intent that holds the absolute path of the written JPEG.
     */
    public static final String KEY_IMAGE_PATH = "key_image_path";
    /**
     * Upper bound in pixels on the longer side of the decoded photo, reached by halving in
     * loadBitmap.
     */
    private static final int MAX_SIDE = 2048;

    private GraffitiParams mParams;
    private GraffitiView mGraffitiView;

    /**
     * The result arrives in the caller's onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, GraffitiParams params, int requestCode) {
        Intent intent = new Intent(activity, GraffitiActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParams = getIntent().getParcelableExtra(KEY_PARAMS);
        // A missing extra and an unreadable or undecodable file both end in a null bitmap and take
        // the same cancel path.
        Bitmap bitmap = mParams == null ? null : loadBitmap(mParams.mImagePath);
        if (bitmap == null) {
            Toast.makeText(this, R.string.graffiti_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.graffiti_activity);
        // A paint size of zero or less, which includes an unset float field, falls back to 10
        // screen pixels.
        mGraffitiView = new GraffitiView(this, bitmap, mParams.mPaintSize > 0 ? mParams.mPaintSize : 10f);
        ((FrameLayout) findViewById(R.id.graffiti_container)).addView(mGraffitiView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.graffiti_btn_cancel).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.graffiti_btn_enter).setOnClickListener(v -> save());
    }

    @Override
    public void onBackPressed() {
        // mGraffitiView stays null when onCreate finished early, and with no strokes there is
        // nothing to lose, so both cases leave without asking.
        if (mGraffitiView == null || mGraffitiView.mStrokes.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Only the listener passed here finishes the activity; otherwise the drawing stays open.
        DialogController.showEnterCancelDialog(this, null, getString(R.string.graffiti_quit_msg), v -> {
            setResult(RESULT_CANCELED);
            finish();
        }, null);
    }

    private void save() {
        // render draws on a copy, so the view on screen is untouched if saving fails.
        Bitmap result = mGraffitiView.render();
        if (mParams.addTextTag) {
            // With businessTypeName "A" and a null user name the text is "A", two spaces, then the
            // time; an empty business name drops its trailing space as well.
            String text = (TextUtils.isEmpty(mParams.businessTypeName) ? "" : mParams.businessTypeName + " ")
                    + (mParams.mUserName == null ? "" : mParams.mUserName) + " "
                    + TimeUtil.gety_m_d_h_m_String(System.currentTimeMillis());
            result = AddTextUtil.addTextTag(this, result, mParams.businessTypeName, mParams.mUserName, text);
        }
        File dir = getExternalFilesDir("graffiti");
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is used instead.
        if (dir == null) dir = new File(getFilesDir(), "graffiti");
        // The last three digits of System.nanoTime() separate two saves made within the same
        // second, which share the timestamp part.
        File file = new File(dir, "graffiti_" + TimeUtil.getymd_hmsString(System.currentTimeMillis())
                + "_" + System.nanoTime() % 1000 + ".jpg");
        // The directory is created before the stream opens, since FileOutputStream does not create
        // parent folders.
        if (!dir.exists()) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; this format keeps no alpha channel.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write error the activity stays open with no result set, so the user can try
            // again or cancel.
            Toast.makeText(this, R.string.graffiti_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(KEY_IMAGE_PATH, file.getAbsolutePath()));
        finish();
    }

    /** Decodes the photo, sampled down so its longer side stays within {@link #MAX_SIDE}. */
    private static Bitmap loadBitmap(String path) {
        // An empty path, or a path that is not a regular file, returns null before any decoding.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size doubles until the longer side fits: for 5000x3000 the longer side goes
        // 5000, 2500, then 1250 at sample 4.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The second pass decodes at 1/sample of each side and returns null if the file cannot be
        // decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /** The photo fitted into the view, with the finger strokes drawn on it (kept in image pixels). */
    static class GraffitiView extends View {
        private final Bitmap mBitmap;
        private final float mPaintSize;
        private final Matrix mMatrix = new Matrix();
        /**
         * mInverse maps view coordinates back to image pixels; onSizeChanged keeps it in step with
         * mMatrix.
         */
        private final Matrix mInverse = new Matrix();
        /**
         * mStrokes and mWidths are parallel lists: the width at index i belongs to the path at
         * index i, and both grow only on ACTION_DOWN.
         */
        final List<Path> mStrokes = new ArrayList<>();
        private final List<Float> mWidths = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GraffitiView(Context context, Bitmap bitmap, float paintSize) {
            super(context);
            mBitmap = bitmap;
            mPaintSize = paintSize;
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-center: a 2000x1000 photo in a 1000x1000 view gets scale min(0.5, 1.0) = 0.5 and
            // is shifted down by (1000 - 500) / 2 = 250.
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
            mMatrix.invert(mInverse);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are converted to image pixels before they are stored, so the strokes line up
            // with the photo at any view size.
            float[] p = {event.getX(), event.getY()};
            mInverse.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Path path = new Path();
                    path.moveTo(p[0], p[1]);
                    mStrokes.add(path);
                    // mPaintSize is in screen pixels; strokes are kept in image pixels
                    mWidths.add(mPaintSize / Math.max(mMatrix.mapRadius(1f), 0.0001f));
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // A MOVE or UP that arrives before any stroke has begun is refused.
                    if (mStrokes.isEmpty()) return false;
                    mStrokes.get(mStrokes.size() - 1).lineTo(p[0], p[1]);
                    break;
                default:
                    // Other actions, including extra pointers and ACTION_CANCEL, are not handled.
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Concatenating the matrix draws the photo and the image-pixel strokes into screen
            // space with one transform.
            canvas.concat(mMatrix);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            drawStrokes(canvas);
            canvas.restore();
        }

        private void drawStrokes(Canvas canvas) {
            for (int i = 0; i < mStrokes.size(); i++) {
                mPaint.setStrokeWidth(mWidths.get(i));
                canvas.drawPath(mStrokes.get(i), mPaint);
            }
        }

        /** The photo at its own size with the strokes drawn on it. */
        Bitmap render() {
            // A mutable ARGB_8888 copy at the decoded size; strokes drawn here with no matrix land
            // at their stored image coordinates.
            Bitmap out = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawStrokes(new Canvas(out));
            return out;
        }
    }
}
