/*
 * Bottom-sheet dialog that records speech through a cloud speech recognizer, shows the recognized
 * text, and saves the same audio as an MP3 for replay and submission. Pressing the record button
 * starts listening and releasing it stops listening. The recognizer callbacks then drive the
 * transcript, the waveform view, the seconds counter and the MP3 encoder. When a take of at least
 * two counted seconds ends, the first page is hidden and the second shows editable text, the clip
 * length and the confirm button. Dismissing destroys the recognizer, so the next press creates a
 * fresh one.
 */
package com.dz.module_home.view.dialog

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
import com.dz.module_home.bean.VoiceIdentifyBean
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.zh.module_home.R
import com.bridarex.lib_audio.utils.AudioPlayer
import com.bridarex.lib_audio.utils.Mp3Encoder

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The dialog is built and shown as soon as the class is constructed, because init calls
 * initDialog, which calls dialog.show().
 */
class VoiceIdentifyDialog(context: Context) :View.OnClickListener {
    var context:Context = context

    /* 语音听写对象*/
    private var mRecognizer : SpeechRecognizer? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private lateinit var dialog: BottomSheetDialog
    private lateinit var dialogView: View

    /**
     * Receives the trimmed detail text, the full MP3 path and the counted seconds as a string, in
     * that order.
     */
    private var onSureClickListener: ((String,String,String) -> Unit)? = null

    /* 最后录音时间*/
    private var lastTime: Long = 0
    /**
     * Peak volume shown by the waveform; it is held until a second passes without a louder sample.
     */
    private var lastVolume: Float = 0f
    /**
     * Time of the last volume rise, used to decide when the held peak drops to zero.
     */
    private var lastVoiceTime: Long = 0

    /**
     * Whole seconds counted during the current take. It is reset in onBeginOfSpeech, advanced in
     * onVolumeChanged and checked against 2 in stopRecord.
     */
    private var volumeTime = 0

    private val DEFAULT_SAMPLING_RATE  = 16000 //采样率
    private val FRAME_COUNT = 160
    private val BIT_RATE = 32

    private lateinit var pageOne:View
    private lateinit var pageTwo:View

    private lateinit var identifyStr:TextView
    private lateinit var problemDetail:EditText
    private lateinit var voiceBtn:ImageView
    private lateinit var giveUp:Button
    private lateinit var siri_wave_view:SiriWaveView

    private lateinit var tvTime:TextView
    private lateinit var ivPhone:ImageView
    private lateinit var voiceTime:TextView
    private lateinit var btSure:TextView

    /**
     * Directory where MP3 files are written and from which the voice icon replays them.
     */
    private var audioDirectory = ""

    init {
        initView()
        initDialog()
    }

    private fun initView() {
        // Inflated without a parent; dialogView.parent exists only after initDialog calls
        // setContentView.
        dialogView = inflater.inflate(R.layout.dialog_web_voice_identify, null, false)
        /* 例句字符串*/
        val tvExampleStr: TextView = dialogView.findViewById(R.id.tv_example_str)

        pageOne = dialogView.findViewById(R.id.page_one)
        pageTwo = dialogView.findViewById(R.id.page_two)

        giveUp = dialogView.findViewById(R.id.bt_give_up)
        /* 识别字符串*/
         identifyStr = dialogView.findViewById(R.id.tv_identify_str)
        /* 问题补充*/
        problemDetail = dialogView.findViewById(R.id.et_problem_detail)
        /* 录音按钮*/
        val recordVoice  : Button = dialogView.findViewById(R.id.bt_record_voice)

        voiceBtn = dialogView.findViewById(R.id.iv_voice)

        tvTime = dialogView.findViewById(R.id.tv_time)

        ivPhone = dialogView.findViewById(R.id.iv_phone)

        voiceTime = dialogView.findViewById(R.id.tv_voice_time)

        btSure = dialogView.findViewById(R.id.bt_sure)

        siri_wave_view = dialogView.findViewById<SiriWaveView>(R.id.siri_wave_view)

        recordVoice.setOnClickListener(this)
        giveUp.setOnClickListener(this)
        voiceBtn.setOnClickListener(this)
        btSure.setOnClickListener(this)

        // Because onTouch always returns true, this listener consumes every touch on the button.
        recordVoice.setOnTouchListener(OnRecordButtonListener())

        // The !! throws if getExternalFilesDir returns null.
        audioDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath() + "/ucs/audio"

        // The wave animation runs from the start at zero volume; onVolumeChanged raises it while
        // speaking.
        siri_wave_view.startAnim()
        siri_wave_view.setVolume(0f)

    }

