/*
 * Switches audio output between speaker, earpiece and Bluetooth SCO on the shared AudioManager,
 * and runs a 10-tap integer FIR filter over PCM16 samples. Each routing call and dispose() returns
 * early unless the Bluetooth helper reports A2DP connected. Amplified or test samples go through
 * add() into a blocking queue. Once more than ten are queued, one background thread drains the
 * queue through conv() and writes the filtered values to mResult.
 */
package com.brivaren.spark.util.record

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.brivaren.BluetoothCommHelper
import com.brivaren.spark.SparkApplication
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.pow

object AudioUtil {
    private val mAudioManager = SparkApplication.getCtx().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * The mode is captured once, when the object is first initialised, and dispose() restores it.
     */
    private var mLastMode = mAudioManager.mode

    private val filter = shortArrayOf(
        -27, -22, 63, 53, -8, 39, 0, 2, 15, -15,
    )
    /**
     * Volatile so that the worker thread's reset to false is seen by the thread calling add().
     */
    @Volatile
    private var isConv = false
    private val mRecData = LinkedBlockingQueue<Short>()
    private val mData = mutableListOf<Short>()
    private val mResult = mutableListOf<Short>()

    val audioManager: AudioManager
        get() = mAudioManager

    fun changeToSpeaker() {
        if (!BluetoothCommHelper.get().isA2dpConnected) return

        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        mAudioManager.stopBluetoothSco()
        mAudioManager.isBluetoothScoOn = false
        mAudioManager.isSpeakerphoneOn = true
    }

    fun changeToBluetoothSco() {
        if (!BluetoothCommHelper.get().isA2dpConnected) return

        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.startBluetoothSco()
        mAudioManager.isBluetoothScoOn = true
        mAudioManager.isSpeakerphoneOn = false
    }

    fun changeToNormal() {
        if (!BluetoothCommHelper.get().isA2dpConnected) return

        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.stopBluetoothSco()
        mAudioManager.isBluetoothScoOn = false
        mAudioManager.isSpeakerphoneOn = false
    }

    fun changeToReceiver() {
        if (!BluetoothCommHelper.get().isA2dpConnected) return

        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        mAudioManager.isSpeakerphoneOn = false
    }

    fun dispose() {
        if (!BluetoothCommHelper.get().isA2dpConnected) return

        mAudioManager.mode = mLastMode
        if (mAudioManager.isBluetoothScoOn) {
            mAudioManager.isBluetoothScoOn = false
            mAudioManager.stopBluetoothSco()
        }
        mAudioManager.unloadSoundEffects()
    }

    // 对PCM16音频数据进行放大（加大音量）
    fun amplifyPCMData(data: ShortArray, length: Int) {
        val db = 20.0
        // 20 dB gives scale 10^(20/20) = 10. A sample of 1000 becomes 10000, while 4000 gives
        // 40000 and is clipped to 32767.
        val scale = 10.0.pow(db / 20.0)
        for (i in 0..<length) {
            var value = data[i].toDouble()
            value *= scale
            if (value < Short.MAX_VALUE && value > Short.MIN_VALUE) {
                data[i] = value.toInt().toShort()
            } else if (value > Short.MAX_VALUE) {
                data[i] = Short.MAX_VALUE
            } else if (value < Short.MIN_VALUE) {
                data[i] = Short.MIN_VALUE
            }
            // The amplified sample is also queued for filtering, as well as being written back
            // into the caller's array.
            add(data[i])
        }
    }

    fun test() {
        // Clearing the queue and resetting isConv lets a fresh worker start when the 11th of these
        // 30 samples is added.
        isConv = false
        mRecData.clear()
        val data = shortArrayOf(
                -14, -80, -50, -85, -32, 27, 19, -31, -38, -31,
                20, 70, 50, 50, 10, 30, 40, 50, 89, 20,
                28, 68, 10, -28, -42, -40, -40, 20, 40, 80,
                )
        for (i in 0..<30) {
            add(data[i])
        }
    }

    fun getFilter() = filter

    private fun conv(data: ShortArray, filter: ShortArray) {
        val source = ShortArray(data.size)
        val sourceLen = data.size
        // A full convolution has sourceLen + taps - 1 outputs, so 30 samples with 10 taps give 39.
        val conv = ShortArray(sourceLen + filter.size - 1)
        val convLen = conv.size
        val tmp = ShortArray(sourceLen)

        // Accumulate the contribution of each filter coefficient.
        for (i in filter.indices) {
            // Scale the source data by the current filter coefficient.
            for (j in 0..<sourceLen) {
                tmp[j] = (data[j] * filter[i]).toShort()
            }

            var k = 0
            // The output data has a shift equal to i.
            var l = 0
            while (k < convLen && l < sourceLen) {
                conv[k + i] = ((conv[k + i] + tmp[l]) / 30).toShort()
                k++
                l++
            }
        }

        // Synchronize output data with source data.
        // Copy the centred part of conv back into data
        conv.copyInto(data, 0, filter.size / 2, data.size + filter.size / 2)
        for (i in data.indices) {
            android.util.Log.i(
                    "Lin",
                    "${source[i]} === ${data[i]} === ${data[i] / 30}"
            )
        }
    }

    private fun add(data: Short) {
        mRecData.add(data)
        // Starts the worker at the 11th queued sample (more than the 10 taps); isConv keeps it to
        // one worker until that worker finishes or test() clears it.
        if (mRecData.size > filter.size && !isConv) {
            isConv = true
            Thread {
                conv()
                isConv = false
            }.start()
        }
    }

    private fun conv() {
        // mData is a sliding window over the queued samples. Each pass takes the dot product of
        // the window with the taps in reverse order, so the newest sample meets filter[0]. The
        // window grows to 10 while samples remain queued, then slides. Once the queue is empty, it
        // shrinks from the front until the loop ends.
        mData.clear()
        val tmp = mRecData.poll()
        mData.add(tmp)
        while (mData.size > 0) {
            var tmp = 0
            for (i in 0..<mData.size) {
                val a = mData[i]
                // When the queue is empty and the window holds 10 or fewer samples, tap indices
                // count back from the last tap. This keeps the remaining samples aligned to the
                // end of the filter.
                val b = if (mRecData.size == 0) {
                    if (mData.size <= filter.size) {
                        filter[filter.size - 1 - i]
                    } else {
                        filter[mData.size - 1 - i]
                    }
                } else {
                    filter[mData.size - 1 - i]
                }
                // Short times Short yields Int in Kotlin, so the sum does not overflow here.
                tmp += (a * b)
            }
            // toShort() wraps rather than clamps: a sum of 40000 is stored as -25536.
            mResult.add(tmp.toShort())
            Log.i("Lin", "tmp = $tmp")
            if (mRecData.size > 0) {
                mData.add(mRecData.poll())
            }
            // While the window is still filling and input remains, it keeps its oldest sample.
            if (mData.size <= filter.size && mRecData.size != 0) {
                continue
            }
            // Dropping the oldest sample caps the window at 10 taps, and it empties the window
            // once input runs out.
            mData.removeFirst()
        }
    }
}
