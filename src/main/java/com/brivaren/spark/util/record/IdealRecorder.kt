/*
 * Runs one recording at a time through a shared instance. start() spawns a worker thread that
 * opens AudioRecord and reads 16-bit samples until stop(), cancel(), a read error or the maximum
 * time. It writes them little-endian to AudioFileHelper. Listener callbacks other than
 * onRecordDataOnWorkerThread are posted to the main looper. When the worker ends, it cancels or
 * finishes the file under mLock and clears mWorker, which is what lets the next start() proceed.
 * The config and file path are handed over when start() runs.
 */
package com.brivaren.spark.util.record

import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import com.brivaren.spark.util.record.file.AudioFileHelper
import com.brivaren.spark.util.record.file.AudioFileListener
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.log10

/**
 * Records 16-bit PCM from AudioRecord on a worker thread into the file set by setRecordFilePath
 * (through AudioFileHelper) and reports to the StatusListener. One recording at a time.
 */
class IdealRecorder private constructor() {

    companion object {
        private const val ERROR_INIT = 1
        private const val ERROR_READ = 2

        private val instance = IdealRecorder()

        @JvmStatic
        fun getInstance() = instance
    }

    private val mLock = Any()

    private var mConfig: RecordConfig? = null
    private var mFilePath: String? = null
    /**
     * Default 60 s. It is checked after each read, so a recording can run up to one buffer past
     * it.
     */
    private var mMaxRecordTime = 60 * 1000L
    /**
     * Minimum ms between onVoiceVolume reports.
     */
    private var mVolumeInterval = 200L
    private var mListener: StatusListener? = null

    /**
     * File save results are forwarded to the listener on the main thread.
     */
    private val mFileHelper = AudioFileHelper(object : AudioFileListener {
        override fun onSuccess(savePath: String) = post { it.onFileSaveSuccess(savePath) }
        override fun onFailure(reason: String) = post { it.onFileSaveFailed(reason) }
    })

    /** True from start() until stop() or cancel() (or the maximum time). */
    @Volatile
    var isStarted = false
        private set

    @Volatile
    private var isCancel = false
    @Volatile
    private var isFailed = false
    @Volatile
    private var mWorker: Thread? = null

    fun setRecordFilePath(path: String) {
        mFilePath = path
    }

    fun setRecordConfig(config: RecordConfig): IdealRecorder {
        mConfig = config
        return this
    }

    fun setMaxRecordTime(time: Long): IdealRecorder {
        mMaxRecordTime = time
        return this
    }

    fun setVolumeInterval(interval: Long): IdealRecorder {
        mVolumeInterval = interval
        return this
    }

    fun setStatusListener(listener: StatusListener?) {
        mListener = listener
    }

    fun start() {
        val config = mConfig ?: return
        // A recording that was just stopped finishes its file first.
        mWorker?.join(2000)
        synchronized(mLock) {
            // A worker still running after the 2 s wait makes this call return without starting
            // and without any callback.
            if (isStarted || mWorker != null) return
            isStarted = true
            isCancel = false
            isFailed = false
            mFileHelper.setRecorderConfig(config)
            mFileHelper.setSavePath(mFilePath)
            mWorker = Thread({ record(config) }, "IdealRecorder").apply { start() }
        }
    }

    fun stop() {
        // Only clears the flag. The worker notices once its current read returns, then stops
        // AudioRecord and finishes the file.
        isStarted = false
    }

    /** Stops and deletes the file: the one being recorded, else the last one saved. */
    fun cancel() {
        synchronized(mLock) {
            isCancel = true
            isStarted = false
            // With no worker running, the file helper's cancel is called here; otherwise the
            // worker's final step calls it.
            if (mWorker == null) mFileHelper.cancel()
        }
    }

    private fun record(config: RecordConfig) {
        val minSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat)
        var audioRecord: AudioRecord? = null
        mFileHelper.init()
        try {
            // getMinBufferSize returns a negative error code for an unsupported config; then no
            // recorder is built. The recorder gets twice the minimum so reads of half the minimum
            // leave headroom.
            if (minSize > 0) {
                audioRecord = AudioRecord(config.audioSource, config.sampleRate, config.channelConfig,
                    config.audioFormat, minSize * 2)
            }
            // A null audioRecord also fails this check, since null?.state is not
            // STATE_INITIALIZED. The return still runs finally, which drops the file because fail
            // set isFailed.
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                fail(ERROR_INIT, "录音初始化失败")
                return
            }
            audioRecord.startRecording()
            post { it.onStartRecording() }
            val all = ByteArrayOutputStream()
            // minSize is in bytes, so half as many shorts fill one read.
            val buffer = ShortArray(minSize / 2)
            val begin = System.currentTimeMillis()
            var lastVolume = begin
            while (isStarted) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                if (read < 0) {
                    fail(ERROR_READ, "录音失败")
                    break
                }
                if (read > 0) {
                    val bytes = ByteArray(read * 2)
                    // Each short becomes two bytes, low byte first: 300 samples read give 600
                    // bytes.
                    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer, 0, read)
                    mFileHelper.save(bytes, 0, bytes.size)
                    // Every chunk is also kept in memory for onRecordedAllData, so memory grows
                    // with the recording's length.
                    all.write(bytes)
                    mListener?.onRecordDataOnWorkerThread(bytes, bytes.size)
                    // Copied because buffer is refilled by the next read while the main thread may
                    // still be handling the post.
                    val data = buffer.copyOf(read)
                    post { it.onRecordData(data, read) }
                    val now = System.currentTimeMillis()
                    if (now - lastVolume >= mVolumeInterval) {
                        lastVolume = now
                        val volume = volume(data)
                        post { it.onVoiceVolume(volume) }
                    }
                }
                if (System.currentTimeMillis() - begin >= mMaxRecordTime) break
            }
            audioRecord.stop()
            val allData = all.toByteArray()
            post { it.onRecordedAllData(allData) }
            post { it.onStopRecording() }
        } catch (e: Exception) {
            // Any exception is reported with code ERROR_INIT, and the finally step then drops the
            // file.
            fail(ERROR_INIT, "录音失败：$e")
        } finally {
            audioRecord?.release()
            synchronized(mLock) {
                // A failed recording is dropped like a cancelled one.
                if (isCancel || isFailed) mFileHelper.cancel() else mFileHelper.finish()
                isStarted = false
                // Clearing mWorker under the lock is what lets a following start() run, or a
                // cancel() act on the saved file directly.
                mWorker = null
            }
        }
    }

    /** Mean power of the samples in dB (0 for silence). */
    private fun volume(data: ShortArray): Int {
        var sum = 0.0
        // Samples all at ±1000 give a mean of 1,000,000 and so 60 dB; a mean of 1 or below returns
        // 0.
        for (s in data) sum += s * s.toDouble()
        val mean = sum / data.size
        return if (mean > 1) (10 * log10(mean)).toInt() else 0
    }

    private fun fail(code: Int, msg: String) {
        isFailed = true
        isStarted = false
        post { it.onRecordError(code, msg) }
    }

    private fun post(call: (StatusListener) -> Unit) {
        // The listener is read at posting time, so with none set nothing is posted, and one
        // replaced later still gets the calls already posted.
        val listener = mListener ?: return
        Handler(Looper.getMainLooper()).post { call(listener) }
    }
}
