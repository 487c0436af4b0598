package com.brivaren.spark.util.record

/**
 * IdealRecorder's callbacks. onRecordDataOnWorkerThread comes on the recording thread, all the
 * others on the main thread.
 */
interface StatusListener {

    fun onStartRecording()

    fun onStopRecording()

    /** 音量，单位 dB */
    fun onVoiceVolume(volume: Int)

    fun onRecordData(data: ShortArray, length: Int)

    /** The same PCM as little-endian bytes. */
    fun onRecordDataOnWorkerThread(data: ByteArray, length: Int)

    /** Everything recorded, once recording has stopped. */
    fun onRecordedAllData(arr: ByteArray)

    fun onRecordError(code: Int, errorMsg: String)

    fun onFileSaveFailed(error: String)

    fun onFileSaveSuccess(fileUri: String)
}
