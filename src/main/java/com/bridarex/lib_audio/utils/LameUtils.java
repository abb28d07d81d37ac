package com.bridarex.lib_audio.utils;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * The MP3 encoder behind {@link Mp3Encoder}: LAME in pure Java (jump3r), one encoder at a time.
 * The recorders hand it 16-bit mono PCM (AudioRecordManager records CHANNEL_IN_MONO and passes the
 * same buffer as left and right), so the output is mono and the second argument of
 * {@link #init} is the sample bit depth.
 */
public class LameUtils {
    private static Lame lame;
    private static LameGlobalFlags gfp;
    private static int shift = 16;

    /** Returns 0 when LAME accepts the settings, a negative LAME error otherwise. */
    public static synchronized int init(int inSampleRate, int bitDepth, int outSampleRate, int outBitrate, int quality) {
        Lame l = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        l.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(l);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, l.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(l, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = l.lame_init();
        flags.num_channels = 1;
        flags.mode = MPEGMode.MONO;
        flags.in_samplerate = inSampleRate;
        flags.out_samplerate = outSampleRate;
        flags.brate = outBitrate;
        flags.quality = quality;
        flags.write_id3tag_automatic = false;
        id3.id3tag_init(flags);
        int ret = l.lame_init_params(flags);
        lame = l;
        gfp = flags;
        shift = 32 - bitDepth;
        return ret;
    }

    /** Encodes samples of bufferLeft (mono) into mp3buf; returns the bytes written. */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int[] left = new int[samples];
        int[] right = new int[samples];
        for (int i = 0; i < samples; i++) {
            left[i] = bufferLeft[i] << shift;
            right[i] = bufferRight[i] << shift;
        }
        return lame.lame_encode_buffer_int(gfp, left, right, samples, mp3buf, 0, mp3buf.length);
    }

    /** Writes the last frames into mp3buf; returns the bytes written. */
    public static synchronized int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length);
    }

    public static synchronized void close() {
        if (lame != null) lame.lame_close(gfp);
        lame = null;
        gfp = null;
    }
}
