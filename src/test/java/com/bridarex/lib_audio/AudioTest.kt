/*
 * Records a synthetic tone to an MP3 file and plays it back under Robolectric. toneMicrophone
 * gives ShadowAudioRecord a source that produces sine samples. The recorder is started, then
 * released. encoderDone reads a private static field of Mp3Encoder by reflection, and the test
 * waits until that field is null before reading the file. The file's first bytes are checked
 * against MP3 frame-header bits. AudioPlayer then opens the same path, with ShadowMediaPlayer
 * reporting a 500 ms duration.
 */
package com.bridarex.lib_audio

import com.bridarex.lib_audio.utils.AudioPlayer
import com.bridarex.lib_audio.utils.AudioRecordManager
import com.bridarex.lib_audio.utils.Mp3Encoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import testsupport.AppTest
import java.io.File
import kotlin.math.sin

/** Recording to MP3 (AudioRecordManager → Mp3Encoder → LameUtils) and playing it back with AudioPlayer. */
class AudioTest : AppTest() {

    /** The microphone gives half a second of a 440 Hz tone, then silence ends the reads. */
    private fun toneMicrophone() {
        // Counts the samples handed out so far. The anonymous source captures it, so the count
        // carries over from one read to the next.
        var given = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // 22050 samples at 44100 Hz is half a second, so the source returns 0 from then
                // on.
                if (given >= 22050) return 0
                // The phase uses given + i, so each buffer continues the wave where the previous
                // one stopped. An amplitude of 8000 fits within Short.
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(2 * Math.PI * 440 * (given + i) / 44100)).toInt().toShort()
                given += sizeInShorts
                return sizeInShorts
            }
        })
    }

    private fun encoderDone(): Boolean =
        Mp3Encoder::class.java.getDeclaredField("mMp3Encoder").apply { isAccessible = true }.get(null) == null

    @Test
    fun BS_17_recordToMp3AndPlayItBack() {
        toneMicrophone()
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "voice")
        val recorder = AudioRecordManager.getInstance()
        recorder.setAudioPath(dir.path, "note.mp3")
        recorder.startRecord()
        // The sleep is longer than the half second of tone, so the source has run dry before
        // release.
        Thread.sleep(1500)
        recorder.release()
        waitFor(30000) { encoderDone() }

        val mp3 = File(dir, "note.mp3").readBytes()
        assertTrue(mp3.size > 1000)
        // an MPEG-1 Layer III frame header (44.1 kHz input), mono channel mode
        assertEquals(0xFF, mp3[0].toInt() and 0xFF)
        // The 0xFE mask ignores the lowest bit of the second header byte, so the check passes
        // whether or not a CRC follows.
        assertEquals(0xFA, mp3[1].toInt() and 0xFE)
        assertEquals(3, (mp3[3].toInt() and 0xFF) shr 6)

        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val player = AudioPlayer.getInstance()
        player.init(RuntimeEnvironment.getApplication())
        // play is called only from the prepared callback, so it never runs before setPath has
        // finished preparing.
        player.setOnMyPreparedListener { player.play() }
        player.setPath(File(dir, "note.mp3").path)
        waitFor { player.isPlaying }
        player.release()
    }

    @Test
    fun deletingARecordingRemovesTheFile() {
        toneMicrophone()
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "voice")
        val recorder = AudioRecordManager.getInstance()
        recorder.setAudioPath(dir.path, "dropped.mp3")
        recorder.startRecord()
        Thread.sleep(300)
        // The file is deleted while recording is still running, so the encoder may still be busy;
        // the wait below covers that.
        recorder.deleteMp3()
        waitFor(30000) { encoderDone() }
        assertTrue(!File(dir, "dropped.mp3").exists())
    }
}
