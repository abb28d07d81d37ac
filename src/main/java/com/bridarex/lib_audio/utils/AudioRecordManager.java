/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone on a background thread. Each block that
 * is read goes to the shared Mp3Encoder, which writes the MP3 file. startRecord() creates the
 * AudioRecord and configures the encoder on first use with the path from setAudioPath(). The
 * reader loop runs while isRecording is true. release() or deleteMp3() clears that flag, after
 * which the thread stops the encoder, frees the recorder and drops the singleton. Each block also
 * gives an RMS volume, which is reported to the two listener interfaces.
 */
package com.bridarex.lib_audio.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class AudioRecordManager {
    private static final int DEFAULT_SAMPLING_RATE = 44100;
    private static final int FRAME_COUNT = 160;
    private static final int BIT_RATE = 32;

    private static AudioRecordManager mAudioRecordManager;
    private short[] mPCMBuffer;//PCM音频数据
    private AudioRecord audioRecord;
    private String filePath = "";
    private volatile boolean isRecording = false;//录音标识
    private volatile boolean isPauseing = false;//暂停标识
    private int bufferSize;//转换大小
    private int mVolume;
    private OnVoiceChangedListener mOnVoiceChangedListener;
    private AudioRecordListener mAudioRecordListener;

    public static AudioRecordManager getInstance() {
        if (mAudioRecordManager == null) {
            mAudioRecordManager = new AudioRecordManager();
        }
        return mAudioRecordManager;
    }

    private AudioRecordManager() {
    }

    private void init() {
        //录音的配置，最小缓存大小
        int minBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
        // getMinBufferSize returns bytes, and halving that gives a count of 16-bit samples, which
        // is then rounded up to a multiple of FRAME_COUNT. Example: 3584 bytes gives 1792 samples,
        // which rounds up to 1920, so bufferSize becomes 3840.
        if (minBufferSize % FRAME_COUNT != 0) {
            minBufferSize += (FRAME_COUNT - minBufferSize % FRAME_COUNT);
        }
        bufferSize = minBufferSize * 2;

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, DEFAULT_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        mPCMBuffer = new short[bufferSize];
        audioRecord.setPositionNotificationPeriod(FRAME_COUNT);

        // filePath is read only here, when an instance first creates its recorder, so
        // setAudioPath() must be called on that instance before its first startRecord().
        Mp3Encoder.getInstance().init(filePath, bufferSize,
                DEFAULT_SAMPLING_RATE, 16,
                DEFAULT_SAMPLING_RATE, BIT_RATE);


    }

    /**
     * 开始录音
     */
    public void startRecord() {

        // While recording is already running, a call only clears the pause flag, and the reader
        // thread resumes reading on its next pass.
        if (isRecording) {
            if (isPauseing) {
                isPauseing = false;
            }
            return;
        }
        if (audioRecord == null) {
            this.init();
        }
        audioRecord.startRecording();
        isRecording = true;
        // The encoder thread is started before the reader thread, so blocks queued by writePcm()
        // have a consumer.
        Mp3Encoder.getInstance().startEncode();
        new Thread(new RecordRunner()).start();
    }

    public void pauseRecord() {
        isPauseing = true;
    }

    public void release() {
        // This only flips the flag. Stopping, freeing the recorder and finishing the MP3 happen on
        // the reader thread once it sees the flag.
        isRecording = false;
    }

    public boolean isRecording() {
        return isRecording;
    }


    private class RecordRunner implements Runnable {


        @Override
        public void run() {

            while (isRecording) {
                if (isPauseing) {
                    continue;
                }
                // The return value is a count of samples, or a negative error code, which is
                // skipped.
                int bufferReadResult = audioRecord.read(mPCMBuffer, 0, bufferSize);
                if (bufferReadResult > 0) {


                    // A trimmed copy is queued because the next read overwrites mPCMBuffer while
                    // the encoder may still hold the block.
                    Mp3Encoder.getInstance().writePcm(Arrays.copyOf(mPCMBuffer, bufferReadResult), bufferReadResult);

                    calculateRealVolume(mPCMBuffer, bufferReadResult);
                    Log.i("record_voice", "" + bufferReadResult);
                }
            }
            Mp3Encoder.getInstance().release();
            audioRecord.stop();
            audioRecord.release();
            mPCMBuffer = null;
            // Dropping the singleton makes the next getInstance() build a new manager with a new
            // AudioRecord.
            mAudioRecordManager = null;
        }
    }

    /**
     * 计算音量（均方根）
     *
     * @param buffer  buffer
     * @param readSize readSize
     */
    private void calculateRealVolume(short[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            // Each product fits in an int: the largest is 32768 squared, which is 1073741824.
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            double amplitude = sum / readSize;
            int volume = (int) Math.sqrt(amplitude);
            // Only a jump of more than 100 in RMS, for example 250 to 400, notifies
            // OnVoiceChangedListener. onRecording receives the value for every block.
            if (Math.abs(mVolume - volume) > 100) {
                if (mOnVoiceChangedListener != null) {
                    mOnVoiceChangedListener.onChanged(mVolume, volume);
                }
            }
            mVolume = volume;
            if (mAudioRecordListener != null) {
                mAudioRecordListener.onRecording(volume);
            }
        }
    }

    public void setAudioPath(String path, String fileName) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The directory is created if it is missing. The file itself is created later by the
        // encoder's FileOutputStream.
        this.filePath = path + "/" + fileName;
    }

    public void setOnVoiceChangedListener(OnVoiceChangedListener onVoiceChangedListener) {
        mOnVoiceChangedListener = onVoiceChangedListener;
    }

    public void setOnAudioRecordListener(AudioRecordListener listener) {
        mAudioRecordListener = listener;
    }

    public void deleteMp3() {
        // This ends the reader loop and tells the encoder to delete the file after closing it.
        isRecording = false;
        Mp3Encoder.getInstance().deleteMp3();
    }


    public interface OnVoiceChangedListener {
        void onChanged(int oldVolume, int newVolume);
    }

    public interface AudioRecordListener {
        void onRecording(int volume);
    }
}
