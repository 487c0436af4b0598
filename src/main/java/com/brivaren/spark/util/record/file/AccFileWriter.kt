/*
 * Encodes raw PCM chunks to AAC and writes each encoded frame to a file behind a 7-byte ADTS
 * header. write() only queues chunks. A background WriteThread takes them from the queue, feeds
 * the MediaCodec encoder, drains its output and appends it to the file. The caller and the thread
 * share the flag, the queue, the codec and the stream. init() must run first, since it creates the
 * codec before starting the thread.
 */
package com.brivaren.spark.util.record.file

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.brivaren.spark.util.record.RecordConfig
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

class AccFileWriter(private var mSavePath: String, private var mRecordConfig: RecordConfig) :
    IAudioFileWriter {

    /**
     * Holds up to 1024 queued chunks; add() throws IllegalStateException once it is full, which
     * AudioFileHelper.save reports through onFailure.
     */
    private val mDataQueue = ArrayBlockingQueue<ByteArray>(1024)

    /**
     * The caller's thread writes this in finish() and cancel(), and WriteThread reads it, hence
     * volatile.
     */
    @Volatile
    private var isEncoding = false
    private var mWriteThread: WriteThread? = null

    override fun init() {
        mTargetFile = File(mSavePath)
        // An existing file is deleted so the output starts empty; otherwise any missing parent
        // directories are created.
        if (mTargetFile!!.exists()) mTargetFile!!.delete() else {
            val parentFile = mTargetFile!!.parentFile
            parentFile?.takeIf { !it.exists() }?.mkdirs()
        }
        //初始化编码器
        initEncoder()
        //开起编码线程
        startEncoding()
    }

    override fun write(data: ByteArray, offset: Int, size: Int) {
        // The whole array is queued as is and later copied in full into a codec input buffer.
        mDataQueue.add(data)
    }

    override fun finish() {
        isEncoding = false
    }

    override fun cancel() {
        isEncoding = false

        if (null != mTargetFile && mTargetFile!!.exists()) {
            mTargetFile!!.delete()
        }
        mTargetFile = null
    }

    /**
     * 编码数据、输出转码后的数据，编码操作是异步方式
     */
    inner class WriteThread : Thread() {
        override fun run() {
            super.run()

            if (null != mMediaCodec) {
                //开始编码
                mMediaCodec?.start()
                //创建写入的流对象
                val target = mTargetFile ?: return release()
                mFileStream = FileOutputStream(target)
                // 用于描述编码得到的byte[]数据的相关信息
                val bufferInfo = MediaCodec.BufferInfo()
                // Keeps looping after finish() clears the flag until every queued chunk has been
                // fed to the codec.
                while (isEncoding || !mDataQueue.isEmpty()) {
                    //获取到可用队列的索引值
                    val inputIndex = mMediaCodec!!.dequeueInputBuffer(-1)
                    if (inputIndex >= 0) {
                        //根据返回的index拿到可以用的buffer
                        mMediaCodec?.getInputBuffer(inputIndex)?.let {
                            // poll() waits briefly for a chunk; an empty chunk is queued if none arrives.
                            val dataByte = mDataQueue.poll(100, TimeUnit.MILLISECONDS) ?: ByteArray(0)
                            it.clear()
                            it.put(dataByte)
                            // 把转换后的数据存储到对应的下标缓冲区
                            mMediaCodec!!.queueInputBuffer(
                                inputIndex,
                                0,
                                dataByte.size,
                                System.nanoTime(),
                                0
                            )
                        }
                    }
                    // A timeout of 0 returns a negative value at once when no encoded frame is
                    // ready, which ends the inner loop.
                    var outputIndex = mMediaCodec!!.dequeueOutputBuffer(bufferInfo, 0)
                    while (outputIndex >= 0) {
                        mMediaCodec?.getOutputBuffer(outputIndex)?.let {
                            // Seven extra bytes leave room for the ADTS header ahead of the frame
                            // data, so a 364-byte frame gives a 371-byte packet.
                            val outByteArray = ByteArray(it.limit() + 7)
                            addADTStoPacket(outByteArray, outByteArray.size)
                            //用数据读取到的byte[]对封装好的packet中的音频数据下标7开始进行填充
                            it.get(outByteArray, 7, it.limit())
                            //像文件中写入添加完ADTS头的byte[]
                            mFileStream?.write(outByteArray, 0, outByteArray.size)
                            //判断是否还有更多的输出
                            mMediaCodec!!.releaseOutputBuffer(outputIndex, false)
                            outputIndex = mMediaCodec!!.dequeueOutputBuffer(bufferInfo, 0)
                        }
                    }
                }
                release()
            }
        }

        /**给编码出的aac裸流添加adts头字段
         * @param packet 音频数据包
         * @param packetLen 数据包长度（含7字节头）
         */
        private fun addADTStoPacket(packet: ByteArray, packetLen: Int) {
            // AAC LC
            val profile = 2
            // Position of the sample rate in the list, e.g. 44100 gives 4; indexOf returns -1 for
            // a rate not in the list.
            val freqIdx = avpriv_mpeg4audio_sample_rates.indexOf(mRecordConfig.sampleRate)
            val chanCfg = if (mRecordConfig.channelConfig == AudioFormat.CHANNEL_IN_MONO) 1 else 2

            // freqIdx 为采样率在 avpriv_mpeg4audio_sample_rates 中的下标
            // fill in ADTS data
            packet[0] = 0xFF.toByte()
            packet[1] = 0xF9.toByte()
            // With freqIdx 4 and mono this gives 64 + 16 + 0 = 80.
            packet[2] = ((profile - 1 shl 6) + (freqIdx shl 2) + (chanCfg shr 2)).toByte()
            // The packet length is split over bytes 3 to 5: for 371 the bits from 11 up are 0, so
            // mono gives 64 here, then 371 shr 3 = 46 and (3 shl 5) + 31 = 127.
            packet[3] = ((chanCfg and 3 shl 6) + (packetLen shr 11)).toByte()
            packet[4] = (packetLen and 0x7FF shr 3).toByte()
            packet[5] = ((packetLen and 7 shl 5) + 0x1F).toByte()
            packet[6] = 0xFC.toByte()
        }
    }

    /**
     * 初始化AAC MediaCodec
     */
    private fun initEncoder() {
        val timeSaExp = if (mRecordConfig.audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            16
        } else {
            8
        }
        val channels = if (mRecordConfig.channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            1
        } else {
            2
        }
        // Computed as sampleRate * bits * channels / 8, e.g. 16000 Hz, 16-bit, mono gives 32000.
        val rateKb = mRecordConfig.sampleRate * timeSaExp * channels / 8

        // 参数对应-> mime type、采样率、声道数
        val encodeFormat =
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mRecordConfig.sampleRate, channels)
        //AAC LC 编码规格
        encodeFormat.setInteger(
            MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC
        )
        //这里是碼率
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, rateKb)

        // 生成编码器
        mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        // 设置为编码器
        mMediaCodec!!.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }


    /**
     * 开起编码线程
     */
    fun startEncoding() {
        mWriteThread = WriteThread()
        // The flag is set before start() so the thread's loop condition is true on its first
        // check.
        isEncoding = true
        mWriteThread?.start()
    }

    /**
     * 停止编码
     */
    private fun release() {
        // Any exception from closing the stream or stopping the codec is caught and dropped.
        runCatching {
               //强制把指定文件里
            mFileStream?.flush()
            //关闭
            mFileStream?.close()
            //关闭编码器
            mMediaCodec?.stop()
            mMediaCodec?.release()
            mWriteThread = null

        }
    }

    private var mTargetFile: File? = null

    private var mFileStream: OutputStream? = null

    //编码器
    private var mMediaCodec: MediaCodec? = null


    private val avpriv_mpeg4audio_sample_rates = intArrayOf(
        96000,
        88200,
        64000,
        48000,
        44100,
        32000,
        24000,
        22050,
        16000,
        12000,
        11025,
        8000,
        7350
    )
}
