/*
 * Wraps one shared MediaPlayer behind a lazily created singleton. init() must run before
 * setPath(), which resets the player, loads either a URL or a local file, and starts asynchronous
 * preparation. Preparation and completion events reach the caller through the two listener
 * interfaces, by way of the inner adapter classes. Until init() has run, play() and pause() do
 * nothing and the query methods return 0 or false. release() frees the player and clears the
 * singleton, so the next getInstance() builds a new one.
 */
package com.bridarex.lib_audio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AudioPlayer {
    private static AudioPlayer mAudioPlayer;
    private MediaPlayer mediaPlayer;
    private OnCompleteListener mOnCompleteListener;
    private PreparedListener   preparedListener;

    private AudioPlayer() {
    }

    /**
     * The instance is created on the first call and reused until release() sets the static
     * reference back to null.
     */
    public static AudioPlayer getInstance() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer();
        }
        return mAudioPlayer;
    }

    /**
     * A second call keeps the existing player, so only the first context reaches the subtitle
     * setup in getMediaPlayer().
     */
    public void init(Context context) {
        if (mediaPlayer == null) {
            mediaPlayer = getMediaPlayer(context);
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }


    public void setPath(String path) {

        if (mediaPlayer == null) {
            throw new RuntimeException("MediaPlayer no init,please call init() before");
        }

        try {
            mediaPlayer.reset();
            // Any path with http anywhere in it is passed as a URI. Everything else is opened as a
            // file and handed to the player by descriptor.
            if (path.contains("http")) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                File file = new File(path);
                FileInputStream fis = new FileInputStream(file);
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    // The caller owns the descriptor, and MediaPlayer allows closing it once
                    // setDataSource has returned.
                    fis.close();
                }
            }
            mediaPlayer.setOnCompletionListener(new OnMyCompletionListener());
            mediaPlayer.setOnPreparedListener(new OnMyPreparedListener());
            // This returns at once. prepared(...) fires later, and play() should be called only
            // after that callback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the player goes back to the idle state, so a later setPath() can
            // start over. No listener is told of the failure.
            mediaPlayer.reset();
        }
    }


    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        // The value is in milliseconds, as reported by the underlying player.
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // After this, a reference someone still holds has a null player, so its methods fall back
        // to doing nothing or returning 0 or false.
        mAudioPlayer = null;
    }


    private MediaPlayer getMediaPlayer(Context context) {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        // On API 19 and above, this builds a SubtitleController through reflection and attaches it
        // as the player's subtitle anchor. If any step fails, the error is printed and the plain
        // player is returned.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
                Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

                Constructor<?> constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                Object subtitleInstance = constructor.newInstance(context, null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // new Handler() binds to the looper of the calling thread, so init() needs a
                    // thread that has one.
                    f.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    return mMediaPlayer;
                } finally {
                    // Field access is reset whether or not the assignment succeeded.
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mMediaPlayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);
                setsubtitleanchor.invoke(mMediaPlayer, subtitleInstance, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mMediaPlayer;
    }


    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mOnCompleteListener = listener;
    }

    public void setOnMyPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * The listener is read when the event fires, not when setPath() runs, so it may be registered
     * before or after setPath().
     */
    private class OnMyCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onComplete();
            }
        }
    }

    private class OnMyPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (preparedListener != null) {
                preparedListener.prepared(mp);
            }
        }
    }


    public interface PreparedListener {
        void prepared(MediaPlayer mediaPlayer);
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
