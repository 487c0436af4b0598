package com.brivaren.spark.util.record

/**
 * Recording parameters, as for AudioRecord: source, sample rate, channel config and encoding.
 * fileFormat "file_format_aac" makes AudioFileHelper write AAC; anything else writes WAV.
 */
class RecordConfig(
    var audioSource: Int,
    val sampleRate: Int,
    val channelConfig: Int,
    val audioFormat: Int
) {
    var fileFormat: String? = null
}
