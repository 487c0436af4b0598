/*
 * Chooses and drives a format writer for one recording, catching every exception from it and
 * passing it to the listener as a string. init() needs a save path and a RecordConfig set
 * beforehand. It then builds an AAC or WAV writer and initialises it. save(), finish() and
 * cancel() forward to that writer and do nothing while it is null.
 */
package com.brivaren.spark.util.record.file

import android.text.TextUtils
import com.brivaren.spark.util.record.RecordConfig

class AudioFileHelper(private val listener: AudioFileListener?) {

    private var mRecordConfig: RecordConfig? = null

    private var mSavePath: String? = null

    var fileWriter: IAudioFileWriter? = null

    fun setSavePath(savePath: String?) {
        mSavePath = savePath
    }

    fun setRecorderConfig(config: RecordConfig?) {
        mRecordConfig = config
    }

    /**
     * 初始化，需要以下步骤：
     * 1. 填充配置类
     * 2. 指定存放路径
     */
    fun init() {
        runCatching {

            // A missing path or config reports a failure and returns without creating a writer.
            if (TextUtils.isEmpty(mSavePath)) {
                listener?.onFailure("Path not set , data will not save")
                return
            }

            if (null == mRecordConfig) {
                listener?.onFailure("RecordConfig not set , data will not save")
                return
            }

            // Only the exact, case-sensitive value "file_format_aac" selects the AAC writer; any
            // other value selects WAV.
            fileWriter = if (mRecordConfig?.fileFormat.equals(
                    "file_format_aac", ignoreCase = false
                )
            ) {
                AccFileWriter(mSavePath!!, mRecordConfig!!)
            } else {
                WavFileWriter(mSavePath!!, mRecordConfig!!)
            }
            fileWriter?.init()
        }.onFailure {
            it.printStackTrace()
            listener?.onFailure(it.toString())
        }
    }


    /**
     * 保存数据
     *
     * @param data   数据
     * @param offset 起始位置
     * @param size   数据大小
     */
    fun save(data: ByteArray, offset: Int, size: Int) {
        runCatching {
            fileWriter?.write(data, offset, size)
        }.onFailure {
            it.printStackTrace()
            listener?.onFailure(it.toString())
        }
    }

    /**
     * 结束数据保存，并回调保存路径
     */
    fun finish() {
        runCatching {
            fileWriter?.finish()
            // onSuccess receives the save path once the writer's finish() returns without
            // throwing.
            mSavePath?.let {
                listener?.onSuccess(it)
            }
        }.onFailure {
            it.printStackTrace()
            listener?.onFailure(it.toString())
        }
    }

    /**
     * 取消保存，删除已保存的数据文件
     */
    fun cancel() {
        runCatching {
            fileWriter?.cancel()
        }.onFailure {
            it.printStackTrace()
            listener?.onFailure(it.toString())
        }
    }


}
