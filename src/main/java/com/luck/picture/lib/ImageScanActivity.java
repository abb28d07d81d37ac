/*
 * Shows a full-screen image viewer for the comma-separated image URLs passed in the launching
 * intent, opening at the given index. The activity finishes when the viewer reports it was
 * dismissed. Images are loaded through Glide by the inner PhotoLoader. A long press opens a bottom
 * dialog whose save action writes the pressed view's rendered bitmap as a JPEG to app-specific
 * external storage, then asks the media scanner to index the file.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.viewer.ImageViewer;
import com.luck.picture.lib.viewer.ViewData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageScanActivity extends Activity {
    /**
     * Created on the main thread in field initialisation, so posted tasks run on the main looper.
     */
    private final Handler handler = new Handler();
    private ImageViewer imageViewer;
    /**
     * Holds one entry per URL; it is only appended to, in scanImage.
     */
    private final ArrayList<ViewData> mVdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageViewer = new ImageViewer(this);

        setContentView(imageViewer);

        imageViewer
                .overlayStatusBar(false)
                .imageLoader(new PhotoLoader())
        ;

        final String imgUrl = getIntent().getExtras().getString("imgUrl");
        final int position = getIntent().getExtras().getInt("position");
        // Must hold at least two ints because scanImage reads indices 0 and 1 as the target x and
        // y.
        final int[] location = getIntent().getExtras().getIntArray("location");
        imageViewer.setOnBrowseStatusListener(newState -> {
            // status 0: the viewer has been dismissed
            if (newState == 0) {
                finish();
            }
        });
        // The viewer is filled and opened 100 ms after it becomes the content view, not directly
        // inside onCreate.
        handler.postDelayed(() -> {
            scanImage(position, imgUrl, location);
        }, 100);
        imageViewer.setOnItemLongPressListener((position1,view) -> {
            showSavePhotoDialog(view);
            return false;
        });

    }

    private void scanImage(int position, String imgUrl, int location[]) {
        // For example "a.jpg,b.jpg" yields two items, and "a.jpg" alone yields one.
        final String[] urls = imgUrl.split(",");
        for (int i = 0; i < urls.length; i++) {
            final ViewData newItem = new ViewData();
            newItem.setImageSrc(urls[i]);
            // Each item gets the same 80dp square target at the same location, so every image
            // shares one start and end rectangle.
            newItem.setTargetWidth(dip2px(this, 80f));
            newItem.setTargetHeight(dip2px(this, 80f));
            newItem.setTargetX(location[0]);
            newItem.setTargetY(location[1]);
            mVdList.add(newItem);
        }

        imageViewer
                .viewData(mVdList)
                .watch(position);//设置初始下标
    }

    /**
     * Connects Glide to the viewer's loader contract. Only onLoadSucceed is reported, because the
     * target overrides nothing but onResourceReady.
     */
    class PhotoLoader extends com.luck.picture.lib.viewer.ImageLoader {

        @Override
        public void displayImage(final Object src, final ImageView imageView, final LoadCallback callback) {
            final SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(resource);
                    callback.onLoadSucceed(src);
                }
            };
            // Tying the request to this activity lets Glide follow its lifecycle.
            Glide.with(ImageScanActivity.this).load(src).into(simpleTarget);
        }
    }


    /**
     * Builds a full-width dialog anchored to the bottom of the window, offering save and cancel.
     */
    private void showSavePhotoDialog(final ImageView mPhotoView) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_photo, null);
        final Dialog dialog = new Dialog(this, R.style.PicDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PicBottomDialogAnimStyle);
        window.setAttributes(params);


        dialog.show();
        view.findViewById(R.id.save).setOnClickListener(v -> {
            // The saved bitmap comes from the view's drawing cache, meaning what the view
            // currently renders rather than the source file.
            mPhotoView.buildDrawingCache(true);
            mPhotoView.buildDrawingCache();
            saveImage(mPhotoView.getDrawingCache(false), this);
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());


    }

    private int dip2px(Context context, Float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 80dp at density
        // 1.5 gives 120.5, which becomes 120.
        return (int) (dpValue * scale + 0.5f);
    }

    private void saveImage(final Bitmap bitmap, final Context context) {
        final File appDir = createImageFile();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(appDir));
            // JPEG at quality 100; an exception from any step shows the failure toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            // Closed before the scan broadcast so the file is fully written; the finally block
            // covers paths that throw earlier.
            bos.close();

            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri uri = Uri.fromFile(appDir);
            intent.setData(uri);
            context.sendBroadcast(intent);
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private File createImageFile() {
        // Creates the ucs/image folder under the app's external Pictures directory if it is
        // absent.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ucs/image");
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the current time in milliseconds plus ".jpg".
        String imageName = System.currentTimeMillis() + ".jpg";
        final File appDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ucs/image/", imageName);
        return appDir;
    }
}