    /**
     * 按钮监听
     */
    inner class OnRecordButtonListener : View.OnTouchListener {
        /**
         * Down starts a listening session through record(); up or cancel asks the recognizer to
         * stop listening.
         */
        override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {

            when (motionEvent?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 开始识别
                    record()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    //结束识别
                    if (mRecognizer != null) {
                        mRecognizer!!.stopListening()
                    }
                }
            }
            return true
        }
    }

    private fun initDialog(){
        dialog = BottomSheetDialog(context).apply {
            setContentView(dialogView)
        }
        // Nulling the field makes record() build a new recognizer through initRecord on the next
        // press.
        dialog.setOnDismissListener {
            mRecognizer?.destroy()
            mRecognizer = null
        }
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        //折叠高度600dp
        val view = dialogView.parent as View
        // BottomSheetBehavior.from throws unless the view's layout params carry a
        // BottomSheetBehavior, so this relies on the content's parent being the sheet container.
        BottomSheetBehavior.from(view).peekHeight = dip2px(context, 600f)
        dialog.show()

    }
    fun show(){
        dialog.show()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Returns to the first page and clears both the transcript and the detail text, so the
            // next take starts from empty text.
            R.id.bt_give_up ->{
                pageOne.visibility = View.VISIBLE
                pageTwo.visibility = View.GONE
                identifyStr.text = ""
                problemDetail.setText("")
            }
            // Replays the file named by the latest onBeginOfSpeech. The prepared listener starts
            // playback and the mic animation, and the completion listener restores the static
            // icon.
            R.id.iv_voice ->{
                AudioPlayer.getInstance().init(context)
                AudioPlayer.getInstance().setOnMyPreparedListener{
                    //开始播放的一些操作
                    AudioPlayer.getInstance().play()
                    ivPhone.setImageResource(R.drawable.mic_anim)
                    (ivPhone.drawable as AnimationDrawable).start()
                }
                AudioPlayer.getInstance().setPath("$audioDirectory/$audioName")
                AudioPlayer.getInstance().setOnCompleteListener {
                    (ivPhone.drawable as AnimationDrawable).stop()
                    ivPhone.setImageResource(R.mipmap.icon_web_voice_right_three)
                }
            }

            R.id.bt_sure ->{
                // The path joins audioDirectory and audioName, the same file the encoder wrote.
                onSureClickListener?.invoke(problemDetail.text.toString().trim(),audioDirectory + "/" +audioName,volumeTime.toString())
                // dismiss releases the window and recognizer; show() can bring the dialog back.
                dialog.dismiss()
            }

        }
    }

    /**
     * The recognizer is created lazily and reused; each session gets a new VoiceListener.
     */
    private fun record(){
        if (null == mRecognizer) {
            initRecord()
        }
        mRecognizer?.startListening(VoiceListener())

    }

    /**
     * 初始化听写
     */
    private fun initRecord(){
        // The init listener only logs the result code; parameters are applied right after
        // creation.
        mRecognizer =SpeechRecognizer.createRecognizer(context, VoiceInitListener())

        // 清空参数
        mRecognizer?.setParameter("cloud_grammar", null)
        mRecognizer?.setParameter("subject", null)
        // 设置返回结果格式
        mRecognizer?.setParameter("result_type", "json")
        // 设置听写引擎
        mRecognizer?.setParameter("engine_type", "cloud")

        // 设置语言
        mRecognizer?.setParameter("language", "zh_cn")
        // 设置语言区域
        mRecognizer?.setParameter("accent", "mandarin")

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mRecognizer?.setParameter("vad_bos", "10000")

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mRecognizer?.setParameter("vad_eos", "10000")

        // 设置标点符号,设置为"0"返回结果无标点
        mRecognizer?.setParameter("asr_ptt", "1")

        //音频编码格式
        mRecognizer?.setParameter("audio_format","wav")
        //设置音频路径
        mRecognizer?.setParameter("asr_audio_path", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.getAbsolutePath() + "/ucs/iat.wav")
    }
    /**
     * Millisecond-timestamp file name of the current take, set when speech begins.
     */
    private var audioName = ""

    /**
     * Full path handed to the encoder, built by setAudioPath.
     */
    private var filePath = ""
    /**
     * Always resets the prompt text. A take counted at 1 second shows the toast and stays on page
     * one; a take of 5 seconds switches pages, copies the transcript into the editable field and
     * shows "5''".
     */
    fun stopRecord() {
        tvTime.text = "长按说话"

        if (volumeTime< 2){
            Toast.makeText(context,"录音太短",Toast.LENGTH_SHORT).show()
        } else{
            pageOne.visibility = View.GONE
            pageTwo.visibility = View.VISIBLE

            problemDetail.setText(identifyStr.text.toString().trim())
            voiceTime.text = volumeTime.toString() + "''"
            siri_wave_view.setVolume(0f)
        }

    }

    /**
     * 设置录音路径
     *
     * @param audioDirectory 录音目录，不存在时创建
     * @param str 文件名
     */
    fun setAudioPath(audioDirectory: String, str: String) {
        // Creates the directory tree if missing before the path is stored.
        val file = File(audioDirectory)
        if (!file.exists()) {
            file.mkdirs()
        }
        filePath = audioDirectory + "/" + str
    }

    /**
     * Nested rather than inner, so it holds no reference to the dialog.
     */
    class VoiceInitListener: InitListener{
        override fun onInit(p0: Int) {
            Log.d("voice", "SpeechRecognizer init() code = $p0")
        }

    }

    inner class VoiceListener: RecognizerListener{
        override fun onBeginOfSpeech() {
            // A new file per utterance, so earlier takes are not overwritten.
            audioName = "${System.currentTimeMillis()}.mp3"
            setAudioPath(audioDirectory ,audioName)

            // The encoder is re-initialised for every utterance, using the sample rate for both
            // its input and output rate.
            Mp3Encoder.getInstance().init(filePath, 640, DEFAULT_SAMPLING_RATE, 16, DEFAULT_SAMPLING_RATE, BIT_RATE)
            Mp3Encoder.getInstance().startEncode()

            // Restarts the per-second tick from this moment.
            tvTime.text = "0 s"
            lastTime = System.currentTimeMillis()
            volumeTime = 0
        }

        override fun onEndOfSpeech() {
            Log.i("voice","onEndOfSpeech")
        }

        override fun onResult(p0: RecognizerResult?, p1: Boolean) {
            // A null result is ignored.
            val text = p0?.resultString ?: return
            // Only the first candidate word (cw[0]) of each ws entry is concatenated. The !!
            // throws if ws is missing.
            val bean = Gson().fromJson(text, VoiceIdentifyBean::class.java)
            var s = ""
            for (i in 0 until bean.ws!!.size) {
                s += bean.ws?.get(i)?.cw?.get(0)?.w
            }
            Log.i("voice", s)

            // Appends rather than replaces, so results accumulate across callbacks and sessions
            // until give-up clears them.
            identifyStr.text = identifyStr.text.toString().trim() + s
        }

        override fun onError(p0: SpeechError?) {
            Log.i("voice","当前正在说话，音量大小：" + p0?.getPlainDescription(true))
        }

        override fun onEvent(p0: Int, p1: Int, p2: Int, p3: Bundle?) {
            // Only event code 22003 ends the take here: the encoder is released before stopRecord
            // switches pages.
            if (p0 == 22003) {
                Mp3Encoder.getInstance().release()
                stopRecord()
            }
        }

        override fun onVolumeChanged(p0: Int, p1: ByteArray?) {

            // Reads the bytes as little-endian 16-bit samples, so 1280 bytes give 640 shorts and
            // an odd trailing byte is dropped; the !! throws on null data.
            var buf = ByteBuffer.wrap(p1, 0, p1!!.size)
            buf = buf.order(ByteOrder.LITTLE_ENDIAN)
            var ss = ShortArray(p1.size / 2)
            buf.asShortBuffer().get(ss)

            Log.i("voice","当前正在说话，音频数据：" + p0)
            // Peak hold: a louder reading of 10 sets the wave to 30. Quieter readings leave the
            // display unchanged until 1000 ms pass since the last rise, then it drops to zero.
            if (p0.toFloat() > lastVolume) {
                lastVolume = p0.toFloat()
                siri_wave_view.setVolume(lastVolume * 3)
                lastVoiceTime = System.currentTimeMillis()
            }else{
                val curTime = System.currentTimeMillis()
                if (curTime - lastVoiceTime > 1000){
                    lastVolume = 0f
                    siri_wave_view.setVolume(lastVolume)
                }
            }


            // Every buffer reaches the encoder, whatever its volume.
            Mp3Encoder.getInstance().writePcm(ss, ss.size)

            var curTime = System.currentTimeMillis()
            // At most one tick per callback; lastTime is set to now, so time beyond the full
            // second is not carried over.
            if (curTime - lastTime >= 1000) {
                lastTime = System.currentTimeMillis()
                volumeTime++
                tvTime.text = volumeTime.toString() + "s"
            }
        }

    }
    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnSureClickListener(listener: (String, String,String) -> Unit) {
        this.onSureClickListener = listener
    }

}
