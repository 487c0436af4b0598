/*
 * Callback receiving either the saved file's path or a failure reason.
 */
package com.brivaren.spark.util.record.file

interface AudioFileListener {

    fun onSuccess(savePath: String)

    fun onFailure(reason: String)
}
