/*
 * Contract for format writers: init, repeated writes, then finish or cancel.
 */
package com.brivaren.spark.util.record.file

interface IAudioFileWriter {

    fun init()

    fun write(data: ByteArray, offset: Int, size: Int)

    fun finish()

    fun cancel()
}
