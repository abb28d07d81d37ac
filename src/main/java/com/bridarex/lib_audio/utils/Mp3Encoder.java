/*
 * Encodes queued 16-bit PCM blocks to MP3 on a worker thread through the native LameUtils calls
 * and writes the result to a file. init() opens the output file and configures LAME. startEncode()
 * launches the worker, and writePcm() appends blocks to a synchronized list that the worker takes
 * in arrival order while encodingState is true. release() or deleteMp3() clears that flag. The
 * worker then flushes and closes LAME and the file, deletes the file if asked to, and drops the
 * singleton. bigtolittle() is a separate static helper that rewrites a little-endian PCM file as
 * big-endian samples.
 */
package com.bridarex.lib_audio.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Mp3Encoder {
    private volatile boolean encodingState = false;
    private volatile boolean deleteMp3 = false;
    private byte[] mp3Buffer;
    private volatile List<PcmUnit> buffer;
    private static Mp3Encoder mMp3Encoder;
    private static volatile Thread encoderThread;
    private volatile FileOutputStream os;
    private File file;

    public static Mp3Encoder getInstance() {
        if (mMp3Encoder == null) {
            mMp3Encoder = new Mp3Encoder();
        }
        return mMp3Encoder;
    }

    public void init(String mp3Path, int pcmBufferSize, int inSampleRate, int bitDepth,
                     int outSampleRate, int bitRate) {
        Thread previous = encoderThread;
        // If an earlier worker exists and encoding has been switched off, wait for it to finish
        // flushing and closing before the shared fields are reused.
        if (previous != null && !encodingState) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A finishing worker sets the singleton to null, so re-registering here lets later
        // getInstance() calls reach the encoder that was just configured.
        if (mMp3Encoder == null) {
            mMp3Encoder = this;
        }
        // This is the worst-case output size: 1.25 bytes per sample plus 7200, taken on twice the
        // buffer size. With pcmBufferSize 3840 it comes to 16800 bytes.
        mp3Buffer = new byte[(int) (pcmBufferSize * 2 * 1.25 + 7200.0)];

        deleteMp3 = false;
        try {
            file = new File(mp3Path);
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // The error is only printed, and the worker writes only while os is non-null.
            e.printStackTrace();
        }
        LameUtils.init(inSampleRate, bitDepth, outSampleRate, bitRate, 7);
    }

    public void startEncode() {
        if (encodingState) {
            return;
        }
        if (mp3Buffer == null) {
            throw new RuntimeException("请先初始话MP3编码器");
        }
        // The flag is set before the thread starts, so the worker's loop does not exit at once.
        encodingState = true;
        encoderThread = new Thread(new EncoderRunner());
        encoderThread.start();
    }

    public void release() {
        encodingState = false;
    }

    public void deleteMp3() {
        deleteMp3 = true;
        encodingState = false;
    }

    public void writePcm(short[] PCMBuffer, int size) {
        if (buffer == null) {
            // The first producer creates the list, which is shared with the worker; the worker
            // discards it at shutdown.
            buffer = Collections.synchronizedList(new LinkedList<PcmUnit>());
        }

        buffer.add(new PcmUnit(PCMBuffer, size));
    }


    private class EncoderRunner implements Runnable {

        @Override
        public void run() {
            while (encodingState) {
                if (os != null && buffer != null) {
                    // An empty queue is checked again at once, until data arrives or the flag is
                    // cleared.
                    if (buffer.size() == 0) {
                        continue;
                    }

                    PcmUnit unit = buffer.get(0);
                    // The same sample array is passed as both the first and the second input. The
                    // first encodedSize bytes of mp3Buffer then hold the output.
                    int encodedSize = LameUtils.encode(unit.getPcmByte(), unit.getPcmByte(),
                            unit.getReadSize(), mp3Buffer);
                    Log.i("1", "encodedSize");
                    try {
                        os.write(mp3Buffer, 0, encodedSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The head is removed only after its output has been written, so the block
                    // stays queued while it is being encoded.
                    buffer.remove(0);

                } else {
                    continue;
                }
            }
            // Blocks still queued when the flag clears are dropped without being encoded.
            if (buffer != null) {
                buffer = null;
            }
            // flush returns LAME's remaining frames, which are written before the stream is
            // closed.
            int flushedSize = LameUtils.flush(mp3Buffer);
            LameUtils.close();
            try {
                if (os != null) {
                    try {
                        os.write(mp3Buffer, 0, flushedSize);
                    } finally {
                        os.close();
                    }
                }
                // Deletion comes after close, so the file is left either complete or removed.
                if (deleteMp3) {
                    file.delete();
                }
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMp3Encoder = null;
        }
    }

    private class PcmUnit {
        private final short[] pcmByte;
        private final int readSize;

        public PcmUnit(short[] pcmByte, int readSize) {
            this.pcmByte = pcmByte;
            this.readSize = readSize;
        }

        public short[] getPcmByte() {
            return pcmByte;
        }

        public int getReadSize() {
            return readSize;
        }


    }

    /**
     * 转换大小端序
     *
     * @param oldPath 原文件
     * @return 新的文件
     * @throws IOException
     */
    public static String bigtolittle(String oldPath) throws IOException {
        File file = new File(oldPath);
        InputStream inputStream1 = new FileInputStream(file);
        // available() is taken as the whole file length.
        int fileLength = inputStream1.available();
        byte[] buffer = new byte[fileLength];
        long ret;
        int index = fileLength;
        while (index != 1) {
            ret = inputStream1.read(buffer, 0, fileLength);
            if (ret == -1)
                break;
            index = (int) (index - ret);
        }
        inputStream1.close();
        short[] shorts = new short[fileLength / 2];


        // Samples are decoded as little-endian. An odd trailing byte is ignored, because
        // fileLength / 2 rounds down.
        ByteBuffer.wrap(buffer, 0, fileLength).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts, 0, (fileLength) / 2);

        File savefile = File.createTempFile("pcm", null);
        String path = savefile.getPath();
        FileOutputStream fos = new FileOutputStream(savefile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bos);
        for (int i = 0; i < shorts.length; i++) {
            // DataOutputStream writes each short high byte first, so the new file holds the same
            // samples in big-endian order.
            dos.writeShort(shorts[i]);
        }
        dos.close();
        Log.d("gg", "bigtolittle: =" + shorts.length);
        // The result is the path of a new temp file with the prefix pcm, and the caller is left to
        // delete it.
        return path;
    }
}
