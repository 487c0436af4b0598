/*
 * Records mono 8 kHz 16-bit audio through the shared IdealRecorder into a timestamped .aac file
 * and can play the captured audio back live through an AudioTrack at full music volume.
 * startRecord sets up the recorder, registers this object as its StatusListener and starts it. The
 * recorder's callbacks then send raw bytes to the AudioTrack and pass samples, errors and the
 * saved file to the registered AudioRecorderListener. stopRecord schedules a delayed restore of
 * the music volume. The isCancel flag stops a cancelled recording from reporting onFinish.
 */
package com.brivaren.spark.manage

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ToastUtils
import com.brivaren.spark.util.record.AudioUtil
import com.brivaren.spark.util.record.IdealRecorder
import com.brivaren.spark.util.record.RecordConfig
import com.brivaren.spark.util.record.StatusListener
import java.io.File

class RecorderManager: StatusListener {

    private var mListener: AudioRecorderListener? = null
    /**
     * The shared recorder instance; startRecord sets its file path, config and listener again on
     * every start.
     */
    private var mIdealRecorder: IdealRecorder = IdealRecorder.getInstance()

    /** 采样率  */
    private val mSampleRate = 8000
    /** 音频编码格式  */
    private val mAudioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * startRecord changes this same config object's audioSource on each call, so the last chosen
     * source stays in it.
     */
    private val mRecordConfig = RecordConfig(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
        mSampleRate, AudioFormat.CHANNEL_IN_MONO, mAudioFormat)

    /** 音频缓冲区大小  */
    private val mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, mAudioFormat)

    private var isCancel = false

    /**
     * The music volume to restore after playback. It is read here once and read again in
     * startRecord only when no restore is pending.
     */
    private var mCurrentVolume = AudioUtil.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    private var isNeedPlay = false

    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Holds the restore posted by stopRecord until it runs, so startRecord can remove it.
     */
    private var mRestoreRunnable: Runnable? = null

    /** 音频轨迹  */
    private var mAudioTrack: AudioTrack? =
        AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_MONO, mAudioFormat, mBufferSize,AudioTrack.MODE_STREAM)

    /**
     * Set in onStartRecording and used by onFileSaveSuccess to work out the duration.
     */
    var recordTime: Long = 0
    /**
     * @return 是否在录制
     */
    fun isRecording() = mIdealRecorder.isStarted


    /**
     * 开始录音
     */
    fun startRecord(isNeedPlay: Boolean, isLocalRecording: Boolean) {
        this.isNeedPlay = isNeedPlay
        //设置是否  本地录制
        mRecordConfig.audioSource = if (isLocalRecording){
            MediaRecorder.AudioSource.VOICE_COMMUNICATION
        }else{
            MediaRecorder.AudioSource.MIC
        }
        // The file name is the current epoch milliseconds plus ".aac", so starting twice in the
        // same millisecond gives the same path.
        val path = C.VOICE_PATH+File.separator+System.currentTimeMillis() + ".aac"

        mIdealRecorder.apply {
            setRecordFilePath(path)
            setRecordConfig(mRecordConfig)
                .setMaxRecordTime(60 * 1000)
                .setVolumeInterval(200)
            setStatusListener(this@RecorderManager)
            start()
        }
        if (this.isNeedPlay){
            // While a restore is pending the stream is still at maximum, so reading the volume now
            // would save the maximum. The earlier saved value is kept, and only the pending
            // runnable is removed.
            val pending = mRestoreRunnable
            if (pending != null) {
                mHandler.removeCallbacks(pending)
                mRestoreRunnable = null
            } else {
                mCurrentVolume = AudioUtil.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
            val maxVolume  = AudioUtil.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            AudioUtil.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,AudioManager.FLAG_PLAY_SOUND)
            mAudioTrack?.play()

        }
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        mIdealRecorder.stop()
        // isNeedPlay still holds the value passed to the most recent startRecord.
        if (isNeedPlay){
            // Restoring the volume and stopping the track run 2000 ms later on the main looper.
            // A new recording with playback started within that time removes this runnable.
            val restore = object :Runnable{
                override fun run() {
                    // Cleared before restoring, so a later startRecord reads the volume again.
                    mRestoreRunnable = null

                    AudioUtil.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mCurrentVolume, AudioManager.FLAG_PLAY_SOUND)

                    mAudioTrack?.stop()
                }

            }
            mRestoreRunnable = restore
            mHandler.postDelayed(restore,2*1000)
        }
    }

    /**
     * 取消录音
     */
    fun cancelRecord() {
        // stopRecord runs first, so the volume restore is still scheduled. isCancel is set
        // afterwards and is reset to false only by the next onStartRecording.
        stopRecord()
        isCancel = true
        mIdealRecorder.cancel()
    }

    override fun onStartRecording() {
        isCancel = false
        recordTime = System.currentTimeMillis()
    }

    override fun onStopRecording() {
    }

    override fun onVoiceVolume(volume: Int) {

    }

    override fun onRecordData(data: ShortArray, length: Int) {
        mListener?.onRecordData(data,length)
    }

    /**
     * Runs on the recorder's worker thread and writes bytes to the AudioTrack only in playback
     * mode.
     */
    override fun onRecordDataOnWorkerThread(data: ByteArray, length: Int) {
        if (isNeedPlay){
            mAudioTrack?.write(data,0,length)
        }
    }

    override fun onRecordedAllData(arr: ByteArray) {

    }

    /**
     * The error is shown as a toast and passed on to the listener.
     */
    override fun onRecordError(code: Int, errorMsg: String) {
        ToastUtils.make().show(errorMsg)
        mListener?.onError(errorMsg)
    }

    override fun onFileSaveFailed(error: String) {
        ToastUtils.make().show(error)
        mListener?.onError(error)
    }

    override fun onFileSaveSuccess(fileUri: String) {
        if (!isCancel)
            // The duration runs from the start callback to the save callback, in seconds. For
            // example, 12345 ms gives 12.345f.
            mListener?.onFinish((System.currentTimeMillis() - recordTime) / 1000.0f,fileUri)
    }

    fun setAudioFinishRecorderListener(listener: AudioRecorderListener?){
        mListener = listener
    }

    interface AudioRecorderListener {
        fun onFinish(time : Float, filePath : String)
        fun onError(error : String)
        fun onRecordData(data: ShortArray?, length: Int)
    }

}
