package com.brivaren.spark.util.record.file

import android.media.AudioFormat
import com.brivaren.spark.util.record.RecordConfig
import java.io.File
import java.io.RandomAccessFile

/**
 * Writes PCM into a WAV file: a 44-byte header with zero length fields, then raw data, with the
 * lengths filled in by finish().
 */
class WavFileWriter(private var mSavePath: String, private var mRecordConfig: RecordConfig) :
    IAudioFileWriter {

    private var targetFile: File? = null
    private var randomAccessFile: RandomAccessFile? = null

    override fun init() {

        targetFile = File(mSavePath)
        if (targetFile!!.exists()) targetFile?.delete() else {
            val parentFile = targetFile!!.parentFile
            parentFile?.takeIf { !it.exists() }?.mkdirs()
        }

        // wav 文件头部说明
        // RIFF chunk descriptor（12）：
        // 0-3 字节：内容为 "RIFF"；
        // 4-7 字节：文件长度减 8 的大小（小端模式）
        // 8-11 字节：Type，内容为 "WAVE"
        // fmt sub-chunk（24）：
        // 12-15 字节：内容为"fmt "
        // 16-19 字节：Subchunk1Size，内容为 16
        // 20-21 字节：AudioFormat，1 表示 PCM
        // 22-23 字节：NumChannels，1 表示单声道，2 表示双声道
        // 24-27 字节：SampleRate，8000，16000...
        // 28-31 字节：ByteRate，其值为 SampleRate * NumChannels * BitsPerSample / 8
        // 32-33 字节：BlockAlign，其值为 NumChannels * BitsPerSample / 8
        // 34-35 字节：BitsPerSample，8 或 16
        // Data sub-chunk（8）：
        // 36-39 字节：内容为"data"
        // 40-43 字节：Subchunk2Size，内容为 NumSamples * NumChannels * BitsPerSample / 8
        // 44-Subchunk2Size 位：抽样数据
        val saExp = if (mRecordConfig.audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            16
        } else {
            8
        }
        // Declared as Short so that Short.reverseBytes gives a two-byte little-endian field.
        val channels: Short = if (mRecordConfig.channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            1
        } else {
            2
        }
        val sampleRate = mRecordConfig.sampleRate
        // For example, 16000 Hz, 16-bit, stereo gives 16000 * 16 * 2 / 8 = 64000 bytes per second.
        val byteRate = sampleRate * saExp * channels / 8

        randomAccessFile = RandomAccessFile(targetFile!!, "rw")
        randomAccessFile?.run {
            //设置文件长度为0
            setLength(0)
            //Write the RIFF chunk id.
            writeBytes("RIFF")
            //Leave file's length free to input.
            writeInt(0)
            //Write file's type.
            writeBytes("WAVE")
            //Write format sub-chunk.
            writeBytes("fmt ")
            //WAV header fields are little-endian, so the bytes are reversed
            //Write the sub-chunk length.
            writeInt(Integer.reverseBytes(16))
            // Format code 1 means PCM.
            writeShort(java.lang.Short.reverseBytes(1.toShort()).toInt())
            writeShort(java.lang.Short.reverseBytes(channels).toInt())
            writeInt(Integer.reverseBytes(sampleRate))
            writeInt(Integer.reverseBytes(byteRate))
            // BlockAlign is bytes per sample frame, so stereo 16-bit gives 4.
            writeShort(java.lang.Short.reverseBytes((channels * saExp / 8).toShort()).toInt())
            writeShort(java.lang.Short.reverseBytes(saExp.toShort()).toInt())
            // Write data chunk's id
            writeBytes("data")
            // Leave data chunk's length free to input
            writeInt(0)
        }

    }

    /**
     * After init the file pointer sits at byte 44, so data follows the header in the order
     * received.
     */
    override fun write(data: ByteArray, offset: Int, size: Int) {
        randomAccessFile?.write(data, offset, size)
    }

    override fun finish() {
        randomAccessFile?.apply {
            //记录固定文件头部信息
            seek(4)
            // length() is a Long and toInt keeps only its low 32 bits. The RIFF size excludes the
            // first 8 bytes, and the data size excludes the 44-byte header.
            writeInt(Integer.reverseBytes((length() - 8).toInt()))
            seek(40)
            writeInt(Integer.reverseBytes((length() - 44).toInt()))
            close()
        }
        // Once this is null, later write, finish and cancel calls do nothing to the closed file.
        randomAccessFile = null
    }

    /**
     * 取消保存，删除已保存的数据文件
     */
    override fun cancel() {
        randomAccessFile?.close()
        // Deleting the file discards both the header and any data already written.
        if (null != targetFile && targetFile!!.exists()) {
            targetFile!!.delete()
        }
        randomAccessFile = null
        targetFile = null
    }

}
