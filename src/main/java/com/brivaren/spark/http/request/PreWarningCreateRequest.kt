/*
 * Public mutable properties for an early-warning registration. The text properties are nullable
 * and null until set, the coordinates start at 0.0 and timingAlarm starts at 0.
 */
package com.brivaren.spark.http.request

/**
 * 预警登记 (api/earlywarning/registration). Times are UTC "yyyy-MM-dd'T'HH:mm", timingAlarm in minutes.
 */
class PreWarningCreateRequest {
    var name: String? = null
    var reliefType: String? = null
    var taskId: String? = null
    var taskName: String? = null
    var destination: String? = null
    var address: String? = null
    /**
     * Because the coordinates default to 0.0, an unset place cannot be told apart from the point
     * 0,0.
     */
    var latitude = 0.0
    var longitude = 0.0
    var taskStartTime: String? = null
    var taskEndTime: String? = null
    var emergencyContact: String? = null
    var emergencyPhone: String? = null
    var remark: String? = null
    /**
     * 0 until set, the same as an explicit zero-minute alarm.
     */
    var timingAlarm = 0
}
