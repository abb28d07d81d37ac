/*
 * Runs a bottom-sheet dialog that turns a press-and-hold voice recording into editable text and a
 * saved MP3. While the record button is held, a cloud SpeechRecognizer streams transcription into
 * a text view and hands each raw PCM chunk to a shared Mp3Encoder, driving a wave animation and a
 * seconds counter. Recorder callbacks, button handlers and the confirm step share mutable state
 * (recording name, elapsed seconds, peak volume, timestamps). Recognizer event 22003 releases the
 * encoder and swaps to the review page. Confirming returns the edited text, MP3 path and duration
 * to the registered listener.
 */
package com.dz.module_work_order.view.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dz.module_base.utils.dip2px
import com.dz.module_base.widget.SiriWaveView
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.VoiceIdentifyBean
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.bridarex.lib_audio.utils.AudioPlayer
import com.bridarex.lib_audio.utils.Mp3Encoder

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class VoiceIdentifyDialog(var context: Context) : View.OnClickListener {

    private lateinit var dialog: BottomSheetDialog

    private lateinit var dialogView: View

    private val inflater = LayoutInflater.from(context)

    private lateinit var pageOne: View
    private lateinit var pageTwo: View

    private lateinit var giveUp: Button

    private lateinit var identifyStr: TextView

    private lateinit var problemDetail: EditText

    private lateinit var voiceBtn: ImageView

    private lateinit var tvTime: TextView

    private lateinit var btSure: TextView

    private lateinit var voiceTime: TextView

    private lateinit var ivPhone: ImageView

    private lateinit var siri_wave_view: SiriWaveView

    private var mRecognizer: SpeechRecognizer? = null

    /**
     * Used as both the input and the output sample rate of the MP3 encoder.
     */
    private val DEFAULT_SAMPLING_RATE = 16000
    /**
     * Multiplied by 4 when passed to the encoder, giving 640.
     */
    private val FRAME_COUNT = 160
    private val BIT_RATE = 32

    /**
     * Whole seconds recorded so far, counted by volume callbacks; also the duration reported on
     * confirm.
     */
    private var volumeTime = 0

    /**
     * Directory for saved MP3s, filled in by initView.
     */
    private var audioDirectory: String = ""

    /**
     * Set at the start of each recording to "<millis>.mp3", so every recording gets its own file.
     */
    private var audioName: String = ""

    private var filePath: String = ""

    private var onSureClickListener: ((String, String, String) -> Unit)? = null

    /**
     * Time of the last seconds-counter tick.
     */
    private var lastTime: Long = 0L

    /**
     * Current peak volume shown by the wave view; reset to 0 after a second without a new peak.
     */
    private var lastVolume: Float = 0f

    /**
     * When the peak volume last rose.
     */
    private var lastVoiceTime: Long = 0L

    init {
        initView()
        initDialog()
    }

    private fun initView() {
        dialogView = inflater.inflate(R.layout.dialog_work_order_voice_identify, null, false)

        val exampleStr: TextView = dialogView.findViewById(R.id.tv_example_str)

        pageOne = dialogView.findViewById(R.id.page_one)
        pageTwo = dialogView.findViewById(R.id.page_two)
        giveUp = dialogView.findViewById(R.id.bt_give_up)
        identifyStr = dialogView.findViewById(R.id.tv_identify_str)
        problemDetail = dialogView.findViewById(R.id.et_problem_detail)
        voiceBtn = dialogView.findViewById(R.id.iv_voice)
        tvTime = dialogView.findViewById(R.id.tv_time)
        ivPhone = dialogView.findViewById(R.id.iv_phone)
        voiceTime = dialogView.findViewById(R.id.tv_voice_time)
        btSure = dialogView.findViewById(R.id.bt_sure)
        siri_wave_view = dialogView.findViewById(R.id.siri_wave_view)

        dialogView.findViewById<Button>(R.id.bt_record_voice).setOnClickListener(this)
        giveUp.setOnClickListener(this)
        voiceBtn.setOnClickListener(this)
        btSure.setOnClickListener(this)

        dialogView.findViewById<Button>(R.id.bt_record_voice)
            .setOnTouchListener(OnRecordButtonListener())

        // Inside the app-specific external Pictures directory; the !! throws if external storage
        // is unavailable.
        audioDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/ucs/audio"

        // The wave animates from the start at zero volume until speech raises it.
        siri_wave_view.startAnim()
        siri_wave_view.setVolume(0f)
    }

    private fun initDialog() {
        // The constructor calls this, so creating the dialog also shows it; show() only
        // re-displays it later.
        dialog = BottomSheetDialog(context)
        dialog.setContentView(dialogView)
        val parent = dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
        // Clears the sheet container's background so only the inflated layout's own background is
        // visible.
        parent?.setBackgroundResource(android.R.color.transparent)
        val behavior = BottomSheetBehavior.from(dialogView.parent as View)
        // Opens the sheet 600dp tall instead of the default collapsed height.
        behavior.peekHeight = dip2px(context, 600f)
        dialog.show()
    }

    fun show() {
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Returns to the recording page and clears both the live transcript and the edited
            // text; the MP3 already written stays on disk.
            R.id.bt_give_up -> {
                pageOne.visibility = View.VISIBLE
                pageTwo.visibility = View.GONE

                identifyStr.text = ""

                problemDetail.setText("")
            }

            R.id.iv_voice -> {
                // Plays back the last recording from audioDirectory/audioName and runs the
                // microphone animation until playback completes.
                AudioPlayer.getInstance().init(context)
                AudioPlayer.getInstance()
                    .setOnMyPreparedListener { _ ->
                        AudioPlayer.getInstance().play()
                        ivPhone.setImageResource(R.drawable.mic_anim)
                        (ivPhone.drawable as AnimationDrawable).start()
                    }
                AudioPlayer.getInstance().setPath("$audioDirectory/$audioName")
                AudioPlayer.getInstance()
                    .setOnCompleteListener {
                        (ivPhone.drawable as AnimationDrawable).stop()
                        // Completion swaps the animation for a static icon, so the next prepare
                        // can set the animation again.
                        ivPhone.setImageResource(R.mipmap.icon_work_order_voice_right_three)
                    }
            }

            R.id.bt_sure -> {
                // Arguments are the trimmed edited text, the full MP3 path and the seconds count
                // as a string.
                onSureClickListener?.invoke(
                    problemDetail.text.toString().trim(),
                    audioDirectory + "/" + audioName,
                    volumeTime.toString()
                )
                dialog.hide()
                // Destroying and nulling the recognizer makes the next record() build a fresh one.
                mRecognizer?.destroy()
                mRecognizer = null
            }
        }
    }

    private fun record() {
        // The recognizer is created on the first press after construction or confirmation, and reused
        // for later recordings.
        if (mRecognizer == null) {
            initRecord()
        }
        mRecognizer?.startListening(VoiceListener())
    }

    private fun initRecord() {

        mRecognizer = SpeechRecognizer.createRecognizer(
            context, VoiceInitListener()
        )

        // 设置听写参数
        mRecognizer?.setParameter("cloud_grammar", null)
        mRecognizer?.setParameter("subject", null)
        // 设置返回结果格式
        mRecognizer?.setParameter("result_type", "json")
        // 设置听写引擎
        mRecognizer?.setParameter("engine_type", "cloud")

        mRecognizer?.setParameter("language", "zh_cn")
        mRecognizer?.setParameter("accent", "mandarin")
        mRecognizer?.setParameter("vad_bos", "10000")
        mRecognizer?.setParameter("vad_eos", "10000")
        // Keeps punctuation in the returned text.
        mRecognizer?.setParameter("asr_ptt", "1")

        // The recognizer also keeps its own WAV copy at one fixed path, separate from the
        // per-recording MP3.
        mRecognizer?.setParameter("audio_format", "wav")
        mRecognizer?.setParameter(
            "asr_audio_path",
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/ucs/iat.wav"
        )
    }

    fun stopRecord() {
        tvTime.text = "长按说话"

        // Recordings under 2 counted seconds are rejected: 1 keeps page one and clears the
        // transcript, while 2 moves to the review page.
        if (volumeTime < 2) {
            Toast.makeText(context, "录音太短", Toast.LENGTH_SHORT).show()
            identifyStr.text = ""
        } else {
            pageOne.visibility = View.GONE
            pageTwo.visibility = View.VISIBLE

            // Copies the accumulated transcript into the editor so the user can correct it before
            // confirming.
            problemDetail.setText(identifyStr.text.toString().trim())
            voiceTime.text = "${volumeTime}''"

            siri_wave_view.setVolume(0f)
        }
    }

    fun setAudioPath(audioDirectory: String, str: String) {
        // Creates the directory on first use so the encoder can open its output file.
        val dir = File(audioDirectory)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // For example, ".../ucs/audio" and "<millis>.mp3" give ".../ucs/audio/<millis>.mp3".
        filePath = audioDirectory + "/" + str
    }

    inner class VoiceListener : RecognizerListener {

        override fun onVolumeChanged(volume: Int, p1: ByteArray?) {
            // Reads the chunk as little-endian 16-bit samples; a 320-byte chunk yields 160 shorts
            // for the encoder.
            val buffer: ByteBuffer? = p1?.let { ByteBuffer.wrap(it, 0, it.size) }
            val sBuffer = buffer?.order(ByteOrder.LITTLE_ENDIAN)?.asShortBuffer()
            val length: Int? = p1?.size?.div(2)
            val characteristic: ShortArray? = length?.let { ShortArray(it) }
            sBuffer!![characteristic, 0, length!!]
            Log.i("voice", "当前正在说话，音频数据：$volume")
            // The wave follows rising peaks tripled: volume 10 after a peak of 5 shows 30. A lower
            // volume only resets the wave after 1000 ms without a new peak.
            if (volume > lastVolume) {
                lastVolume = volume.toFloat()
                siri_wave_view.setVolume(lastVolume * 3)
                lastVoiceTime = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - lastVoiceTime > 1000) {
                lastVolume = 0f
                siri_wave_view.setVolume(lastVolume)
            }

            characteristic?.let { Mp3Encoder.getInstance().writePcm(it, it.size) }

            // Counts one second whenever at least 1000 ms passed since the last tick, so the count
            // depends on callbacks arriving regularly.
            if (System.currentTimeMillis() - lastTime >= 1000) {
                lastTime = System.currentTimeMillis()
                volumeTime++
                tvTime.text = "${volumeTime}s"
            }
        }

        override fun onBeginOfSpeech() {
            // A new timestamped name per recording; the encoder is initialised before any PCM
            // arrives.
            audioName = "${System.currentTimeMillis()}.mp3"

            setAudioPath(audioDirectory, audioName)

            Mp3Encoder.getInstance().init(
                filePath,
                FRAME_COUNT * 4,
                DEFAULT_SAMPLING_RATE,
                16,
                DEFAULT_SAMPLING_RATE,
                BIT_RATE
            )
            Mp3Encoder.getInstance().startEncode()

            tvTime.text = "0 s"

            lastTime = System.currentTimeMillis()
            // Resets the counter that stopRecord later checks against the 2-second minimum.
            volumeTime = 0
        }

        override fun onEndOfSpeech() {
            Log.i("voice", "onEndOfSpeech")
        }

        override fun onResult(results: RecognizerResult?, p1: Boolean) {
            results ?: return
            val jsonStr = results.resultString
            jsonStr ?: return

            val msg = StringBuilder()
            val bean = Gson().fromJson(jsonStr, VoiceIdentifyBean::class.java)
            // Each segment contributes only its first candidate word; the pieces are joined in
            // order.
            for (i in bean.ws!!.indices) {
                msg.append(bean.ws?.get(i)?.cw?.get(0)?.w)
            }

            Log.i("voice", msg.toString())

            // Appended to the existing text, so results from several callbacks accumulate into one
            // transcript.
            identifyStr.text = identifyStr.text.toString().trim() + msg.toString()
        }

        override fun onError(p0: SpeechError?) {
            Log.i("voice", "当前正在说话，音量大小：${p0?.getPlainDescription(true)}")
        }

        override fun onEvent(eventType: Int, p1: Int, p2: Int, p3: Bundle?) {
            // On this event the encoder is released to finish the MP3 before the length check and
            // page switch.
            if (eventType == 22003) {
                Mp3Encoder.getInstance().release()
                stopRecord()
            }
        }
    }

    class VoiceInitListener : InitListener {
        /**
         * Only logs the init code; a failed init is not handled further.
         */
        override fun onInit(p0: Int) {
            Log.d("voice", "SpeechRecognizer init() code = $p0")
        }
    }

    inner class OnRecordButtonListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Pressing starts recording, building the recognizer on the first press or
                    // after confirmation.
                    record()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Lifting or cancelling the touch stops listening; the recognizer still
                    // delivers its pending results afterwards.
                    mRecognizer?.stopListening()
                }
            }
            // Returns true so this listener consumes the whole touch stream.
            return true
        }
    }

    /**
     * Stores the callback invoked by the confirm button; registering again replaces the previous
     * one.
     */
    fun setOnSureClickListener(listener: (String, String, String) -> Unit) {
        this.onSureClickListener = listener
    }

}
